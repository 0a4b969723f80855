/*
 * Stand-in for the Medialets interstitial (com.medialets.advertising.InterstitialAdView).
 */
package com.medialets.advertising;

import android.content.Context;

/**
 * Interstitial slot, type 2.
 */
public class InterstitialAdView extends AdView {

    public InterstitialAdView(Context context) {
        super(context);
    }

    @Override
    public int getSlotType() {
        return 2;
    }
}
