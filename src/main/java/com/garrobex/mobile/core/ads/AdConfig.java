/*
 * Reads ad settings once per process from an optional properties file on external storage, whose
 * path is built from PROPERTY_DIR, the given package name and PROPERTY_FILE_EXT. The one setting
 * kept is the no-cache flag, which setNoCache() can also set directly and isNoCache() reads.
 */
package com.garrobex.mobile.core.ads;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

class AdConfig {
	private static final String TAG = AdConfig.class.getSimpleName();

	private static final String PROPERTY_DIR = "aol";
	private static final String PROPERTY_FILE_EXT = ".properties";
	private static boolean mInitialized;
	private static boolean mNoCache;

	/**
	 * The flag is set even when the file is missing or fails to load, so later calls never retry
	 * the read; a value set by setNoCache() before the first init() is overwritten only if the
	 * file holds the key.
	 */
	public static void init(String packageName) {
		if (!mInitialized) {
			initFromProperties(packageName);
		}
		mInitialized = true;
	}

	public static void setNoCache(boolean noCache) {
		mNoCache = noCache;
	}

	public static boolean isNoCache() {
		return mNoCache;
	}

	private static void initFromProperties(String packageName) {
		File sdcard = Environment.getExternalStorageDirectory();
		String propertyFileName = sdcard.getAbsolutePath() + File.separator
				+ PROPERTY_DIR + File.separator + packageName
				+ PROPERTY_FILE_EXT;

		FileInputStream propertyInputStream = null;
		try {
			File propertyFile = new File(propertyFileName);
			if (propertyFile.exists()) {
				propertyInputStream = new FileInputStream(propertyFile);
				Properties properties = new Properties();
				properties.load(propertyInputStream);
				processPropertiesFile(properties);
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (propertyInputStream != null) {
				try {
					propertyInputStream.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}

	/**
	 * Leaves the flag unchanged when the key is absent; otherwise Boolean.parseBoolean gives true
	 * only for "true" in any letter case, so "yes" or "1" turn caching on.
	 */
	private static void processPropertiesFile(Properties properties) {
		String adsNoCache = "ads.nocache";
		if (properties.containsKey(adsNoCache)) {
			String noCache = properties.getProperty(adsNoCache);
			mNoCache = Boolean.parseBoolean(noCache);
		}
	}


}
