package com.dorvofen.appkit.configuration.models;

import java.util.Map;

/**
 * The configuration of an app, as the App Kit server serves it: a plist dictionary, kept here as the
 * map it was parsed into.
 */
public class PWAppConfiguration {

	private static final String KEY_APP_NAME                  = "appName";
	private static final String KEY_FORCE_UPGRADE_ENABLED     = "forceUpgradeEnabled";
	private static final String KEY_MINIMUM_SUPPORTED_VERSION = "minimumSupportedVersion";
	private static final String KEY_STORE_URL                 = "storeURL";
	private static final String KEY_FEEDBACK_RATE_URL         = "feedbackRateURL";
	private static final String KEY_FEEDBACK_SUPPORT_EMAIL    = "feedbackSupportEmail";
	private static final String KEY_FEEDBACK_TRIGGERS         = "feedbackTriggers";

	private Map<String, Object> mMap;

	public PWAppConfiguration(Map<String, Object> map) {
		mMap = map;
	}

	public String getAppName() {
		return (String) mMap.get(KEY_APP_NAME);
	}

	/**
	 * @return whether an upgrade is forced when this build is below {@link #getMinimumSupportedVersion()}.
	 */
	public boolean isForceUpgradeEnabled() {
		return Boolean.TRUE.equals(mMap.get(KEY_FORCE_UPGRADE_ENABLED));
	}

	/**
	 * @return the lowest build number still supported, for example "300".
	 */
	public String getMinimumSupportedVersion() {
		return (String) mMap.get(KEY_MINIMUM_SUPPORTED_VERSION);
	}

	public String getStoreURL() {
		return (String) mMap.get(KEY_STORE_URL);
	}

	public String getFeedbackRateURL() {
		return (String) mMap.get(KEY_FEEDBACK_RATE_URL);
	}

	public String getFeedbackSupportEmail() {
		return (String) mMap.get(KEY_FEEDBACK_SUPPORT_EMAIL);
	}

	/**
	 * @return the feedback triggers by name, each an Integer count.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getFeedbackTriggers() {
		return (Map<String, Object>) mMap.get(KEY_FEEDBACK_TRIGGERS);
	}
}
