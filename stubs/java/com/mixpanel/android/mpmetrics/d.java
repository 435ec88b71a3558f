// Stand-in for Mixpanel's MixpanelAPI under its shrunk name d: the served mixpanel-android has no class d, and its service is not reachable here; logs what would be sent, no network.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * MixpanelAPI: a(Context,String) is getInstance, a(String,JSONObject) track, a() flush.
 */
public class d {
	private static final String TAG = "Mixpanel";

	private final String token;

	private d(String token) {
		this.token = token;
	}

	public static d a(Context context, String token) {
		return new d(token);
	}

	public void a(String eventName, JSONObject properties) {
		Log.i(TAG, token + " track " + eventName + " " + properties);
	}

	public void a() {
		Log.i(TAG, token + " flush");
	}
}
