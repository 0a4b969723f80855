package com.garrobex.adtechhelper;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrobex.adtechhelper.loader.AOLAdLoader;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.view.AOLAdView;

/**
 * AOL wrapper for Fragment.
 */
public class AOLAdFragment extends Fragment implements AOLAdController{

    /**
     * Created in onCreate. Every method that delegates to it must only run after onCreate.
     */
    private AOLAdLoader adLoader;

    @Override
    public Activity getContext() {
        return getActivity();
    }

    @Override
    public String getAolScreenName() {
        return adLoader.getAolScreenName();
    }

    @Override
    public ViewGroup getControllerView() {
        // The fragment's view must be placed directly in a FrameLayout container. getView is null
        // before the view is created or after it is destroyed.
        return ((FrameLayout)(getView().getParent()));
    }

    @Override
    public String getIdentifierName() {
        return getClass().getSimpleName();
    }

    @Override
    public View getLayoutView() {
        return getView();
    }

    @Override
    public void onAdConfigurationUpdated(Manifest manifest) {
        //Nothing to do here
    }

    @Override
    public void onAdContainerDisappeared(AOLAdView adViewContainer) {
        //Nothing to do here
    }

    @Override
    public void onAdContainerLoadFailure(AOLAdView adViewContainer) {
        //Nothing to do here
    }

    @Override
    public void onAdContainerLoaded(AOLAdView adViewContainer) {
        //Nothing to do here
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the hosting activity's display, so this must only run while the fragment is
        // attached.
        adLoader.setOrientation(getActivity().getWindowManager().getDefaultDisplay().getRotation());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the same loader across stop and start cycles, so the screen name and placement
        // settings persist.
        adLoader = new AOLAdLoader(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        adLoader.onControllerResumed();
    }

    @Override
    public void onStart() {
        super.onStart();
        adLoader.onControllerStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        adLoader.onControlledStopped();
    }

    /**
     * Configures the AOL Ad screen name.
     * <br/>
     * @param aolAdScreenName Landing screen declared in the AOL Ad Server tool.
     */
    public void setAolScreenName(String aolAdScreenName){
        adLoader.setAolScreenName(aolAdScreenName);
    }

    /**
     * Configures the banner placement.
     * <br/>
     * Banner can be placed "inline" or in "overlay" mode.
     * <br/>
     * @param placementType Placement type.
     */
    @Override
    public void setBannerPlacementType(int placementType) {
        adLoader.setBannerPlacementType(placementType);
    }
}
