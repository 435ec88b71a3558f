// Stand-in for Parse's ParseInstallation: the Parse service is not reachable here, so what is put is saved on the device only, in the SharedPreferences file "parse_installation".
package com.parse;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The installation of this device. Parse.initialize must have run.
 */
public class ParseInstallation {
	private static final String PREFERENCES_NAME = "parse_installation";
	private static final ParseInstallation CURRENT = new ParseInstallation();

	private final Map<String, Object> values = new HashMap<String, Object>();

	private ParseInstallation() {
	}

	public static ParseInstallation getCurrentInstallation() {
		return CURRENT;
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	/** Writes every value put so far to "parse_installation", as text. */
	public void saveInBackground() {
		SharedPreferences.Editor editor = Parse.applicationContext.getSharedPreferences(PREFERENCES_NAME, 0).edit();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
		}
		editor.apply();
	}
}
