/*
 * Stand-in for the Garvevo publisher SDK (an ad service that cannot be had here): the
 * interstitial view. It reads its configuration from the layout (the GarvevoInterstitialView
 * attributes) and tells its callback whether an ad was shown.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garrobex.adtechhelper.R;
import com.garvevo.mobilesdk.publisher.ErrorCause;

public class GarvevoInterstitialView extends BaseGarvevoContainer {

    private GarvevoInterstitialViewCallback viewCallback;

    public GarvevoInterstitialView(Context context) {
        super(context);
    }

    public GarvevoInterstitialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GarvevoInterstitialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.GarvevoInterstitialView, defStyle, 0);
        setAdConfiguration(configurationFromAttributes(context, attributes, R.styleable.GarvevoInterstitialView_mpid,
                R.styleable.GarvevoInterstitialView_alias, R.styleable.GarvevoInterstitialView_network_id,
                R.styleable.GarvevoInterstitialView_subnetwork_id, R.styleable.GarvevoInterstitialView_domain));
        attributes.recycle();
    }

    public void setViewCallback(GarvevoInterstitialViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    @Override
    protected void onAdShown() {
        if (viewCallback != null) {
            viewCallback.onAdSuccessWithSignal();
        }
    }

    @Override
    protected void onNoAd(ErrorCause cause) {
        if (viewCallback != null) {
            viewCallback.onAdFailureWithSignal(cause);
        }
    }
}
