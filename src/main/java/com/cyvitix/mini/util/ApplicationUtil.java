/*
 * Static helpers that read device and app state through a Context; the class holds no state and
 * its private constructor blocks instances.
 */
package com.cyvitix.mini.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvitix.mini.error.ServiceException;

/**
 * アプリと端末の状態を取得する.
 */
public final class ApplicationUtil {

	private ApplicationUtil() {
	}

	/**
	 * ネットワークに接続されているか. No active network counts as disconnected.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * デバッグ可能なビルドか.
	 */
	public static boolean isDebuggable(Context context) {
		// Tests only the debuggable bit of the manifest flags, so other set flags never change the
		// result.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * バージョン名を取得する.
	 * 
	 * @throws ServiceException パッケージ情報を取得できない場合
	 */
	public static String getVersionName(Context context) throws ServiceException {
		try {
			// Flag 0 requests no extra package details, since only versionName is read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Wrapping NameNotFoundException lets callers catch only ServiceException.
			throw new ServiceException(e);
		}
	}
}
