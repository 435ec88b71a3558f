// Stand-in for httpmime's StringBody under its shrunk name e: the app calls httpmime 4.5.14 (served) under other names; hands on to it.
package c.a.b.a.a.a;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.StringBody;

/**
 * A text part.
 */
public class e extends StringBody {

	public e(String text, Charset charset) throws UnsupportedEncodingException {
		super(text, charset);
	}
}
