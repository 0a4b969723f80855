/*
 * Drives one ad placement's view: it looks up the placement's settings for an identifier, runs a
 * subclass-supplied visibility filter chain on each load, and either hides the view or builds an
 * ad configuration and starts the view loading. Subclasses attach the view callback and report
 * results back through onAdLoaded and onAdLoadFailure, which apply the placement's display
 * settings and notify the controller. Page view counts are kept per identifier and placement in
 * PageFrequencyStore, so they outlast a single loader.
 */
package com.garrobex.adtechhelper.loader;

import android.util.Base64;
import android.view.Surface;
import android.view.View;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garrobex.adtechhelper.AOLAdController;
import com.garrobex.adtechhelper.adapt.GarvevoConfigurationBuilder;
import com.garrobex.adtechhelper.loader.filter.BannerVisibilityFilterChain;
import com.garrobex.adtechhelper.manifest.Identifier;
import com.garrobex.adtechhelper.manifest.IdentifierPlacement;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.view.AOLAdView;

public abstract class GarvevoContainerLoader {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(GarvevoContainerLoader.class);

    /**
     * Null until the first setOrientation call on a placement present in the manifest; the null
     * lets setOrientation tell a first reading from a change.
     */
    private Boolean orientationIsPortrait = null;

    private GarvevoConfigurationBuilder garvevoConfigurationBuilder;
    protected AOLAdController aolAdController;
    protected Placement placement;

    /**
     * Milliseconds since the epoch of the last display that followed a new page view; 0 means none
     * has been recorded.
     */
    protected long lastDisplayTime = 0;

    private AOLAdView container;
    private IdentifierPlacement identifierPlacement;
    private BannerVisibilityFilterChain visibilityFilterChain;
    /**
     * Set by incPageViewFrequency and cleared in onAdLoaded, so only the first load after a page
     * view refreshes the display time, touch delay and close button.
     */
    private boolean isNewPageView = false;
    /**
     * Identifier name and placement joined by a hyphen, for example identifier news and a
     * placement printing as TOP give news-TOP; it is the key into PageFrequencyStore, so loaders
     * for the same pair share one count.
     */
    private final String placementKey;

    private Manifest manifest;

    public GarvevoContainerLoader(AOLAdView container, AOLAdController aolAdController, Manifest manifest, Identifier identifier, Placement placement) {
        garvevoConfigurationBuilder = new GarvevoConfigurationBuilder();
        this.container = container;
        // Called from this constructor before any subclass field initializers run, so an override
        // must build its chain without touching its own instance fields.
        this.visibilityFilterChain = getBannerVisibilityFilterChain();
        this.aolAdController = aolAdController;
        this.manifest = manifest;
        this.placement = placement;
        // Null when the identifier has no settings for this placement; the counting, loading and
        // orientation methods then do nothing.
        this.identifierPlacement = identifier.getPlacement(placement);
        this.placementKey = aolAdController.getIdentifierName() + "-" + placement;
        // Makes the shared store available before incPageViewFrequency or getPageviewFrequency use
        // it; only the first context ever passed takes effect.
        PageFrequencyStore.init(container.getContext());
    }

    /**
     * Indicates whether the ad held by this loader's container has been consumed.
     *
     * @return true if the container reports its ad as consumed.
     */
    public boolean isConsumed() {
        return container.isConsumed();
    }

    public void updateContainer(AOLAdView container) {
        this.container = container;
    }

    public boolean placementExistsInManifest() {
        return identifierPlacement != null;
    }

    public long getLastDisplayTime() {
        return lastDisplayTime;
    }

    protected void setLastDisplayTime(long lastDisplayTime) {
        this.lastDisplayTime = lastDisplayTime;
    }

    /**
     * Reads the stored count (0 if absent), adds one and writes it back, so the first call for a
     * key stores 1; synchronized so two calls on this loader cannot both read the same old value.
     */
    public synchronized void incPageViewFrequency() {
        if (placementExistsInManifest()) {
            isNewPageView = true;
            int pageViewFrequency = PageFrequencyStore.getInstance().get(placementKey);
            pageViewFrequency++;
            LOGGER.d("Page View Frequency updated to " + pageViewFrequency + " for "+ placement +" banner. ");
            PageFrequencyStore.getInstance().put(placementKey, pageViewFrequency);
        }
    }

