/*
 * Wraps a host screen with top and bottom banner containers and an interstitial, and drives their
 * loading from the manifest. It has two modes. With a real controller it builds its own
 * RelativeLayout around the host layout. With supplied views it adapts the given listener into a
 * controller that reposts every event to the main thread. The host calls onControllerStarted to
 * start the session and set up the views, then onControllerResumed to get a fresh interstitial and
 * request the manifest, then onControlledStopped to stop the views and loaders, unregister the
 * callback and end the session. Each manifest delivery updates the stored manifest and identifier,
 * and the first enabled delivery in each start-stop cycle creates one loader per existing view on
 * the UI thread.
 */
package com.garrobex.adtechhelper.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garrobex.adtechhelper.AOLAdController;
import com.garrobex.adtechhelper.manifest.Identifier;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.manifest.provider.AOLManifestProvider;
import com.garrobex.adtechhelper.manifest.provider.ManifestProviderCallback;
import com.garrobex.adtechhelper.session.AOLHelperSession;
import com.garrobex.adtechhelper.view.AOLAdView;
import com.garrobex.adtechhelper.view.AOLBannerView;
import com.garrobex.adtechhelper.view.AOLInterstitialView;

import java.util.concurrent.atomic.AtomicBoolean;

public class AOLAdLoader {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(AOLAdLoader.class);

    /**
     * Fixed ids let the inline layout rules BELOW and ABOVE refer to the banners. They must not
     * clash with ids inside the host layout that is placed beside them.
     */
    private static final int TOP_BANNER_ID = 999999991;
    private static final int BOTTOM_BANNER_ID = 999999992;

    private AOLBannerView topBanner;
    private AOLBannerView bottomBanner;
    private AOLInterstitialView interstitial;

    private AOLAdController aolAdController;

    private Handler uiThreadHandler;
    private String aolScreenName;
    private RelativeLayout aolAdActivityLayout;
    private View layoutView;
    private int defaultBannerHeight;

    private Identifier identifier;
    private Manifest manifest;

    private GarvevoContainerLoader topBannerLoader;
    private GarvevoContainerLoader bottomBannerLoader;
    private GarvevoInterstitialLoader interstitialLoader;

    /**
     * True only for the constructor that receives views. It skips building the layout and
     * recreating the interstitial, because both need aolAdActivityLayout, which is never created
     * in that mode.
     */
    private boolean containerProvidedByController = false;
    /**
     * Once true, a later onControllerStarted after a stop keeps the existing banners instead of
     * adding new ones.
     */
    private boolean viewsInitialized = false;

    /**
     * Guards startAdLoading so that later manifest deliveries do not create new loaders. It is set
     * to false at construction and by stop(), so loaders are created again after each stop.
     */
    private AtomicBoolean adLoadingStarted = new AtomicBoolean();

    // By default it is inline placement type
    private int bannerPlacementType;

    /**
     * The controller supplies the context, the root view and the host layout. The views themselves
     * are built later in setUpAdViews.
     */
    public AOLAdLoader(AOLAdController aolAdController) {
        this.aolAdController = aolAdController;
        adLoadingStarted.set(false);
        aolAdController.getContext().getApplicationContext();

    }

