/*
 * Reports metrics to Flurry. start opens a session under the app key and then logs one event
 * carrying the device id. stop ends that session. pageview records a Flurry page view plus an
 * event named after the page. The one-argument overloads pass a null map to the two-argument ones.
 * init, resume and paused do nothing, so only start and stop bound a session.
 */
package com.garrobex.mobile.core.metrics;

import android.content.Context;

import com.garrobex.mobile.core.util.DeviceIDUtil;
import com.garrobex.mobile.core.util.StringUtil;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryMetricsAgent implements AOLMetrics.AOLMetricsAgent {
    private static final String FLURRY_ON_START_EVENT = "EVENT:ap_id";
    private static final String FLURRY_NAME = "Flurry Agent";
    private Context mContext;
    /**
     * Replaced by the constructor argument when that is non-null and non-empty; otherwise this
     * default stays.
     */
    private String mFlurryAppKey = "YOUR_FLURRY_APP_KEY"; // Application Key

    /**
     * Constructor for Flurry Metric Agent
     * @param flurryAppKey - OPTIONAL, if null will default to core app flurry key
     */
    public FlurryMetricsAgent(Context appContext, String flurryAppKey) {
        mContext = appContext;
        if (!StringUtil.isNullOrEmpty(flurryAppKey))
            mFlurryAppKey = flurryAppKey;
        
        // Location reporting and Flurry logging are switched off at construction; enableLogging
        // can turn logging back on later.
        FlurryAgent.setReportLocation(false);
        FlurryAgent.setLogEnabled(false);
    }
    @Override
    public void init() {
        // no-op
    }

    @Override
    public void start() {
        // The session is opened first so the device-id event below is logged inside it.
        FlurryAgent.onStartSession(mContext, mFlurryAppKey);

        String eventName = FLURRY_ON_START_EVENT;
        String deviceId = DeviceIDUtil.getDeviceId(mContext);
        // The event is skipped when no device id is available. For example, a device id "abc"
        // yields the map {EVENT:ap_id=abc}, sent as event EVENT:ap_id.
        if (!StringUtil.isNullOrEmpty(deviceId) && !StringUtil.isNullOrEmpty(eventName)) {
            Map<String, String> param = new HashMap<String, String>();
            param.put(eventName, deviceId);
            event(eventName, param);
        }
    }

    @Override
    public void stop() {
        FlurryAgent.onEndSession(mContext);
        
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
        pageview(pageName, null );
    }

    @Override
    public void pageview(String pageName, Map<String, String> parameters) {
        FlurryAgent.onPageView();
        // pageName doubles as the event name, and parameters is null when reached through the
        // one-argument overload.
        FlurryAgent.onEvent(pageName, parameters);
        
    }

    @Override
    public void event(String eventName) {
        event(eventName, null);
    }

    @Override
    public void event(String eventName, Map<String, String> parameters) {
        FlurryAgent.onEvent(eventName, parameters);
        
    }

    @Override
    public String getAgentName() {
        return FLURRY_NAME;
    }
    
    @Override
    public void enableLogging(boolean enableLogging) {
        FlurryAgent.setLogEnabled(enableLogging);
    }


}
