package com.garvevo.mobilesdk.commons.threading;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

/**
 * A Runnable whose failure is logged instead of ending the thread it runs on (such as the UI
 * thread, when posted to a view).
 */
public abstract class SafeRunnable implements Runnable {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(SafeRunnable.class);

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Throwable throwable) {
            LOGGER.e("Exception in a posted task.", throwable);
        }
    }

    public abstract void safeRun();
}
