/*
 * Stand-in for the AdMarvel SDK's initialization listener
 * (com.admarvel.android.ads.AdMarvelInitializeListener).
 */
package com.admarvel.android.ads;

public interface AdMarvelInitializeListener {

    void onInitialized(SDKAdNetwork network);
}
