/*
 * Turns the system's connectivity broadcasts into online and offline callbacks.
 * startListeningNetworkState records the current state and registers a receiver. Each broadcast
 * re-reads the active network and notifies every registered listener, but only when the result
 * differs from the recorded state. stopListeningNetworkState, reached through
 * DeviceMonitors.destroy, unregisters the receiver, while the listeners stay registered.
 */
package com.garvevo.mobilesdk.commons.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Watches the connectivity broadcasts and tells its listeners when the device goes online or
 * offline.
 */
public class NetworkMonitor {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(NetworkMonitor.class);

    public interface NetworkMonitorListener {
        void onNetworkStateChanged(boolean connected);
    }

    private final Context context;
    /**
     * Because this is a set, registering the same listener twice still gives one callback.
     * Copy-on-write lets the receiver iterate over it while another thread adds a listener.
     */
    private final CopyOnWriteArraySet<NetworkMonitorListener> listeners = new CopyOnWriteArraySet<NetworkMonitorListener>();
    private BroadcastReceiver receiver;
    /**
     * The last known state, read and written under this object's lock.
     */
    private boolean connected;

    NetworkMonitor(Context context) {
        this.context = context;
    }

    /**
     * Registers the connectivity receiver; a second call while listening does nothing. Listeners
     * hear only of changes from the state at this call.
     */
    public synchronized void startListeningNetworkState() {
        if (receiver != null) {
            return;
        }
        // The state is taken before the receiver is registered, so a broadcast that reports the
        // state already in place is dropped as no change.
        connected = isDeviceConnected();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean nowConnected = isDeviceConnected();
                synchronized (NetworkMonitor.this) {
                    // The check and the update happen together under the lock, so a change is
                    // recorded once. Listeners are then called outside the lock.
                    if (nowConnected == connected) {
                        return;
                    }
                    connected = nowConnected;
                }
                LOGGER.d("Network state changed, connected: " + nowConnected);
                for (NetworkMonitorListener listener : listeners) {
                    listener.onNetworkStateChanged(nowConnected);
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    synchronized void stopListeningNetworkState() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * @return true when the active network is connected
     */
    public boolean isDeviceConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the absence of an active network both count as
        // offline.
        NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void registerNetworkMonitorListener(NetworkMonitorListener listener) {
        listeners.add(listener);
    }
}
