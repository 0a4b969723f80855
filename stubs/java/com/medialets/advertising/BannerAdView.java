/*
 * Stand-in for the Medialets banner (com.medialets.advertising.BannerAdView).
 */
package com.medialets.advertising;

import android.content.Context;

/**
 * Banner slot: type 1, minimum-size setters.
 */
public class BannerAdView extends AdView {

    public BannerAdView(Context context) {
        super(context);
    }

    @Override
    public int getSlotType() {
        return 1;
    }

    public void setWidth(int width) {
        setMinimumWidth(width);
    }

    public void setHeight(int height) {
        setMinimumHeight(height);
    }
}
