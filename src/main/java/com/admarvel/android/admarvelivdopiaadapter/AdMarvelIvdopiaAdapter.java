/*
 * Adapts the Ivdopia VDO SDK to the AdMarvel adapter contract for banner and interstitial ads.
 * loadAd copies the publisher id, test flag and creative type from the ad's parsed XML attributes
 * into the AdMarvelAd, and marks it as error 306 when a required value is missing or unsupported.
 * Each request stores the caller's listener and ad in fields, points VDO at the inner event
 * listener, and initialises VDO once per publisher id. A static map shared by every instance
 * tracks which ids are initialised. Interstitials are reported as received at once under a
 * "pubid|creativetype" key, which displayInterstitial later splits to launch VDOActivity, while
 * SDK events reach the stored listeners through InternalIvdopiaListener.
 */
package com.admarvel.android.admarvelivdopiaadapter;

import android.content.Context;
import android.content.Intent;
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
import com.elmelia.client.android.VDO;
import com.elmelia.client.android.VDOActivity;
import com.elmelia.client.android.VDOView;

import java.util.HashMap;
import java.util.Map;

/**
 * AdMarvel Ivdopia adapter implementation
 */
public class AdMarvelIvdopiaAdapter extends AdMarvelAdapter {
	
    /**
     * Set by requestNewAd; the inner listener reports banner results here, and whether it is set
     * also decides which listener gets a no-ad failure.
     */
    private AdMarvelAdapterListener adMarvelAdapterListener;
	private AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener;
    /**
     * The ad from the most recent banner or interstitial request; SDK callbacks report against it.
     */
    private AdMarvelAd adMarvelAd;
    private InternalIvdopiaListener internalIvdopiaListener = new InternalIvdopiaListener();
    /**
     * Publisher ids for which VDO.initialize has already run, with each id used as both key and
     * value; it is static so all adapter instances share it, and uninitialize removes entries so
     * the next request initialises again.
     */
    private static Map<String, String> initializationMap = new HashMap<String, String>();
    
    @Override
    protected AdMarvelAd loadAd(AdMarvelAd adMarvelAd, AdMarvelXMLReader xmlReader) {
               
        // Each check below only sets fields and none resets an earlier error, so a missing pubid
        // leaves the ad as an error even when the creative type is valid; when both checks fail,
        // the creative-type message replaces the pubid one.
        AdMarvelXMLElement adXMLElement = xmlReader.getParsedXMLData();
        
        String pubid = (String)adXMLElement.getAttributes().get("pubid");
        if ((pubid != null) && (pubid.length() > 0)) {
        	adMarvelAd.setPubId(pubid);
        }
        else {
        	adMarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
        	adMarvelAd.setErrorCode(306);
    		adMarvelAd.setErrorReason("Missing SDK publisher id");
        }
        
        String test = (String)adXMLElement.getAttributes().get("test");
        // Only the text "true", in any letter case, turns test mode on; an absent or different
        // value gives false.
        if ((test != null) && (test.equalsIgnoreCase("true"))) {
        	adMarvelAd.setTest(true);
        }
        else {
        	adMarvelAd.setTest(false);
        }
        adMarvelAd.setMustBeVisible(true);
        
        String creativeTypeStr = (String)adXMLElement.getAttributes().get("creativetype");        
        // Accepted values are banner, pre_app_video and in_app_video; displayInterstitial later
        // launches a video only for the two video types.
        if ((creativeTypeStr != null) && (creativeTypeStr.length() > 0)) {
    		if ("banner".equals(creativeTypeStr)) {
    			adMarvelAd.setCreativeType(creativeTypeStr);
    		}
    		else if ("pre_app_video".equals(creativeTypeStr)) {
    			adMarvelAd.setCreativeType(creativeTypeStr);
    		}
    		else if ("in_app_video".equals(creativeTypeStr)) {
    			adMarvelAd.setCreativeType(creativeTypeStr);
    		}
    		else {
            	adMarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
            	adMarvelAd.setErrorCode(306);
        		adMarvelAd.setErrorReason("Unsupported SDK creative type: " + creativeTypeStr);
    		}
        }
        else {
        	adMarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
        	adMarvelAd.setErrorCode(306);
    		adMarvelAd.setErrorReason("Missing SDK creative type");
        }
               
        return adMarvelAd;
        
    }

