package com.dorvofen.appkit.feedback;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Represents an event/action that can report on feedback. It keeps track of the number of times the event has occurred
 * and have the ability to configure various options such as the minimum number of times, enable/disable this event
 * entirely, and others.
 * <p/>
 * Additionally, this class provides no features of displaying any type of feedback related message. Use the sibling classes
 * {@link com.dorvofen.appkit.feedback.ratings.PWAppRater} and/or {@link com.dorvofen.appkit.feedback.reports.PWAppReporter} to display feedback related
 * messages. These classes can work in conjuction with this class or the PWFeedback class to compute events and determine
 * when to show it.
 */
public class PWAppEvent {

	/**
	 * Instances hold no count themselves, so two instances of the same type read and write the
	 * same stored values.
	 */
	private Context           mContext = null;
	private String            mType    = null;
	private SharedPreferences mPrefs   = null;

	public PWAppEvent(String type, Context context) {
		mType = type;
		mContext = context;
	}

	/**
	 * Get the name of this event.
	 */
	public String getType() {
		return mType;
	}

	/**
	 * Increments the counter for this event.
	 *
	 * @return builder for method chaining.
	 */
	public PWAppEvent incrementCount() {
		applyDeltaToCount(1);
		return this;
	}

	/**
	 * Add or subtract the specified delta value from the current counter
	 *
	 * @param delta negative or positive int to modify the current count by.
	 * @return builder for method chaining.
	 */
	public PWAppEvent applyDeltaToCount(int delta) {
		// This read-modify-write is not atomic across threads, and int overflow wraps around.
		// Negative results are stored as given. Because apply() updates the in-memory map at once,
		// the next count() sees the new value.
		int count = count();
		setCount(count + delta);
		return this;
	}

	/**
	 * Sets the count to the arbitrary specified value.
	 */
	public void setCount(int count) {
		getPreferences().edit().putInt(Constants.SAVED_COUNT_KEY, count).apply();
	}

	/**
	 * Retrieves the current count for this event.
	 */
	public int count() {
		return getPreferences().getInt(Constants.SAVED_COUNT_KEY, 0);
	}

	/**
	 * Resets the count back to 0, equal to calling {@link #setCount(int)} with a value of 0.
	 *
	 * @return builder for method chaining
	 */
	public PWAppEvent resetCount() {
		setCount(0);
		return this;
	}

	/**
	 * Enable or disable this event.
	 */
	public void setEnabled(boolean enabled) {
		getPreferences().edit().putBoolean(Constants.ENABLED_KEY, enabled).apply();
	}

	/**
	 * @return whether or not this event is enabled.
	 */
	public boolean isEnabled() {
		// An event that has never been configured counts as enabled.
		return getPreferences().getBoolean(Constants.ENABLED_KEY, true);
	}

	/**
	 * The minimum count this event must exceed before the event can be shown.
	 */
	public void setMinimumCountForEventAction(int count) {
		getPreferences().edit().putInt(Constants.MINIMUM_COUNT_KEY, count).apply();
	}

	/**
	 * Queries the minimum counter.
	 */
	public int getMinimumCountForEventAction() {
		return getPreferences().getInt(Constants.MINIMUM_COUNT_KEY, Constants.DEFAULT_MINIMUM_COUNT);
	}

	/**
	 * @return whether or not to show the event action alert. This is based on whether {@link #isEnabled()} returns
	 * true and if the counter exceeds the minimum count.
	 */
	public boolean shouldShowAlert() {
		// The comparison is strict, so with the default minimum of 5 the alert shows from the
		// sixth count on.
		return isEnabled() && getMinimumCountForEventAction() < count();
	}

	private SharedPreferences getPreferences(){
		if (mPrefs == null) {
			// Each event type gets its own preferences file, "_pwFeedbackEvent_" plus the type, so
			// the fixed key names inside never collide across events.
			mPrefs = mContext.getSharedPreferences(Constants.PREFS_KEY + getType(), Context.MODE_PRIVATE);
		}
		return mPrefs;
	}

	private static class Constants {
		private static final String PREFS_KEY = "_pwFeedbackEvent_";
		private static final String MINIMUM_COUNT_KEY = "minimumCount";
		private static final String SAVED_COUNT_KEY = "savedCount";
		private static final String ENABLED_KEY = "enabled";
		private static final int DEFAULT_MINIMUM_COUNT = 5;
	}
}
