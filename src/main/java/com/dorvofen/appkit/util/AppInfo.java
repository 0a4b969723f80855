package com.dorvofen.appkit.util;

import android.content.Context;

/**
 * Facts about the running app.
 */
public class AppInfo {

	/**
	 * @return the label of the app, as the launcher shows it.
	 */
	public static String appName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
