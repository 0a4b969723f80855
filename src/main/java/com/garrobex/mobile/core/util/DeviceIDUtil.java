package com.garrobex.mobile.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
 * Utility class that returns a unique calculated id for any given Android device.  The device's unique
 * id is calculated in the following order:
 * 
 * 1)	Use the Android secure id.
 * 2)	If the secure id is null or an empty string or the known duplicate id (9774d56d682e549c)
 * 		then retrieve the device's MAC address.
 * 3)	If the MAC address is null or an empty string, then build an id consisting of the following Android
 * 		build fields: BRAND/MANUFACT/MODEL.
 * 4)	The final unique id is created by prefixing a salt value to the calculated id, getting the
 * 		byte array representation, and finally generating the hex SHA-1 digest.
 * 
 * 
 * Requires the following permissions:
 * 
 * android.permission.ACCESS_WIFI_STATE
 * android.permission.READ_PHONE_STATE 
 * 
 */

public class DeviceIDUtil
{

	/*
	 * Identifies a known Android bug where the ANDROID_ID is not unique across
	 * devices.  This class won't return this id.
	 */
	public static final String KNOWN_DUPLICATE_ID = "9774d56d682e549c";
	
	public static final String CHARACTER_SET = "UTF-8";
	private static final String DEFAULT_ID = "android_id";
	private static final String DIGEST_ALGORITHM = "SHA-1";
	private static final String TAG = DeviceIDUtil.class.getSimpleName();
	private static final String SALT_VALUE = "mobile.example/";		
	/**
	 * Cached after the first successful digest. Later calls ignore their context and return this
	 * value for the life of the process.
	 */
	private static String sIdentifier = null;
	
	
	private static final class Message
	{
		public static final String BAD_CONTEXT = "Please provide a context.";
		public static final String BAD_ANDROID_ID = "Secure.ANDROID_ID returned an invalid id. Trying the WifiManager...";
		public static final String BAD_MAC_ADDRESS = "The WifiManager returned an invalid MAC address. Using Build fields... ";
		public static final String EXCEPTION = "Error: ";
	}
	
	
	/**
	 * Returns null when the context or its content resolver is null.
	 */
	public static String getAndroidId(Context context)
	{
		String res = null;
		if (context == null)
		{
			Log.e(TAG, Message.BAD_CONTEXT);
		}
		else
		{
			ContentResolver resolver = context.getContentResolver();
			if (resolver != null) 
			{
				res = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);		
			}
		}
		return res;
	}
	
	
	public static String getBuildId()
	{
		return (Build.BRAND + Build.MANUFACTURER + Build.MODEL); 
	}
	
	
	public static String getDeviceId(Context context)
	{
		if (sIdentifier != null)
			return sIdentifier;
		
		
		if (context == null)
		{
			Log.e(TAG, Message.BAD_CONTEXT);
			return null;
		}

		
		String id = getAndroidId(context);
		// DEFAULT_ID is rejected along with the known duplicate, so both fall through to the MAC
		// address.
		if (id == null || id.length() == 0 || KNOWN_DUPLICATE_ID.equals(id) || DEFAULT_ID.equals(id))
		{
			Log.w(TAG, Message.BAD_ANDROID_ID);
			
			id = getMacAddress(context);
			if (id == null || id.length() == 0)
			{
				Log.w(TAG, Message.BAD_MAC_ADDRESS);
				// The Build fields are joined with no separator.
				id = getBuildId();
			}
		}

		// Prefix salt value
		id = SALT_VALUE + id;
		
		// Build the digest
		try
		{
			// If either exception below is thrown, sIdentifier stays null, so this call returns
			// null and the next call tries again.
			MessageDigest	messageDigest	= MessageDigest.getInstance(DIGEST_ALGORITHM);
			byte[]			bytes = messageDigest.digest(id.getBytes(CHARACTER_SET));

			sIdentifier = new String();
			for(int i = 0; i < bytes.length; i++)
			{
				// Adding 0x100 forces three hex digits, and substring(1) then keeps any leading
				// zero. For example, 0x0A becomes 0x10A, "10a", then "0a". SHA-1's 20 bytes give
				// 40 hex characters.
				int v = (bytes[i] & 0xFF) + 0x100;
				String hx = Integer.toString(v, 16).substring(1);
				sIdentifier += hx;
			}
		}
		catch(NoSuchAlgorithmException e)
		{
			Log.e(TAG, Message.EXCEPTION + e.getMessage());
		}
		catch(UnsupportedEncodingException e)
		{
			Log.e(TAG, Message.EXCEPTION + e.getMessage());
		}
		
		return sIdentifier;
	}
	
	
	public static String getMacAddress(Context context)
	{
		String res = null;
		if (context == null)
		{
			Log.e(TAG, Message.BAD_CONTEXT);
		}
		else
		{
			WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = (wifiMgr == null) ? null : wifiMgr.getConnectionInfo();
			if (wifiInfo != null) 
			{
				res = wifiInfo.getMacAddress();
			}
		}
		return res;
	}


	public static String getTelephonyId(Context context)
	{
		String res = null;
		if (context == null)
		{
			Log.e(TAG, Message.BAD_CONTEXT);
		}
		else
		{
			TelephonyManager mgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (mgr != null)
			{
				res = mgr.getDeviceId();
			}
		}
		return res;
	}
}
