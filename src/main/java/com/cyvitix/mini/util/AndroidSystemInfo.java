/*
 * Reports device and app details: the OS release and model straight from Build, and the app's
 * version name and device id through the Context given at construction.
 */
package com.cyvitix.mini.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class AndroidSystemInfo {

	public AndroidSystemInfo(Context context) {
		this.context = context;
	}
	
	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public String getModel() {
		return Build.MODEL;
	}
	
	public String getAppVersionName() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		// Reached only when the package manager cannot find this app's own package.
		return "";
	}
	
	public String getIMEI() {
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String result = manager.getDeviceId();
		if (result == null) {
			// Devices without a telephony id get the literal "none" instead of null.
			result = "none";
		}
		
		return result;
	}
	
	private final Context context;
}
