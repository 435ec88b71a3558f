// Stand-in for Crittercism: the served 5.0.6 has no init(Context,String,JSONObject) and its crash-report service is not reachable here; logs only.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Crash reporting, started once by the main screen.
 */
public class Crittercism {
	private static final String TAG = "Crittercism";

	public static void init(Context context, String appId, JSONObject config) {
		Log.i(TAG, "init " + appId + " " + config);
	}
}
