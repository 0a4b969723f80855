/*
 * Writes one info log line with the package name, its version name, Build.PRODUCT and the OS
 * release.
 */
package com.garrobex.mobile.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * Common logging utils
 *
 */
public class LoggingUtil {

	/**
	 * Logs app version, device and OS version; uses "libcore" as tag when none is given.
	 */
	public static void logAppBuildInfo(String tag, Context context) {
		if (context != null) {
			String appVersion = "unknown";
			String app = context.getPackageName();
			try {
				// Only Activity and Application contexts are looked up; any other Context, or a
				// package that is not found, keeps "unknown".
				if (context instanceof Activity)
					appVersion = ((Activity)context).getApplication().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				else if (context instanceof Application)
					appVersion = ((Application)context).getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String deviceVersion = Build.PRODUCT;
			String osVersion = Build.VERSION.RELEASE;
			// The package name is joined to "App Version=" with no separator between them.
			Log.i(StringUtil.isNullOrEmpty(tag) ? "libcore" : tag,
					app + "App Version=" + appVersion + "; Device Name=" + deviceVersion + "; OS Version=" + osVersion);
		}
	}
}
