/*
 * Stand-in for the Medialets ad view (com.medialets.advertising.AdView): a slot that prepares an
 * ad; the Medialets service has none to give here, so prepare() reports "no ads available".
 */
package com.medialets.advertising;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public abstract class AdView extends FrameLayout {

    public interface AdListener {
        void onAdVisible(AdView adView);

        void onFinishedLoadingView(AdView adView);

        void onInterstitialDismissed(AdView adView);

        void onNoAdsAvailable(AdView adView);
    }

    private AdListener adListener;
    private String slotName;

    protected AdView(Context context) {
        super(context);
    }

    /** 1 for a banner, 2 for an interstitial. */
    public abstract int getSlotType();

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public void prepare() {
        prepare(null);
    }

    public void prepare(String adId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onNoAdsAvailable(AdView.this);
                }
            }
        });
    }
}
