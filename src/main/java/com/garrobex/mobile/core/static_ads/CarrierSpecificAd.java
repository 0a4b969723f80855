/*
 * Builds an optional ad view that appears only when the device's carrier matches a supported
 * carrier, and opens that carrier's URL when the view is tapped. The constructor registers
 * supported carriers through setCarrierAdType, which pairs a flag array with a URL. setupView then
 * reads the network operator name and the SIM operator from TelephonyManager and asks
 * isSupportedCarrier for a match. A match stores the index of the matching flag array in
 * mCarrierSpecificMapKey and calls initAd, which inflates the layout and installs a touch listener
 * that finds the URL through that index. When nothing matches, getAdView returns null.
 */
package com.garrobex.mobile.core.static_ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.garrobex.mobile.core.R;
import com.garrobex.mobile.core.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarrierSpecificAd {

	
	private Context mContext;
	private LinearLayout mAdView;
	
	/**
	 * Keyed by String arrays, which hash and compare by identity, so a lookup works only with the
	 * very array object that was put in, never with an equal copy.
	 */
	private Map<String[], String> mCarrierSpecificUrls;

	/**
	 * Flag arrays in registration order; a carrier matches when any non-empty flag equals its
	 * name, and the position of that array becomes mCarrierSpecificMapKey.
	 */
	private List<String[]> mSupportedCarriers = new ArrayList<String[]>();
	/**
	 * Index into mSupportedCarriers, set by the last successful isSupportedCarrier call and reset
	 * to 0 by setCarrierAdType.
	 */
	private int mCarrierSpecificMapKey;

	
	public static final String VERIZON_SIM_OPERATOR_NAME = "310004";
	public static final String VERIZON = "Verizon Wireless";
	public static final String ATT = "At&t Wireless";
	public static final String VERIZON_AD_URL = "http://network4g.verizonwireless.com";
	public static final String[] SUPPORTED_VERIZON_CARRIERS_FLAGS = {VERIZON, VERIZON_SIM_OPERATOR_NAME};

	
	
	/**
	 * carrierName must be non-null because setCarrierAdType calls equals on it, and if an ad is
	 * inflated the context must be an Activity because initAd casts it.
	 */
	public CarrierSpecificAd(Context context, String carrierName) {
		mContext = context;
		// The URL map must exist before setCarrierAdType registers carriers into it.
		init();

		//Add supported carriers here
		setCarrierAdType(carrierName);
		
		setupView(carrierName);
	}
	
	private void init(){
		mCarrierSpecificUrls = new HashMap<String[],String>();
	}
	
	private void addVerizonSupport(){
		mSupportedCarriers.add(SUPPORTED_VERIZON_CARRIERS_FLAGS);
		mCarrierSpecificUrls.put(SUPPORTED_VERIZON_CARRIERS_FLAGS, VERIZON_AD_URL);
	}
	
	public View getAdView(){
		return mAdView;
	}
	
	private void setupView(String carrierName){
		TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if(manager != null){
			String networkOperatorName = manager.getNetworkOperatorName();
			String localSimOperator = manager.getSimOperator();
		
		
			// The network operator name is checked first, and the SIM operator only when that
			// fails; either must equal carrierName exactly, including case.
			if (!StringUtil.isNullOrEmpty(networkOperatorName) && networkOperatorName.equals(carrierName) && isSupportedCarrier(carrierName)){
				initAd();
			}
			else if(!StringUtil.isNullOrEmpty(localSimOperator) && localSimOperator.equals(carrierName) && isSupportedCarrier(localSimOperator)){
				initAd();
			}
		}
	}
	

	private void initAd(){
		if(mContext != null){
			// The cast requires mContext to be an Activity; the view is inflated without a parent.
			mAdView = (LinearLayout)((Activity)mContext).getLayoutInflater().inflate(R.layout.carrier_specific_ad, null); 
			mAdView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					
					// The URL is looked up on every touch, using the stored flag array at the
					// chosen index as the map key, so the lookup hits the same array object that
					// was put in.
					String adUrl = mCarrierSpecificUrls.get(mSupportedCarriers.get(mCarrierSpecificMapKey));
					try {
						if(event.getAction() == MotionEvent.ACTION_UP && !StringUtil.isNullOrEmpty(adUrl)){
							Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
							mContext.startActivity(webIntent);
						}
					} catch (Exception e) {
						// A failure to start the viewer, such as no activity able to handle the
						// URL, is printed, and the touch is still consumed.
						e.printStackTrace();
					}
					// Returning true consumes every touch event; the intent is started only on
					// release.
					return true;
				}
			});
		}
	}
	
	private boolean isSupportedCarrier(String carrierName){
	
		boolean isSupported = false;
		for(int i = 0; i < mSupportedCarriers.size(); i++)
		{
			String[] carrier_flags = mSupportedCarriers.get(i);
			for(int j = 0; j < carrier_flags.length; j++)
			{
				String supported_carrier_flag = carrier_flags[j];
				if(!StringUtil.isNullOrEmpty(supported_carrier_flag)){
					if(supported_carrier_flag.equals(carrierName)){
						// Returns on the first match, so with overlapping flags the earliest
						// registered array wins; with the single registered array, both its name
						// flag and its SIM code flag give index 0.
						mCarrierSpecificMapKey = i;
						isSupported = true;
						return isSupported;
					}
				}
			}
		}
		
		return isSupported;
	}
	
	
	public void setCarrierAdType(String carrierName){
		
		// Clearing here makes each call replace the supported carriers rather than add to them;
		// the URL map keeps its entries, and putting the same array again replaces its URL.
		mSupportedCarriers.clear();
		mCarrierSpecificMapKey = 0;
		
		mAdView = null;

		// Only one carrier name is handled; any other name leaves no supported carriers, so
		// setupView finds no match and mAdView stays null.
		if(carrierName.equals(VERIZON)){
			addVerizonSupport();
			setupView(carrierName);
		}
		
		//Add other carrier types here
	}
}
