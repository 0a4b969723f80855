/*
 * Receives result codes sent to the shared handler and turns each into a callback that a subclass
 * can override. The default callbacks only trace. onReceiveResult is final, so subclasses change
 * behaviour through the callbacks alone.
 */
package com.garrobex.push.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public abstract class SimplePushHandler extends ResultReceiver {

	/**
	 * Codes must match what the service sends, for example DELETED_MESSAGES (4) with a
	 * "deleted_messages" int.
	 */
	public static final class Result {
		
		
		public static final int ERROR = 3;
		public static final int MESSAGE = 1;
		public static final int REGISTERED = 0;
		
		public static final int UNREGISTERED = 2;
		
		public static final int DELETED_MESSAGES = 4;
	}

	public SimplePushHandler() {
		// new Handler() binds to the constructing thread's Looper, so callbacks run on that
		// thread.
		super(new Handler());
	}

	public void onDeletedMessages(final int total) {
		SimplePushBase.trace();
	}

	public void onError(final String reason) {
		SimplePushBase.trace();		
	}

	public void onReceive(final Bundle extras) {
		SimplePushBase.trace();		
	}

	@Override
	protected final void onReceiveResult(final int resultCode, final Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		
		SimplePushBase.trace();		
		// Codes outside these five fall through the switch with no callback.
		switch(resultCode) {
		case Result.ERROR:
			// A null bundle yields a null reason here and a count of 0 for deleted messages.
			onError(resultData==null ? null : resultData.getString("error"));
			break;
		case Result.MESSAGE:
			onReceive(resultData);
			break;
		case Result.REGISTERED:
			onRegistered(resultData==null ? null : resultData.getString("registration_id"));
			break;
		case Result.UNREGISTERED:
			onUnregistered();
			break;
		case Result.DELETED_MESSAGES:
			onDeletedMessages(resultData == null ? 0 : resultData.getInt("deleted_messages"));
			break;
		}
	}

	public void onRegistered(final String id) {		
		SimplePushBase.trace();		
	}

	public void onUnregistered() {
		SimplePushBase.trace();		
	}

}
