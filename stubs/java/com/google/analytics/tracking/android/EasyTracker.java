// Stand-in for Google Analytics v2's EasyTracker: GA v2 for Android is served by no registry and its service is gone; logs what would be sent, no network.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

/**
 * Starts and stops the tracking session of each screen.
 */
public class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static final EasyTracker INSTANCE = new EasyTracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	/** Session start and the screen view of the activity. */
	public void activityStart(Activity activity) {
		Log.i(TAG, "session start, appview " + activity.getClass().getName());
	}

	/** Session end of the activity. */
	public void activityStop(Activity activity) {
		Log.i(TAG, "session stop " + activity.getClass().getName());
	}
}
