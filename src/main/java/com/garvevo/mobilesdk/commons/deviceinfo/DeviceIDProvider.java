package com.garvevo.mobilesdk.commons.deviceinfo;

import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

/**
 * Provides Google Play Advertising id if available.
 */

public class DeviceIDProvider {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(DeviceIDProvider.class);

    /**
     * Shared sentinel returned when no advertising ID can be read, so getDeviceId never returns
     * null.
     */
    private static final DeviceID NO_ID = new DeviceID(null, false, DeviceID.Source.NONE);

    private Context context;

    public DeviceIDProvider(Context context){
        this.context = context;
    }

    /**
     * Returns a device ID.
     * @return a device ID.
     */
    public DeviceID getDeviceId() {
        final String currentThread = Thread.currentThread().getName();
        LOGGER.d("getDeviceID called on " + currentThread + " thread");
        DeviceID advertiserID;

        LOGGER.d("trying to obtain the Google Play Advertiser ID");
        // May block the calling thread for up to the storage read timeout of 1000 ms.
        advertiserID = this.getGooglePlayAdvertisingID();

        if (advertiserID != null) {
            LOGGER.d("using the Google Play Advertiser ID");
            return advertiserID;
        } else {
            LOGGER.w("Google Play Advertiser ID can not be obtained.");
            return NO_ID;
        }

    }

    /**
     * Returns the Google Play Advertiser ID or null
     * if the ID is not available for any reason.
     * It may block for a short time until the outcome of the
     * Google ID API call is known.
     *
     * @return the Google Play Advertiser ID or null
     */
    private DeviceID getGooglePlayAdvertisingID() {
        DeviceID id = null;
        // Any exception from the storage is swallowed here, so getDeviceId falls back to NO_ID
        // instead of throwing.
        try {
            id = GooglePlayAdvertisingIDStorage.getAdvertiserID(context);
        } catch (Exception e) {
            // the ID stays null when it can't be read
        }
        return id;
    }

}
