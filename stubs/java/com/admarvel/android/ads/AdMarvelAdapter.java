/*
 * Stand-in for the AdMarvel SDK's network adapter base (com.admarvel.android.ads.AdMarvelAdapter):
 * the calls the SDK makes on an ad network adapter.
 */
package com.admarvel.android.ads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class AdMarvelAdapter {

    protected abstract AdMarvelAd loadAd(AdMarvelAd adMarvelAd, AdMarvelXMLReader xmlReader);

    protected abstract View requestNewAd(AdMarvelAdapterListener listener, Context context, AdMarvelAd adMarvelAd,
            Map<String, String> targetParams, int backgroundColor, int textFontColor);

    protected abstract void requestIntersitialNewAd(AdMarvelInterstitialAdapterListener listener, Context context,
            AdMarvelAd adMarvelAd, Map<String, String> targetParams, int backgroundColor, int textFontColor);

    protected abstract String getAdnetworkSDKVersionInfo();

    public abstract String getAdapterVersion();

    protected abstract void initialize(Context context, Map<SDKAdNetwork, String> publisherIds,
            AdMarvelInitializeListener listener);

    protected abstract void uninitialize(Context context, Map<SDKAdNetwork, String> publisherIds);

    protected abstract void displayInterstitial(Context context, String key);
}
