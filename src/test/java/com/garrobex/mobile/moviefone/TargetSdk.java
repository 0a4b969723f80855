package com.garrobex.mobile.moviefone;

import android.compat.Compatibility;

import java.util.Collections;

/**
 * The host runs SDK 35, where the framework turns on every behaviour change of later SDKs. The app
 * targets SDK 22, where those changes are off; this turns off the one the app meets: the
 * GpsStatus listener that LocationBaseFragment registers (blocked for apps targeting SDK 31+).
 */
public final class TargetSdk {
    private static final long BLOCK_GPS_STATUS_USAGE = 144027538L;

    private TargetSdk() {
    }

    public static void apply() {
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.<Long>emptySet(),
                Collections.singleton(BLOCK_GPS_STATUS_USAGE)));
    }
}
