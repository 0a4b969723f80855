package com.garrobex.mobile.core.logging;

import android.util.Log;

/**
 * The library's switchable log: callers test Logger.D before building a debug message, and
 * d() writes only while logging is enabled, e() always. Off by default.
 */
public class Logger {

    public static boolean D = false;

    public static void enableLogging(boolean enable) {
        D = enable;
    }

    public static void d(String tag, String msg) {
        if (D) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
