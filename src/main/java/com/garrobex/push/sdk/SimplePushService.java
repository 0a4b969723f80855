/*
 * Handles incoming push intents and passes results to SharedData.handler as SimplePushHandler
 * result codes. Results are dropped when no handler is set. onIntent sends GCM and ADM receive
 * intents to the message paths and every other action to a RegistrationService.
 */
package com.garrobex.push.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SimplePushService extends ServiceBase {

	public static class Receiver extends ServiceBase.Receiver {
	}

	private static final String TAG = SimplePushService.class.getSimpleName();

	public SimplePushService() {
		this(TAG);
	}

	protected SimplePushService(final String name) {
		super(name);
	}

	protected void onDeletedMessages(final int total) {
		SimplePushBase.trace();		
		if(SharedData.handler == null) return;
		
		Bundle receiveIntent = new Bundle();
		// Key and code match what SimplePushHandler reads with getInt for DELETED_MESSAGES.
		receiveIntent.putInt("deleted_messages", total);
		SharedData.handler.send(SimplePushHandler.Result.DELETED_MESSAGES, receiveIntent);
	}

	protected void onMessage(final Intent intent) {
		SimplePushBase.trace();		
		if(SharedData.handler == null || intent == null) return;

		// Extras are forwarded as they are and may be null.
		Bundle receiveIntent = intent.getExtras();
		
		SharedData.handler.send(SimplePushHandler.Result.MESSAGE, receiveIntent);
	}

	@Override
	protected final void onIntent(final Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
			String messageType = intent.getStringExtra("message_type");
			if ((messageType != null) && messageType.equals("deleted_messages")) {
				// The count arrives as a string, so "5" becomes 5; a non-numeric value is logged
				// and no result is sent.
				String total = intent.getStringExtra("total_deleted");
				if (total != null) {
					try {
						onDeletedMessages(Integer.parseInt(total));
					} catch (NumberFormatException e) {
						Log.e(TAG, e.getMessage());
					}
				}
			} else onMessage(intent);
		} else if (action.equals("com.amazon.device.messaging.intent.RECEIVE"))
			onMessage(intent);
		else {
			// This RegistrationService is called directly, not started by the system, so it is
			// given this service's appContext before onIntent runs.
			RegistrationService regService = new RegistrationService();
			regService.appContext = this.appContext;
			regService.onIntent(intent);
		}
	}
}
