/*
 * Stand-in for comScore's Census (an outside analytics service, not rebuilt): the one call that
 * core's ComscoreMetricsAgent makes. It remembers that the start was notified; nothing is sent.
 */
package com.comscore.analytics;

import android.content.Context;

public class Census {
    private static final Census INSTANCE = new Census();
    private boolean mStarted;

    public static Census getInstance() {
        return INSTANCE;
    }

    public void notifyStart(Context context, String customerId, String publisherSecret) {
        mStarted = true;
    }
}