    // controller has provided views for ads
    public AOLAdLoader(Context context, final String identifierName, final AOLBannerView topBanner,
            final AOLBannerView bottomBanner, final AOLInterstitialView interstitial,
            final AOLAdLoaderListener loaderListener) {
        containerProvidedByController = true;
        viewsInitialized = true;
        this.topBanner = topBanner;
        this.bottomBanner = bottomBanner;
        this.interstitial = interstitial;
        // Loaders may report from other threads, so every listener call is posted through this
        // main-looper handler.
        uiThreadHandler = new Handler(context.getMainLooper());
        // getControllerView and getLayoutView can return null here, because
        // containerProvidedByController keeps setUpAdViews and createInterstitialContainer from
        // running. getAolScreenName reads the outer field each time, so a later setAolScreenName
        // is still seen.
        this.aolAdController = new AOLAdController() {

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public String getIdentifierName() {
                return identifierName;
            }

            @Override
            public String getAolScreenName() {
                return aolScreenName;
            }

            @Override
            public void onAdContainerLoaded(final AOLAdView adView) {
                // With no listener the event is dropped and nothing is posted.
                if (loaderListener != null) {
                    uiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            loaderListener.onAdContainerLoaded(adView);
                        }
                    });
                }
            }

            @Override
            public void onAdContainerLoadFailure(final AOLAdView adView) {
                if (loaderListener != null) {
                    uiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            loaderListener.onAdContainerLoadFailure(adView);
                        }
                    });
                }
            }

            @Override
            public void onAdConfigurationUpdated(final Manifest manifest) {
                if (loaderListener != null) {
                    uiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            loaderListener.onAdConfigurationUpdated(manifest);
                        }
                    });
                }
            }

            @Override
            public void onAdContainerDisappeared(final AOLAdView adView) {
                if (loaderListener != null) {
                    uiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            loaderListener.onAdContainerDisappeared(adView);
                        }
                    });
                }
            }

            @Override
            public void setBannerPlacementType(int bannerPlacementType) {
            }

            @Override
            public ViewGroup getControllerView() {
                return null;
            }

            @Override
            public View getLayoutView() {
                return null;
            }

        };

    }

    /**
     * The old interstitial is stopped and detached before a new one is built with the controller's
     * context. This needs aolAdActivityLayout from setUpAdViews, so it is valid only in controller
     * mode after onControllerStarted.
     */
    private AOLInterstitialView createInterstitialContainer() {
        if (interstitial != null) {
            interstitial.stop();
            if (interstitial.getParent() != null) {
                aolAdActivityLayout.removeView(interstitial);
            }
        }
        interstitial = new AOLInterstitialView(aolAdController.getContext());
        RelativeLayout.LayoutParams interstitialLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        aolAdActivityLayout.addView(interstitial, interstitialLP);
        // The view fills the whole layout, so it starts hidden to avoid covering the host content.
        interstitial.setVisibility(View.GONE);
        return interstitial;
    }

    /**
     * @return the aol screen name set by host application
     */
    public String getAolScreenName() {
        return aolScreenName;
    }

    /**
     * Registers manifestProviderCallback with the provider singleton; stop() removes it again.
     */
    private void loadAds() {
        AOLManifestProvider.getInstance().provideManifest(manifestProviderCallback);
    }

    /**
     * call this method when your Controller class is stopped
     */
    public void onControlledStopped() {

        // The views are stopped first, and then stop() halts the loaders and resets the start
        // flag. Because of that reset, the next resume followed by a manifest delivery creates new
        // loaders.
        if (topBanner != null) {
            topBanner.stop();
        }
        if (bottomBanner != null) {
            bottomBanner.stop();
        }
        if (interstitial != null) {
            interstitial.stop();
        }

        stop();
        AOLHelperSession.getInstance().onActivityStopped();
    }

    /**
     * call this method in onResume live cycle callback of your Controller class
     * 
     */
    public void onControllerResumed() {
        // A new interstitial replaces the old one on every resume. An existing loader is pointed
        // at it, so that loader never keeps a view that has been detached.
        if (!containerProvidedByController) {
            interstitial = createInterstitialContainer();
            if (interstitialLoader != null) {
                interstitialLoader.updateContainer(interstitial);
            }
        }
        loadAds();
    }

    /**
     * call this method in onStart live cycle callback of your Controller class
     */
    public void onControllerStarted() {
        // The session is started before the views exist. Views are built only on the first start
        // of this instance.
        AOLHelperSession.getInstance().onActivityStarted();
        setUpAdViews();
    }

    /**
     * alternatively you can use {@link AOLAdController}
     * 
     * @param value
     */
    public void setAolScreenName(String value) {
        aolScreenName = value;
    }

    public void setBannerPlacementType(int bannerPlacementType) {
        this.bannerPlacementType = bannerPlacementType;
    }

    /**
     * This method should be called when orientation changed case
     */
    public void setOrientation(int orientation) {
        // Banners keep their views and only learn the new orientation. The interstitial is rebuilt
        // and handed to its loader before the loader gets the orientation, and only in controller
        // mode.
        if (topBanner != null && topBannerLoader != null)
            topBannerLoader.setOrientation(orientation);
        if (bottomBanner != null && bottomBannerLoader != null)
            bottomBannerLoader.setOrientation(orientation);
        if (interstitial != null && interstitialLoader != null && !containerProvidedByController) {
            interstitial = createInterstitialContainer();
            interstitialLoader.updateContainer(interstitial);
            interstitialLoader.setOrientation(orientation);
        }
    }

    private void setUpAdViews() {

        // This runs at most once per instance and never in the supplied-views mode.
        if (!viewsInitialized && !containerProvidedByController) {

            float density = aolAdController.getContext().getResources().getDisplayMetrics().density;
            // The default height is 50 dp turned into pixels and truncated by the cast. For
            // example, density 2.0 gives 100 px, and density 1.33 gives 66.5, which becomes 66.
            defaultBannerHeight = (int) (density * 50);// Default banner height
            ViewGroup controllerView = aolAdController.getControllerView();
            layoutView = aolAdController.getLayoutView();

            // A view can have only one parent, so the host layout must leave controllerView before
            // the setup methods re-add it inside aolAdActivityLayout.
            controllerView.removeView(layoutView);

            aolAdActivityLayout = new RelativeLayout(aolAdController.getContext());

            ViewGroup.LayoutParams aolAdActivityLayoutLP = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            controllerView.addView(aolAdActivityLayout, aolAdActivityLayoutLP);

            // Inline placement type - preference
            if (bannerPlacementType == 0) {
                // Only placement type 0 picks inline; any other value picks overlay.
                // setBannerPlacementType must be called before onControllerStarted to have any
                // effect.
                setupInlineBanners();
            } else {
                setupOverlayBanners();
            }
            viewsInitialized = true;
        }

    }

    /**
     * The banners are added and given ids first. The host layout is then placed BELOW the top
     * banner and ABOVE the bottom banner, so visible banners take space from the content instead
     * of covering it.
     */
    private void setupInlineBanners() {
        topBanner = new AOLBannerView(aolAdController.getContext(), Placement.TOP,
                bannerPlacementType);
        RelativeLayout.LayoutParams topBannerLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, defaultBannerHeight);
        topBanner.setId(TOP_BANNER_ID);
        topBannerLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        aolAdActivityLayout.addView(topBanner, topBannerLP);

        bottomBanner = new AOLBannerView(aolAdController.getContext(), Placement.BOTTOM,
                bannerPlacementType);
        RelativeLayout.LayoutParams bottomBannerLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, defaultBannerHeight);
        bottomBanner.setId(BOTTOM_BANNER_ID);
        bottomBannerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        aolAdActivityLayout.addView(bottomBanner, bottomBannerLP);

        RelativeLayout.LayoutParams mainLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLp.addRule(RelativeLayout.BELOW, TOP_BANNER_ID);
        mainLp.addRule(RelativeLayout.ABOVE, BOTTOM_BANNER_ID);
        aolAdActivityLayout.addView(layoutView, mainLp);

        // Both banners start hidden, so the layout looks like the plain host screen until an ad is
        // shown.
        topBanner.setVisibility(View.GONE);
        bottomBanner.setVisibility(View.GONE);
    }

    /**
     * The host layout is added first at full size. The banners are added after it, so they are
     * drawn on top of its top and bottom edges.
     */
    private void setupOverlayBanners() {
        RelativeLayout.LayoutParams mainLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        aolAdActivityLayout.addView(layoutView, mainLp);

        topBanner = new AOLBannerView(aolAdController.getContext(), Placement.TOP,
                bannerPlacementType);
        RelativeLayout.LayoutParams topBannerLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, defaultBannerHeight);
        topBanner.setId(TOP_BANNER_ID);
        topBannerLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        aolAdActivityLayout.addView(topBanner, topBannerLP);

        bottomBanner = new AOLBannerView(aolAdController.getContext(), Placement.BOTTOM,
                bannerPlacementType);
        RelativeLayout.LayoutParams bottomBannerLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, defaultBannerHeight);
        bottomBanner.setId(BOTTOM_BANNER_ID);
        bottomBannerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        aolAdActivityLayout.addView(bottomBanner, bottomBannerLP);

        topBanner.setVisibility(View.GONE);
        bottomBanner.setVisibility(View.GONE);

    }

    /**
     * The orientation passed on is the display's Surface rotation constant, not a configuration
     * orientation. A view that is null, possible in the supplied-views mode, gets no loader. Each
     * loader counts a page view before it is given the orientation and loaded.
     */
    private void startAdLoading() {
        int orientation = ((WindowManager) aolAdController.getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (topBanner != null) {

            topBannerLoader = new GarvevoBannerLoader(
                    topBanner,
                    aolAdController,
                    manifest,
                    identifier, Placement.TOP);
            topBannerLoader.incPageViewFrequency();
            topBannerLoader.setOrientation(orientation);
            topBannerLoader.load();
        }
        if (bottomBanner != null) {
            
            bottomBannerLoader = new GarvevoBannerLoader(
                    bottomBanner,
                    aolAdController,
                    manifest,
                    identifier, Placement.BOTTOM);
            bottomBannerLoader.incPageViewFrequency();
            bottomBannerLoader.setOrientation(orientation);
            bottomBannerLoader.load();
        }
        if (interstitial != null) {
            interstitialLoader = new GarvevoInterstitialLoader(
                    interstitial,
                    aolAdController,
                    manifest,
                    identifier);
            interstitialLoader.incPageViewFrequency();
            interstitialLoader.setOrientation(orientation);
            interstitialLoader.load();
        }
    }

    /**
     * The callback is removed before anything else, so a manifest that arrives later cannot start
     * the loaders again after a stop.
     */
    private void stop() {
        AOLManifestProvider.getInstance().removeCallback(manifestProviderCallback);
        adLoadingStarted.set(false);

        if (topBannerLoader != null)
            topBannerLoader.stop();
        if (bottomBannerLoader != null)
            bottomBannerLoader.stop();
        if (interstitialLoader != null)
            interstitialLoader.stop();
    }

    /**
     * Every delivery replaces the stored manifest and identifier that startAdLoading reads.
     * Loaders are created only when the identifier exists, the manifest is enabled, and loading
     * has not started since construction or the last stop.
     */
    private ManifestProviderCallback manifestProviderCallback = new ManifestProviderCallback() {

        @Override
        public void onFailed(Throwable e) {
            LOGGER.e("Failed to provide manifest.");
        }

        @Override
        public void onManifestProvided(Manifest manifest) {
            LOGGER.d("New manifest ready.");
            // The controller is told before the checks below, so it hears about every delivery,
            // including a null one.
            aolAdController.onAdConfigurationUpdated(manifest);
            AOLAdLoader.this.manifest = manifest;
            // The cache answers null when it holds no manifest (offline, first start).
            identifier = manifest == null ? null : manifest.getIdentifierByName(aolAdController.getIdentifierName());
            if (identifier != null) {
                if (manifest.isEnabled()) {
                    if (!adLoadingStarted.get()) {
                        // The loaders touch the views, so a manifest that arrives on a provider
                        // thread starts them on the UI thread.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            startAdLoading();
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    startAdLoading();
                                }
                            });
                        }
                    }
                    // The flag is set on this thread right after the post, so a second delivery
                    // that arrives before the posted run executes does not post another start.
                    adLoadingStarted.set(true);
                } else {
                    LOGGER.i("Ad loading is disabled.");
                }
            } else {
                LOGGER.w("The manifest does not contain any configuration for the "
                        + aolAdController.getIdentifierName() + " identifier.");
            }

        }
    };

}
