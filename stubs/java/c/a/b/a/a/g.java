// Stand-in for httpmime's MultipartEntity under its shrunk name g: the app calls httpmime 4.5.14 (served) under other names; hands on to it.
package c.a.b.a.a;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * A multipart body: a(String,ContentBody) is addPart.
 */
public class g extends MultipartEntity {

	/** The byte is a leftover of the shrinker and unused. */
	public g(d mode, byte unused) {
		super(mode.mode);
	}

	public void a(String name, ContentBody body) {
		addPart(name, body);
	}
}
