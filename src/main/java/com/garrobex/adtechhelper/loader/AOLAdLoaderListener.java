package com.garrobex.adtechhelper.loader;

import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.view.AOLAdView;

/**
 * Hears what AOLAdLoader does: a new manifest, and each ad container loaded, failed or gone.
 * AOLAdLoader calls it on the UI thread.
 */
public interface AOLAdLoaderListener {

    void onAdConfigurationUpdated(Manifest manifest);

    void onAdContainerLoaded(AOLAdView adViewContainer);

    void onAdContainerLoadFailure(AOLAdView adViewContainer);

    void onAdContainerDisappeared(AOLAdView adViewContainer);
}
