/*
 * Counts each uncaught exception on the given crash event, logs the new count, then hands the
 * exception on to the previously installed handler so normal crash handling still runs.
 */
package com.dorvofen.appkit.feedback.reports;

import android.util.Log;

import com.dorvofen.appkit.feedback.PWAppEvent;

public class PWUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private PWAppEvent mCrashEvent = null;
    private Thread.UncaughtExceptionHandler mDefaultHandler = null;

    public PWUncaughtExceptionHandler(PWAppEvent crashEvent, Thread.UncaughtExceptionHandler defaultHandler) {
        this.mCrashEvent = crashEvent;
        this.mDefaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Counting happens before delegating, as the default handler may end the process; both
        // constructor arguments must be non-null.
        this.mCrashEvent.incrementCount();
        Log.d("Handler", "crash count: "+this.mCrashEvent.count());

        mDefaultHandler.uncaughtException(thread, ex); // Pass it to the default handler
    }
}
