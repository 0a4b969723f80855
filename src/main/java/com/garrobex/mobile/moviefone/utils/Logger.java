package com.garrobex.mobile.moviefone.utils;

import android.util.Log;

public class Logger {
	private static boolean LOG_ON = true; // static boolean that will control if debugging logs will appear or not

	/**
	 * Writes at verbose level, and only while LOG_ON is true.
	 */
	public static void log(String classLocation, String info) {
		if (LOG_ON) {
			Log.v(classLocation, info);
		}
	}

}
