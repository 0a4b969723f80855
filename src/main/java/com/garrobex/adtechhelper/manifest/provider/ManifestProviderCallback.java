package com.garrobex.adtechhelper.manifest.provider;

import com.garrobex.adtechhelper.manifest.Manifest;

/**
 * Calls may arrive on background threads, not the caller's thread.
 */
public interface ManifestProviderCallback {

    /**
     * Call this method passing the manifest that will be used to render the ad.
     */
    public void onManifestProvided(Manifest manifest);

    public void onFailed(Throwable error);
}
