/*
 * Stand-in for the VDO SDK's ad fetcher (com.elmelia.client.android.AdFetcher): the VDO ad service
 * is not here, so there is never an ad to fetch; reports go nowhere.
 */
package com.elmelia.client.android;

import android.content.Context;

public class AdFetcher {

    public static AdModel.AdInfo fetchAd(Context context) {
        return null;
    }

    public static void report(AdModel.AdInfo ad, VDOUtils.TrackingEvent event) {
    }

    public static void release(AdModel.AdInfo ad) {
    }
}
