/*
 * Wraps a given ad view in a vertical LinearLayout so it can be handled through IAdViewContainer;
 * clicks are only logged and dismissal does nothing.
 */
package com.garrobex.mobile.core.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.admarvel.android.ads.AdMarvelView;

public class AdMarvelAd extends LinearLayout implements IAdViewContainer
{
	public AdMarvelAd(Context context, AdMarvelView adView)
	{
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		
		// Removes every child of the previous parent, not only adView, so that adding it here does
		// not fail because it already has a parent.
		if(adView.getParent() != null)
			((ViewGroup)adView.getParent()).removeAllViews();
		
		addView(adView);
	}

	@Override
	public int getAdHeight()
	{
		AdMarvelView adMarvelView = (AdMarvelView)getChildAt(0);
		
		AdMarvelView amv = (AdMarvelView)getChildAt(0);
		
		int height = adMarvelView.getMeasuredHeight();
		
		// A height of zero means the view has not been measured yet, so it is measured with no
		// constraint. If that still gives 0, 48 is returned.
		if(height == 0)
		{
			amv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);	
			height = adMarvelView.getMeasuredHeight();
			if (height == 0)
			{
				//assume height for regular ad (caller needs *some* height even if the function to measure view height is not working)
				height = 48;
			}
		}
		
		
		return height;
	}

	@Override
	public boolean hasImage()
	{
		return true;
	}

	@Override
	public void dismissed()
	{
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public void onClick()
	{
		AdController.AdLogger("Ads", "AdMarvel ad clicked");
	}
	
}
