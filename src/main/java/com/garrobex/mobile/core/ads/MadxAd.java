/*
 * Shows a bitmap ad as a centred, unscaled ImageView and opens its URL with a view intent when
 * clicked; setAd supplies both the image and the link.
 */
package com.garrobex.mobile.core.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.garrobex.mobile.core.util.StringUtil;

class MadxAd extends ImageView implements IAdViewContainer
{
	public MadxAd(Context context)
	{
		super(context);
		setScaleType(ScaleType.CENTER);
	}
	
	@Override
	public void dismissed()
	{
		setImageDrawable(null);
	}

	@Override
	public boolean hasImage()
	{
		return false;
	}

	@Override
	public int getAdHeight()
	{
		// Height is the current drawable's intrinsic height, so setAd must have supplied an image;
		// dismissed clears it.
		Drawable d = getDrawable();
		return d.getIntrinsicHeight();
	}

	@Override
	public View getView()
	{
		return this;
	}
	
	@Override
	public void onClick()
	{
		// A null or empty URL makes a click do nothing.
		if(!StringUtil.isNullOrEmpty(mURL))
		{
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(mURL));
			getContext().startActivity(intent);
		}
	}
	
	public void setAd(Bitmap bm, String url)
	{
		setImageBitmap(bm);
		this.mURL = url;
	}
	
	private String mURL;
}
