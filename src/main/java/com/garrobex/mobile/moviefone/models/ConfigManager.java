/*
 * Keeps the app's mFandango* settings. It loads cached values at construction, fetches server
 * config through a GetConfig transaction at most once per hour, and updates and re-caches the
 * settings when config result events arrive. Callers use getConfig to start a fetch, the getters
 * and isInitialized to read state, getFandangoTicketURL to build a ticket link and
 * displayFandangoInterstitial to show a one-time screen. A CONFIG_FANDANGO_CHANGED event is
 * dispatched when the enabled flag flips or when the first response of either kind arrives.
 */
package com.garrobex.mobile.moviefone.models;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.transactions.GetConfig;
import com.garrobex.mobile.moviefone.ui.FandangoInterstitialActivity;
import com.garrobex.mobile.moviefone.utils.Utils;

public class ConfigManager {
	// Interval in secs that "tells" ConfigManager at what intervals you can get server data.
	private static final int CONFIG_FETCH_INTERVAL = 60*60; // 1 Hour
	/**
	 * Key for the last fetch time in seconds; getConfig writes it before each request.
	 */
	private static final String CONFIG_LAST_FETCH_TIME = "config_last_fetch_time";

	private static final String CONFIG_FANDANGO_ENABLED = "config_fandango_enabled";
	private static final String CONFIG_FANDANGO_SHOW_INTERSTITIAL = "config_fandango_show_interstitial";
	private static final String CONFIG_FANDANGO_AFFILIATEID = "config_fandango_affiliateid";
	private static final String CONFIG_FANDANGO_TICKET_URL = "config_fandango_ticketurl";

	/**
	 * mMovieFoneListener is a field initializer, so it is already assigned when this body
	 * registers it, even though it is declared further down. A stored fetch time above zero marks
	 * config as fetched in an earlier session.
	 */
	public ConfigManager() {
		mEventManager = Globals.getEventManager();
		mEventManager.addEventListener(mMovieFoneListener);
		if (Globals.getPermStateLong(CONFIG_LAST_FETCH_TIME) > 0)
			mConfigFetchedBefore = true;
		mFandangoEnabled = Globals.getPermStateBoolean(CONFIG_FANDANGO_ENABLED, false);
		if (mFandangoEnabled) {
			mFandangoShowInterstitial = Globals.getPermStateBoolean(CONFIG_FANDANGO_SHOW_INTERSTITIAL, false);
			mFandangoAffiliateID = Globals.getPermState(CONFIG_FANDANGO_AFFILIATEID);
			mFandangoTicketURL = Globals.getPermState(CONFIG_FANDANGO_TICKET_URL);
			// Keeps the rule, also applied in the listener, that mFandangoEnabled true implies a
			// non-empty affiliate ID and ticket URL; otherwise the feature is treated as off.
			if (StringUtil.isNullOrEmpty(mFandangoAffiliateID) ||
				StringUtil.isNullOrEmpty(mFandangoTicketURL) ) {
				mFandangoEnabled = false;
				mFandangoAffiliateID = null;
				mFandangoTicketURL = null;
			}
		}
	}
	
	// Fandago info
	private boolean mFandangoEnabled;
	private boolean mFandangoShowInterstitial;
	private String  mFandangoAffiliateID;
	private String  mFandangoTicketURL;

	private boolean mConfigFetchedBefore = false;
	
	////
	//  Event listener
	////
	
