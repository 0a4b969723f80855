/*
 * Banner-specific loader that binds an AOLBannerView to the base container loader and applies
 * page-view frequency, orientation and expiry filters, in that order. It turns SDK banner
 * callbacks into base-loader steps. A success may turn off hardware acceleration when asked by a
 * signal, and it then runs onAdLoaded on the banner's thread. A failure hides the banner and
 * reports onAdLoadFailure. A resize request sets the banner's layout size to the requested size
 * and picks inline or overlay resizing from the banner's placement type.
 */
package com.garrobex.adtechhelper.loader;

import android.view.View;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerViewCallback;
import com.garvevo.mobilesdk.publisher.view.BannerResizeBehavior;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;
import com.garvevo.mobilesdk.publisher.view.BannerResizeType;
import com.garvevo.mobilesdk.publisher.view.OpenLandingPageListener;
import com.garrobex.adtechhelper.AOLAdController;
import com.garrobex.adtechhelper.loader.filter.BannerVisibilityFilterChain;
import com.garrobex.adtechhelper.loader.filter.ExpiredFilter;
import com.garrobex.adtechhelper.loader.filter.OrientationFilter;
import com.garrobex.adtechhelper.loader.filter.PageViewFrequencyFilter;
import com.garrobex.adtechhelper.manifest.Identifier;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.view.AOLBannerView;

public class GarvevoBannerLoader extends GarvevoContainerLoader {

    private AOLBannerView banner;

    private static final SDKLogger LOGGER = SDKLogger.getInstance(GarvevoBannerLoader.class);
    
    public GarvevoBannerLoader(
            AOLBannerView banner,
            AOLAdController aolAdController,
            Manifest manifest,
            Identifier identifier,
            Placement placement) {
        
        super(banner, aolAdController, manifest, identifier, placement);
        this.banner = banner;
        // Hardware acceleration is switched on here and again on every success, so a signal that
        // turned it off for one ad does not carry over to the next.
        banner.setHardwareAccelearationEnabled(true);
        banner.setAOLAdController(aolAdController);
    }
    
    @Override
    protected void setViewCallback() {
        // Sends this banner's SDK events to bannerCallback below.
        banner.setViewCallback(bannerCallback);
    }
    
    @Override
    protected void onAdLoaded() {
        super.onAdLoaded();
        LOGGER.d("onAdLoaded");
    }
    
    @Override
    public BannerVisibilityFilterChain getBannerVisibilityFilterChain() {
        // A new chain is built on each call, and the filters keep the order they are added in.
        return new BannerVisibilityFilterChain.Builder()
        .addFilter(new PageViewFrequencyFilter())
        .addFilter(new OrientationFilter())
        .addFilter(new ExpiredFilter())
        .build();
    }
    
    private GarvevoBannerViewCallback bannerCallback = new GarvevoBannerViewCallback() {

        @Override
        public void onAdSuccessWithSignal(final int... signals) {
            super.onAdSuccessWithSignal();
            LOGGER.d("onAdSuccessWithSignal");
            banner.setHardwareAccelearationEnabled(true);
            if (signals!=null && signals.length > 0 ) {
                
                LOGGER.d("Received signal(s): " + signals.toString() );
                
                for (int signal : signals) {
                    
                    // Incoming ints are compared with the Signal enum's ordinal, so reordering
                    // that enum's constants would change what each received value means.
                    if (signal == GarvevoContainerLoader.Signal.HARDWARE_ACCELERATION_DISABLED.ordinal()) {
                        LOGGER.d( "Disabling hardware acceleration." ); 
                        banner.setHardwareAccelearationEnabled(false);
                    } 
                }
            }
            // Handle the loaded ad on the UI thread
            banner.post(new SafeRunnable() {
               @Override
               public void safeRun() {
                   GarvevoBannerLoader.this.onAdLoaded();            
               }
            });
        }

        @Override
        public void onAdFailureWithSignal(ErrorCause cause, int... signals) {
            super.onAdFailureWithSignal(cause, signals);
            LOGGER.d("onAdFailureWithSignal");
            
            // Hiding the banner and reporting the failure share one runnable, so the banner is
            // always gone before the base loader sees the failure.
            banner.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    banner.setVisibility(View.GONE);
                    GarvevoBannerLoader.this.onAdLoadFailure();  
                }
            });
            
        }

        @Override
        public void onAdDidResize(BannerResizeProperties arg0) {
        }

        @Override
        public void onAdLeave() {
            LOGGER.d("onAdLeave");
        }

        @Override
        public void onAdResume() {
            LOGGER.d("onAdResume");
        }

        @Override
        public void onAdSuspend() {
            LOGGER.d("onAdSuspend");
        }

        @Override
        public BannerResizeBehavior onAdWillResize(BannerResizeProperties properties) {
            LOGGER.d("onAdWillResize");
            
            // The following code block forces garvevo banner container inside aolbanner width and height
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
            // This requires the banner's layout params to be RelativeLayout params, as in the
            // layouts AOLAdLoader builds. The banner is given the exact width and height the ad
            // asks for.
            lp.height = properties.getHeight();
            lp.width = properties.getWidth();
            banner.setLayoutParams(lp);
            // End of the code block
            
            BannerResizeBehavior behavior = new BannerResizeBehavior(properties.getResizeType(), 0);

            // The resize type from the properties is always overwritten. Placement type 0 gives
            // INLINE and any other value gives OVERLAY, the same split AOLAdLoader uses to build
            // its layout.
            if (banner.getBannerPlacemetType() == 0) {

                behavior.setResizeType(BannerResizeType.INLINE);
            } else {
            behavior.setResizeType(BannerResizeType.OVERLAY);
            }
            return behavior;
        }

		@Override
		public boolean shouldInterceptLandingPageOpening(String arg0,
				OpenLandingPageListener.NonModalLandingPageHandlerCallback arg1) {
			// Always answers false, whatever the url and callback.
			return false;
		}

        @Override
        public void onCustomMediation() {
        }
    };

}
