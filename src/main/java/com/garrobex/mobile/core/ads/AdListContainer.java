package com.garrobex.mobile.core.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * AdListContainer hosts a user list together with an ad view and
 * top and bottom move to content containers.
 * 
 *
 */
public class AdListContainer extends LinearLayout {
	/**
	 * These tags distinguish the top and bottom move-to-content containers.
	 */
	private static final String TOP_MOVE_TO_CONTENT_TAG = "top";
	private static final String BOTTOM_MOVE_TO_CONTENT_TAG = "bottom";	
	private static final String TAG = AdListContainer.class.getSimpleName();
	private AdMoveToContentContainer mTopMoveToContentContainer, mBottomMoveToContentContainer;
	private LinearLayout mFrameContainer;
	private AdView mAdView;
	private LinearLayout adContainer;
	private FrameLayout mResizeFrame;
	private boolean mAttachBottomMoveToContent=true;
	/**
	 * Constructs an ad list container. This is called if you dynamically construct an
	 * ad list container using java.
	 * @param context
	 */
	public AdListContainer(Context context) {
		super(context);
		construct(context, null);
	}
	/**
	 * Constructs an ad list container. This is called if you instantiate an
	 * ad list container from an xml layout resource.
	 * @param context
	 * @param attrs
	 */
	public AdListContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are matched by name only, case-insensitively, in any namespace. The scan runs
		// from last to first, so if the name appears twice the earlier one wins.
		int count = attrs.getAttributeCount();
		for (int i = count - 1; i != -1; i--) {
			if (attrs.getAttributeName(i).equalsIgnoreCase("attachBottomMoveToContent")){
				mAttachBottomMoveToContent = attrs.getAttributeBooleanValue(i, true);
			}
		}
		construct(context, attrs);
	}
	
	@Override
	public void addView(View userList,  ViewGroup.LayoutParams params) {
		LinearLayout.LayoutParams layoutParams;
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mFrameContainer.addView(mTopMoveToContentContainer, layoutParams);
		mFrameContainer.addView(userList);
		if (mAttachBottomMoveToContent) {
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity=Gravity.BOTTOM;
			adContainer.addView(mBottomMoveToContentContainer,layoutParams);
		}
		mAdView.setScroll(mResizeFrame);
	}	
	
	/**
	 * Returns bottom move to content container by detaching it from 
	 * ad list container. Caller should add the return value to their
	 * layout.xml for hosting the ad
	 * 
	 * @return null if mAttachBottomMoveToContent is true.
	 */
	public AdMoveToContentContainer detachBottomMoveToContentContainer(){
		// When attached, the bottom container already sits in adContainer. Handing it out for
		// another layout would give it a second parent.
		if (mAttachBottomMoveToContent){
			Log.i(TAG,"Please check your xml, and set attachBottomMoveToContent to false.");
			return null;
		}
		return mBottomMoveToContentContainer;
	}
	
	private void construct(Context context, AttributeSet attrs){
		setOrientation(VERTICAL);
		// The resize frame receives the same attrs as the AdView, so XML attributes apply to both.
		mResizeFrame = new FrameLayout(context,attrs);
		mFrameContainer = new LinearLayout(context);
		mFrameContainer.setOrientation(VERTICAL);
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mFrameContainer.setLayoutParams(params);
		mTopMoveToContentContainer = new AdMoveToContentContainer(context);
		mTopMoveToContentContainer.setOrientation(VERTICAL);
		mTopMoveToContentContainer.setTag(TOP_MOVE_TO_CONTENT_TAG);
		mBottomMoveToContentContainer = new AdMoveToContentContainer(context);
		mBottomMoveToContentContainer.setTag(BOTTOM_MOVE_TO_CONTENT_TAG);
		mBottomMoveToContentContainer.setOrientation(VERTICAL);
		mResizeFrame.addView(mFrameContainer);
		adContainer = new LinearLayout(context);
		adContainer.setOrientation(HORIZONTAL);
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		adContainer.setLayoutParams(params);
		if (attrs==null){
			mAdView = new AdView(context);
		}
		else{
			mAdView = new AdView(context,attrs);
		}
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.BOTTOM;
		mAdView.setLayoutParams(params);
		adContainer.addView(mAdView);
		// The inherited addView(View) goes through the three-argument overload, not the override
		// above, so these calls do not rewire the containers.
		addView(mResizeFrame);
		addView(adContainer);
	}
}
