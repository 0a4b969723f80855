/*
 * Downloads a manifest as JSON on a background thread and passes either the parsed manifest or an
 * error to the caller's callback. The constructor builds a production URL and a development URL
 * from the app package name and a fixed version of 3. Each request picks one of them from the
 * current configuration, which updateAOLAdConfiguration can replace between requests. Callbacks
 * run on the worker thread, not on the thread that called provideManifest.
 */
package com.garrobex.adtechhelper.manifest.provider;

import android.content.Context;

import com.garvevo.mobilesdk.commons.io.IOUtils;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garrobex.adtechhelper.AOLAdConfiguration;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.manifest.parser.ManifestParser;
import com.garrobex.mobile.core.uri.URIUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

/**
 * @see IManifestProvider
 */
public class RemoteManifestProvider implements IManifestProvider {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(RemoteManifestProvider.class);

    private static final String PRODUCTION_CDN_URL_STUB = "https://o.aolcdn.com/os/mservice/admanifests/android/{0}/v{1}/manifest.json";

    private final String productionCdnUrl;

    private static final String DEVELOPMENT_CDN_URL_STUB = "https://o.aolcdn.com/os/mservice/dev/admanifests/android/{0}/v{1}/manifest.json";

    private final String developmentCdnUrl;

    private AOLAdConfiguration aolAdConfiguration;

    public RemoteManifestProvider(Context context, AOLAdConfiguration aolAdConfiguration) {
        // Dots become underscores, so a package such as "com.example.app" is inserted into the URL
        // as "com_example_app".
        final String appPackage = context.getPackageName().replaceAll("\\.", "_");
        // MessageFormat fills {0} with the converted package name and {1} with 3, so the path ends
        // in ".../com_example_app/v3/manifest.json".
        this.productionCdnUrl = MessageFormat.format(URIUtil.server(PRODUCTION_CDN_URL_STUB), appPackage, Integer.valueOf(3));
        this.developmentCdnUrl = MessageFormat.format(URIUtil.server(DEVELOPMENT_CDN_URL_STUB), appPackage, Integer.valueOf(3));
        this.aolAdConfiguration = aolAdConfiguration;
    }
    
    /**
     * Requests that start afterwards read the new configuration when their worker thread runs; the
     * URLs built in the constructor stay the same.
     */
    public void updateAOLAdConfiguration(AOLAdConfiguration aolAdConfiguration){
    	this.aolAdConfiguration = aolAdConfiguration;
    }

    @SuppressWarnings("PMD.CollapsibleIfStatements")
    @Override
    public void provideManifest(final ManifestProviderCallback callback) {
        // Each call starts its own thread, so overlapping calls run independent requests and each
        // one reports to its own callback.
        final Thread getManifestThread = new Thread("RetrieveManifestThread") {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    LOGGER.d("Requesting a new manifest.");

                    if (aolAdConfiguration.isDevelopmentCDNEnabled()) {
                        LOGGER.d("Using the Development CDN to request a manifest.");
                    }

                    // The development flag is checked again here, and that check alone decides
                    // which of the two prebuilt URLs is requested.
                    final URL url = new URL(aolAdConfiguration.isDevelopmentCDNEnabled() ? developmentCdnUrl : productionCdnUrl);

                    LOGGER.d("Requesting a manifest from: " + url.toString());

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);

                    conn.connect();

                    final int responseCode = conn.getResponseCode();
                    final String responseMessage = conn.getResponseMessage();
                    // HttpURLConnection throws here for status 400 and above, so those responses
                    // go to the catch block and onFailed receives the IOException instead of the
                    // HTTP message built below.
                    final String responseBody = IOUtils.toString(conn.getInputStream());

                    LOGGER.d("Received response: HTTP" + responseCode + (null != responseMessage ? ": " + responseMessage : ""));
                    LOGGER.v(	"Received response: HTTP"
                    			+ responseCode
                    			+ (null != responseMessage ? ": " + responseMessage : "")
                    			+ (null != responseBody ? " content: " + responseBody : ""));

                    // Only 2xx bodies are parsed; a status such as 304 reports the code and
                    // message through onFailed.
                    if (responseCode >= 200 && responseCode < 300) {
                        ManifestParser parser = new ManifestParser();
                        Manifest mainfest = parser.fromJSON(responseBody);
                        // A manifest that parses but fails the version check is not delivered; the
                        // caller gets an explanatory exception instead.
                        if (mainfest.isValidManifest()) {
                            callback.onManifestProvided(mainfest);
                        } else {
                            callback.onFailed(new Exception("Can't to use remote manifest. The version is invalid: expected version is 3."));
                        }
                    } else {
                        callback.onFailed(new Exception("Could not retrieve manifest. HTTP " + responseCode + " - " + responseMessage));
                    }


                } catch (Throwable e) {
                    // Catching Throwable sends every error to onFailed, including malformed URLs,
                    // parser errors and exceptions thrown by onManifestProvided itself.
                    callback.onFailed(e);
                } finally {
                    // IOUtils.toString has closed the response stream; the connection is released
                    // here, also when the request failed.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };
        getManifestThread.start();
    }
}