	private EventListener<MovieFoneEvent> mMovieFoneListener = new EventListener<MovieFoneEvent>() {

		public boolean onEvent(MovieFoneEvent ev) {
			String eventType = ev.getType();
			if (eventType.equals(MovieFoneEvent.GET_CONFIG_RESULT)) {
				if (Globals.sTrace != 0) Log.d("MF", "ConfigManager.EventListener.onEvent - Received GET_CONFIG_RESULT event");
				
				// GET_CONFIG_RESULT events are cast to ConfigResponseHandler, so they must carry
				// that JSON handler.
				ConfigResponseHandler configResponsehandler = (ConfigResponseHandler)ev.getJSONResponseHandler();
				boolean orig_mFandangoEnabled = mFandangoEnabled;
				// When the server reports disabled, the interstitial flag, affiliate ID and ticket
				// URL keep their previous values and are re-cached unchanged.
				mFandangoEnabled = configResponsehandler.isFandangoEnaled();
				if (mFandangoEnabled) {			
					mFandangoShowInterstitial = configResponsehandler.getShowFandangoInterstitial();
					mFandangoAffiliateID = configResponsehandler.getFandangoAffiliateID();
					mFandangoTicketURL = configResponsehandler.getFandangoTicketURL();
					if (StringUtil.isNullOrEmpty(mFandangoAffiliateID) || StringUtil.isNullOrEmpty(mFandangoTicketURL) ) {
						mFandangoEnabled = false;
						mFandangoAffiliateID = null;
						mFandangoTicketURL = null;
					}
					if (Globals.sTrace != 0) {
						Log.d("MF", "ConfigManager.EventListener.onEvent - mFandangoEnabled = " + mFandangoEnabled + ", mFandangoShowInterstitial=" + mFandangoShowInterstitial);
						Log.d("MF", "ConfigManager.EventListener.onEvent - mFandangoAffiliateID = " + mFandangoAffiliateID);
						Log.d("MF", "ConfigManager.EventListener.onEvent - mFandangoTicketURL = " + mFandangoTicketURL);
					}
				}
				// Fires on a flip, e.g. true to false, or on the first response, since
				// mConfigFetchedBefore is false only if no fetch time was stored at construction
				// and no response has arrived since.
				if (orig_mFandangoEnabled != mFandangoEnabled || !mConfigFetchedBefore) {
					if (Globals.sTrace != 0) Log.d("MF", "ConfigManager.EventListener.onEvent - mFandangoEnabled is changed" + orig_mFandangoEnabled + "->" + mFandangoEnabled);
					mConfigFetchedBefore = true;
					MovieFoneEvent ev2 = new MovieFoneEvent(MovieFoneEvent.CONFIG_FANDANGO_CHANGED);
					mEventManager.dispatchEvent(ev2);
				}
				// Cache fandango info in case no connectivity exists.
				Globals.putPermState(CONFIG_FANDANGO_ENABLED, mFandangoEnabled);
				Globals.putPermState(CONFIG_FANDANGO_SHOW_INTERSTITIAL, mFandangoShowInterstitial);
				Globals.putPermState(CONFIG_FANDANGO_AFFILIATEID, mFandangoAffiliateID);
				Globals.putPermState(CONFIG_FANDANGO_TICKET_URL, mFandangoTicketURL);

			} else if (eventType.equals(MovieFoneEvent.NO_RESULT_CONFIG)) {
				if (Globals.sTrace != 0) Log.d("MF", "ConfigManager.EventListener.onEvent - Received NO_RESULT_CONFIG event");
				// A failed fetch leaves the settings as they are, but the first time it still sets
				// isInitialized and dispatches CONFIG_FANDANGO_CHANGED.
				if (!mConfigFetchedBefore) {
					mConfigFetchedBefore = true;
					MovieFoneEvent ev2 = new MovieFoneEvent(MovieFoneEvent.CONFIG_FANDANGO_CHANGED);
					mEventManager.dispatchEvent(ev2);
				}
			}
			return false;
		}
	};


	private EventManager mEventManager;
	
	public void getConfig() {
		if (Globals.sTrace != 0) Log.d("MF", "ConfigManager.getConfig()");
		if (timeToFetchConfig()) {
			// Update fetch time before a request is sent. If we try to fetch config multiple times
			// during the same app session, we only do it at each interval.
			long currentTime = Utils.getDateInMilliseconds()/1000;
			Globals.putPermState(CONFIG_LAST_FETCH_TIME, currentTime);
			GetConfig configTrans = new GetConfig();
			configTrans.execute();
		}
	}
	
