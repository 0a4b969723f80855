/*
 * Checks the active network on a worker thread for each start request and reports the result as a
 * local "no_network_action" broadcast, seen only by receivers registered with
 * LocalBroadcastManager in this process.
 */
package com.garrobex.mobile.moviefone;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

public class NetworkCheckIntentService extends IntentService {

	public NetworkCheckIntentService(){
		super("NetworkCheckIntentService");
	}
	
	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId)
	 {   
		  super.onStartCommand(intent, flags, startId);    
		  // The superclass call still queues the intent for onHandleIntent; START_STICKY asks the
		  // system to restart the service if it is killed.
		  return START_STICKY;
	 } 
	    
	 @Override
	 protected void onHandleIntent(Intent intent){
		 Intent intentConnection = new Intent("no_network_action");
				
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
     	NetworkInfo netInfo = cm.getActiveNetworkInfo(); 
     	// Only a connected network counts, so a connecting one reports false, unlike
     	// isNetworkConnected in the application.
     	if(netInfo != null && netInfo.isConnected()) {
    		intentConnection.putExtra("internetconnection_exists", true);	
    	}else{
    		intentConnection.putExtra("internetconnection_exists", false);
    	}
	 	LocalBroadcastManager.getInstance(this).sendBroadcast(intentConnection);
	 }

}