	@Override
    public View requestNewAd(AdMarvelAdapterListener adMarvelAdapterListener, Context context, AdMarvelAd adMarvelAd, Map<String,String> targettingParams, int backgroundColor, int textFontColor) {
		this.adMarvelAdapterListener = adMarvelAdapterListener;
		this.adMarvelAd = adMarvelAd;
		
		VDO.setListener(internalIvdopiaListener);
		
		// A null lookup means this publisher id has not been initialised yet, or was removed by
		// uninitialize.
		String publisherid = initializationMap.get(adMarvelAd.getPubId());
		if (publisherid == null) {
			VDO.initialize(adMarvelAd.getPubId(), context);
			initializationMap.put(adMarvelAd.getPubId(), adMarvelAd.getPubId());
		}
				
		VDOView vdoView = new VDOView(context);
		vdoView.setAnimationStyle(0);
		// Fixed 320 by 48 pixel layout size; banner rotation is turned off below.
		vdoView.setLayoutParams(new LinearLayout.LayoutParams(320, 48));
		vdoView.setVisibility(View.VISIBLE);
		vdoView.rotateBanners(false);
								
		// The view is returned before any ad is shown; success is reported later through adShown
		// on the inner listener.
		return vdoView;
	}
	
	@Override
	protected void requestIntersitialNewAd(
			AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener,
			Context context, AdMarvelAd adMarvelAd,
			Map<String, String> targetParams, int backgroundColor,
			int textFontColor) {
		this.adMarvelInterstitialAdapterListener = adMarvelInterstitialAdapterListener;
		this.adMarvelAd = adMarvelAd;
		
		VDO.setListener(internalIvdopiaListener);
		
		String publisherid = initializationMap.get(adMarvelAd.getPubId());
		if (publisherid == null) {
			VDO.initialize(adMarvelAd.getPubId(), context);
			initializationMap.put(adMarvelAd.getPubId(), adMarvelAd.getPubId());
		}

		// No SDK load happens here: the interstitial is reported as received straight away when a
		// creative type is set. The key is pubid|creativetype, e.g. pubid p and type in_app_video
		// give "p|in_app_video".
		if ((adMarvelAd.getCreativeType() != null) && (adMarvelAd.getCreativeType().length() > 0) && (adMarvelInterstitialAdapterListener != null)) {
			adMarvelInterstitialAdapterListener.onReceiveInterstitialAd(SDKAdNetwork.IVDOPIA, new StringBuilder(String.valueOf(adMarvelAd.getPubId())).append("|").append(adMarvelAd.getCreativeType()).toString(), this.adMarvelAd);
		}
	}

	@Override
	protected String getAdnetworkSDKVersionInfo() {
		// Reports the shared adapter version together with fixed text describing the Ivdopia SDK
		// build.
		return "admarvel_version: " + Version.ADAPTER_VERSION + "; version: 1.4.3; date: 28-09-2010";
	}

	@Override
	public String getAdapterVersion() {
		return Version.ADAPTER_VERSION;
	}

