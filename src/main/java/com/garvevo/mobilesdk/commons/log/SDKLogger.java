/*
 * Per-class logger that wraps android.util.Log. A single static level, shared by every instance,
 * gates each method: a message is written only when the current level's number is at most the
 * method's own level. Each instance tags its lines with the simple name of the class it was built
 * for. It also puts a version prefix before every message; the constructor builds this prefix once
 * from the publisher and analytics SDK versions. Changing the level through setLogLevel takes
 * effect immediately for every logger.
 */
package com.garvevo.mobilesdk.commons.log;

import android.util.Log;

import com.garvevo.mobilesdk.commons.API;
import com.garvevo.mobilesdk.commons.utils.LongString;
import com.garvevo.mobilesdk.commons.utils.SDKVersionProvider;

import java.util.ArrayList;
import java.util.Locale;

public class SDKLogger {

    /**
     * Used as the logcat tag for every line this instance writes.
     */
    private String className = null;
    private String prefix = null;
    /**
     * Chunk size that a() passes to LongString when splitting long messages.
     */
    private static final int MAXIMUM_MESSAGE_LENGTH = 2048;

    /**
     * This is the default log level. When the user sets the log level, this will change.
     */
    private static SDKLogLevel logLevel = SDKLogLevel.OFF;

    private SDKLogger(Class<?> clazz) {
        className = clazz.getSimpleName();
        String pubV = SDKVersionProvider.getSDKVersion(API.PUBLISHER);
        String advV = SDKVersionProvider.getSDKVersion(API.ANALYTICS);
        // If both versions are present, the prefix names both. If pubV is missing, only analytics
        // is named.
        if (pubV != null && advV != null) {
            prefix = "[" + API.PUBLISHER.name() + "_" + pubV + "|" + API.ANALYTICS.name() + "_" + advV + "] ";
        } else if (pubV == null) {
            prefix = "[" + API.ANALYTICS.name() + "_" + advV + "] ";
        }

        // Runs after the branches above and overrides them. If both versions are null, the prefix
        // ends up as publisher with "null".
        if (advV == null) {
            prefix = "[" + API.PUBLISHER.name() + "_" + pubV + "] ";
        }
    }

    public static void setLogLevel(SDKLogLevel newLogLevel) {
        // A null argument is ignored, so the previous level stays in force.
        if(null != newLogLevel){
            logLevel = newLogLevel;
        }
    }

    public static SDKLogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Use this method to print very long messages to logcat,
     * since it has a limitation when printing out big texts.
     * Handy during debugging. In normal usage it should be used
     * very sparingly.
     */
    public void a(final String msg){
        // Gated by level A but written at verbose priority. Each chunk gets its own prefix.
        if(logLevel.getLevel() <= SDKLogLevel.A.getLevel()){

            LongString longString = new LongString(msg);
            ArrayList<String> messages = longString.splitOriginalString(MAXIMUM_MESSAGE_LENGTH);

            String stringFormat = "%d/%d - %s";
            for(int i = 0; i < messages.size(); i++){
                // If the split yields three pieces, the lines read "1/3 - ", "2/3 - " and "3/3 -
                // ", each followed by the prefix and that piece.
                String numberedMess = String.format(Locale.ENGLISH, stringFormat, i+1, messages.size(), prefix + messages.get(i));
                Log.v(className, numberedMess);
            }
        }
    }

    public void d(final String msg) {
        if (logLevel.getLevel() <= SDKLogLevel.D.getLevel()) {
            Log.d(className, prefix + msg);
        }
    }

    public void v(final String msg) {
        if (logLevel.getLevel() <= SDKLogLevel.V.getLevel()) {
            Log.v(className, prefix + msg);
        }
    }

    public void i(final String msg) {
        if (logLevel.getLevel() <= SDKLogLevel.I.getLevel()) {
            Log.i(className, prefix + msg);
        }
    }

    public void w(final String msg) {
        if (logLevel.getLevel() <= SDKLogLevel.W.getLevel()) {
            Log.w(className, prefix + msg);
        }
    }

    public void e(final String msg) {
        if (logLevel.getLevel() <= SDKLogLevel.E.getLevel()) {
            Log.e(className, prefix + msg);
        }
    }

    public void d(final String msg, Throwable throwable) {
        if (logLevel.getLevel() <= SDKLogLevel.D.getLevel()) {
            Log.d(className, prefix +msg, throwable);
        }
    }

    public void e(final String msg, Throwable throwable) {
        if (logLevel.getLevel() <= SDKLogLevel.E.getLevel()) {
            Log.e(className, prefix + msg, throwable);
        }
    }

    /**
     * Warning message with exception
     * @param msg Message to log
     * @param throwable Exception to log
     */
    public void w(final String msg, Throwable throwable) {
        if (logLevel.getLevel() <= SDKLogLevel.W.getLevel()) {
            Log.w(className, prefix + msg, throwable);
        }
    }

    /**
     * Builds a new instance on every call, so each logger computes its own prefix. The level
     * remains shared.
     */
    public static SDKLogger getInstance(Class<?> clazz) {
        return new SDKLogger(clazz);
    }
}
