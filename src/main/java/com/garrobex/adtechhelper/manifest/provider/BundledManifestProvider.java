/*
 * Loads the manifest packaged as the raw resource aol_ad_manifest, parses it with ManifestParser
 * and keeps the result so later calls reuse it. A missing resource, a parse error or an invalid
 * manifest all yield null, and because nothing is kept in those cases the load is tried again on
 * the next call.
 */
package com.garrobex.adtechhelper.manifest.provider;

import android.content.Context;

import com.garvevo.mobilesdk.commons.io.IOUtils;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.manifest.parser.ManifestParser;

import java.io.InputStream;

/**
 * Provides the bundled manifest.
 */
public class BundledManifestProvider {
    private static final SDKLogger LOGGER = SDKLogger.getInstance(BundledManifestProvider.class);
    private static final String STATIC_AOL_AD_MANIFEST = "aol_ad_manifest";

    private Context context;
    private Manifest manifest;

    /**
     * Constructor
     * @param applicationContext  A reference to the applicationContext
     */
    public BundledManifestProvider(Context applicationContext) {
        this.context = applicationContext.getApplicationContext();
    }

    public Manifest getManifest() {
        // The bundled manifest has not been provided yet.
        if (manifest == null) {
            try {
                // Try to find the static manifest in the raw resources
                Class<?> resources = Class.forName(context.getPackageName() + ".R$raw");
                // The resource id is read by reflection from the app's generated raw resource
                // class, so a missing class or field throws into the catch below and the method
                // returns null.
                Integer rawId = (Integer) resources.getField(STATIC_AOL_AD_MANIFEST).get(null);
                InputStream inputStream = context.getResources().openRawResource(rawId);

                String jsonManifest = IOUtils.toString(inputStream);

                // Parse the manifest.
                ManifestParser parser = new ManifestParser();
                manifest = parser.fromJSON(jsonManifest);


                if (!manifest.isValidManifest()) {
                    LOGGER.w("Can't to load bundled manifest. The version is invalid: expected version is 3.");
                    // Clearing the field keeps an invalid manifest from being kept and returned by
                    // a later call.
                    manifest = null;
                    return null;
                } else {
                    return manifest;
                }

            } catch (Throwable throwable) {
                LOGGER.d("Failed to load bundled manifest.", throwable);
            }
        }

        return manifest;
    }
}
