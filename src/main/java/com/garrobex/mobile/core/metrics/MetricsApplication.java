package com.garrobex.mobile.core.metrics;

import android.app.Application;

/**
 * Application-wide metrics calls, recorded into the data layer's session.
 */
public class MetricsApplication extends Application {

    public static void pageview(String pageName) {
        Metrics.pageview(pageName);
    }

    public static void event(String eventName) {
        Metrics.event(eventName);
    }
}
