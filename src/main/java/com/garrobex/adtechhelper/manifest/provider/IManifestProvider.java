package com.garrobex.adtechhelper.manifest.provider;

/**
 * The interface represents a class which provides a manifest.
 * The returned manifest wil be delivered to the callback received when calling provideManifest.
 */
public interface IManifestProvider {
    /**
     * Requests a manifest, which will be delivered to the given callback.
     * @param providerCallback The callback informed when the manifest is provided.
     */
    public void provideManifest(ManifestProviderCallback providerCallback);
}
