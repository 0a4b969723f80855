/*
 * Wraps a ManifestCache so that each save and each read runs on its own newly started thread; both
 * methods return at once and results arrive only through the callback.
 */
package com.garrobex.adtechhelper.manifest.provider;

import android.content.Context;

import com.garrobex.adtechhelper.manifest.Manifest;

public class AsyncManifestCache implements IManifestProvider{

    private ManifestCache manifestCache;

    public AsyncManifestCache(Context context){
        this.manifestCache = new ManifestCache(context);
    }

    public void updateManifest(final Manifest manifest){
        Thread updateManifestThread = new Thread("UpdateManifestThread"){
            @Override
            public void run() {
                manifestCache.saveManifest(manifest);
            }
        };

        updateManifestThread.start();
    }

    @Override
    public void provideManifest(final ManifestProviderCallback callback) {
        Thread provideManifestFromCacheThread = new Thread("ProvideManifestFromCacheThread"){
            @Override
            public void run() {
                // Runs on the background thread, so the callback does too; it receives null when
                // ManifestCache finds no usable manifest.
                callback.onManifestProvided(manifestCache.getManifest());
            }
        };

        provideManifestFromCacheThread.start();
    }
}
