/*
 * Loads an interstitial ad through the shared container loader logic, adding a four-filter
 * visibility chain and a view callback that turns SDK results into onAdLoaded, onAdLoadFailure or
 * removal of the view. The last display time is kept in SharedPreferences named after the
 * identifier, read back on construction and rewritten whenever the base class records a new
 * display. The loader counts as consumed as soon as load has been called once.
 */
package com.garrobex.adtechhelper.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialViewCallback;
import com.garvevo.mobilesdk.publisher.view.OpenLandingPageListener;
import com.garrobex.adtechhelper.AOLAdController;
import com.garrobex.adtechhelper.loader.filter.BannerVisibilityFilterChain;
import com.garrobex.adtechhelper.loader.filter.DisplayIntervalExpiredFilter;
import com.garrobex.adtechhelper.loader.filter.ExpiredFilter;
import com.garrobex.adtechhelper.loader.filter.OrientationFilter;
import com.garrobex.adtechhelper.loader.filter.PageViewFrequencyFilter;
import com.garrobex.adtechhelper.manifest.Identifier;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.view.AOLInterstitialView;

import java.util.Arrays;

public class GarvevoInterstitialLoader extends GarvevoContainerLoader {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(GarvevoInterstitialLoader.class);

    /**
     * Preference key for the persisted last display time in milliseconds.
     */
    private static final String INTERSTITIAL_LAST_DISPLAY_TIME = "INTERSTITIAL_LAST_DISPLAY_TIME";

    private AOLInterstitialView interstitial;
    private boolean isInterstitialPresented;
    /**
     * Preferences file named after the identifier, so each identifier keeps its own last display
     * time across app restarts.
     */
    private SharedPreferences controllerPreferences;

    public GarvevoInterstitialLoader(AOLInterstitialView interstitial, AOLAdController aolAdController, Manifest manifest, Identifier identifier) {

        super(interstitial, aolAdController, manifest, identifier, Placement.INTERSTITIAL);
        this.controllerPreferences = aolAdController.getContext().getSharedPreferences(identifier.getName(), Context.MODE_PRIVATE);

        this.interstitial = interstitial;
        this.interstitial.setAOLAdController(aolAdController);

        // Calls the base setter directly so the value just read is not written back; a missing key
        // restores 0.
        super.setLastDisplayTime(controllerPreferences.getLong(INTERSTITIAL_LAST_DISPLAY_TIME,0));

        isInterstitialPresented = false;
    }

    @Override
    protected void setLastDisplayTime(long lastDisplayTime) {
        LOGGER.d("Persisting last display time: "+ lastDisplayTime +" millis.");
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // the base field is then updated so getLastDisplayTime agrees.
        controllerPreferences.edit().putLong(INTERSTITIAL_LAST_DISPLAY_TIME, lastDisplayTime).apply();
        super.setLastDisplayTime(lastDisplayTime);
    }

    @Override
    public BannerVisibilityFilterChain getBannerVisibilityFilterChain() {
        // Created from the base constructor, so it uses no fields of this class; load hides the
        // interstitial when this chain rejects it.
        return new BannerVisibilityFilterChain.Builder()
                .addFilter(new DisplayIntervalExpiredFilter())
                .addFilter(new PageViewFrequencyFilter())
                .addFilter(new OrientationFilter())
                .addFilter(new ExpiredFilter())
                .build();
    }

    @Override
    protected void setViewCallback() {
        interstitial.setViewCallback(interstitialCallback);
    }

    /**
     * Indicates whether an interstitial has already been loaded by this loader.
     */
    @Override
    public boolean isConsumed() {
        // Unlike the base class, this ignores the view's own consumed state.
        return isInterstitialPresented;
    }

    @Override
    public void load() {
        super.load();
        // Set after every call, whether or not the base load reached the view, so the loader is
        // consumed after its first load request.
        isInterstitialPresented = true;
    }

    /**
     * Initialized after the base constructor returns; it is only needed once setViewCallback runs
     * from load.
     */
    private GarvevoInterstitialViewCallback interstitialCallback = new GarvevoInterstitialViewCallback() {

        @Override
        public void onCustomMediation() {

        }

        @Override
        public void onAdSuccessWithSignal(int... signals) {
            super.onAdSuccessWithSignal(signals);
            LOGGER.d("onAdSuccessWithSignal");

            // Acceleration is re-enabled on every success and turned off only when a signal equal
            // to the ordinal of HARDWARE_ACCELERATION_DISABLED (0) is present, so the setting from
            // an earlier load does not carry over.
            interstitial.setHardwareAccelearationEnabled(true);

            if (signals != null && signals.length > 0) {
                LOGGER.d("Received signal(s): " + Arrays.toString(signals));

                for (int sig : signals) {
                    if (sig == Signal.HARDWARE_ACCELERATION_DISABLED.ordinal()) {
                        LOGGER.d("Disabling hardware acceleration.");
                        interstitial.setHardwareAccelearationEnabled(false);
                    }
                }
            }

            // View.post runs onAdLoaded on the UI thread, where the base method changes visibility
            // and other view state.
            interstitial.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    GarvevoInterstitialLoader.this.onAdLoaded();
                }
            });
        }

        @Override
        public void onAdFailureWithSignal(ErrorCause cause, int... signals) {
            super.onAdFailureWithSignal(cause, signals);
            LOGGER.d("onAdFailureWithSignal");

            interstitial.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    // The view leaves the layout before the controller is told of the failure.
                    interstitial.setVisibility(View.GONE);
                    GarvevoInterstitialLoader.this.onAdLoadFailure();
                }
            });
        }

        @Override
        public boolean shouldInterceptLandingPageOpening(String s, OpenLandingPageListener.NonModalLandingPageHandlerCallback nonModalLandingPageHandlerCallback) {
            return false;
        }

        @Override
        public void onAdLeave() {

        }

        @Override
        public void onAdDismiss() {
            interstitial.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    interstitial.hide();
                    // Assumes the interstitial is still attached to a ViewGroup when the runnable
                    // runs, since getParent would otherwise return null.
                    ViewGroup parent = (ViewGroup) interstitial.getParent();
                    parent.removeView(interstitial);
                }
            });
        }
    };
}
