/*
 * Shows a short toast from either a string resource id or literal text, both with
 * Toast.LENGTH_SHORT.
 */
package com.cyvitix.mini.util;

import android.content.Context;
import android.widget.Toast;

/**
 * トーストを表示する.
 */
public final class ToastUtil {

	private ToastUtil() {
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
