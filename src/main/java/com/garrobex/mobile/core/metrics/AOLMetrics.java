package com.garrobex.mobile.core.metrics;

import android.app.Activity;
import android.util.Log;

import com.garrobex.mobile.core.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * Proxy class for Metrics. The AOLMetrics class allows for easier implementation
 * of multiple metric agents. Each metrics call will be called on each added agent. 
 */
public class AOLMetrics {
    private final static String AOL_METRICS_TAG = "AOLMetrics";
    /**
     * Gate state for pageview and event. They reach agents only when started, not paused and not
     * stopped. Only init() changes these flags here, and mHasPaused is never set to true in this
     * class.
     */
    private boolean mHasStarted = false;
    private boolean mHasPaused = false;
    private boolean mHasStopped = true;
    private boolean mMetricsLoggingEnabled;
    /**
     * The list is stored by reference, not copied. It must be non-null before any lifecycle or
     * tracking call, because the loops iterate it directly. Null entries are allowed and skipped.
     */
    private List<AOLMetricsAgent> mAgents;
    
    /**
     * Every AOLMetrics call is passed to each agent in list order.
     */
    public interface AOLMetricsAgent{
        void init();
        void start();
        void stop();
        void resume();
        void paused();
        void pageview(String pageName);
        void pageview(String pageName, Map<String,String> fargs);
        void event(String eventName);
        void event(String eventName, Map<String,String> parameters);
        String getAgentName();
        //Agents will have enable logging.
        void enableLogging(boolean enableLogging);
    }

    /**
     * Constructor
     * @param metricsLoggingEnabled
     * @param agents
     */
    public AOLMetrics(boolean metricsLoggingEnabled, List<AOLMetricsAgent> agents) {
        this.mMetricsLoggingEnabled = metricsLoggingEnabled;
        this.mAgents = agents;
    }

    public AOLMetrics(List<AOLMetricsAgent> agents) {
        this(false, agents);
    }

    /**
     * Sets the agents
     * @param agents
     */
    public void setAgents(List<AOLMetricsAgent> agents) {
        this.mAgents = agents;
    }

    /**
     * Enables the console logging of Metrics calls.
     * console logging is not enabled by default
     * @param enable true to enable logging, false to disable.
     */
    public void enableLogging(boolean enable) {
        if (enable)
            Log.d(AOL_METRICS_TAG, "AOLMetrics Logging Enabled:");
        // The new value affects only the log lines of later calls.
        mMetricsLoggingEnabled = enable;
    }

    /**
     * Start the metrics tracking for agents
     * This is the same as tracking the launch of an application, until you 
     * call paused, stop or a pageview.
     */
    public void start() {
        // There is no state check here, so agents are started even before init(). This call does
        // not open the pageview/event gate.
        if (mMetricsLoggingEnabled)
            Log.d(AOL_METRICS_TAG, "AOLMetrics.start(): TopLevelCall:");
        // An exception thrown by one agent stops the loop, and the agents after it are not called.
        for (AOLMetricsAgent agent : mAgents) {
            if (agent != null) {
                if (mMetricsLoggingEnabled)
                	Log.d(AOL_METRICS_TAG, "AOLMetrics.start():" + (!StringUtil.isNullOrEmpty(agent.getAgentName()) ? agent.getAgentName() : ""));
                agent.start();
            }
        }
    }

    public void start(Activity activity) {
        start();
    }

    /**
     * Starts the Metric tracking for all agents
     * This is meant to be called by wrappers that will call init for the agents
     * if they have not already been called
     */
    public void init() {
        if (mMetricsLoggingEnabled)
            Log.d(AOL_METRICS_TAG, "AOLMetrics.init(): TopLevelCall:");
        // Agents are initialised in list order. If any of them throws, the flags below stay unset
        // and every pageview and event keeps being dropped.
        for (AOLMetricsAgent agent : mAgents) {
            if (agent != null) {
                if (mMetricsLoggingEnabled)
                    Log.d(AOL_METRICS_TAG, "AOLMetrics.init():" + (!StringUtil.isNullOrEmpty(agent.getAgentName()) ? agent.getAgentName() : ""));
                agent.init();
            }
        }
        // This is the only place that opens the gate checked by pageview() and event().
        mHasStarted = true;
        mHasStopped = false;
    }

    /**
     * Pause the metrics tracking for agents
     * No events or pageviews should be sent while paused 
     */
    public void pause() {
        //TODO  implement this.
    }
    
    /**
     * Stop the metrics tracking for agents
     * We should use this call to stop session tracking for agents as it is analagous to the user leaving
     * our app without closing it. 
     */
    public void stop() {
        if (mMetricsLoggingEnabled)
            Log.d(AOL_METRICS_TAG, "AOLMetrics.stop(): TopLevelCall:");
        // The gate flags are left unchanged here, so pageview and event still reach agents after
        // this call.
        for (AOLMetricsAgent agent : mAgents) {
            if (agent != null) {
                if (mMetricsLoggingEnabled)
                    Log.d(AOL_METRICS_TAG, "AOLMetrics.stop():" + (!StringUtil.isNullOrEmpty(agent.getAgentName())? agent.getAgentName() : ""));
                agent.stop();
            }
        }
    }
    
