// Stand-in for Google Analytics v2's Tracker, served by no registry and here under its shrunk name ag: logs each hit it would send, no network.
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Tracker: c(String) is sendView, a(String,String,String,Long) sendEvent.
 */
public class ag {
	private static final String TAG = "GATracker";

	private final String trackingId;

	ag(String trackingId) {
		this.trackingId = trackingId;
	}

	public void c(String appScreen) {
		Log.i(TAG, trackingId + " appview " + appScreen);
	}

	public void a(String category, String action, String label, Long value) {
		Log.i(TAG, trackingId + " event " + category + ":" + action + ":" + label + ":" + value);
	}
}
