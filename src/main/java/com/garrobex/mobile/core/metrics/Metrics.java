package com.garrobex.mobile.core.metrics;

import android.content.Context;

import com.garrobex.mobile.core.logging.Logger;

/**
 * The metrics data layer: one analytics session at a time. Page views and events are recorded
 * into the open session (written to the log while logging is on) and dropped while none is open.
 */
public class Metrics {
    private static final String TAG = "Metrics";
    private static Context sContext;

    public static synchronized void start(Context context) {
        sContext = context;
        if (Logger.D) Logger.d(TAG, "session started");
    }

    public static synchronized void stop() {
        if (Logger.D && sContext != null) Logger.d(TAG, "session stopped");
        sContext = null;
    }

    public static synchronized void pageview(String pageName) {
        if (sContext != null && Logger.D) Logger.d(TAG, "pageview: " + pageName);
    }

    public static synchronized void event(String eventName) {
        if (sContext != null && Logger.D) Logger.d(TAG, "event: " + eventName);
    }
}
