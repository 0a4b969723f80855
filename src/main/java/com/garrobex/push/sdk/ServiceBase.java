/*
 * Base for the push IntentServices. The nested Receiver turns a broadcast into a service start for
 * its enclosing class while holding a static partial wake lock, and onHandleIntent runs the
 * subclass's onIntent on the worker thread and then releases the lock. The lock is created once
 * under LOCK and shared by every subclass; each acquire in start is matched by a release, in start
 * if the service could not be started, otherwise after the intent is handled.
 */
package com.garrobex.push.sdk;

import android.app.Activity;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

abstract class ServiceBase extends IntentService {
	public static class Receiver extends BroadcastReceiver {
		@Override
		public final void onReceive( Context context, Intent intent ) {
			SimplePushBase.trace();
			if ( context != null && intent != null ) {
				// The runtime receiver's enclosing class is the service to start, e.g.
				// RegistrationService.Receiver starts RegistrationService.
				Class<?> clazz = getClass().getEnclosingClass();
				if ( clazz == null ) {
					Log.e(TAG, "onReceive called without enclosing class!" );
				} else {
					start( context, intent, clazz );
					if ( isOrderedBroadcast() ) {
						/*
						 * signal Android that intent has been handled
						 */
						setResultCode( Activity.RESULT_OK );
					}
				}
			}
		}
	}

	private static final String TAG = ServiceBase.class.getSimpleName();

	protected static PowerManager.WakeLock wakeLock;
	/**
	 * A single shared monitor guarding creation and release of the static wake lock.
	 */
	protected static final Object LOCK = RegistrationService.class;
	/**
	 * Incremented by each constructor, so worker threads get names such as
	 * "RegistrationService-1".
	 */
	protected static int threadId = 0; 

	protected Context appContext;
	
	public ServiceBase(String name) {
		// String.valueOf turns a null name into "null" instead of throwing.
		super(new StringBuilder(String.valueOf(name)).append("-").append(++threadId).toString());
	}

	protected static boolean start(Context context, Intent intent, Class<?> clazz) {
		boolean rslt = true;
		synchronized(LOCK) {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			}
		}
		// Acquired before the service start so the CPU stays awake until onHandleIntent runs.
		wakeLock.acquire();
		// An explicit component sends the intent to clazz whatever its action is.
		intent.setClassName(context, clazz.getName());
		rslt = false;
		try {
			rslt = ( context.startService(intent) == null ) ? false : true;
		} finally {
			if (!rslt) {
				synchronized(LOCK) {
					if (wakeLock.isHeld()) {
						wakeLock.release();
					}
				}
			}
		}
		return rslt;
	}
	
	protected static boolean hasHandler() {
		return SharedData.handler != null;
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		// Set before onIntent so subclasses can use the application context there.
		appContext = getApplicationContext();
		try {
			onIntent(intent);
		} catch (Exception e) {
			// Exceptions are logged and swallowed, so the finally block always releases the lock.
			Log.e(TAG, e.toString());
		} finally {
			synchronized(LOCK) {
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
			}
		}
	}
	
	protected abstract void onIntent(Intent intent);
}
