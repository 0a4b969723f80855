package com.garrobex.mobile.core.metrics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.core.util.DeviceIDUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility for collecting information about device, application and system and formatting data in form required
 * for API to send this data 
 */
final class MetricsUtil  {
	
	private static final String TAG  = MetricsUtil.class.getSimpleName();
	
	private static final char[] HEX_TABLE = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	private static final String VERSION = "1";
	private static final String ALGORYTHM_MD5 = "MD5";
	private static final String SECRET = "AUTH_ID_SECRET_PLACEHOLDER";

	private static Context sAppContext;
	
	private static int sDisplayDpi;
	private static int sDisplayWidth;
	private static int sDisplayHeight;


	/**
	 * Retrieves id of application
	 * 
	 * @param appPackage
	 * @return application id
	 */
	public static String getApplicationId(String appPackage){
		return appPackage + ".android.application";
	}
	
	/**
	 * Retrieves package name of application
	 * 
	 * @return application's package name
	 */
	public static String getApplicationPackage(){
		return sAppContext.getPackageName();
	}

	/**
	 * Retrieves version of the application (as in package definition).
	 * 
	 * @return application's version. 
	 */ 
	public static String getApplicationVersion() {

		String version = "";
		try {
			PackageInfo pi = sAppContext.getPackageManager().getPackageInfo(sAppContext.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(TAG, e.getMessage());
		}
		return version;
	}
	
	/**
	 * Retrieves authId value appropriate for passed domain
	 * 
	 * @return authId value
	 */
	public static String getAuthIdForDomain(String domain){
		
		String res = null;
		
		String deviceId = getDeviceId();
		String hashInput = SECRET + domain + deviceId;
		
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance(ALGORYTHM_MD5);
			digest.update(hashInput.getBytes());
			byte[] hash = digest.digest();
			
			StringBuilder stringHash = new StringBuilder();

			for (int i = 0; i < 2; i++) {
				stringHash.append(HEX_TABLE[(hash[i] >> 4) & 0x0f]);
				stringHash.append(HEX_TABLE[hash[i] & 0x0f]);
			}
			res = VERSION + "." + deviceId + "." + stringHash.toString();
		} catch (NoSuchAlgorithmException e) {
			Logger.e(TAG, e.getMessage());
		}
		
		return res;
	}
	
	/**
	 * Retrieves name of the carrier for the network
	 * 
	 * @return carrier name or null if cannot be retrieved
	 */
	public static String getCarrierName() {
		
		String res = null;
		TelephonyManager telephonyManager = (TelephonyManager) sAppContext.getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager != null){
			res = telephonyManager.getNetworkOperatorName();
		}
		return res;
	}

	/**
	 * Retrieves device's connection type
	 * 
	 * @return connection type or null if cannot be retrieved
	 */
	public static String getConnectionType(){
		String res = null;
		ConnectivityManager conMan = (ConnectivityManager) sAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conMan != null){
			NetworkInfo ni = conMan.getActiveNetworkInfo();
			if (ni != null) {
				res = ni.getTypeName();
			}
		}
		return res;
	}

	/**
	 * Retrieves device ID value
	 * 
	 * @return deviceId value
	 */
	public static String getDeviceId(){
		return  DeviceIDUtil.getDeviceId(sAppContext);
	}
	
	/**
	 * Retrieves device's name
	 * 
	 * @return device name (the industrial name of device may be different)
	 */
	public static String getDeviceName(){
		return Build.PRODUCT;
	}

	/**
	 * Retrieves device display DPI
	 * 
	 * @return device display DPI
	 */
	public static int getDisplayDpi() {
		return sDisplayDpi;
	}

	/**
	 * Retrieves device display height
	 * 
	 * @return device display height
	 */
	public static int getDisplayHeight() {
		return sDisplayHeight;
	}

	/**
	 * Retrieves device display width
	 * 
	 * @return device display width
	 */
	public static int getDisplayWidth() {
		return sDisplayWidth;
	}

	/**
	 * Retrieves geographic timezone of the device.
	 * It's the timezone ID (i.e. "America/Los_Angeles") as in {@link TimeZone#getID}
	 * @return timezone
	 */
	public static String getGeoTimezone() {
		TimeZone tz = TimeZone.getDefault();
		return tz.getID();
	}

	/**
	 * Retrieves device Locale info
	 * 
	 * @return device Locale info
	 */
	public static String getLanguage() {
		Locale defLocale = Locale.getDefault();
		return defLocale.getLanguage() + "_" + defLocale.getCountry();
	}

	/**
	 * Retrieves version of OS running on the device
	 * 
	 * @return OS version
	 */
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Retrieves timezone of the device.
	 * Timezone corresponds to the GMT timezone value
	 * for the device in whole hours. If no offset - will be passed as GMT<br>
	 * Examples:<br>
	 * 
	 * <li>GMT-8 <li>GMT+3 <br>
	 * 
	 * @return timezone value
	 */
	public static String getTimezone() {
		StringBuffer res = new StringBuffer("GMT");
		TimeZone tz = TimeZone.getDefault();
		int offset = tz.getRawOffset() / (1000 * 60 * 60);
		if (offset > 0) {
			res.append("+");
			res.append(offset);
		} else if (offset < 0) {
			res.append(offset);
		}

		return res.toString();
	}

	/**
	 * Initializes metric util class. Must be called before any other method of this class,
	 * when all needed context is available
	 * 
	 * @param context
	 */
	public static void init(Context context) {

		sAppContext = context;

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			Display display = windowManager.getDefaultDisplay();
			if (display != null) {
				DisplayMetrics displayMetrics = new DisplayMetrics();
				display.getMetrics(displayMetrics);

				sDisplayDpi = displayMetrics.densityDpi;
				sDisplayWidth = displayMetrics.widthPixels;
				sDisplayHeight = displayMetrics.heightPixels;
			}
	
		}
	}

	private MetricsUtil(){
		
	}

	public static String getMD5Hash(String id) {
		String res = null;
		
		
		String hashInput = id;
		try {
			MessageDigest digest = MessageDigest.getInstance(ALGORYTHM_MD5);
			digest.reset();
			digest.update(hashInput.getBytes("UTF-8"));
			byte[] hash = digest.digest();
			
			StringBuilder stringHash = new StringBuilder();

			for (int i = 0; i < hash.length; ++i) {
				String hex = Integer.toHexString(hash[i] & 0xFF);
				
				if (hex.length() == 1) {
					stringHash.append('0');
				}
				stringHash.append(hex);
			}			
			res = stringHash.toString();
		} catch (UnsupportedEncodingException e) {
			Logger.e(TAG, e.getMessage());
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			Logger.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		
		
		return res;
	}

}
