/*
 * Adapts the Medialets advertising SDK to the AdMarvel adapter contract for banner and
 * interstitial ads. initialize starts an AdManager for each MEDIALETS publisher entry and
 * registers this adapter as its service listener, so the initialize listener is notified only once
 * onServiceConnected fires. loadAd copies the required app id, plus the ad id and slot name, from
 * the parsed XML into the AdMarvelAd; the request methods use them to fetch the AdManager and
 * build a BannerAdView or InterstitialAdView. Banner results arrive through
 * InternalMedialetsListener. An interstitial is reported as received at once, but it is prepared
 * only when displayInterstitial is called with its ad id as the key.
 */
package com.admarvel.android.admarvelmedialetsadapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelAdapter;
import com.admarvel.android.ads.AdMarvelAdapterListener;
import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.AdMarvelXMLElement;
import com.admarvel.android.ads.AdMarvelXMLReader;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;
import com.medialets.advertising.AdManager;
import com.medialets.advertising.AdView;
import com.medialets.advertising.BannerAdView;
import com.medialets.advertising.InterstitialAdView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * AdMarvel Medialets adapter implementation
 */
public class AdMarvelMedialetsAdapter extends AdMarvelAdapter implements AdManager.ServiceListener {
	
	   /**
	    * Set by requestNewAd; SDK events for slot type 1 are reported to it.
	    */
	   private AdMarvelAdapterListener adMarvelAdapterListener;
	   /**
	    * Set by requestIntersitialNewAd; it receives slot type 2 failures and dismissal events.
	    */
	   private AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener;
	   private AdMarvelAd adMarvelAd;
	   private InternalMedialetsListener internalMedialetsListener = new InternalMedialetsListener();
	   /**
	    * Read by displayInterstitial. The view is also held strongly below, so it is not collected
	    * before displayInterstitial runs.
	    */
	   private WeakReference<InterstitialAdView> interstitialAdViewReference;
	   private InterstitialAdView interstitialAdView;
	   /**
	    * Reset to false on each banner request, so only the first of the two success callbacks
	    * reports onReceiveAd.
	    */
	   private boolean bannerReceiveReported;
	   /**
	    * Stored by initialize and notified later from onServiceConnected; each initialize call
	    * replaces it.
	    */
	   private AdMarvelInitializeListener listener;
	   
		@Override
		public String getAdapterVersion() {
			return Version.ADAPTER_VERSION;
		}

		@Override
		protected String getAdnetworkSDKVersionInfo() {
			return "admarvel_version: " + Version.ADAPTER_VERSION + "; version: N/A; date: N/A";
		}
		
		@Override
	    protected AdMarvelAd loadAd(AdMarvelAd adMarvelAd, AdMarvelXMLReader xmlReader) {
	               
	        AdMarvelXMLElement adXMLElement = xmlReader.getParsedXMLData();
	        // Set before the checks, so the flag holds even when the ad is marked as an error.
	        adMarvelAd.setMustBeVisible(true);
	        
	        String appid = (String)adXMLElement.getAttributes().get("appid");
	        if ((appid != null) && (appid.length() > 0)) {
	        	adMarvelAd.setAppId(appid);
	        }
	        else {
	        	// Only the app id is required; a missing ad id or slot name just leaves that field
	        	// unset, and the request methods then skip setSlotName or call prepare without an
	        	// id.
	        	adMarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
	        	adMarvelAd.setErrorCode(306);
	    		adMarvelAd.setErrorReason("Missing SDK medialets appid");
	        }
	               
	        String adid = (String)adXMLElement.getAttributes().get("adid");
	        if ((adid != null) && (adid.length() > 0)) {
	        	adMarvelAd.setAdId(adid);
	        }
	        
	        String slotname = (String)adXMLElement.getAttributes().get("slotname");
	        if ((slotname != null) && (slotname.length() > 0)) {
	        	adMarvelAd.setSlotName(slotname);
	        }
	        
	        return adMarvelAd;
	    }

