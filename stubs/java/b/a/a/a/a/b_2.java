// Stand-in for Crouton's Crouton under its shrunk name b_2: the app calls Crouton 1.8.5 (served) under other names; hands on to it.
package b.a.a.a.a;

import android.app.Activity;
import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * A message bar over the activity's content.
 */
public class b_2 {
	private final Crouton crouton;

	private b_2(Crouton crouton) {
		this.crouton = crouton;
	}

	/** Crouton.makeText: a bar with the text of the string resource. */
	public static b_2 a(Activity activity, int textResId, f style) {
		return new b_2(Crouton.makeText(activity, textResId, style.style));
	}

	/** setConfiguration. */
	public b_2 a(a_2 configuration) {
		crouton.setConfiguration(configuration.configuration);
		return this;
	}

	/** setOnClickListener. */
	public b_2 a(View.OnClickListener listener) {
		crouton.setOnClickListener(listener);
		return this;
	}

	/** show: queued, then shown. */
	public void b() {
		crouton.show();
	}

	/** Crouton.hide. */
	public static void a(b_2 message) {
		Crouton.hide(message.crouton);
	}

	/** Crouton.cancelAllCroutons: clears the queued and the shown bars. */
	public static void a() {
		Crouton.cancelAllCroutons();
	}
}