    public void stop(Activity activity) {
        stop();
    }

    public void resume(Activity activity) {
        resume();
    }

    /**
     * Resume the Metrics tracking for all agents after being paused.
     * Currently does nothing.
     */
    public void resume() {
    }

    /**
     * Sends a page view to all tracking agents with no faragous.
     * Typically meant to be launch of a new screen, Fragment, Active, 
     * phone menu selection or any unique screen that the user sees
     * TODO Handle the case where the agent has been stopped. 
     */
    public void pageview(String pageName) {
        if (mMetricsLoggingEnabled)
            Log.d(AOL_METRICS_TAG, "pageview(String pagetName) pageName: " + pageName);
        // If init() has not run, the page view is dropped for every agent and nothing is queued.
        if (!mHasStopped && !mHasPaused && mHasStarted) { // Has been paused or stopped
            for (AOLMetricsAgent agent : mAgents) {
                if (agent != null) {
                    if (mMetricsLoggingEnabled)
                        Log.d(AOL_METRICS_TAG, "pageview(String pageName):" + pageName + "Agent Name:" + (!StringUtil.isNullOrEmpty(agent.getAgentName()) ? agent.getAgentName() : ""));
                    agent.pageview(pageName);
                }
            }
        } else {
            if (mMetricsLoggingEnabled)
                Log.d(AOL_METRICS_TAG, "AOLMetrics.pageview(String pageName) called when the app is stopped, paused or not started");
        }
    }

    /**
     * Sends a page view to all tracking agents that have been started or resumed.
     * Typically meant to be launch of a new screen, Fragment, Active, 
     * phone menu selection or any unique screen that the user sees
     * @param referer name of the referral
     * @param fArgs - custom parameters to send to the agent. Null will send just the event
     */
    public void pageview(String referer, Map<String, String> fArgs) {
        if (mMetricsLoggingEnabled)
            Log.d(AOL_METRICS_TAG, "pageview(String referer, Map<String, String> fArgs) referer: " + referer + " fArgs:" + fArgs);
        // Same gate as the single-argument pageview.
        if (!mHasStopped && !mHasPaused && mHasStarted) {
            for (AOLMetricsAgent agent : mAgents) {
                if (agent != null) {
                    if (mMetricsLoggingEnabled)
                        Log.d(AOL_METRICS_TAG, "AOLMetrics.pageview(String referer, Map<String, String> fArgs):" + referer + "Agent Name:" + (!StringUtil.isNullOrEmpty(agent.getAgentName()) ? agent.getAgentName() : ""));
                    // Every agent receives the same map instance, and it may be null.
                    agent.pageview(referer, fArgs);
                }
            }
        } else {
            if (mMetricsLoggingEnabled)
                Log.d(AOL_METRICS_TAG, "AOLMetrics.pageview(String pageName) called when the app is stopped, paused or not started");
        }
    }

    /**
     * Sends an event to all tracking agents that have been started or resumed.
     * Typically event are buttons or other action listeners that the user can 
     * trigger by selecting.
     * @param eventName
     */
    public void event(String eventName) {
        if (mMetricsLoggingEnabled)
            Log.d(AOL_METRICS_TAG, "event(String event) event: " + eventName);
        // If init() has not run, the event is dropped and not retried later.
        if (!mHasStopped && !mHasPaused && mHasStarted) {
            for (AOLMetricsAgent agent : mAgents) {
                if (agent != null) {
                    if (mMetricsLoggingEnabled)
                        Log.d(AOL_METRICS_TAG, "AOLMetrics.event(String event):" + eventName + "Agent Name:" + (!StringUtil.isNullOrEmpty(agent.getAgentName()) ? agent.getAgentName() : ""));
                    agent.event(eventName);
                }
            }
        } else {
            if (mMetricsLoggingEnabled)
                Log.d(AOL_METRICS_TAG, "AOLMetrics.event(String event) called when the app is stopped, paused or not started");
        }
    }

    /**
     * Sends an event to all tracking agents that have been started or resumed.
     * @param eventName
     * @param parameters - custom parameters to send to the agent. Null will send just the event
     */
    public void event(String eventName, Map<String, String> parameters) {
        if (mMetricsLoggingEnabled)
            Log.d(AOL_METRICS_TAG, "event(String eventName, Map<String, String> parameters) eventName: " + eventName + " parameters:" + parameters);
        if (!mHasStopped && !mHasPaused && mHasStarted) {
            for (AOLMetricsAgent agent : mAgents) {
                if (agent != null) {
                    if (mMetricsLoggingEnabled)
                        Log.d(AOL_METRICS_TAG, "AOLMetrics.event(String eventName, Map<String, String> parameters):" + eventName + "Agent Name:" + (!StringUtil.isNullOrEmpty(agent.getAgentName()) ? agent.getAgentName() : ""));
                    // The same parameters map, possibly null, is handed to each agent in turn.
                    agent.event(eventName, parameters);
                }
            }
        } else {
            if (mMetricsLoggingEnabled)
                Log.d(AOL_METRICS_TAG, "event(String eventName, Map<String, String> parameters) called when the app is stopped, paused or not started");
        }
    }

}
