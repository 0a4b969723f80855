package com.garrobex.mobile.core.metrics;

import android.content.Context;

import com.garrobex.mobile.core.logging.Logger;

import java.util.Map;

/**
 * Adobe Metric Agent. The Adobe analytics library is not part of this build, so its calls are
 * recorded through the data layer's log: pageviews and events with their parameters.
 */
public class AdobeMetricsAgent implements AOLMetrics.AOLMetricsAgent {
    private static final String ADOBE_NAME = "Adobe Agent";
    private Context mContext;

    public AdobeMetricsAgent(Context appContext) {
        mContext = appContext;
    }

    @Override
    public void init() {
        //no-op
    }

    @Override
    public void start() {
        //no-op
    }

    @Override
    public void stop() {
        //no-op
    }

    @Override
    public void resume() {
        //no-op
    }

    @Override
    public void paused() {
        //no-op
    }

    @Override
    public void pageview(String pageName) {
        pageview(pageName, null);
    }

    @Override
    public void pageview(String pageName, Map<String, String> fargs) {
        if (Logger.D) Logger.d(ADOBE_NAME, "pageview: " + pageName + " " + fargs);
    }

    @Override
    public void event(String eventName) {
        event(eventName, null);
    }

    @Override
    public void event(String eventName, Map<String, String> parameters) {
        if (Logger.D) Logger.d(ADOBE_NAME, "event: " + eventName + " " + parameters);
    }

    @Override
    public String getAgentName() {
        return ADOBE_NAME;
    }

    @Override
    public void enableLogging(boolean enableLogging) {
        //no-op
    }
}
