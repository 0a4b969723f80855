/*
 * Stand-in for the AdMarvel SDK's banner adapter listener
 * (com.admarvel.android.ads.AdMarvelAdapterListener).
 */
package com.admarvel.android.ads;

public interface AdMarvelAdapterListener {

    void onReceiveAd(AdMarvelAd adMarvelAd);

    void onFailedToReceiveAd(int errorCode, String errorReason, AdMarvelAd adMarvelAd);
}
