// Stand-in for httpmime's FileBody under its shrunk name d: the app calls httpmime 4.5.14 (served) under other names; hands on to it.
package c.a.b.a.a.a;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

/**
 * A file part with its MIME type.
 */
public class d extends FileBody {

	/** The char is a leftover of the shrinker and unused. */
	public d(File file, String mimeType, char unused) {
		super(file, mimeType);
	}
}
