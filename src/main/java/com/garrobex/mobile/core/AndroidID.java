package com.garrobex.mobile.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Utility class for the Android id or Ad id of a device
 *
 */
public final class AndroidID {

	/**
	 * ID type enum
	 */
	public static enum IDType { AD, DEVICE }
	
	/**
	 * Encapsulation of an Android or Ad id of a device
	 */
	public static class Info {
		
		/**
		 * Null or empty means no id was found; both lookups report that as failure.
		 */
		public String id;
		public IDType type;
		/**
		 * Boolean so null can mean "never asked": only the ad path sets it. If the ad id comes
		 * back empty, the device id replaces id and type, but this keeps the ad service's value.
		 */
		public Boolean limit;
	}
	
	private static final String TAG = AndroidID.class.getSimpleName();
	
	/**
	 * The action and package make an explicit intent; since Lollipop, bindService rejects implicit
	 * service intents.
	 */
	private static final String AD_SERVICE_NAME = "com.google.android.gms.ads.identifier.service.START";
	private static final String AD_SERVICE_PKG = "com.google.android.gms";
	
	/**
	 * Cached by getIdInfo; once set, later calls return it without looking anything up again.
	 */
	public static Info info;
	
	/**
	 * Private implementation of the service connection for getting ad info
	 */
	private static final class AdServiceConnection implements ServiceConnection {

		// Create the queue for the IBinders
		private final LinkedBlockingQueue<IBinder> queue = 
				new LinkedBlockingQueue<IBinder>(2);
				
		/**
		 * ServiceConnection callbacks arrive on the main thread, so the binder only reaches the
		 * queue once that thread is free.
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// Add the IBinder to the queue
				queue.put(service);
			} catch (InterruptedException ex) {
				handleException(ex);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Do nothing, just wait
		}
		
		/**
		 * Gets the interface from the connection service
		 * 
		 * @return an adinfo object, if one could be retrieved
		 */
		public AdInfo getInterface() {
			
			// Blocks the caller for up to 5 seconds. On the main thread the connection callback
			// cannot run during the wait, so this times out and returns null.
			AdInfo adInfo = null;
			
			try {
				// Poll the queue for the binder info for up to 5 seconds
				IBinder binder = queue.poll(5, TimeUnit.SECONDS);
				
				// Create the wrapper if we got a binder
				if (binder != null) adInfo = new AdInfo(binder);
				
			} catch (InterruptedException ex) {
				// An interrupt is logged and treated as no binder, giving null.
				handleException(ex);
			}
			
			return adInfo;
		}
	}
	
	/**
	 * Private implementation for getting the advertiser info 
	 */
	private static final class AdInfo implements IInterface {

		/**
		 * Interface descriptor written as the token before each transaction; the remote side
		 * checks it against its own.
		 */
		private static final String AD_SERVICE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
		
		private IBinder binder;
		
		public AdInfo(IBinder binder) {
			this.binder = binder;
		}
		
		@Override
		public IBinder asBinder() {
			return binder;
		}
		
		/**
		 * Gets the ad id for a device
		 * 
		 * @return the id or null, if it could not be retrieved
		 */
		public String getId() throws RemoteException {
			
			// Both parcels come from a pool and are recycled in finally, even when the transaction
			// throws.
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			String id = null;
			
			try {
				data.writeInterfaceToken(AD_SERVICE);
				
				// Flags 0 make a synchronous call that blocks until the reply is filled.
				binder.transact(1, data, reply, 0);
				
				// Must come before reading the result: it consumes the exception header and
				// rethrows any exception raised on the remote side.
				reply.readException();
				
				id = reply.readString();
			} catch (RemoteException ex) {
				// Here a RemoteException gives a null id. isLimitAdTrackingEnabled instead lets it
				// reach the caller.
				handleException(ex);
			} finally {
				reply.recycle();
				data.recycle();
			}

			return id;
		}
		
		/**
		 * Determines if the user has limited ad tracking enabled
		 * 
		 * @return true if limited tracking is enabled
		 */
		public boolean isLimitAdTrackingEnabled() throws RemoteException {
			
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			
			boolean limit;
			
			try {
				data.writeInterfaceToken(AD_SERVICE);
				data.writeInt(1);
				
				binder.transact(2, data, reply, 0);
				
				reply.readException();
				
				// Any non-zero int reads as true.
				limit = 0 != reply.readInt();
			} finally {
				reply.recycle();
				data.recycle();
			}
			
			return limit;
		}
	}
	
	/**
	 * Gets the advertiser id and other info if possible
	 * 
	 * @param context the context for the app
	 * @param info the object to hold the info
	 * 
	 * @return true if the advertiser id could be determined
	 */
	public static boolean getAdvertiserInfo(Context context, Info info) {
		
		// Define the query for the advertiser id service
		Intent intent = new Intent(AD_SERVICE_NAME);
		intent.setPackage(AD_SERVICE_PKG);
		
		// Assume no id
		boolean success = false;
		
		// Create a new monitor
		AdServiceConnection serviceConnection = new AdServiceConnection();
		
		// Make sure the intent was resolved properly
		if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			
			// unbindService below runs after success, an empty id, a null interface or a
			// RemoteException.
			try {
				// Get the info
				AdInfo adInfo = serviceConnection.getInterface();
				if (adInfo != null) {
					// Id and limit are written before the emptiness check, so a failed call can
					// still leave them in info.
					info.id = adInfo.getId();
					info.limit = adInfo.isLimitAdTrackingEnabled();
					
					// Null and "" both fail; type then stays unset for the caller to fill.
					if (!TextUtils.isEmpty(info.id)) {
						
						info.type = IDType.AD;
						success = true;
					}
				}
			} catch (RemoteException ex) {
				handleException(ex);
			}
			
			// Unbind the service
			context.unbindService(serviceConnection);
		}
		
		return success;
	}
	
	/**
	 * Gets the Android device id
	 * 
	 * @param context the context for the app
	 * @param info the object to hold the info
	 * 
	 * @return true if the id was retrieved
	 */
	public static boolean getDeviceId(Context context, Info info) {
		
		// Get the id from the application
		info.id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Type is DEVICE even when the id is empty; only the return value reports that.
		info.type = IDType.DEVICE;
		
		return !TextUtils.isEmpty(info.id);
	}

	/**
	 * Gets the id and other info from the manager, if one is not found either device or advertising info is checked
	 * 
	 * @param context the context for the app
	 * 
	 * @return the id and other associated info
	 */
	public static synchronized Info getIdInfo(Context context) {
		
		// Only the first call does any lookup. A result with a null id is cached too, and later
		// contexts are ignored.
		if (info == null) {
			info = new Info();

			// Try the advertiser id first, the Android id if that can't be obtained
			if (!getAdvertiserInfo(context, info)) getDeviceId(context, info);
		}
		
		// The same shared instance every time, so changes made by callers are seen by all.
		return info;
	}
	
	/**
	 * Handles an exception by logging the message
	 * 
	 * @param ex the exception to handle
	 */
	private static void handleException(Exception ex) {
		
		// Get the exception message
		String msg = ex.getMessage();
		
		// Log a message if one exists
		if (!TextUtils.isEmpty(msg)) Log.e(TAG, msg);
	}
}
