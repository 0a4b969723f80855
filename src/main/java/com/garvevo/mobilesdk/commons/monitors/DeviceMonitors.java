package com.garvevo.mobilesdk.commons.monitors;

import android.content.Context;

/**
 * The monitors of the device's state; destroy stops them all.
 */
public class DeviceMonitors {

    private final NetworkMonitor networkMonitor;

    public DeviceMonitors(Context context) {
        networkMonitor = new NetworkMonitor(context);
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    public void destroy() {
        networkMonitor.stopListeningNetworkState();
    }
}
