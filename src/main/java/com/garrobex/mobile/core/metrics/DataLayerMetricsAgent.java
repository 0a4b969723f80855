/*
 * Relays metric calls to the static Metrics data layer: start passes along the stored context,
 * stop forwards directly, and pageview and event hand on only the name. init, resume and paused do
 * nothing. Both one-argument overloads delegate to the two-argument ones with a null map.
 */
package com.garrobex.mobile.core.metrics;

import android.content.Context;

import com.garrobex.mobile.core.logging.Logger;

import java.util.Map;

/**
 * Agent that forwards on all events to the Metrics Data layer
 */
public class DataLayerMetricsAgent implements AOLMetrics.AOLMetricsAgent {
    
    private static final String DATA_LAYER_NAME = "Data Layer Agent";
    private Context mContext;

    public DataLayerMetricsAgent(Context context) {
        mContext = context;
    }

    @Override
    public void init() {
        //no-op
    }

    @Override
    public void start() {
        Metrics.start(mContext);
    }

    @Override
    public void stop() {
        Metrics.stop();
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
        // Routing through the two-argument overload means a change there covers page views with
        // and without parameters.
        pageview(pageName, null);
    }

    @Override
    public void pageview(String pageName, Map<String, String> fargs) {
        //TODO add parameter method
        Metrics.pageview(pageName);
    }

    @Override
    public void event(String eventName) {
        event(eventName, null);
    }

    @Override
    public void event(String eventName, Map<String, String> parameters) {
        //TODO support passing in parameters to the event
        Metrics.event(eventName);
    }

    @Override
    public String getAgentName() {
        return DATA_LAYER_NAME;
    }

    @Override
    public void enableLogging(boolean enableLogging) {
       // Passes the flag to the static Logger, so its effect is not limited to this agent
       // instance.
       Logger.enableLogging(enableLogging);
    }
}
