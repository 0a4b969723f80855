package com.dorvofen.appkit.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dorvofen.appkit.configuration.PWAppKitAPI;
import com.dorvofen.appkit.configuration.models.PWAppConfiguration;
import com.dorvofen.appkit.util.VersionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import xmlwise.Plist;
import xmlwise.XmlParseException;

/**
 * PWAppKit is the main singleton that controls fetching the configuration for the current app/environment.
 *
 * The environment defaults to {@link Environment#DEV}. Note that you can switch environments at any time.
 * The best practice is the define the environment ONCE when your app is initially loaded
 * (for example, in your Application#onCreate()) and never change it.
 */
public class PWAppKit {

	/**
	 * All SDK state is kept in one SharedPreferences file under this name; cached configurations
	 * are stored in it as plist XML strings.
	 */
	private static final String PWAppKitPrefs = "PWAppKitPrefs";
	private static final String PWAppKitConfigCache = "config";

	/**
	 * The current environment. Defaults to <strong>dev</strong>.
	 */
	public enum Environment {
		/** Development */
		DEV("dev"),
		/** Staging */
		STAGE("stage"),
		/** Production */
		PROD("prod");

		/**
		 * This code is sent to the API, and it is also the suffix of the cache key, so each
		 * environment keeps its own cached configuration.
		 */
		private String mCode = "";

		Environment(String code) {
			mCode = code;
		}

		public String getCode() {
			return mCode;
		}
	}

	/**
	 * The store that your build will be used in. Defaults to Google Play.
	 */
	public enum Store {
		/**
		 * The store code is sent to the API but is not part of the cache key.
		 */
		GOOGLE_PLAY("android"), AMAZON("amazon");

		private String mStore = "";

		Store(String storeCode) {
			mStore = storeCode;
		}

		public String getStoreCode() {
			return mStore;
		}
	}

	private static PWAppKit sInstance = null;

	/**
	 * Singleton access
	 */
	public static PWAppKit getInstance() {
		if (sInstance == null) {
			sInstance = new PWAppKit();
		}
		return sInstance;
	}

	private Environment mEnvironment = Environment.DEV;
	private Store       mStore       = Store.GOOGLE_PLAY;

	/**
	 * The default comparator parses both values as base-10 ints, so a non-numeric version code or
	 * minimum version throws NumberFormatException. For example, a build of "41" against a minimum
	 * of "42" returns true and forces the upgrade, while "42" against "42" returns false.
	 */
	private PWAppKitVersionComparator mVersionComparator = new PWAppKitVersionComparator() {
		@Override
		public boolean isVersionHigherThanCurrentVersion(Context context, String versionString) {
			// By default, we get the build number, and do a simple integer comparison.
			String  buildNumber = VersionUtil.getAppVersionCode(context);
			Integer current     = Integer.parseInt(buildNumber);
			Integer max         = Integer.parseInt(versionString);

			return current < max;
		}
	};

	/**
	 * Change the current environment you'd like to fetch configurations for.
	 * <p/>
	 * The default is {@link PWAppKit.Environment#DEV}.
	 *
	 * @param env {@see PWAppKit.Environment} for list of environments that you can set
	 */
	public void setEnvironment(Environment env) {
		mEnvironment = env;
	}

	/**
	 * Change the current store you'd like to fetch configurations for.
	 * <p/>
	 * The default is {@link PWAppKit.Store#GOOGLE_PLAY}.
	 *
	 * @param store {@link com.dorvofen.appkit.core.PWAppKit.Store} for list of stores that you can set
	 */
	public void setStore(Store store) {
		mStore = store;
	}

	/**
	 * The version comparator is used to determine whether or not a force upgrade should be shown.
	 *
	 * @param comparator an implementation of {@link PWAppKitVersionComparator}
	 * @see PWAppKitVersionComparator
	 */
	public void setVersionComparator(PWAppKitVersionComparator comparator) {
		mVersionComparator = comparator;
	}

	/**
	 * Fetch the configuration settings from the App Kit server for your app, based on the app package name,
	 * environment and store type: will return the full set of configuration settings in a {@link PWAppKitListener} callback.
	 *
	 * @param context  current activity context
	 * @param listener success and failure callbacks that will receive a {@link PWAppConfiguration} containing the data fetched from the server.
	 */
	public void fetchConfiguration(Context context, PWAppKitListener listener) {
		fetchConfiguration(context, listener, mVersionComparator);
	}

