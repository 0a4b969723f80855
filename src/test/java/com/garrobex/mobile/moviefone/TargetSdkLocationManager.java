package com.garrobex.mobile.moviefone;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The host runs SDK 35, where Robolectric's LocationManager refuses GpsStatus listeners (blocked
 * for apps that target SDK 31 and later). The app targets SDK 22, where the listener that
 * LocationBaseFragment registers is accepted; this keeps it as that SDK does. Named in
 * robolectric.properties.
 */
@Implements(LocationManager.class)
public class TargetSdkLocationManager extends ShadowLocationManager {
    private final Set<GpsStatus.Listener> listeners = new HashSet<GpsStatus.Listener>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        listeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }
}