	/**
	 * True when no positive fetch time is stored, or when at least CONFIG_FETCH_INTERVAL (3600)
	 * seconds have passed. Example: last 1000, now 4000 gives 3000 < 3600, so false; now 4600
	 * gives 3600, so true.
	 */
	private boolean timeToFetchConfig() {
		if (Globals.sTrace != 0) Log.d("MF", "ConfigManager.timeToFetchConfig()");
		boolean isTimeToFecthConfig = true;
		long lastFetchTime = Globals.getPermStateLong(CONFIG_LAST_FETCH_TIME);
	
		if (lastFetchTime > 0) {
			long currentTime = Utils.getDateInMilliseconds()/1000;

			if (Globals.sTrace != 0) Log.d("MF", "ConfigManager.timeToFetchConfig() currentTime = " + currentTime);
			if (Globals.sTrace != 0) Log.d("MF", "ConfigManager.timeToFetchConfig() lastFetchTime = " + lastFetchTime);
			
 			if (currentTime - lastFetchTime < CONFIG_FETCH_INTERVAL ) {
				isTimeToFecthConfig = false;
				if (Globals.sTrace != 0) Log.d("MF", "ConfigManager.timeToFetchConfig() - we haven't reached an hour limit yet");
			} else {
				if (Globals.sTrace != 0) Log.d("MF", "ConfigManager.timeToFetchConfig() - it's been an hour fetching");
			}
		}
		if (Globals.sTrace != 0) Log.d("MF", "ConfigManager.timeToFetchConfig() lastFetchTime = " + lastFetchTime);
		
		return isTimeToFecthConfig;
	}
	
	public boolean isFandangoEnabled() {
		return mFandangoEnabled; 
	}
	
	public boolean getShowFandangoInterstitial() {
		return mFandangoShowInterstitial; 
	}
	
	public String getFandangoAffiliateID() {
		return mFandangoAffiliateID; 
	}
	
	// Fills the placeholders of the configured ticket URL template.
	public String getFandangoTicketURL(String fandangoTmsTheaterID, String fandangoMovieID, String date) {
		if (Globals.sTrace != 0) Log.d("MF", "ConfigManager.getFandangoTicketURL() -"+fandangoTmsTheaterID+","+fandangoMovieID+","+date);
		// Returns null when either ID is empty; otherwise it relies on mFandangoTicketURL being
		// set, which holds whenever isFandangoEnabled is true.
		if (StringUtil.isNullOrEmpty(fandangoTmsTheaterID) || StringUtil.isNullOrEmpty(fandangoMovieID))
			return null;
		String url;
		url = new String(mFandangoTicketURL);
		// String.replace is case-sensitive, so aaaaa (affiliate ID) and AAAAA (theater ID) are
		// separate tokens. Example: t=AAAAA&m=99999&a=aaaaa with theater 12, movie 34 and
		// affiliate x gives t=12&m=34&a=x.
		url = url.replace("aaaaa", mFandangoAffiliateID).replace("AAAAA", fandangoTmsTheaterID).replace("99999", fandangoMovieID);
		url = url.replace("yyyy-MM-dd", Utils.formatYYYY_MM_DD(date));
		if (Globals.sTrace != 0) Log.d("MF", "ConfigManager.getFandangoTicketURL() -"+url);
		return url;
	}

	public boolean isInitialized() {
		return mConfigFetchedBefore;
	}
	
	// Should it be displayed to the user?
	public boolean displayFandangoInterstitial(Activity activity) {
		if (Globals.sTrace != 0) Log.d("MF", "ConfigManager.displayFandangoInterstitial");
		// Shown at most once, because the stored flag is set before the launch; it also requires
		// connectivity and the feature enabled.
		if (Globals.isConnected() && isFandangoEnabled() && Globals.getPermStateBoolean("fandango_interstitial_displayed", false) == false)
		{
			Globals.putPermState("fandango_interstitial_displayed", true);
			
			Intent intent = new Intent(activity, FandangoInterstitialActivity.class);
			activity.startActivityForResult(intent, 1);
			
			return true;
		}
		return false;
	}
}
