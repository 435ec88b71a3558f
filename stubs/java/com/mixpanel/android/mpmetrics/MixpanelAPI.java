// Stand-in for Mixpanel's MixpanelAPI: its service is not reachable here; logs what would be sent, no network.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Sends events under the project token.
 */
public class MixpanelAPI {
	private static final String TAG = "Mixpanel";

	private final String token;

	private MixpanelAPI(String token) {
		this.token = token;
	}

	public static MixpanelAPI getInstance(Context context, String token) {
		return new MixpanelAPI(token);
	}

	public void track(String eventName, JSONObject properties) {
		Log.i(TAG, token + " track " + eventName + " " + properties);
	}

	public void flush() {
		Log.i(TAG, token + " flush");
	}
}
