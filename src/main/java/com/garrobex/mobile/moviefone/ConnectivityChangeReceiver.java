/*
 * Starts NetworkCheckIntentService for every broadcast it receives, passing an empty-string extra;
 * that service then checks connectivity and rebroadcasts the result locally.
 */
package com.garrobex.mobile.moviefone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
	private Context ctx;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context;

		Intent msgIntent = new Intent(context, NetworkCheckIntentService.class);
		msgIntent.putExtra("internetconnection_exists", "");
		context.startService(msgIntent);
	}

}
