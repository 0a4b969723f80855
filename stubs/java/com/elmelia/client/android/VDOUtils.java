/*
 * Stand-in for the VDO SDK's utilities (com.elmelia.client.android.VDOUtils): logging, the banner
 * refresh interval (ms), tracking events and the ad image store.
 */
package com.elmelia.client.android;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;

public class VDOUtils {

    public enum TrackingEvent {
        tvi,
        tcl
    }

    public static class Log {
        public static void debug(Object source, String message) {
            android.util.Log.d("VDO", message);
        }

        public static void warn(Object source, String message) {
            android.util.Log.w("VDO", message);
        }
    }

    public static void initialize(Context context) {
    }

    public static int getRefreshInterval() {
        return 30000;
    }

    public static FileInputStream openStream(Context context, String path) throws IOException {
        return context.openFileInput(path);
    }
}
