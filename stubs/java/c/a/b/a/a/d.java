// Stand-in for httpmime's HttpMultipartMode under its shrunk name d: the app calls httpmime 4.5.14 (served) under other names; hands on to it.
package c.a.b.a.a;

import org.apache.http.entity.mime.HttpMultipartMode;

/**
 * HttpMultipartMode.
 */
public enum d {
	BROWSER_COMPATIBLE(HttpMultipartMode.BROWSER_COMPATIBLE);

	final HttpMultipartMode mode;

	d(HttpMultipartMode mode) {
		this.mode = mode;
	}
}
