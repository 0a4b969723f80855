/*
 * Stand-in for the Garvevo publisher SDK (an ad service that cannot be had here): what an
 * interstitial view tells about its ad. Every method does nothing unless overridden.
 */
package com.garvevo.mobilesdk.publisher.view;

import com.garvevo.mobilesdk.publisher.ErrorCause;

public class GarvevoInterstitialViewCallback {

    public void onAdSuccessWithSignal(int... signals) {
    }

    public void onAdFailureWithSignal(ErrorCause cause, int... signals) {
    }

    public void onAdDismiss() {
    }

    public void onAdLeave() {
    }

    public boolean shouldInterceptLandingPageOpening(String url, OpenLandingPageListener.NonModalLandingPageHandlerCallback callback) {
        return false;
    }

    public void onCustomMediation() {
    }
}
