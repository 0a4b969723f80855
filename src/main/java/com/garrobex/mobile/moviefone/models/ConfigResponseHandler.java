/*
 * Parses the JSON config response into the mFandango* values that ConfigManager reads after a
 * GET_CONFIG_RESULT event. Only the nested fandango object is read, and any other keys are
 * ignored.
 */
package com.garrobex.mobile.moviefone.models;

import android.util.Log;

import com.garrobex.mobile.moviefone.Globals;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigResponseHandler extends JSONHandler {
	
	private static final String FANDANGO = "fandango";
	private static final String FANDANGO_ENABLED = "enabled";
	private static final String FANDANGO_SHOW_INTERSTITIAL = "show_interstitial";
	private static final String FANDANGO_AFFILIATE_ID = "affiliate_id";
	private static final String FANDANGO_TICKET_URL = "android_ticket_url";

	private boolean mFandangoEnabled = false;
	private boolean mFandangoShowInterstitial = false;
	private String mFandangoAffiliateID;
	private String mFandangoTicketURL;
	
	public ConfigResponseHandler() {
	}

	@Override
	public void parse(String response) throws JSONException {
		try {
			if (Globals.sTrace != 0) Log.d("MF", "ConfigResponseHandler.parse: response = " + response);
			JSONObject jsConfigObj = new JSONObject(response);
			// The opt getters do not throw for missing keys. A missing fandango object leaves the
			// defaults, a missing enabled flag reads as false, and missing strings read as empty,
			// which ConfigManager then treats as disabled through its empty checks.
			JSONObject jsFandangoObj = jsConfigObj.optJSONObject(FANDANGO);
			if (jsFandangoObj != null) { // fandango is found
				mFandangoEnabled = jsFandangoObj.optBoolean(FANDANGO_ENABLED);
				// The other values are read only when enabled, so a disabled config leaves the
				// affiliate ID and ticket URL null.
				if (mFandangoEnabled) {
					mFandangoShowInterstitial = jsFandangoObj.optBoolean(FANDANGO_SHOW_INTERSTITIAL);
					mFandangoAffiliateID = jsFandangoObj.optString(FANDANGO_AFFILIATE_ID);
					mFandangoTicketURL = jsFandangoObj.optString(FANDANGO_TICKET_URL);
				}
			}
			if (Globals.sTrace != 0) {
				Log.d("MF", "ConfigResponseHandler.parse: fandangoEnabled = " + mFandangoEnabled + "; ShowInterstitial = " + mFandangoShowInterstitial);
				Log.d("MF", "ConfigResponseHandler.parse: FandangoAffiliateID = " + mFandangoAffiliateID);
				Log.d("MF", "ConfigResponseHandler.parse: FandangoTicketURL = " + mFandangoTicketURL);
			}
		} catch (JSONException ex) {
			Log.e("MF", "JSONException in ConfigResponseHandler.parse, response="+response);
			throw ex;
		}
	}
	
	public boolean isFandangoEnaled() {
		return mFandangoEnabled;
	}
	
	public boolean getShowFandangoInterstitial() {
		return mFandangoShowInterstitial;
	}

	public String getFandangoAffiliateID() { 
		return mFandangoAffiliateID; 
	}
	
	public String getFandangoTicketURL() {
		return mFandangoTicketURL;
	}
}
