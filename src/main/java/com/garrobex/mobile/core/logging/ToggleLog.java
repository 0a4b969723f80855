package com.garrobex.mobile.core.logging;

import android.util.Log;

/**
 * A wrapper class for Log that checks the log level before logging. NOTE: By
 * default, non-error log levels are turned off except for unit test package.
 * This happens unless you set them by doing something like this: adb shell
 * setprop log.tag.<your tag> <log level>
 * 
 * As an example: adb shell setprop log.tag.MyClass DEBUG
 */
public class ToggleLog {

    /**
     * logs a d level message to Log
     * 
     * @param tag Log tag
     * @param msg The message you would like logged.
     */
    public static void d(String tag, String msg) {
        // With no tag property set, Android's default threshold is INFO, so debug and verbose
        // messages are dropped. Setting the tag's level to DEBUG turns them on.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    /**
     * logs a e level message to Log
     * 
     * @param tag Log tag
     * @param msg The message you would like logged.
     */
    public static void e(String tag, String msg) {
        // Errors are gated too. They are only dropped if the tag's property is set above ERROR.
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg);
        }
    }

    /**
     * logs a i level message to Log
     * 
     * @param tag Log tag
     * @param msg The message you would like logged.
     */
    public static void i(String tag, String msg) {
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, msg);
        }
    }

    /**
     * logs a v level message to Log
     * 
     * @param tag Log tag
     * @param msg The message you would like logged.
     */
    public static void v(String tag, String msg) {
        // VERBOSE is the lowest level, so this passes only when the tag is set to VERBOSE.
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, msg);
        }
    }

    /**
     * logs a w level message to Log
     * 
     * @param tag Log tag
     * @param msg The message you would like logged.
     */
    public static void w(String tag, String msg) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, msg);
        }
    }
}
