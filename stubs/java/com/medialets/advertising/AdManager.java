/*
 * Stand-in for the Medialets ad manager (com.medialets.advertising.AdManager): one per app name;
 * starting it connects to the (here local, empty) Medialets service and tells its listener.
 */
package com.medialets.advertising;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AdManager {

    public interface ServiceListener {
        void onServiceConnected();
    }

    private static final Map<String, AdManager> INSTANCES = new HashMap<String, AdManager>();

    private ServiceListener serviceListener;

    /** The manager of an app; null without an app name. */
    public static synchronized AdManager getInstance(String appName, String appVersion) {
        if (appName == null || appName.length() == 0) {
            return null;
        }
        AdManager manager = INSTANCES.get(appName);
        if (manager == null) {
            manager = new AdManager();
            INSTANCES.put(appName, manager);
        }
        return manager;
    }

    public void setCurrentActivity(Activity activity) {
    }

    public void setServiceListener(ServiceListener listener) {
        serviceListener = listener;
    }

    public void start(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (serviceListener != null) {
                    serviceListener.onServiceConnected();
                }
            }
        });
    }

    public void stop(Activity activity) {
    }
}
