// Stand-in for Crouton's Configuration under its shrunk name a_2: the app calls Crouton 1.8.5 (served) under other names; hands on to it.
package b.a.a.a.a;

import de.keyboardsurfer.android.widget.crouton.Configuration;

/**
 * Options of a message bar: how long it stays.
 */
public class a_2 {
	final Configuration configuration;

	a_2(Configuration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Configuration.Builder: a(int) is setDuration, a() build.
	 */
	public static class a_3 {
		private final Configuration.Builder builder = new Configuration.Builder();

		public a_3() {
		}

		public a_3 a(int durationInMilliseconds) {
			builder.setDuration(durationInMilliseconds);
			return this;
		}

		public a_2 a() {
			return new a_2(builder.build());
		}
	}
}
