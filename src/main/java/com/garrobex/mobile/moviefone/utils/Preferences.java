/*
 * Reads and writes app settings in the private SharedPreferences file named by
 * Constants.MOVIEFONE_PREFERENCES, with one getter and setter pair per key. Each setter opens a
 * fresh editor into the shared mEditor field, writes a single value and commits synchronously, so
 * the value is on disk when the setter returns. Getters return a per-key default when a key is
 * absent. The selected theater is kept as Gson JSON, and coordinates as decimal strings that the
 * getters cut to nine characters before parsing.
 */
package com.garrobex.mobile.moviefone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrobex.mobile.moviefone.models.Theater;
import com.google.gson.Gson;

public class Preferences {
	private SharedPreferences mPreferences;
	/**
	 * Overwritten by every setter with a new editor; no value carries over between calls.
	 */
	private SharedPreferences.Editor mEditor;

	public Preferences(Context context) {
		mPreferences = context.getSharedPreferences(Constants.MOVIEFONE_PREFERENCES,
				Context.MODE_PRIVATE);
	}

	public void setmPoints(boolean mPoints) {
		mEditor = mPreferences.edit();
		mEditor.putBoolean(Constants.MPOINTS_SETTINGS, mPoints);
		mEditor.commit();
	}

	public boolean getmPoints() {
		return mPreferences.getBoolean(Constants.MPOINTS_SETTINGS, true);
	}

	public void setTheaterId(int theaterId) {
		mEditor = mPreferences.edit();
		mEditor.putInt(Constants.SAVED_THEATERID, theaterId);
		mEditor.commit();
	}

	public int getTheaterId() {
		// -1 means no theater id has been saved.
		return mPreferences.getInt(Constants.SAVED_THEATERID, -1);
	}

	public void setTheaterName(String theaterName) {
		mEditor = mPreferences.edit();
		mEditor.putString(Constants.SAVED_THEATERNAME, theaterName);
		mEditor.commit();
	}

	public String getTheaterName() {
		return mPreferences.getString(Constants.SAVED_THEATERNAME, "");
	}

	/**
	 * Gson serializes the whole Theater object graph into one string; a null theater is stored as
	 * the JSON text "null".
	 */
	public void setTheaterSelected(Theater theaterSelected) {
		mEditor = mPreferences.edit();
		Gson gson = new Gson();
		String json = gson.toJson(theaterSelected);
		mEditor.putString(Constants.THEATER_SELECTED, json);
		mEditor.commit();
	}

	/**
	 * When nothing was saved the stored value is "" and Gson.fromJson returns null for empty
	 * input, so callers get null rather than an exception.
	 */
	public Theater getTheaterSelected() {
		Gson gson = new Gson();
		String json = mPreferences.getString(Constants.THEATER_SELECTED, "");
		Theater theater = gson.fromJson(json, Theater.class);

		return theater;
	}

	public void setLocationStatus(boolean status) {
		mEditor = mPreferences.edit();
		mEditor.putBoolean(Constants.LOCATION_STATUS, status);
		mEditor.commit();
	}

	public boolean getLocationStatus() {
		return mPreferences.getBoolean(Constants.LOCATION_STATUS, true);
	}

	public void setmPointsClickStatus(boolean status) {
		mEditor = mPreferences.edit();
		mEditor.putBoolean(Constants.MPOINTS_LINK_CLICKED, status);
		mEditor.commit();
	}

	public boolean getmPointsClickStatus() {
		return mPreferences.getBoolean(Constants.MPOINTS_LINK_CLICKED, false);
	}

	public void setMyLocation(String zipCode) {
		mEditor = mPreferences.edit();
		mEditor.putString(Constants.ZIP_CODE_SETTINGS, zipCode);
		mEditor.commit();
	}

	/**
	 * null until setMyLocation has stored a zip code.
	 */
	public String getMyLocation() {
		return mPreferences.getString(Constants.ZIP_CODE_SETTINGS, null);
	}

	public String getMyLocationAddress() {
		return mPreferences.getString(Constants.ZIP_CODE_ADDRESS, null);
	}

	public void setMyLocationAddress(String address) {
		mEditor = mPreferences.edit();
		mEditor.putString(Constants.ZIP_CODE_ADDRESS, address);
		mEditor.commit();
	}

