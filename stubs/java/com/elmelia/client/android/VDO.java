/*
 * Stand-in for the VDO (Ivdopia) ad SDK's entry point (com.elmelia.client.android.VDO): the API
 * key an app initializes it with, and the listener told when an ad was shown or none is available.
 */
package com.elmelia.client.android;

import android.content.Context;

public class VDO {

    public interface AdEventListener {
        void adShown(int adType);

        void noAdsAvailable(int adType, int reason);
    }

    private static String apiKey;
    private static AdEventListener listener;

    public static void initialize(String key, Context context) {
        apiKey = key;
    }

    public static boolean isInitialized(Context context) {
        return apiKey != null;
    }

    public static String getApiKey(Context context) {
        return apiKey;
    }

    public static void setListener(AdEventListener adEventListener) {
        listener = adEventListener;
    }

    public static void adShown(int adType) {
        if (listener != null) {
            listener.adShown(adType);
        }
    }

    public static void noAdsAvailable(int adType, int reason) {
        if (listener != null) {
            listener.noAdsAvailable(adType, reason);
        }
    }
}
