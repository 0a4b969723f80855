/*
 * Handles registration results broadcast by GCM or ADM, plus the retry alarms Registrar schedules,
 * on an IntentService worker thread. Each intent gets a fresh Registrar, and outcomes go to the
 * app's ResultReceiver in SharedData.handler with result codes 0 for registered, 2 for
 * unregistered and 3 for an error; nothing is sent when no handler is set. The nested Receiver
 * starts this service because ServiceBase.Receiver targets its enclosing class.
 */
package com.garrobex.push.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrobex.push.sdk.SharedData.ADMAction;
import com.garrobex.push.sdk.SharedData.Extra;
import com.garrobex.push.sdk.SharedData.GCMAction;

public class RegistrationService extends ServiceBase {

	/**
	 * Rebuilt for each intent in onIntent, since appContext is only set once the worker thread
	 * runs.
	 */
	protected Registrar registrar;
	static final String TAG = RegistrationService.class.getSimpleName();

	private static final String SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	public static class Receiver extends ServiceBase.Receiver {

	}

	public RegistrationService() {
		this(TAG);
	}

	protected RegistrationService(String name) {
		super(name);
	}

	protected void onError(String errorMessage) {
		SimplePushBase.trace();
		if ( hasHandler() ) {
			Bundle bundle = new Bundle();
			bundle.putString(Extra.ERROR, errorMessage);
			SharedData.handler.send(3, bundle);
		}
	}

	/**
	 * Override this to add custom recovery
	 * 
	 * @param errorId
	 *            error reported by the messaging service
	 * @return true if recovery attempted
	 */
	protected boolean onRecoverableError(String errorId) {
		// Returning false makes SERVICE_NOT_AVAILABLE a reported error instead of a scheduled
		// retry.
		return true;
	}

	/**
	 * Returns whether a handler received the token.
	 */
	protected boolean onRegistered(String token) {
		SimplePushBase.trace();
		boolean rslt = false;
		if ( hasHandler() ) {
			Bundle bundle = new Bundle();
			bundle.putString(Extra.ID, token);
			SharedData.handler.send(0, bundle);
			rslt = true;
		}
		return rslt;
	}

	protected void onUnregistered(String token) {
		SimplePushBase.trace();
		if ( hasHandler() ) {
			Bundle bundle = new Bundle();
			bundle.putString(Extra.ID, token);
			SharedData.handler.send(2, bundle);
		}
	}
	
	@Override
	public final void onIntent(Intent intent) {
		registrar = new Registrar(appContext);
		String action = intent.getAction();
		// Any other action is ignored.
		if (action.equals(GCMAction.REGISTRATION) || action.equals(ADMAction.REGISTRATION)) {
			onRegistration(intent);
		}
	}

	private boolean onRegistration(Intent intent) {
		String error;
		String token;

		error = null;
		token = intent.getStringExtra(Extra.ID);

		// Checked in this order: unregistered, then a delivered token, then a retry alarm; at most
		// one branch runs.
		if ( intent.hasExtra(Extra.UNREGISTERED) ) {
			// The stored token is reported to the server rather than the intent's ID extra.
			token = registrar.getToken();
			String result = registrar.onUnregister(token);
			if ( result != null ) {
				error = result;
			} else {
				onUnregistered(token);
			}
		} else if ( !TextUtils.isEmpty(token) ) {
			String result = registrar.onRegister(token);
			if ( result != null ) {
				error = result;
			} else {
				onRegistered(token);
			}
		} else if ( intent.hasExtra( Extra.SP_RETRY ) ) {
			registrar.onRetry(intent);
		}
		// Checked independently of the branches above, so a platform error replaces any server
		// error text already recorded.
		String gcmError = intent.getStringExtra(Extra.ERROR);
		if ( gcmError != null ) {
			// Only SERVICE_NOT_AVAILABLE is treated as recoverable; it schedules a retry and
			// reports no error.
			if ( ( gcmError.equals( SERVICE_NOT_AVAILABLE ) )
					&& ( onRecoverableError( gcmError ) ) ) {
				registrar.retry();
			} else {
				error = gcmError;
			}
		}

		boolean rslt;
		if ( error == null ) {
			rslt = true;
		} else {
			onError(error);
			rslt = false;
		}
		return( rslt );
	}
}
