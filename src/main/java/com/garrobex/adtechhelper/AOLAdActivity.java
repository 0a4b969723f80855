/*
 * An Activity base class that passes its lifecycle to an AOLAdLoader and answers that loader's
 * questions about where ads can be placed. The loader is built in onCreate. After that, onStart,
 * onResume, onStop and rotation changes are forwarded to it. The loader's callback methods do
 * nothing here, so subclasses can override them. Every method that delegates to adLoader needs
 * onCreate to have run first.
 */
package com.garrobex.adtechhelper;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.garrobex.adtechhelper.loader.AOLAdLoader;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.view.AOLAdView;

/**
 * AOL wrapper for activity.
 */
public class AOLAdActivity extends Activity implements AOLAdController{

    private AOLAdLoader adLoader;
    private FrameLayout contentView;

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public String getAolScreenName() {
        return adLoader.getAolScreenName();
    }

    @Override
    public ViewGroup getControllerView() {
        if(contentView == null){
            // Looked up once and cached. The content frame is the parent of whatever
            // setContentView installed.
            contentView = (FrameLayout)findViewById(Window.ID_ANDROID_CONTENT);
        }
        return contentView;
    }

    @Override
    public String getIdentifierName() {
        // Uses the runtime class, so a subclass reports its own name.
        return getClass().getSimpleName();
    }

    @Override
    public View getLayoutView() {
        // The first child of the content frame is the layout given to setContentView. Without one,
        // this is null.
        return getControllerView().getChildAt(0);
    }

    @Override
    public void onAdConfigurationUpdated(Manifest manifest) {
        //Nothing to do here
    }

    @Override
    public void onAdContainerDisappeared(AOLAdView adView) {
        //Nothing to do here
    }

    @Override
    public void onAdContainerLoadFailure(AOLAdView adView) {
        //Nothing to do here
    }

    @Override
    public void onAdContainerLoaded(AOLAdView adView) {
        //Nothing to do here
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes a Display rotation constant, not Configuration.orientation. Android calls this
        // only when the activity declares that it handles the change itself.
        adLoader.setOrientation(getWindowManager().getDefaultDisplay().getRotation());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay in onCreate, because every delegating method dereferences adLoader.
        adLoader = new AOLAdLoader(this);
    }

    @Override
    public void setBannerPlacementType(int bannerPlacementType) {
        adLoader.setBannerPlacementType(bannerPlacementType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adLoader.onControllerResumed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        adLoader.onControllerStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adLoader.onControlledStopped();
    }

}
