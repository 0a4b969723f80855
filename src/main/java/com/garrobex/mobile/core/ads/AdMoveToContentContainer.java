package com.garrobex.mobile.core.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * AdMoveToContentContainer provides a empty linear layout for users to attach 
 * ad to it.
 *
 */
public class AdMoveToContentContainer extends LinearLayout{
	/**
	 * Constructs an ad move to content container. This is used if you dynamically create an ad 
	 * move to content container using java.
	 * 
	 * @param context
	 */
	public AdMoveToContentContainer(Context context) {
		super(context);
	}
	/**
	 * Constructs an ad move to content container. This is used if you instantiate a move to
	 * content container from a layout xml resource.
	 * 
	 * @param context
	 * @param attrs
	 */
	public AdMoveToContentContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Adds an ad to the layout.
	 */
	public void addAd(View adInstance) {
		// Existing children are kept, so repeated calls stack ads in the layout's orientation.
		addView(adInstance);
	}
	/**
	 * Removes an ad from the layout.
	 */
	public void removeAd(){
		// Clears every child, not only the views added through addAd.
		removeAllViews();
	}
}
