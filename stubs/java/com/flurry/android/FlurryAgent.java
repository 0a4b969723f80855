/*
 * Stand-in for the Flurry analytics SDK (an outside analytics service, not rebuilt): the calls
 * that core's FlurryMetricsAgent makes. Sessions are opened and closed; nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static boolean sLogEnabled;
    private static Context sSession;

    public static void setReportLocation(boolean reportLocation) {
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void onStartSession(Context context, String apiKey) {
        sSession = context;
    }

    public static void onEndSession(Context context) {
        sSession = null;
    }

    public static void onPageView() {
    }

    public static void onEvent(String eventName, Map<String, String> parameters) {
        if (sLogEnabled && sSession != null) {
            Log.d("FlurryAgent", eventName + " " + parameters);
        }
    }
}
