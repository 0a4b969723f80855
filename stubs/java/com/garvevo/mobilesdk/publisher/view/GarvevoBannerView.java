/*
 * Stand-in for the Garvevo publisher SDK (an ad service that cannot be had here): the banner
 * view. It reads its configuration from the layout (the GarvevoBannerView attributes) and tells
 * its callback whether an ad was shown.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garrobex.adtechhelper.R;
import com.garvevo.mobilesdk.publisher.ErrorCause;

public class GarvevoBannerView extends BaseGarvevoContainer {

    private GarvevoBannerViewCallback viewCallback;

    public GarvevoBannerView(Context context) {
        super(context);
    }

    public GarvevoBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GarvevoBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.GarvevoBannerView, defStyle, 0);
        setAdConfiguration(configurationFromAttributes(context, attributes, R.styleable.GarvevoBannerView_mpid,
                R.styleable.GarvevoBannerView_alias, R.styleable.GarvevoBannerView_network_id,
                R.styleable.GarvevoBannerView_subnetwork_id, R.styleable.GarvevoBannerView_domain));
        attributes.recycle();
    }

    public void setViewCallback(GarvevoBannerViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    @Override
    protected void onAdShown() {
        if (viewCallback != null) {
            viewCallback.onAdSuccessWithSignal();
        }
    }

    /** The failure is told in both its forms, with signals and plain. */
    @Override
    protected void onNoAd(ErrorCause cause) {
        if (viewCallback != null) {
            viewCallback.onAdFailureWithSignal(cause);
            viewCallback.onAdFailure(cause);
        }
    }
}
