package com.garrobex.push.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.garrobex.mobile.core.uri.URIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Static state shared by the public API, Registrar and the services, kept in one private
 * preferences file.
 */
class SharedData {

	// GCM defined extras
	protected static final class Extra {
		public static final String ERROR        = "error";
		public static final String FROM         = "from";
		public static final String DELETED      = "deleted_messages";
		public static final String TOTAL        = "total_deleted";
		public static final String TYPE         = "message_type";
		public static final String UNREGISTERED = "unregistered";
		public static final String SEND_ERROR   = "send_error";

		// additional non-reserved extras
		public static final String ID       = "registration_id";
		public static final String SP_RETRY = "simplepush_retry";
	}

	// GCM actions
	static final class GCMAction {
		public static final String REGISTER      = "com.google.android.c2dm.intent.REGISTER";
		public static final String UNREGISTER    = "com.google.android.c2dm.intent.UNREGISTER";
		public static final String REGISTRATION  = "com.google.android.c2dm.intent.REGISTRATION";
		public static final String RECEIVE       = "com.google.android.c2dm.intent.RECEIVE";
	}
	
	// ADM actions
	static final class ADMAction {
		public static final String REGISTER      = "com.amazon.device.messaging.intent.REGISTER";
		public static final String UNREGISTER    = "com.amazon.device.messaging.intent.UNREGISTER";
		public static final String REGISTRATION  = "com.amazon.device.messaging.intent.REGISTRATION";
		public static final String RECEIVE       = "com.amazon.device.messaging.intent.RECEIVE";
	}

	public static enum NetworkType {
		NONE,
		GCM,
		ADM;
	}

	public static final String PREFS_FILENAME 		   = "simplepush_preferences";
	public static final String KEY_REGISTERED 		   = "registered";
	public static final String KEY_REGISTRATION_URL    = "registration_url";
	public static final String KEY_SERVICE             = "service";
	public static final String KEY_TAGS                = "tags";
	public static final String KEY_TOKEN               = "token";
	public static final String KEY_TOKEN_TIME          = "token_time";
	public static final String KEY_VERSION             = "version";
	
	/**
	 * Receives result codes 0, 2 and 3 from RegistrationService. Null means results are dropped.
	 */
	static ResultReceiver handler = null;
	static String[] networkIds;
	static NetworkType networkType;
	static String regRcvrClassName;

	private static final String DEFAULT_URL = "https://notify.example";
	private static final String TAG = SharedData.class.getSimpleName();

	/**
	 * Get the detected network type for application
	 * 
	 * @param context
	 *            application context
	 * 
	 * @return network type
	 */
	public static NetworkType getNetworkType( Context context ) {
		// Detection runs once and is cached. GCM is preferred when both services are present. NONE
		// makes register and unregister start nothing.
		if ( networkType == null ) {
			if ( isGCMCompatible( context ) ) {
				networkType = NetworkType.GCM;
			} else if ( isADMCompatible( context ) ) {
				networkType = NetworkType.ADM;
			}else{
				networkType = NetworkType.NONE;
			}
		}
		return( networkType );
	}

	/**
	 * Get the custom registration url
	 * 
	 * @param context
	 *            application context
	 * 
	 * @return the custom url, or the default url if none is set
	 */
	public static String getRegistrationUrl( Context context ) {
		SharedPreferences prefs = context.getSharedPreferences(SharedData.PREFS_FILENAME, Context.MODE_PRIVATE);
		String url = prefs.getString(KEY_REGISTRATION_URL, null );
		// A missing or empty stored value falls back to DEFAULT_URL.
		if (TextUtils.isEmpty(url))
			url = URIUtil.server(DEFAULT_URL);
		return( url );
	}

	/**
	 * Get the tags associated with the device
	 * 
	 * @param context
	 *            application context
	 * 
	 * @return the tags list, or null if none are stored
	 */
	public static List<String> getTags( Context context ) {
		List<String> rslt = null;

		SharedPreferences prefs = context.getSharedPreferences(SharedData.PREFS_FILENAME, Context.MODE_PRIVATE);
		String jsonTags = prefs.getString(KEY_TAGS, null);
		if ( !TextUtils.isEmpty( jsonTags ) ) {
			try {
				// The list is created before parsing, so malformed JSON yields an empty or partial
				// list rather than null.
				rslt = new ArrayList<String>();
				JSONArray jarray = new JSONArray(jsonTags);
				for (int i = 0; i < jarray.length(); i++) {
					rslt.add(jarray.getString(i));
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString() );
			}
		}
 
		return( rslt );
	}

	/**
	 * Is the Amazon messaging package installed
	 * 
	 * @param context
	 *            application context
	 * 
	 * @return true if the package is found, false otherwise
	 */
	public static boolean isADMCompatible( Context context ) {
		return( hasPackage( context, "com.amazon.device.messaging" ) );
	}

	/**
	 * Is the Google services framework package installed
	 * 
	 * @param context
	 *            application context
	 * 
	 * @return true if the package is found, false otherwise
	 */
	public static boolean isGCMCompatible( Context context ) {
		boolean rslt = false;
		// Below SDK level 8 GCM is never chosen.
		if (Build.VERSION.SDK_INT >= 8) {
			rslt = hasPackage(context, Registrar.GSF);
		}
		return( rslt );
	}

	/**
	 * Sets the custom registration url.
	 * 
	 * @param context
	 *            application context
	 *            
	 * @param url custom registration url 
	 * 
	 * @return true if the url was valid and stored, false otherwise
	 */
	public static boolean setRegistrationUrl( Context context, String url ) {
		boolean rslt = false;
		// An invalid URL leaves the stored value unchanged and returns false.
		if ( URLUtil.isValidUrl( url ) ) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(KEY_REGISTRATION_URL, url );
			rslt = editor.commit();
		}
		return( rslt );
	}

	/**
	 * Set the tags associated with the device.
	 * 
	 * @param context
	 *            application context
	 * 
	 * @param tags
	 *            optional tags list; null removes the stored tags
	 */
	public static void setTags( Context context, List<String> tags ) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// An empty list is stored as "[]". getTags reads that back as an empty list, and
		// registration sends an empty array.
		if ( tags == null ) {
			editor.remove( KEY_TAGS );
		} else {
			editor.putString(KEY_TAGS, new JSONArray( tags ).toString() );
		}
		editor.commit();
	}

	/**
	 * Any lookup failure, including a missing package, counts as absent.
	 */
	private static boolean hasPackage( Context context, String packageName ) {
		boolean rslt = false;
		try {
			context.getPackageManager().getPackageInfo( packageName, 0 );
			rslt = true;
		} catch (Exception e) {
		}
		return( rslt );
	}
}
