/*
 * Interstitial ad view that always reports the INTERSTITIAL placement and sets the matching view
 * id in every constructor. Most AOLAdView operations go to a decorator created on first use with
 * that placement, which registers the view on z-order level 1, above banners on level 0.
 * Close-button, width and height settings are ignored.
 */
package com.garrobex.adtechhelper.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialView;
import com.garrobex.adtechhelper.AOLAdController;
import com.garrobex.adtechhelper.manifest.CloseButton;
import com.garrobex.adtechhelper.manifest.Placement;

/**
 * Represents an interstitial for AOL Offers.
 */
public class AOLInterstitialView extends GarvevoInterstitialView implements AOLAdView {
    //use decorator to manage all the AOLAdView functionality
    private GarvevoContainerViewDecorator decorator;

    /**
     * The id is set right after the base constructor, so it is already in place before any
     * decorator or layout rule refers to it.
     */
    public AOLInterstitialView(Context context) {
        super(context);
        //it's important to set proper view id.
        this.setId(Placement.INTERSTITIAL.getLayoutID());
    }

    public AOLInterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //it's important to set proper view id.
        this.setId(Placement.INTERSTITIAL.getLayoutID());
    }

    public AOLInterstitialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //it's important to set proper view id.
        this.setId(Placement.INTERSTITIAL.getLayoutID());
    }

    /**
     * The decorator captures the current parent when it is created. That parent is where hide
     * later removes touch and close views from.
     */
    private GarvevoContainerViewDecorator getDecorator() {
        if (decorator == null) {
            decorator = new GarvevoContainerViewDecorator(this, Placement.INTERSTITIAL);
        }
        return decorator;
    }

    @Override
    public boolean isConsumed() {
        return getDecorator().isConsumed();
    }

    @Override
    public Placement getPlacement() {
        return Placement.INTERSTITIAL;
    }

    @Override
    public void setAOLAdController(AOLAdController aolAdController) {
        getDecorator().setAolAdController(aolAdController);
    }

    @Override
    public void setAutoHide(long millis) {
        getDecorator().setAutoHide(millis);
    }

    /**
     * Ignoring the setting means initCloseButton never runs, so no close area is added or
     * scheduled for this view.
     */
    @Override
    public void setCloseButton(CloseButton closeButton) {
        //no custom close button
    }

    @Override
    public void disableTouchInput(int seconds) {
        getDecorator().disableTouchInput(seconds);

    }

    @Override
    public void hide() {
        getDecorator().hide();
    }

    /**
     * The base container stops before the decorator, and the decorator then cancels every pending
     * delayed runnable.
     */
    @Override
    public void stop() {
        super.stop();
        getDecorator().stop();
    }

    @Override
    public void setWidth(int value){
        /*NO OP*/
    }

    @Override
    public void setHeight(int value){
        /*NO OP*/
    }
}
