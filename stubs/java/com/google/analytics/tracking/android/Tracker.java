// Stand-in for Google Analytics v2's Tracker, served by no registry: logs each hit it would send, no network.
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Sends screen views and events.
 */
public class Tracker {
	private static final String TAG = "GATracker";

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendView(String appScreen) {
		Log.i(TAG, trackingId + " appview " + appScreen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(TAG, trackingId + " event " + category + ":" + action + ":" + label + ":" + value);
	}
}
