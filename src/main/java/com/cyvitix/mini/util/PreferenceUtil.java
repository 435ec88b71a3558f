/*
 * Static typed wrappers over the app's default SharedPreferences. Each getter except getString
 * takes the caller's default, and each put opens its own editor, writes one key and commits.
 */
package com.cyvitix.mini.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * アプリ共通のプリファレンスの読み書き.
 * Every context reaches the same default preferences file, so a value put through an Activity is
 * read back through the Application.
 */
public final class PreferenceUtil {

	private PreferenceUtil() {
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/**
	 * 文字列を取得する. A missing key gives "", never null.
	 */
	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		// commit finishes writing before returning, so a read right after sees the value; its
		// boolean success result is ignored.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		// Reading a key that was stored with another type, such as a long, throws
		// ClassCastException.
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static long getLong(Context context, String key, long defaultValue) {
		return getPreferences(context).getLong(key, defaultValue);
	}

	public static void putLong(Context context, String key, long value) {
		// Each put is its own commit, so writing several keys takes several writes and is not
		// atomic across them.
		getPreferences(context).edit().putLong(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