		@Override
		protected View requestNewAd(
				AdMarvelAdapterListener adMarvelAdapterListener, Context context,
				AdMarvelAd adMarvelAd, Map<String, String> targettingParams,
				int backgroundColor, int textFontColor) {
			this.adMarvelAdapterListener = adMarvelAdapterListener;
			this.adMarvelAd = adMarvelAd;
			bannerReceiveReported = false;

	        // A null manager leads to failure 205 below and a null view being returned.
	        AdManager mAdManager = AdManager.getInstance(adMarvelAd.getAppId(), "1.0");
	        
	        BannerAdView banner = null;
	        if (mAdManager != null) {
	            // The context must be an Activity; any other context makes this cast throw
	            // ClassCastException, which this method does not catch.
	            mAdManager.setCurrentActivity((Activity) context);
				banner = new BannerAdView(context);
				banner.setAdListener(internalMedialetsListener);
				// The layout fills the parent width at 50 pixels high, while the banner itself is
				// sized to 320 by 50 below.
				banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 50));
				if ((adMarvelAd.getSlotName() != null) && (adMarvelAd.getSlotName().length() > 0)) {
					banner.setSlotName(adMarvelAd.getSlotName());
				}
				banner.setWidth(320);
				banner.setHeight(50);
				// With an ad id the banner prepares that ad; otherwise prepare() is called with no
				// id.
				if ((adMarvelAd.getAdId() != null) && (adMarvelAd.getAdId().length() > 0)) {
						banner.prepare(adMarvelAd.getAdId());
				} else {
					banner.prepare();
				}
			}
			else if (adMarvelAdapterListener != null) {
				adMarvelAdapterListener.onFailedToReceiveAd(205, Utils.getErrorReason(205), this.adMarvelAd);
			}
			
			return banner;
		}
		
		@Override
		protected void requestIntersitialNewAd(
				AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener,
				Context context, AdMarvelAd adMarvelAd,
				Map<String, String> targetParams, int backgroundColor,
				int textFontColor) {
	        
			this.adMarvelInterstitialAdapterListener = adMarvelInterstitialAdapterListener;
			this.adMarvelAd = adMarvelAd;

	        AdManager mAdManager = AdManager.getInstance(adMarvelAd.getAppId(), "1.0");	        
	        if (mAdManager != null) {
	            mAdManager.setCurrentActivity((Activity) context);
				InterstitialAdView interstitialAdView = new InterstitialAdView(context);
				if ((adMarvelAd.getSlotName() != null) && (adMarvelAd.getSlotName().length() > 0)) {
					interstitialAdView.setSlotName(adMarvelAd.getSlotName());
				}
				interstitialAdView.setAdListener(internalMedialetsListener);
				interstitialAdViewReference = new WeakReference<InterstitialAdView>(interstitialAdView);
				this.interstitialAdView = interstitialAdView;
				
				if (adMarvelInterstitialAdapterListener != null) {
					// Reported as received before anything is prepared. The ad id passed as the
					// key comes back to displayInterstitial; it may be null when loadAd found
					// none, and then prepare() is called without an id.
					adMarvelInterstitialAdapterListener.onReceiveInterstitialAd(SDKAdNetwork.MEDIALETS, adMarvelAd.getAdId(), this.adMarvelAd);
				}
			}
			else if (adMarvelInterstitialAdapterListener != null) {
				adMarvelInterstitialAdapterListener.onFailedToReceiveInterstitialAd(SDKAdNetwork.MEDIALETS, adMarvelAd.getAdId(), 205, Utils.getErrorReason(205), this.adMarvelAd);
			}
		}

		@Override
		protected void initialize(Context context,
				Map<SDKAdNetwork, String> publisherIds,
				AdMarvelInitializeListener listener) {
			// Kept so onServiceConnected can report success; if no MEDIALETS entry is present or
			// start throws, this listener is never notified.
			this.listener = listener;
			
			try {
				if ((publisherIds != null) && (publisherIds.size() > 0)) {
					for (Map.Entry<SDKAdNetwork, String> entry : publisherIds.entrySet()) {
						if (entry.getKey().equals(SDKAdNetwork.MEDIALETS)) {
							// Only the part before the first bar is used as the app name, e.g.
							// "a|b" gives "a", and a value without a bar is used whole. The
							// version is always "1.0", as in the request methods.
							String[] keyArr = entry.getValue().split("\\|");
							String appName = keyArr[0];
				            String appVersion = "1.0";
				            AdManager mAdManager = AdManager.getInstance(appName, appVersion);
				            mAdManager.setServiceListener(this);
				            // Readiness is reported back through onServiceConnected, the service
				            // listener set just above.
				            mAdManager.start((Activity)context);
				            Log.e("admarvel", "Initializing Medialets: appName: " + appName + "; appVersion: " + appVersion);
						}
					}
				}
			}
			catch (Exception e) {
				Log.e("admarvel", Log.getStackTraceString(e));
			}
		}

		@Override
		protected void uninitialize(Context context,
				Map<SDKAdNetwork, String> publisherIds) {
			try {
				if ((publisherIds != null) && (publisherIds.size() > 0)) {
					for (Map.Entry<SDKAdNetwork, String> entry : publisherIds.entrySet()) {
						if (entry.getKey().equals(SDKAdNetwork.MEDIALETS)) {
							// Derives the app name and version exactly as initialize does before
							// stopping the manager.
							String[] keyArr = entry.getValue().split("\\|");
							String appName = keyArr[0];
				            String appVersion = "1.0";
							AdManager mAdManager = AdManager.getInstance(appName, appVersion);
				            mAdManager.stop((Activity)context);
				            Log.e("admarvel", "UnInitializing Medialets: appName: " + appName + "; appVersion: " + appVersion);
						}
					}
				}
			}
			catch (Exception e) {
				Log.e("admarvel", Log.getStackTraceString(e));
			}
		}
		
	
	/**
	 * Intersititial pop-up ad 
	 * @param context
	 * @param key ad id to prepare, or empty for the default ad
	 */
	@Override
	protected void displayInterstitial(Context context, String key) {	
		// Null until an interstitial request has created a view; in that case nothing happens.
		if (interstitialAdViewReference != null) {
			try {
				// The interstitial is prepared only at display time; any SDK exception is logged
				// and not reported to the listener.
				InterstitialAdView interstitialAdView = interstitialAdViewReference.get();
				if (interstitialAdView != null) {
					if ((key != null) && (key.length() > 0)) {
						interstitialAdView.prepare(key);
					}
					else {
						interstitialAdView.prepare();
					}
				}
			} catch (Exception e) {
				Log.e("admarvel", Log.getStackTraceString(e));
			}
		}
	}

    /**
     * Routes SDK view events to the banner or interstitial listener by the view's slot type, 1 or
     * 2.
     */
    private class InternalMedialetsListener implements AdView.AdListener {
		@Override
		public void onAdVisible(AdView adView) {
			// Whichever of onAdVisible and onFinishedLoadingView comes first sends onReceiveAd,
			// once per banner request.
			if ((adView.getSlotType() == 1) && (adMarvelAdapterListener != null) && !bannerReceiveReported) {
				bannerReceiveReported = true;
				adMarvelAdapterListener.onReceiveAd(adMarvelAd);
			}
		}

		@Override
		public void onFinishedLoadingView(AdView adView) {
			if ((adView.getSlotType() == 1) && (adMarvelAdapterListener != null) && !bannerReceiveReported) {
				bannerReceiveReported = true;
				adMarvelAdapterListener.onReceiveAd(adMarvelAd);
			}
		}

		@Override
		public void onInterstitialDismissed(AdView adView) {
			if (adMarvelInterstitialAdapterListener != null) {
				adMarvelInterstitialAdapterListener.onCloseInterstitialAd();
			}
		}

		@Override
		public void onNoAdsAvailable(AdView adView) {
			// No-ad is reported whatever bannerReceiveReported holds, with code 205; each listener
			// is told only about its own slot type.
			if ((adView.getSlotType() == 1) && (adMarvelAdapterListener != null)) {
				adMarvelAdapterListener.onFailedToReceiveAd(205, Utils.getErrorReason(205), adMarvelAd);
			}
			if ((adView.getSlotType() == 2) && (adMarvelInterstitialAdapterListener != null)) {
				adMarvelInterstitialAdapterListener.onFailedToReceiveInterstitialAd(SDKAdNetwork.MEDIALETS, adMarvelAd.getAdId(), 205, Utils.getErrorReason(205), adMarvelAd);
			}
		}
    }

	@Override
	public void onServiceConnected() {
		Log.e("admarvel", "Medialets: Service Connected");
		if (listener != null) {
			listener.onInitialized(SDKAdNetwork.MEDIALETS);
		}
	}

}
