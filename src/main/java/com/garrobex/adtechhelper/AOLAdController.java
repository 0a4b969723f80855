package com.garrobex.adtechhelper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.adtechhelper.loader.AOLAdLoaderListener;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.view.AOLAdView;

/**
 * AOL super interface for controller.
 */
public interface AOLAdController extends AOLAdLoaderListener{

    /**
     * Placement type in app and following scrolling.
     */
    public static final int BANNER_PLACEMENT_TYPE_INLINE = 0;

    /**
     * Overlay placement type.
     */
    public static final int BANNER_PLACEMENT_TYPE_OVERLAY = 1;


    /**
     * Both implementations narrow this to Activity. The fragment returns null while it is
     * detached. Placement types given to setBannerPlacementType are BANNER_PLACEMENT_TYPE_INLINE
     * (0) or BANNER_PLACEMENT_TYPE_OVERLAY (1).
     */
    Context getContext();

    /**
     * Gets configured AOL Screen name for this controller.
     * <br/>
     * Mostly for debugging purpose and Ad testing.
     */
    String getAolScreenName();

    /**
     * Return layout viewGroup that contain the all other views.
     * <br/>
     * Used for overlay purpose.
     */
    ViewGroup getControllerView();

    /**
     * Gets the name that identifies the controller.
     * <br/>
     * Mostly for debugging purpose and Ad testing.
     */
    String getIdentifierName();


    /**
     * In case of fragment return layout view.
     * <br/>
     * Actually used for margin.
     */
    View getLayoutView();

    /**
     * Notification
     * @param manifest Ad Configuration
     */
    @Override
    void onAdConfigurationUpdated(Manifest manifest);

    /**
     * Notification
     * @param adViewContainer AOL Ad container
     */
    @Override
    void onAdContainerDisappeared(AOLAdView adViewContainer);

    /**
     * Notification
     * @param adViewContainer AOL Ad container
     */
    @Override
    void onAdContainerLoaded(AOLAdView adViewContainer);


    /**
     * Configures the banner placement.
     * <br/>
     * Banner can be placed "inline" or in "overlay" mode.
     * <br/>
     * @param placementType Placement type.
     */
    void setBannerPlacementType(int placementType);

}
