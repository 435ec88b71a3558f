// Stand-in for vendor.lang.exception.stack.util.StackTraceUtil, a helper no registry serves.
package vendor.lang.exception.stack.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack trace as text.
 */
public class StackTraceUtil {

	/** The full printed trace: the exception, its frames and every "Caused by". */
	public static String getStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
