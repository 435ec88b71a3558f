// Stand-in for Crouton's Style under its shrunk name f: the app calls Crouton 1.8.5 (served) under other names; hands on to it.
package b.a.a.a.a;

import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * The look of a message bar: a is Style.ALERT (red), b_4 Style.INFO (blue).
 */
public class f {
	public static final f a = new f(Style.ALERT);
	public static final f b_4 = new f(Style.INFO);

	final Style style;

	private f(Style style) {
		this.style = style;
	}
}
