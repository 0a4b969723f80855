/*
 * Stand-in for the AdMarvel SDK's interstitial adapter listener
 * (com.admarvel.android.ads.AdMarvelInterstitialAdapterListener).
 */
package com.admarvel.android.ads;

public interface AdMarvelInterstitialAdapterListener {

    void onReceiveInterstitialAd(SDKAdNetwork network, String key, AdMarvelAd adMarvelAd);

    void onFailedToReceiveInterstitialAd(SDKAdNetwork network, String key, int errorCode, String errorReason,
            AdMarvelAd adMarvelAd);

    void onCloseInterstitialAd();
}
