// Stand-in for Google Analytics v2's own Log, served by no registry (the first commit's MetaModel.java calls it).
package com.google.analytics.tracking.android;

/**
 * GA's log: w(String) is a warning.
 */
public class Log {
	private static final String TAG = "GAV2";

	public static void w(String message) {
		android.util.Log.w(TAG, message);
	}
}