	public void setNotifications(boolean notifSettings) {
		mEditor = mPreferences.edit();
		mEditor.putBoolean(Constants.NOTIFICATIONS_SETTINGS, notifSettings);
		mEditor.commit();
	}

	public boolean getmNotifications() {
		return mPreferences.getBoolean(Constants.NOTIFICATIONS_SETTINGS, true);
	}

	public void setOpenAppCount(int count) {
		mEditor = mPreferences.edit();
		mEditor.putInt(Constants.APP_OPENED_COUNT, count);
		mEditor.commit();
	}

	public int getOpenAppCount() {
		// Defaults to 1, so the first read before any write already counts one open.
		return mPreferences.getInt(Constants.APP_OPENED_COUNT, 1);
	}

	public void setAppRated(boolean isRated) {
		mEditor = mPreferences.edit();
		mEditor.putBoolean(Constants.APP_RATED, isRated);
		mEditor.commit();
	}

	public boolean getAppRated() {
		return mPreferences.getBoolean(Constants.APP_RATED, false);
	}

	public boolean getAppRatingDialogDisplayed() {
		return mPreferences.getBoolean(Constants.APP_RATING_DIALOG_DISPLAYED, false);
	}

	public boolean shouldDisplayAppratingDialog() {
		boolean shouldDisplayDialog = mPreferences.getBoolean(Constants.SHOULD_DISPLAY_APPRATING,
				true);
		return shouldDisplayDialog;
	}

	public void setIsAppRatingDialogDisplayed(boolean firstLaunchAppRatingDisplayed) {
		mEditor = mPreferences.edit();
		mEditor.putBoolean(Constants.APP_RATING_DIALOG_DISPLAYED, firstLaunchAppRatingDisplayed);
		mEditor.commit();
	}

	public void setDisplayAppratingDialog(boolean shouldDisplay) {
		mEditor = mPreferences.edit();
		mEditor.putBoolean(Constants.SHOULD_DISPLAY_APPRATING, shouldDisplay);
		mEditor.commit();
	}

	public void setIsCurrentLocationSelected(boolean isSelected) {
		mEditor = mPreferences.edit();
		mEditor.putBoolean(Constants.IS_CURRENT_LOCATION_SELECTED, isSelected);
		mEditor.commit();
	}

	public boolean getIsCurrentLocationSelected() {
		return mPreferences.getBoolean(Constants.IS_CURRENT_LOCATION_SELECTED, true);
	}

	/**
	 * Stored as the Double.toString text, for example 40.7128 becomes "40.7128", rather than as a
	 * float entry.
	 */
	public void setLatitude(double latitude) {
		String latitudeString = Double.toString(latitude);
		mEditor = mPreferences.edit();
		mEditor.putString(Constants.LATITUDE, latitudeString);
		mEditor.commit();
	}

	/**
	 * Defaults to "0", which parses to 0.0 when no latitude was saved.
	 */
	public double getLatitude() {
		String stringDouble = mPreferences.getString(Constants.LATITUDE, "0");
		// Coordinates are stored as strings; keep at most 9 characters
		if (stringDouble.length() > 9) {
			stringDouble = stringDouble.substring(0, 9);
		}

		return Double.parseDouble(stringDouble);
	}

	public void setLastTimeLocationSaved(long timestamp) {
		mEditor = mPreferences.edit();
		mEditor.putLong(Constants.LAST_TIME_LOCATION_SAVED, timestamp);
		mEditor.commit();
	}

	public long getLastTimeLocationSaved() {
		// 0 is returned when no location timestamp has ever been saved.
		long timeStamp = mPreferences.getLong(Constants.LAST_TIME_LOCATION_SAVED, 0);

		return timeStamp;
	}

	public void setLongitude(double longitude) {
		String longitudeString = Double.toString(longitude);
		mEditor = mPreferences.edit();
		mEditor.putString(Constants.LONGITUDE, longitudeString);
		mEditor.commit();
	}

	/**
	 * Same nine-character cut as getLatitude, so "-73.98765432" becomes "-73.98765" before
	 * parsing.
	 */
	public double getLongitude() {
		String stringDouble = mPreferences.getString(Constants.LONGITUDE, "0");

		if (stringDouble.length() > 9) {
			stringDouble = stringDouble.substring(0, 9);
		}

		double longitude = Double.parseDouble(stringDouble);

		return longitude;
	}

}
