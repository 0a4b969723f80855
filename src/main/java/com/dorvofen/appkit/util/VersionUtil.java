package com.dorvofen.appkit.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The version of the running app, as its package declares it.
 */
public class VersionUtil {

	/**
	 * @return the version code (build number) of the app, for example "320".
	 */
	public static String getAppVersionCode(Context context) {
		return String.valueOf(getPackageInfo(context).versionCode);
	}

	/**
	 * @return the version name of the app, for example "3.0.1".
	 */
	public static String getAppVersion(Context context) {
		return getPackageInfo(context).versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The running app's own package is always installed.
			throw new RuntimeException(e);
		}
	}
}