	/**
	 * Fetch the configuration settings from the App Kit server for your app, based on the app package name,
	 * environment and store type: will return the full set of configuration settings in a {@link PWAppKitListener} callback.
	 *
	 * @param context           current activity context
	 * @param listener          success and failure callbacks that will receive a {@link PWAppConfiguration} containing the data fetched from the server.
	 * @param versionComparator a simple interface to compare versions for the force upgrade screen.
	 */
	public void fetchConfiguration(Context context, PWAppKitListener listener, PWAppKitVersionComparator versionComparator) {
		// The task runs on the shared thread pool, so it does not wait behind other AsyncTasks
		// queued on the serial default executor.
		new PWConfigurationFetchTask(context, listener, versionComparator)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}

	/**
	 * Creates a fetch task that is not yet executed, which you can execute, cancel
	 * and perform other operations on.
	 *
	 * @see #fetchConfiguration(android.content.Context, com.dorvofen.appkit.core.PWAppKitListener)
	 * @see #fetchConfiguration(android.content.Context, com.dorvofen.appkit.core.PWAppKitListener, com.dorvofen.appkit.core.PWAppKitVersionComparator)
	 */
	public PWConfigurationFetchTask fetchConfigurationTask(Context context, PWAppKitListener listener) {
		return fetchConfigurationTask(context, listener, mVersionComparator);
	}

	/**
	 * Creates a fetch task that is not yet executed, which you can execute, cancel
	 * and perform other operations on.
	 *
	 * @see #fetchConfiguration(android.content.Context, com.dorvofen.appkit.core.PWAppKitListener)
	 * @see #fetchConfiguration(android.content.Context, com.dorvofen.appkit.core.PWAppKitListener, com.dorvofen.appkit.core.PWAppKitVersionComparator)
	 */
	public PWConfigurationFetchTask fetchConfigurationTask(Context context, PWAppKitListener listener,
	                                                       PWAppKitVersionComparator versionComparator) {

		// The task is returned without being started, so the caller must execute it. The
		// environment and store are read when it runs, not when it is created.
		PWConfigurationFetchTask task = new PWConfigurationFetchTask(context, listener, versionComparator);
		return task;
	}

	/**
	 * Fetches the configuration from App Kit and caches it locally, or if it cannot be fetched remotely, will
	 * attempt to use the local cache. If a cached version of the configuration is unavailable, it will attempt
	 * to use the bundled asset file.
	 *
	 * @param context current activity context
	 * @return the configuration, or null if none of the sources could be loaded.
	 */
	public PWAppConfiguration getConfiguration(Context context) {
		// Unlike fetchConfiguration, the API call runs on the calling thread. A null map counts as
		// a failed fetch. The sources are tried in order: remote, then cache, then the bundled
		// asset, and the result is null only if all three fail.
		Map<String, Object> map   = new PWAppKitAPI().getConfiguration(context.getPackageName(), mEnvironment.getCode(), mStore.getStoreCode());
		PWAppConfiguration  value = null;
		if (map == null) {
			value = getCachedConfiguration(context);
		} else {
			// A successful fetch is cached before it is wrapped, so a later offline call finds it.
			cacheConfiguration(context, map);
			value = new PWAppConfiguration(map);
		}

		if (value == null) {
			value = getDefaultConfiguration(context);
		}
		return value;
	}

	/**
	 * This method makes no network call and uses only the cache and the bundled asset.
	 */
	public PWAppConfiguration getLocalConfiguration(Context context) {
		// Lookup in the local cache, if it exists. Otherwise fall back to the bundled packagename.plist.
		PWAppConfiguration value = getCachedConfiguration(context);
		if (value == null) {
			value = getDefaultConfiguration(context);
		}
		return value;
	}

	/**
	 * This method expects there be a file called &lt;packagename&gt;.plist within your application's "assets" directory.
	 *
	 * @return the configuration from the asset file, otherwise null.
	 */
	public PWAppConfiguration getDefaultConfiguration(Context context) {

		PWAppConfiguration configuration = null;

		BufferedReader reader = null;
		try {
			// The asset name is the package name plus ".plist", for example
			// "com.example.app.plist". If the asset is missing, an IOException is thrown and null
			// is returned.
			InputStream        stream      = context.getAssets().open(context.getPackageName() + ".plist");
			reader = new BufferedReader(new InputStreamReader(stream));
			String             line        = null;
			StringBuilder      stringBuild = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				// readLine() strips line terminators, so the lines are joined with no separator
				// between them.
				stringBuild.append(line);
			}
			String xml = stringBuild.toString();
			configuration = new PWAppConfiguration(Plist.fromXml(xml));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlParseException e) {
			e.printStackTrace();
		} finally {
			// The reader is null when open() throws. Closing the reader also closes the wrapped
			// asset stream.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return configuration;
	}

