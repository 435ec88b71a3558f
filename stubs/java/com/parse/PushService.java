// Stand-in for Parse's PushService: the served 1.10.0 has no setDefaultPushCallback and the Parse service is not reachable here; logs only.
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Push set-up. Pushes themselves are shown by the app's own ParseCustomReceiver.
 */
public class PushService {
	private static final String TAG = "PushService";

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		Log.i(TAG, "default push callback " + cls.getName());
	}
}
