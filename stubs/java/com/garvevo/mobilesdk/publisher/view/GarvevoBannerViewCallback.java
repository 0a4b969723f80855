/*
 * Stand-in for the Garvevo publisher SDK (an ad service that cannot be had here): what a banner
 * view tells about its ad. Every method does nothing unless overridden.
 */
package com.garvevo.mobilesdk.publisher.view;

import com.garvevo.mobilesdk.publisher.ErrorCause;

public class GarvevoBannerViewCallback {

    public void onAdSuccessWithSignal(int... signals) {
    }

    public void onAdFailureWithSignal(ErrorCause cause, int... signals) {
    }

    public void onAdFailure(ErrorCause cause) {
    }

    public void onAdSuspend() {
    }

    public void onAdResume() {
    }

    public void onAdLeave() {
    }

    public void onAdDidResize(BannerResizeProperties properties) {
    }

    /** @return the resize behaviour, or null for the view's own */
    public BannerResizeBehavior onAdWillResize(BannerResizeProperties properties) {
        return null;
    }

    public boolean shouldInterceptLandingPageOpening(String url, OpenLandingPageListener.NonModalLandingPageHandlerCallback callback) {
        return false;
    }

    public void onCustomMediation() {
    }
}