	/**
	 * Caches a configuration map in a {@link SharedPreferences} spot, so that we can pull a
	 * configuration if there is no network connection.
	 *
	 * @param map the configuration map to cache.
	 * @see #fetchConfiguration(android.content.Context, PWAppKitListener)
	 */
	public void cacheConfiguration(Context context, Map<String, Object> map) {
		String xml = Plist.toXml(map);
		SharedPreferences.Editor prefs = context.getSharedPreferences(PWAppKitPrefs, Context.MODE_PRIVATE).edit();
		// The key is "config" followed by the environment code, for example "configprod".
		prefs.putString(PWAppKitConfigCache + mEnvironment.getCode(), xml);
		// commit() writes synchronously and blocks until the value is stored.
		prefs.commit();
	}

	/**
	 * Retrieves a previous cached configuration. If there has never been a configuration cached yet, then
	 * it'll return null.
	 *
	 * @return a fully parsed {@link PWAppConfiguration} that you can use, or null, if there was never a cached configuration.
	 */
	public PWAppConfiguration getCachedConfiguration(Context context) {
		SharedPreferences   prefs         = context.getSharedPreferences(PWAppKitPrefs, Context.MODE_PRIVATE);
		// A null default means nothing was ever cached. A cached value that fails to parse also
		// yields null, so callers fall through to the bundled asset.
		String              cachedConfigXml = prefs.getString(PWAppKitConfigCache + mEnvironment.getCode(), null);
		PWAppConfiguration configuration = null;
		if (cachedConfigXml != null) {
			try {
				configuration = new PWAppConfiguration(Plist.fromXml(cachedConfigXml));
			} catch (XmlParseException e) {
				e.printStackTrace();
			}
		}
		return configuration;
	}

	/**
	 * Our callback. You can construct this class and store a reference if you want to cancel the config fetch in doInBackground()
	 */
	public class PWConfigurationFetchTask extends AsyncTask<Object, Integer, Map<String, Object>> {

		Context                   mContext;
		PWAppKitListener          mListener;
		PWAppKitVersionComparator mVersionComparator;

		private PWAppKitAPI mApi = new PWAppKitAPI();

		public PWConfigurationFetchTask(Context context, PWAppKitListener listener, PWAppKitVersionComparator comparator) {
			mContext = context;
			mListener = listener;
			mVersionComparator = comparator;
		}

		@Override
		protected Map<String, Object> doInBackground(Object... params) {
			// This runs on a background thread. The environment and store are read here, so a
			// setEnvironment call made before execution affects this fetch.
			return mApi.getConfiguration(mContext.getPackageName(), mEnvironment.getCode(), mStore.getStoreCode());
		}

		@Override
		protected void onPostExecute(Map<String, Object> configMap) {
			// This runs on the main thread. A cancelled task, or one with no listener, skips both
			// caching and the callbacks, even when the fetch succeeded.
			if (!isCancelled() && mListener != null) {

				PWAppConfiguration value;
				if (configMap == null) {
					value = getCachedConfiguration(mContext);
				} else {
					cacheConfiguration(mContext, configMap);
					value = new PWAppConfiguration(configMap);
				}

				if (value == null) {
					value = getDefaultConfiguration(mContext);
				}

				// onConfigurationFetchFailed fires only when the remote fetch, the cache and the
				// asset all produce nothing. A force upgrade needs the configuration flag and a
				// non-null comparator; with a null comparator the upgrade is never forced.
				if (value != null) {
					boolean forceUpgrade = false;
					if (value.isForceUpgradeEnabled()) {
						if (mVersionComparator != null) {
							forceUpgrade = mVersionComparator.isVersionHigherThanCurrentVersion(mContext, value.getMinimumSupportedVersion());
						}
					}
					mListener.onConfigurationFetched(value, forceUpgrade);
				} else {
					mListener.onConfigurationFetchFailed();
				}
			}
		}
	}
}