	@Override
	protected void initialize(Context context,
			Map<SDKAdNetwork, String> publisherIds,
			AdMarvelInitializeListener listener) {
		// Any exception from VDO is logged and swallowed, so the listener below is still notified.
		try {
			if ((publisherIds != null) && (publisherIds.size() > 0)) {
				for (Map.Entry<SDKAdNetwork, String> entry : publisherIds.entrySet()) {
					if (entry.getKey().equals(SDKAdNetwork.IVDOPIA)) {
						String publisherid = entry.getValue();
						if ((initializationMap.get(publisherid) == null)) {
							VDO.initialize(publisherid, context);
							initializationMap.put(publisherid, publisherid);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("admarvel", Log.getStackTraceString(e));
		}

		// Fires even when no IVDOPIA entry was present or initialisation threw.
		if (listener != null) {
			listener.onInitialized(SDKAdNetwork.IVDOPIA);
		}
	}

	@Override
	protected void uninitialize(Context context,
			Map<SDKAdNetwork, String> publisherIds) {
		if ((publisherIds != null) && (publisherIds.size() > 0)) {
			try {
				for (Map.Entry<SDKAdNetwork, String> entry : publisherIds.entrySet()) {
					if (entry.getKey().equals(SDKAdNetwork.IVDOPIA)) {
					
						String publisherid = entry.getValue();
						// Only forgets the id and makes no VDO call, so a later request for the
						// same id calls VDO.initialize again.
						initializationMap.remove(publisherid);								
					}
				}
			} catch (Exception e) {
				Log.e("admarvel", Log.getStackTraceString(e));
			}
		}		
	}
	
	/**
	 * Intersititial pop-up ad 
	 * @param context
	 * @param key publisher id and creative type, separated by "|"
	 */
	@Override
	protected void displayInterstitial(Context context, String key) {
		try {
			// The bar is escaped because split takes a regular expression. E.g. "p|pre_app_video"
			// gives publisher p and action pre_app_video. A key without a bar makes keyArr[1]
			// throw, and the catch below logs that.
			String[] keyArr = key.split("\\|");
			String publisherid = keyArr[0];
			String action = keyArr[1];

			// Nothing is shown for a publisher id missing from initializationMap, nor for the
			// banner creative type, which matches neither branch.
			if (initializationMap.get(publisherid) != null) {
				if (action.equals("pre_app_video")) {
					Intent intent = new Intent();
					
					intent.setClass(context, VDOActivity.class);
				    // NEW_TASK lets the activity start from a context that is not itself an
				    // Activity.
				    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    // The extra passed to VDOActivity is chosen by creative type; the in-app
				    // branch below differs only in this value.
				    intent.putExtra("vik_adType", 44289);
				    context.startActivity(intent);
				}
				else if (action.equals("in_app_video")) {
					Intent intent = new Intent();
				    
					intent.setClass(context, VDOActivity.class);
				    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    intent.putExtra("vik_adType", 44290);
				    context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			Log.e("admarvel", Log.getStackTraceString(e));
		}
	}

    /**
     * Turns VDO SDK events into AdMarvel callbacks for whichever request stored its listener and
     * ad last.
     */
    private class InternalIvdopiaListener implements VDO.AdEventListener {
		@Override  
		public void adShown(int adType)
		{
			// adShown reports only to the banner listener; interstitials were already reported as
			// received when requested.
			if (adMarvelAdapterListener != null) {
				adMarvelAdapterListener.onReceiveAd(adMarvelAd);
			}
		}  
		
		@Override
		public void noAdsAvailable(final int adType, final int reason)
		{			
			// A set banner listener takes precedence, and the interstitial listener is told only
			// when no banner request has stored one. The failure always uses code 205 and the same
			// pubid|creativetype key as the interstitial receipt.
			if (adMarvelAdapterListener != null) {
				adMarvelAdapterListener.onFailedToReceiveAd(205, Utils.getErrorReason(205), adMarvelAd);
			}
			else if (adMarvelInterstitialAdapterListener != null) {
				adMarvelInterstitialAdapterListener.onFailedToReceiveInterstitialAd(SDKAdNetwork.IVDOPIA, new StringBuilder(String.valueOf(adMarvelAd.getPubId())).append("|").append(adMarvelAd.getCreativeType()).toString(), 205, Utils.getErrorReason(205), adMarvelAd);
			}
		}
	}
}
