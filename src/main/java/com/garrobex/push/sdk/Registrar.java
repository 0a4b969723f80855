/*
 * Drives push registration in two stages: obtaining a token from the platform messaging service
 * (GCM or ADM, chosen by SharedData) and then reporting that token to a registrar server over an
 * HTTP POST. Both stages persist in the shared preferences file: the token with the app version
 * code it was saved under, and a registered flag set only after the server answers 200. register
 * and unregister start the platform service; its answer arrives as a broadcast that
 * RegistrationService turns into onRegister, onUnregister or onRetry. Server replies of 502, 503
 * or 504 schedule an alarm-driven retry whose delay doubles up to a cap held in a static field.
 */
package com.garrobex.push.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.garrobex.mobile.core.AndroidID;
import com.garrobex.push.sdk.SharedData.ADMAction;
import com.garrobex.push.sdk.SharedData.Extra;
import com.garrobex.push.sdk.SharedData.GCMAction;
import com.garrobex.push.sdk.SharedData.NetworkType;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Registrar {
	/**
	 * Keys of the request body built by sendToAOL.
	 */
	static final class JSON {
		public static final String DEVICE_ID       = "uuid";
		public static final String NETWORK         = "net";
		public static final String PACKAGE         = "appId";
		public static final String REGISTRATION_ID = "token";
		public static final String TAGS            = "tags";
	}

	public static final String ADM_KEY_FILE     = "api_key.txt";
	public static final String APP              = "app";
	public static final String GSF              = "com.google.android.gsf";
	public static final long ID_LIFETIME        = -1702967296L;
	public static final String SENDER           = "sender";
	
	/**
	 * When non-null this replaces the debug checks in useSandbox.
	 */
	static Boolean sandboxOverride;

	/**
	 * Delays in milliseconds: doubling from 3000 gives 6000, 12000 and so on up to 768000, after
	 * which retry stops doubling because the value is no longer below the cap.
	 */
	private static final long BACKOFF_DEFAULT   = 192000;
	private static final long BACKOFF_MAX       = 768000;
	private static final long BACKOFF_START     = 3000;
	private static final String SANDBOX         = "_sandbox";
	private static final String TAG = Registrar.class.getSimpleName();

	/**
	 * Static, so every Registrar in the process shares one delay; register, unregister and
	 * sendTags reset it to BACKOFF_START.
	 */
	private static long backoff = BACKOFF_DEFAULT;

	private final Context context;
	private final String network;

	public Registrar(Context context) {
		this.context = context;
		// Network type name captured once; the constructor's call also fills
		// SharedData.networkType, which startRegistering reads directly.
		this.network = SharedData.getNetworkType( context ).name();
	}

	/**
	 * Integer.MIN_VALUE marks "no version stored"; if a stored version differs from the current
	 * version code, the token is blanked and re-saved under the new version, so an app update
	 * forces a new platform registration. Returns null when no token was ever saved.
	 */
	String getToken() {
		SharedPreferences prefs = context.getSharedPreferences(SharedData.PREFS_FILENAME, Context.MODE_PRIVATE);
		String token = prefs.getString(SharedData.KEY_TOKEN, null);
		int version = prefs.getInt(SharedData.KEY_VERSION, Integer.MIN_VALUE);
		if (version != Integer.MIN_VALUE && version != getVersionCode()) {
			token = "";
			setToken(token);
		}
		return token;
	}

	boolean isRegistered() {
		// Registered only when a non-empty token exists and the server flag is set.
		return isNetworkRegistered() && isAOLRegistered();
	}

	/**
	 * Returns true without doing anything when already registered; otherwise the result says
	 * whether a messaging service was started, not whether registration finished.
	 */
	boolean register() {
		boolean rslt = true;
		backoff = BACKOFF_START;
		if (!isRegistered()) {
			rslt = startRegistering();
		}
		return rslt;
	}

	boolean retry() {
		boolean rslt = false;
		String action;
		if (SharedData.getNetworkType(context) == SharedData.NetworkType.GCM) {
			action = GCMAction.REGISTRATION;
		} else {
			action = ADMAction.REGISTRATION;
		}
		// The SP_RETRY extra is what makes RegistrationService route this broadcast to onRetry.
		Intent intent = new Intent(action).putExtra(Extra.SP_RETRY, true);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am != null) {
			// ELAPSED_REALTIME does not wake the device; because extras are ignored when matching
			// pending intents, a new retry replaces an earlier pending alarm instead of adding
			// one.
			am.set(AlarmManager.ELAPSED_REALTIME,
					   SystemClock.elapsedRealtime() + backoff,
					   pi);
			if (backoff < BACKOFF_MAX) {
				backoff *= 2;
			}
			rslt = true;
		}
		return rslt;
	}

	/**
	 * Only acts once the server flag is set; rebroadcasts the stored token as a registration
	 * result, so RegistrationService calls onRegister again and the server receives the currently
	 * stored tags.
	 */
	void sendTags(List<String> tags) {
		if(isAOLRegistered())
		{
			backoff = BACKOFF_START;
			String action;
			if ( SharedData.getNetworkType( context ) == NetworkType.GCM ) {
				action = GCMAction.REGISTRATION;
			} else {
				action = ADMAction.REGISTRATION;
			}
			Intent intent = new Intent( action );
			intent.putExtra( Extra.ID, getToken() );
			try {
				context.sendBroadcast( intent );
			} catch (Exception e) {
				
			}
		}
	}

	boolean unregister() {
		boolean rslt = true;
		// Returns true when nothing is registered; otherwise whether the unregister service was
		// started.
		backoff = BACKOFF_START;
		if (isRegistered()) {
			rslt = startUnregistering();
		}
		return rslt;
	}

	String onRegister(String registrationId) {
		// The token is saved before the server call, so the platform stage stays recorded even if
		// the server call fails. Returns null on success, else error text.
		setToken(registrationId);
		return updateAOL(registrationId, true);
	}

	String onUnregister(String registrationId) {
		// The token is cleared only after the server confirms, leaving it in place for a later
		// retry.
		String rslt = updateAOL(registrationId, false);
		if ( rslt == null ) {
			setToken("");
		}
		return rslt;
	}

	void onRetry(Intent intent) {
		// Flag set with a token still present means an unregister did not finish, so it restarts;
		// flag set with no token does nothing; flag unset restarts registration.
		if (isAOLRegistered()) {
			if (isNetworkRegistered()) {
				startUnregistering();
			}
		} else {
			startRegistering();
		}
	}

	boolean useSandbox() {
		boolean sandbox = false;
		if ( sandboxOverride == null ) {
			boolean debug = ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0;
			// otherwise fall back to the app's BuildConfig.DEBUG, defaulting to true
			if ( !debug ) {
				debug = true;
				try {
					// Looks up the app's generated BuildConfig by package name; any lookup failure
					// leaves debug at true.
					Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
					debug = (Boolean)clazz.getField("DEBUG").get(null);
				} catch (Exception e) {
				}
			}
			sandbox = debug;
		} else {
			sandbox = sandboxOverride;
		}
		return sandbox;
	}

	/**
	 * Sends the JSON as UTF-8 with an explicit length and returns the status code without reading
	 * the body; on a non-200 code the URL and reason phrase are appended to errorMessage.
	 * Connection and write failures surface as IOException.
	 */
	private static int post(String endpoint, JSONObject json, StringBuilder errorMessage)
			throws IOException {
		URL url = new URL(endpoint);
		byte[] bytes = json.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		conn.setRequestProperty("Content-Length", Integer.toString(bytes.length));
		OutputStream out = conn.getOutputStream();
		out.write(bytes);
		out.close();
		int rslt = conn.getResponseCode();
		if (rslt != HttpURLConnection.HTTP_OK) {
			if ( null != errorMessage ) {
				errorMessage.append(url.toExternalForm() + " returned: " + conn.getResponseMessage());
			}
		}
		conn.disconnect();
		return rslt;
	}

	/**
	 * Joins IDs with commas, e.g. {"a","b"} gives "a,b"; a null or empty array throws.
	 */
	private static String getIdString(String...networkIds) {
		if ( null == networkIds || 0 == networkIds.length )
			throw new IllegalArgumentException("No senderIds");

		StringBuilder buf = new StringBuilder(networkIds[0]);
		for (int i = 1; i < networkIds.length; i++) {
			buf.append(',').append(networkIds[i]);
		}
		return buf.toString();
	}

	private String getNetworkName() {
		String name = network;
		if ( useSandbox() ) {
			// e.g. network GCM with sandbox on yields "GCM_sandbox".
			name += SANDBOX;
		}
		return( name );
	}

	private int getVersionCode() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			// A missing own package is treated as unrecoverable and rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	private boolean isAOLRegistered() {
		boolean rslt = false;
		SharedPreferences prefs = context.getSharedPreferences(SharedData.PREFS_FILENAME, Context.MODE_PRIVATE);
		rslt = prefs.getBoolean(SharedData.KEY_REGISTERED, false);
		return rslt;
	}

	private boolean isNetworkRegistered() {
		return !TextUtils.isEmpty(getToken());
	}

	/**
	 * Registration bodies carry token, appId, net, the stored tags array when present, and the
	 * device id; unregistration sends only token and appId. A JSON error returns 400 without any
	 * network call, and an IOException returns 503, which updateAOL treats as retryable.
	 */
	private int sendToAOL(String registrationId, StringBuilder errorMessage, boolean isRegistering) {
		int rslt = 0;
		JSONObject json = new JSONObject();
		try {
			json.put(JSON.REGISTRATION_ID, registrationId);
			json.put(JSON.PACKAGE, context.getPackageName());
			if ( isRegistering ) {
				json.put(JSON.NETWORK, getNetworkName());
				SharedPreferences prefs = context.getSharedPreferences(SharedData.PREFS_FILENAME, Context.MODE_PRIVATE);
				String jsonTags = prefs.getString(SharedData.KEY_TAGS, null);
				if ( !TextUtils.isEmpty( jsonTags ) ) {
					json.put(JSON.TAGS, new JSONArray( jsonTags ) );
				}
				json.put(JSON.DEVICE_ID, AndroidID.getIdInfo(context).id);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			if ( null != errorMessage ) {
				errorMessage.append(e.toString());
			}
			rslt = HttpURLConnection.HTTP_BAD_REQUEST;
			return rslt;
		}
		try {
			String endpoint = SharedData.getRegistrationUrl(context)
					+ (isRegistering ? "/registrar/register" : "/registrar/unregister");
			rslt = post(endpoint, json, errorMessage);
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			if ( null != errorMessage ) {
				errorMessage.append(e.toString());
			}
			rslt = HttpURLConnection.HTTP_UNAVAILABLE;
			return rslt;
		}
		return rslt;
	}

	private void setAOLRegistered(boolean isRegistered) {
		SharedPreferences prefs = context.getSharedPreferences(SharedData.PREFS_FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(SharedData.KEY_REGISTERED, isRegistered);
		// commit writes synchronously, so the flag is on disk before the caller continues.
		editor.commit();
	}

	private boolean setToken(String token) {
		SharedPreferences prefs = context.getSharedPreferences(SharedData.PREFS_FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SharedData.KEY_TOKEN, token);
		// Stamping the version with every token write is what lets getToken detect an app update.
		editor.putInt(SharedData.KEY_VERSION, getVersionCode());
		return editor.commit();
	}

	private boolean startRegistering() {
		boolean rslt = false;
		Intent intent;
		// With no GCM or ADM network the method returns false and starts nothing.
		if (SharedData.networkType == SharedData.NetworkType.GCM) {
			intent = new Intent(GCMAction.REGISTER);
			intent.setPackage(GSF);
			// The GCM request is aimed at the Google services framework package and carries the
			// comma-joined sender IDs.
			intent.putExtra(SENDER, getIdString( SharedData.networkIds ) );
		} else if (SharedData.networkType == SharedData.NetworkType.ADM) {
			intent = new Intent(ADMAction.REGISTER);
		} else {
			return( rslt );
		}
		Intent data = new Intent();
		// The app extra carries a pending intent that the messaging service uses to identify the
		// calling package.
		PendingIntent app = PendingIntent.getBroadcast(context, 0, data, 0);
		intent.putExtra(APP, app);
		// startService returns null when no service matches, which yields false.
		if (context.startService(intent) != null) {
			rslt = true;
		}
		return rslt;
	}

	private boolean startUnregistering() {
		boolean rslt = false;
		Intent intent;
		if (SharedData.networkType == SharedData.NetworkType.GCM) {
			intent = new Intent(GCMAction.UNREGISTER);
			intent.setPackage(GSF);
		} else if (SharedData.networkType == SharedData.NetworkType.ADM) {
			intent = new Intent(ADMAction.UNREGISTER);
		} else {
			return( rslt );
		}
		Intent data = new Intent();
		PendingIntent app = PendingIntent.getBroadcast(context, 0, data, 0);
		intent.putExtra(APP, app);
		if (context.startService(intent) != null) {
			rslt = true;
		}
		return rslt;
	}

	/**
	 * Null means success: 200 sets the server flag to match isRegistering; 502, 503 and 504
	 * schedule a retry and still report the error; any other code reports the accumulated error
	 * text.
	 */
	private String updateAOL(String registrationId, boolean isRegistering) {
		String rslt = null;
		StringBuilder errorMessage = new StringBuilder();
		int responseCode = sendToAOL(registrationId, errorMessage, isRegistering);
		switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				setAOLRegistered(isRegistering);
				break;
			case HttpURLConnection.HTTP_BAD_GATEWAY:
			case HttpURLConnection.HTTP_UNAVAILABLE:
			case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
				retry();
				// fall through: the error is still reported
			default:
				rslt = errorMessage.toString();
		}
		return rslt;
	}
}
