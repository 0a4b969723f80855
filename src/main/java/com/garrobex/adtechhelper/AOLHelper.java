package com.garrobex.adtechhelper;

import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garrobex.adtechhelper.manifest.provider.AOLManifestProvider;
import com.garrobex.adtechhelper.session.AOLHelperSession;

/**
 * AOL Ads Helper.
 */
public final class AOLHelper {

    private AOLHelper() {
        //since we don't allow it to be instantiated using this constructor it will not be instantiated externally
    }

    private static final SDKLogger LOGGER = SDKLogger.getInstance(AOLHelper.class);

    private static AOLAdConfiguration aolAdConfiguration;

    /**
     * Volatile because the session callback clears the flag outside the lock, and isStarted reads
     * it without locking.
     */
    private static volatile boolean isStarted = false;

    /**
     * Checks if the helper is started or stopped.
     *
     * @return true if started, false otherwise
     */
    public static boolean isStarted() {
        return isStarted;
    }

    /**
     * Restarts the helper with the last configuration
     * passed to {@link #startHelper(Context, AOLAdConfiguration)}.
     *
     * @param context the app's context
     */
    public static final void resurrect(Context context) {
        // Uses the stored configuration. Before any startHelper call, that configuration is null.
        startHelper(context, aolAdConfiguration);
    }

    /**
     * This method starts the whole helper. If you don't call it, no one will.
     *
     * @param context the app's context
     * @param aolAdConfiguration the helper configuration
     */
    public static final synchronized void startHelper(Context context, AOLAdConfiguration aolAdConfiguration) {
        // Calling again while started does nothing, so a new configuration is ignored until the
        // session ends.
        if (isStarted) return;
        AOLHelper.aolAdConfiguration = aolAdConfiguration;
        AOLManifestProvider.init(context, aolAdConfiguration);
        AOLManifestProvider.getInstance().loadManifest(null);
        // Set only after init and the first manifest load have been issued.
        isStarted = true;
        //session listener is necessary to react to session ending
        AOLHelperSession.getInstance().registerListener(new AOLHelperSession.AOLHelperSessionCallback() {
            @Override
            public void onSessionEnded() {
                LOGGER.d("AOLHelper session ended.");

                AOLManifestProvider.getInstance().stop();

                // Clearing the flag lets startHelper or resurrect run again after the session
                // ends.
                isStarted = false;
            }

            @Override
            public void onSessionStarted() {
                LOGGER.d("AOLHelper session started.");
                // The manifest is reloaded only if the provider was destroyed, which avoids a
                // second load while one is active.
                if (AOLManifestProvider.getInstance().isDestroyed()) {
                    AOLManifestProvider.getInstance().loadManifest(null);
                }
            }
        });
    }
}
