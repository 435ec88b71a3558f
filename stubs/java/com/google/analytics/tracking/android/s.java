// Stand-in for Google Analytics v2's GoogleAnalytics, served by no registry and here under its shrunk name s: hands out trackers that only log, no network.
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * GoogleAnalytics: a(Context) is getInstance, a(String) getTracker.
 */
public class s {
	private static s instance;

	private s() {
	}

	public static synchronized s a(Context context) {
		if (instance == null) {
			instance = new s();
		}
		return instance;
	}

	/** The tracker for the tracking id. */
	public ag a(String trackingId) {
		return new ag(trackingId);
	}
}
