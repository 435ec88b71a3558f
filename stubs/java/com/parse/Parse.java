// Stand-in for Parse's Parse: the served 1.10.0 lacks PushService.setDefaultPushCallback and the Parse service is not reachable here; keeps the installation on the device, no network.
package com.parse;

import android.content.Context;
import android.util.Log;

/**
 * Set-up of the Parse client.
 */
public class Parse {
	private static final String TAG = "Parse";

	static Context applicationContext;

	public static void initialize(Context context, String applicationId, String clientKey) {
		applicationContext = context.getApplicationContext();
		Log.i(TAG, "initialize " + applicationId);
	}
}
