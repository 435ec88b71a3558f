// Stand-in for Google Analytics v2's GoogleAnalytics, served by no registry: hands out trackers that only log, no network.
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Hands out the tracker of a tracking id.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** The tracker for the tracking id. */
	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
