package com.dorvofen.appkit.configuration;

import android.util.Log;

import com.garrobex.mobile.core.uri.URIUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import xmlwise.Plist;
import xmlwise.XmlParseException;

/**
 * The HTTP client of the App Kit configuration service. It answers the configuration of an app as a plist
 * dictionary.
 */
public class PWAppKitAPI {

	private static String TAG = PWAppKitAPI.class.getSimpleName();

	/**
	 * Package name, environment code and store code.
	 */
	private static final String CONFIGURATION_URL = "https://appkit.dorvofen.example/appkit/config/%s/%s/%s.plist";

	/**
	 * Fetches the configuration, on the calling thread.
	 *
	 * @param packageName the package name of the app.
	 * @param envCode     the environment code: dev, stage or prod.
	 * @param storeCode   the store code: android or amazon.
	 * @return the configuration dictionary, or null if it could not be fetched or read.
	 */
	public Map<String, Object> getConfiguration(String packageName, String envCode, String storeCode) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(URIUtil.server(String.format(CONFIGURATION_URL, packageName, envCode, storeCode)));
			connection = (HttpURLConnection) url.openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, url + " returned: " + connection.getResponseCode());
				return null;
			}
			InputStream           in     = connection.getInputStream();
			ByteArrayOutputStream out    = new ByteArrayOutputStream();
			byte[]                buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return Plist.fromXml(out.toString("UTF-8"));
		} catch (IOException e) {
			Log.d(TAG, "Failed to fetch the configuration", e);
		} catch (XmlParseException e) {
			Log.d(TAG, "Failed to read the configuration", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}
}
