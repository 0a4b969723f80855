package com.garrobex.mobile.core.metrics;

import android.content.Context;

import com.garrobex.mobile.core.util.StringUtil;
import com.comscore.analytics.Census;

import java.util.Map;

/**
 * Comscore Metric Agent for sending tracking call to the Comscore analytics service.
 *
 */
public class ComscoreMetricsAgent implements AOLMetrics.AOLMetricsAgent {
    private static final String COMSCORE_NAME = "Comscore Agent";
    private Context mContext;
    /**
     * These defaults stay in use whenever the constructor gets a null or empty value.
     */
    private String mComscorePublisherSecret = "YOUR_COMSCORE_PUBLISHER_SECRET"; // Application Secret Key
    private String mComscoreId = "YOUR_COMSCORE_CLIENT_ID";
    /**
     * This flag is set once and never reset, so repeated init() calls, even after stop(), do not
     * notify again.
     */
    private boolean intialized = false;
    
    
    /**
     * Constructior for Comscore Tracking Agent
     * 
     * @param appContext
     * @param comscoreId Comscore Id, can be null will default to one
     * @param comscorePublisherSecret Comscore Secret Key, can be null will default to one
     */
    public ComscoreMetricsAgent(Context appContext, String comscoreId, String comscorePublisherSecret) {
        mContext = appContext;
        // An empty string is treated like null, so the default is kept.
        if (!StringUtil.isNullOrEmpty(comscorePublisherSecret))
            mComscorePublisherSecret = comscorePublisherSecret;
        if (!StringUtil.isNullOrEmpty(comscoreId))
            mComscoreId = comscoreId;
    }

    public ComscoreMetricsAgent(Context appContext) {
        this(appContext, null, null);
    }

    @Override
    public void init() {
        // notify Comscore only once
        if (!intialized ){
            // This passes the application context rather than the given context. This is the only
            // call this agent makes to Census.
            Census.getInstance().notifyStart(mContext.getApplicationContext(), mComscoreId, mComscorePublisherSecret);
            intialized = true;
        }
    }

    /**
     * Apart from init(), every callback is a no-op. This agent reports only the start
     * notification.
     */
    @Override
    public void start() {
        // no-op for comscore
        
    }

    @Override
    public void stop() {
        // no-op for comscore
        
    }

    @Override
    public void resume() {
        // no-op for comscore
        
    }

    @Override
    public void paused() {
        // no-op for comscore
        
    }

    @Override
    public void pageview(String pageName) {
        // no-op for comscore
        
    }

    @Override
    public void pageview(String pageName, Map<String, String> fargs) {
        // no-op for comscore
        
    }

    @Override
    public void event(String eventName) {
        // no-op for comscore
        
    }

    @Override
    public void event(String eventName, Map<String, String> parameters) {
        // no-op for comscore
        
    }

    @Override
    public String getAgentName() {
        return COMSCORE_NAME;
    }

    @Override
    public void enableLogging(boolean enableLogging) {
        // no-op for comscore
        
    }

}
