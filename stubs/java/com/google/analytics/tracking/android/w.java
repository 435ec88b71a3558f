// Stand-in for Google Analytics v2's internal Log, served by no registry and here under its shrunk name w (the first commit's x.java calls it).
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * GA's log: f(String) is a warning.
 */
public class w {
	private static final String TAG = "GAV2";

	public static void f(String message) {
		Log.w(TAG, message);
	}
}