    public synchronized int getPageviewFrequency() {
        if (placementExistsInManifest()) {
            if (PageFrequencyStore.getInstance().containsKey(placementKey)) {
                return PageFrequencyStore.getInstance().get(placementKey);
            }
        }
        return 0; //pageViewFrequency is not available before new page view call
    }

    public IdentifierPlacement getIdentifierPlacement() { return identifierPlacement; }

    /**
     * Valid only after setOrientation has recorded an orientation; until then the field is null
     * and unboxing it throws NullPointerException.
     */
    public boolean isOrientationPortrait() { return orientationIsPortrait; }

    protected void onAdLoaded() {

        container.setVisibility(View.VISIBLE);

        // Auto-hide time is given in seconds and converted to milliseconds, for example 5 becomes
        // 5000.
        container.setAutoHide(identifierPlacement.getAutoHideTime() * 1000L);

        if (isNewPageView) {

            setLastDisplayTime(System.currentTimeMillis());

            // A touch delay of 0 or less leaves touch input enabled.
            if (identifierPlacement.getTouchDelay() > 0) {
                container.disableTouchInput(identifierPlacement.getTouchDelay());
            }

            container.setCloseButton(identifierPlacement.getCloseButton());
        }

        isNewPageView = false;

        aolAdController.onAdContainerLoaded(container);
    }

    protected void onAdLoadFailure() {
        aolAdController.onAdContainerLoadFailure(container);
    }

    private void hideBanner() {
        LOGGER.d("Hiding " + placement + " banner.");
        container.hide();
    }

    public void load(){

        if(placementExistsInManifest()) {
            LOGGER.d("load called for "+ placement +" banner.");
            // A false result from the chain means the ad must not show, so the view is hidden and
            // no configuration is built.
            if (!this.visibilityFilterChain.filter(this)) {
                LOGGER.d("Ads should not be visible.");
                hideBanner();
            } else {
                LOGGER.d("Loading ads for "+ placement +" banner.");
                container.setBackgroundColor(identifierPlacement.getBackgroundColor());

                BaseAdConfiguration config = garvevoConfigurationBuilder.buildFromIdentifierPlacement(this.aolAdController.getContext(),this.manifest,identifierPlacement);

                // When no configuration can be built, nothing is loaded and no failure is reported
                // to the controller.
                if (config != null) {

                    String aolScreenName = this.aolAdController.getAolScreenName();
                    // Without a screen name the parameter is omitted; with one, for example User
                    // followed by one of the listed suffixes, the value sent is the Base64 of
                    // user, dXNlcg==, kept on one line by NO_WRAP.
                    if (aolScreenName != null) {

                        // Strip @domain.com and lowercase the screenName
                        aolScreenName = aolScreenName.replace("@garrobex.com", "").replace("@aim.com", "").toLowerCase();
                        // encode in base64
                        config.addKeyValueParameter("screenname", Base64.encodeToString(aolScreenName.getBytes(), Base64.NO_WRAP));
                    }

                    container.setAdConfiguration(config);
                    // The callback is attached after the configuration is set and before loading
                    // starts, so the view reports this load to the subclass callback.
                    setViewCallback();
                    container.load();
                }
            }
        }
    }

     public void setOrientation(int orientation) {
         if (placementExistsInManifest()) {
             Boolean oldOrientation = orientationIsPortrait;
             // Rotations 0 and 180 count as portrait, 90 and 270 as landscape.
             orientationIsPortrait = orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180;

             // The first reading only records the orientation; a later change reloads so the
             // filter chain is evaluated again. Both values come from autoboxing, which yields the
             // shared TRUE and FALSE instances, so != compares their values.
             if (oldOrientation != null && orientationIsPortrait != oldOrientation) {
                 LOGGER.d("The orientation has changed.");
                 load();
             }
         }
    }

    public void stop() {
        if (!placementExistsInManifest()) {
        }
    }

    protected abstract void setViewCallback();

    public abstract BannerVisibilityFilterChain getBannerVisibilityFilterChain();

    /**
     * Signals arrive from the SDK as ints and are matched against ordinal(), so reordering these
     * constants changes which int is recognized.
     */
    public enum Signal {
        HARDWARE_ACCELERATION_DISABLED
    }
}
