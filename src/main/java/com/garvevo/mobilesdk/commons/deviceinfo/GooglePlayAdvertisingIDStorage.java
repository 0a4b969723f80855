package com.garvevo.mobilesdk.commons.deviceinfo;

import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stores Google Play Advertising id if available.
 */
public class GooglePlayAdvertisingIDStorage {

    private static final int READ_ID_TIMEOUT_IN_MILLIS = 1000;
    private static final String GOOGLE_PLAY_ADVERTISING_ID_STORAGE_READ_ID_THREAD =
            "GooglePlayAdvertisingIDStorage-ReadIDThread";
    private static final SDKLogger LOGGER = SDKLogger.getInstance(GooglePlayAdvertisingIDStorage.class);

    /**
     * Static and only assigned after a successful read. A failed or timed-out call therefore
     * returns the ID from an earlier successful call, or null if none has succeeded yet.
     */
    private static DeviceID deviceID;

    /**
     * Reads the Google Advertising ID from Google Play Services on a separate thread,
     * waiting at most {@link #READ_ID_TIMEOUT_IN_MILLIS} ms for the result.
     * <p/>
     * The method is synchronized since it may be called by any thread.
     *
     * @return the last Google Advertising ID read, or null
     */
    public static synchronized DeviceID getAdvertiserID(final Context context) {
        long now = System.currentTimeMillis();
        //prepare synchronization mechanism for advertising id obtaining
        final CountDownLatch idObtainedLatch = new CountDownLatch(1);

        //create thread that will obtain advertising id from Google Play Service
        Thread readAdvertisingIdThread = new Thread(GOOGLE_PLAY_ADVERTISING_ID_STORAGE_READ_ID_THREAD){
                @Override
                public void run() {
                    if(SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()){
                        LOGGER.d("Started READ ADVERTISING ID thread.");
                    }
                    try{
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        deviceID = new DeviceID(adInfo.getId(), adInfo.isLimitAdTrackingEnabled(), DeviceID.Source.ADVERTISING_ID);
                        if(SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()){
                            LOGGER.d("READ ADVERTISING ID thread finished.");
                        }
                    } catch(Exception e) {
                        if(SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()){
                            LOGGER.d("Started READ ADVERTISING ID failed with error.", e);
                        }
                    } finally {
                        // Counted down in finally so the waiting caller is released on failure as
                        // well as on success.
                        idObtainedLatch.countDown();
                    }
                }
        };
        readAdvertisingIdThread.start();
        try{
            // Returns after at most 1000 ms even if the read is still running. The return value is
            // ignored; the liveness check below decides what happens next.
            idObtainedLatch.await(READ_ID_TIMEOUT_IN_MILLIS, TimeUnit.MILLISECONDS);
            if(readAdvertisingIdThread.isAlive()){
                if(SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
                    LOGGER.d("Interrupting READ ADVERTISING ID thread.");
                }
                // Interrupting only asks the thread to stop. If the read still completes, it
                // writes deviceID, and a later call sees that value.
                readAdvertisingIdThread.interrupt();
            }
        } catch (InterruptedException e) {}
        if(SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()){
            LOGGER.d("Obtained Advertising id in " + (System.currentTimeMillis() - now) + " ms.");
        }
        return deviceID;
    }
}
