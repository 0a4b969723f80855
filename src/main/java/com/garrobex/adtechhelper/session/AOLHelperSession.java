package com.garrobex.adtechhelper.session;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is singlyton to manage a session. Session starts when first ad-
 * container was shown and ends *approximately* after 10 seconds after the last
 * ad-container has disapeared.
 */
public class AOLHelperSession {
	/**
	 * wait this time in milliseconds after the last ad container has disappeared to
	 * mark the session as ended
	 */
	private static final int WAIT_TIME = 10000;

	/** single instance */
	private static AOLHelperSession instance;
	/** the total amount of active ad-windows */
	private static int activeScreens = 0;
	/** the current timer if any is running */
	private Timer currentTimer;

	/** to keep a record of registered listeners */
	private HashSet<AOLHelperSessionCallback> callbacks = new HashSet<AOLHelperSessionCallback>();

	private AOLHelperSession() {

	}

	/**
	 * Returns a single instance of the session describer
	 * 
	 * @return the session instance
	 */
	public static AOLHelperSession getInstance() {
		if (instance == null) {
			instance = new AOLHelperSession();
		}
		return instance;
	}

	/**
	 * Call it if any ad-window showed up
	 */
	public synchronized void onActivityStarted() {
		// A start is announced only when no screen is open and no end timer is pending. Reopening
		// within the 10 s grace period continues the same session.
		if (activeScreens == 0 && currentTimer == null) {
			for (AOLHelperSessionCallback callback : callbacks) {
				callback.onSessionStarted();
			}
		}
		// Cancelling the pending timer keeps the session from ending while a screen is visible.
		if (currentTimer != null) {
			currentTimer.cancel();
			currentTimer = null;
		}
		activeScreens++;
	}

	/**
	 * Call it if any Ad-window disappears
	 */
	public synchronized void onActivityStopped() {
		// Each call must pair with an earlier onActivityStarted. An unmatched call takes the count
		// below zero, and no end timer is scheduled.
		activeScreens--;
		if (activeScreens == 0) {
			if (currentTimer != null) {
				currentTimer.cancel();
			}
			final Timer timer = new Timer();
			currentTimer = timer;
			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {
					timer.cancel();
					// This runs on the Timer's own thread 10 s later. The count is checked again,
					// so a screen opened in the meantime keeps the session alive.
					synchronized (AOLHelperSession.this) {
						if (currentTimer == timer && activeScreens == 0) {
							for (AOLHelperSessionCallback callback : callbacks) {
								callback.onSessionEnded();
							}
							currentTimer = null;
						}
					}
				}
			};
			currentTimer.schedule(timerTask, WAIT_TIME);
		}
	}

	/**
	 * Register an observer for session start and stop notifications
	 * 
	 * @param listeners
	 */
	public void registerListener(AOLHelperSessionCallback listeners) {
		callbacks.add(listeners);
	}

	/**
	 * observer interface
	 */
	public interface AOLHelperSessionCallback {
		public void onSessionStarted();

		public void onSessionEnded();
	}
}
