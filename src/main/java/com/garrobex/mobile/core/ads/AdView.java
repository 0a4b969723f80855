package com.garrobex.mobile.core.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.adwhirl.AdWhirlLayout;
import com.garrobex.mobile.core.util.StringUtil;

import org.ormma.view.OrmmaView;

/**
 * Rendering view for ads.
 * Obtains ad from controller and manages animation in and out of frame.
 *
 */
public class AdView extends FrameLayout implements OrmmaView.OrmmaViewListener
{
	protected static final String TAG = AdView.class.getSimpleName();
	
	// This is the master controller object responsible for managing this AdView
	private AdController mAdController;

	public static final int DENSITY_DEFAULT_AD_HEIGHT = 50;
	
	private static final int DENSITY_HIGH_AD_HEIGHT = 75; 
	private int mAdHeight; 
	
	/**
	 * A duration of 0 means the ad is never animated out by duration.
	 */
	private final int INFINITE_DURATION = 0;
	
	Context mContext;
	
	// Position key of this ad slot
	String mPositionID; 
	
	// This is the tag for the containing element to be displayed after animating out
	String mMoveToContentViewTag;
	
	// This is the key for the controller to use in creating the ad for this view
	private String mControllerID;
	
	private DisplayMetrics mDisplayMetrics; // For keeping track of our screen density and densityDPI, as well as pixels for calcs
	
	// Set once the controller's manifest has enabled this view
	private boolean mControllerHasEnabledView = false;
	
	public interface OnAdCompletedListener 
	{
        void adCompleted(boolean hasShown);
    }
	
	int mLandscapeHeight;
	int mLandscapeWidth;
	String mPlacementIDLandscape;

	int mMaxPortraitWidth;
	int mMaxPortraitHeight;
	String mPlacementIDPortrait;
	
	/*
	 * Landscape and portrait ads need to be stored in memory separately so a rotation won't cause a 
	 * full refresh: they should already be loaded and cached for viewing 
	 */
	private AdWhirlLayout mLandscapeAd; 
	private AdWhirlLayout mPortraitAd;
	
	// This is the ad that is currently being shown
	private AdWhirlLayout mCurrentAd; 

	// Saved height of the scroller, so it can be restored after it was reduced
	private int mSavedScrollHeight; 
	private FrameLayout mScroll; 
	
	// Parent the view is returned to after being moved into content
	private ViewGroup mOriginalParent;
	
	// Config values from the manifest
	int mRefreshTime; 
	int mDuration;
	int mPageViewStart;
	int mPageViewFrequency;
	
	private boolean mDeadAd = true; // Set on invisibility and when no refresh follows, cleared on page view, starts true
	
	private Runnable mRefreshCallback; 
	private Runnable setChildViewRunnable; 

	private AnimateOut animateOut;
	private RefreshOutOfContent animateOutOfFlow;
	
	boolean mMovedToContent = false;
	boolean mReducedScroll = false;
	
	private static Handler MessageHandler;
	
	/**
	 * Constructor for inflating an adview from XML, reading the controllerID and positionID attributes.
	 * @param context
	 * @param attrs
	 */
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs); 
		int numAttributes = attrs.getAttributeCount();
		// Iterating from the last attribute down means the first occurrence of a duplicated
		// attribute wins.
		for(int i = numAttributes - 1; i != -1; i--)
		{
			final String name = attrs.getAttributeName(i);
			if (name.equalsIgnoreCase("controllerID"))
			{	
				final String val=attrs.getAttributeValue(i);
				mControllerID = val;
			}
			else if (name.equalsIgnoreCase("positionID"))
			{	
				final String val=attrs.getAttributeValue(i);
				mPositionID = val;
			}
		}
		
        construct(context);
    }
	
	/**
	 * Constructor for creating an adview in code.
	 * @param context
	 */
	public AdView(Context context)
	{
		super(context); 
		
        construct(context);
    }
	
	/**
	 * Constructor for creating an adview in code for the given controller and position.
	 * @param context
	 * @param controllerID
	 * @param positionID
	 */
	public AdView(Context context, String controllerID, String positionID) 
	{
		super(context);
		
		mControllerID = controllerID;
		mPositionID = positionID;
		
		construct(context);
	}
	
	private void construct(Context context)
	{
		mContext = context;
		
		/*
		 * Exit if the master power switch is disabled
		 */
		if(!AdController.MasterPowerSwitch)
			return;
		
		mDisplayMetrics = context.getResources().getDisplayMetrics();

		mAdHeight = DENSITY_DEFAULT_AD_HEIGHT;
		// Sizes are in raw pixels: 50 at default density or lower, 75 above it. This is the amount
		// the scroller is reduced by.
		if(mDisplayMetrics.densityDpi > DisplayMetrics.DENSITY_DEFAULT)
			mAdHeight = DENSITY_HIGH_AD_HEIGHT;
		
		// The handler is static and shared by every AdView. It binds to the looper of the thread
		// that builds the first view, so views must be built on the UI thread.
		if(MessageHandler == null)
			MessageHandler = new Handler();
		
		AdController.AdLogger(TAG, "Constructing view " + printViewInfo());
		
		mRefreshCallback = new Runnable()
		{
		    public void run()
		    {
		    	AdController.AdLogger(TAG, "Refresh expired, fetching ad...");
		    	
		    	mAdController.asyncFetchAd(AdView.this);
		    }
		};
		
		setChildViewRunnable = new Runnable()
		{
			public void run() 
			{
				AdController.AdLogger(TAG, "Ad arrived, setting up view...");
				
				removeAllViews();
				
				if(mCurrentAd != null)
				{
					startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
					
					// The view must already have layout params when an ad arrives.
					ViewGroup.LayoutParams lp = getLayoutParams();
					lp.width = ViewGroup.LayoutParams.WRAP_CONTENT; // Dont stretch, so we can center
					
					// If the ad is wider than the draw area, use the unscaled height
					if(mCurrentAd.nextRation != null && mCurrentAd.nextRation.width * mDisplayMetrics.density > mDisplayMetrics.widthPixels)
						lp.height = mCurrentAd.getAdHeight();
					// Otherwise set the height to the scaled height value
					else
						lp.height = (int) ((mCurrentAd.getAdHeight() * mDisplayMetrics.density));

					setLayoutParams(lp);
					
					// The cast holds because fetchAd always gives new ads
					// FrameLayout.LayoutParams.
					FrameLayout.LayoutParams AdLayout = (FrameLayout.LayoutParams) mCurrentAd.getLayoutParams();
					AdLayout.width = ViewGroup.LayoutParams.WRAP_CONTENT; // Dont stretch, so we can center
					AdLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT; // Dont stretch
					AdLayout.gravity = Gravity.CENTER;
					
					mCurrentAd.setLayoutParams(AdLayout);
					addView(mCurrentAd);
					setVisibility(VISIBLE);
					
					// Ads already moved into content do not reduce the scroller again.
					if(!mMovedToContent)
						setScrollHeight(getImageBitmapHeight(), 0);
					
					setDurationAndRefreshTimers();
				}
			}
		};
		
		mAdController = AdFactory.INSTANCE.get(mControllerID);
		
		animateOut = new AnimateOut();
		animateOutOfFlow = new RefreshOutOfContent();

		Runnable attachRunnable = new Runnable()
        {
            public void run()
            {
                mAdController.attach(mContext.getPackageName(), AdView.this);
            }
        };

		// Posting defers attach until after this constructor and the rest of the current message
		// have run.
		MessageHandler.post(attachRunnable);
		
		setBackgroundColor(Color.GREEN);
	}
	
	/**
	 * Attempts to redisplay the cached ad for orientation
	 */
	void displayAdForRotationFromCache()
	{
		int o = this.getResources().getConfiguration().orientation;

		if (o == Configuration.ORIENTATION_PORTRAIT)
		{
			mCurrentAd = mPortraitAd;
		}
		else if (o == Configuration.ORIENTATION_LANDSCAPE)
		{
			mCurrentAd = mLandscapeAd;
		}
		else if (o == Configuration.ORIENTATION_SQUARE)
		{
			mCurrentAd = mPortraitAd;
		}
		else // Undef, default as portrait
		{
			mCurrentAd = mPortraitAd;
		}

		// This goes through the shared handler, so cancelRunnables drops it if the view is reset
		// first.
		MessageHandler.postDelayed(setChildViewRunnable, 750); // Short pause then display
	}
	
	/**
	 * Creates a new ad for the placement and fetches it, unless this ad is dead.
	 */
	void fetchAd(String adUnitID)
	{
		// mDeadAd starts true, so nothing is fetched until resetForPageView clears it.
		if(!mDeadAd)
		{
			final AdWhirlLayout adWhirlView = new AdWhirlLayout(mContext, adUnitID, mAdController, this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			adWhirlView.setLayoutParams(lp);

			// Density is passed only above 1. At density 1 or below the ad keeps its own default.
			if(mDisplayMetrics.density > 1f)
				adWhirlView.setDensity(mDisplayMetrics.density);

			mMaxPortraitWidth = mDisplayMetrics.widthPixels;
			mMaxPortraitHeight = mDisplayMetrics.heightPixels;
			adWhirlView.setRequestedPortraitDimensions(mMaxPortraitWidth, mMaxPortraitHeight);

			fetchCacheAndDisplayAd(adWhirlView);
		}
	}
	
	/**
	 * Stores the ad for the current orientation, releasing the one it replaces, and fetches it.
	 * @param ad
	 */
	private void fetchCacheAndDisplayAd( AdWhirlLayout ad)
	{
		// Replacing a cached ad resets the old one first. Square and undefined orientations share
		// the portrait slot.
		int o = this.getResources().getConfiguration().orientation;

		if (o == Configuration.ORIENTATION_PORTRAIT)
		{
			if (mPortraitAd!=null)
			{
				mPortraitAd.resetAdapter();
			}
			mPortraitAd = ad;
		}
		else if (o == Configuration.ORIENTATION_LANDSCAPE)
		{
			if (mLandscapeAd!=null)
			{
				mLandscapeAd.resetAdapter();
			}
			mLandscapeAd = ad;
		}
		else if (o == Configuration.ORIENTATION_SQUARE)
		{
			if (mPortraitAd!=null)
			{
				mPortraitAd.resetAdapter();
			}
			mPortraitAd = ad;
		}
		else // Undef, default as portrait
		{
			if (mPortraitAd!=null)
			{
				mPortraitAd.resetAdapter();
			}
			mPortraitAd = ad;
		}

		// The new ad becomes current before it fetches, so onReady's delayed setup shows this one.
		mCurrentAd = ad; 
		mCurrentAd.fetchAd();
	}
	
	/**
	 * Gets the current ad that would be inflowed in the current orientation if present.
	 * @return
	 */
	AdWhirlLayout getAdForCurrentRotation() 
	{
		AdWhirlLayout ret = null;
		int o = this.getResources().getConfiguration().orientation;
		if (o == Configuration.ORIENTATION_PORTRAIT)
		{
			AdController.AdLogger(TAG, "Returning portrait placement view");
			
			ret = mPortraitAd;
		}
		else if (o == Configuration.ORIENTATION_LANDSCAPE)
		{
			AdController.AdLogger(TAG, "Returning landscape placement view");

			ret = mLandscapeAd;
		}
		else if (o == Configuration.ORIENTATION_SQUARE)
		{
			// Square views arent supported yet
			AdController.AdLogger(TAG, "Square orientation, returning as portrait");

			ret = mPortraitAd;
		}
		else // Undef
		{
			AdController.AdLogger(TAG, "Unknown orientation, returning as portrait");

			ret = mPortraitAd;
		}

		return ret;
	}
	

	private int getImageBitmapHeight()
	{
		return mAdHeight;
	}
	
	/**
	 * Returns the placement id for the current orientation or portrait as default
	 * @return
	 */
	String getPlacementIDForCurrentRotation() 
	{
		String ret = null;
		
		int o = this.getResources().getConfiguration().orientation;

		if (o == Configuration.ORIENTATION_PORTRAIT)
		{
			AdController.AdLogger(TAG, "Returning portrait placement id: " + mPlacementIDPortrait);
			if(!StringUtil.isNullOrEmpty(mPlacementIDPortrait))
				ret = mPlacementIDPortrait;
		}
		else if (o == Configuration.ORIENTATION_LANDSCAPE)
		{
			AdController.AdLogger(TAG, "Returning landscape placement id: " + mPlacementIDLandscape);

			if(!StringUtil.isNullOrEmpty(mPlacementIDLandscape))
				ret = mPlacementIDLandscape;
		}
		else if (o == Configuration.ORIENTATION_SQUARE)
		{
			AdController.AdLogger(TAG, "Square orientation, returning as portrait:" + mPlacementIDPortrait);

			if(!StringUtil.isNullOrEmpty(mPlacementIDPortrait))
				ret = mPlacementIDPortrait;
		}
		else // Undef, default to portrait
		{
			AdController.AdLogger(TAG, "Unknown Orientation, returning as Portrait: " + mPlacementIDPortrait);

			if(!StringUtil.isNullOrEmpty(mPlacementIDPortrait))
				ret = mPlacementIDPortrait;
		}
		
		return ret;
	}
	
	// Returns the current scroll element that is used for height capping
	FrameLayout getScroll()
	{
		return mScroll;
	}
	
	// Collapses this view and removes the ad from it
	private void hideAd()
	{
		ViewGroup.LayoutParams lp = getLayoutParams();
		if(lp != null)
		{
			lp.height = 0;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			setLayoutParams(lp);
		}
		
		removeAllViews();
	}
	
	// Returns true while this view should not fetch ads
	boolean isAdDead()
	{
		return mDeadAd;
	}
	
	
	boolean isDisplayingAd()
	{
		boolean ret = false;
		
		if(this.isShown() && mCurrentAd != null)
		{
			ret = true;
		}
		
		return ret;
	}
	
	
	// Called by controller when the manifest is ready. Releases the current and cached ads.
	void manifestReady()
	{
		if(mCurrentAd != null && mCurrentAd != mPortraitAd && mCurrentAd != mLandscapeAd)
			mCurrentAd.resetAdapter();
		if(mPortraitAd != null)
			mPortraitAd.resetAdapter();
		if(mLandscapeAd != null)
			mLandscapeAd.resetAdapter();
		
		mCurrentAd = null;
		mPortraitAd = null;
		mLandscapeAd = null;
	}
	
	// OrmmaViewListener callback
	@Override
	public boolean onEventFired()
	{
		return false;
	}

	// OrmmaViewListener callback
	@Override
	public boolean onExpand()
	{
		cancelRunnables();

		// continue processing the normal event.
		return false;
	}
	
	// OrmmaViewListener callback
	@Override
	public boolean onExpandClose()
	{
		if (mCurrentAd != null)
		{
			setDurationAndRefreshTimers();
		}
		
		// continue processing the normal event.
		return false;
	}
	
	/**
	 * Kills this ad: resets it and marks it dead.
	 */
	public void onInvisible()
	{
		AdController.AdLogger(TAG, "Resetting " + printViewInfo());
		
		adReset();
		// The view is marked dead after the reset, so no fetch runs until the next page view.
		mDeadAd = true;
	}

	@Override
	public boolean onReady()
	{
		// Setup is delayed on the shared handler. Returning true marks the event as handled,
		// unlike the other callbacks.
		MessageHandler.postDelayed(setChildViewRunnable, 500);
		return true;
	}
	
	// OrmmaViewListener callback
	@Override
	public boolean onResize()
	{
		return false;
	}

	// OrmmaViewListener callback
	@Override
	public boolean onResizeClose()
	{
		return false;
	}
	
	/**
	 * Resets the ad when stopped.
	 */
	public void onStop()
	{
		adReset();
	}
	
	// Used for logging
	String printViewInfo()
	{
		// The hash code distinguishes AdView instances in log lines.
		int hashID = hashCode();
		return String.format("'%s %d %s %s'", TAG, hashID, mControllerID, mPositionID);
	}

	
	/**
	 * Cancels pending work and hides the ad, releasing it if it is expanded. The scroll state is restored shortly after.
	 */
	void resetAdOnRotation()
	{
		cancelRunnables();
		hideAd();
		
		// Only an expanded ad is released. Unexpanded ads stay cached so
		// displayAdForRotationFromCache can show them again.
		if (mCurrentAd != null && mCurrentAd.isExpanded())
		{
			mCurrentAd.resetAdapter();
			
			if (mCurrentAd == mPortraitAd)
			{
				// clear the reference because the ormma view cannot be reinitialized
				mPortraitAd = null;
			}
			else if (mCurrentAd == mLandscapeAd)
			{
				// clear the reference because the ormma view cannot be reinitialized
				mLandscapeAd = null;
			}

			mCurrentAd = null;
		}
		
		// This delayed restore is not among the runnables that cancelRunnables removes, so it
		// still fires after a reset.
		MessageHandler.postDelayed(new Runnable()
		{
			public void run() 
			{
				restoreScrollState();
			}
		}, 500);

	}
	
	/**
	 *  Resets this view for a new page view so that ads can be fetched again.
	 */
	void resetForPageView()
	{
		adReset();

		/*
		 * Kill the displayed and buffered ad.
		 */
		mPortraitAd = null;
		mLandscapeAd = null;
		mCurrentAd = null;
		
		// Clearing the dead flag is what allows fetchAd to run again.
		mDeadAd = false;
	}

	/**
	 * Restores the saved scroll height if it was reduced
	 */
	void restoreScrollState()
	{
		// The reduced flag is cleared after restoring, so repeated calls restore only once.
		if(getScroll() != null && mReducedScroll)
		{
			AdController.AdLogger(TAG, "Restoring scroll height to " + mSavedScrollHeight);

			ViewGroup.LayoutParams lp = getScroll().getLayoutParams();
			lp.height = mSavedScrollHeight;
			getScroll().setLayoutParams(lp);
			
			mReducedScroll = false;
		}
	}
	
	/**
	 * This is called by the ad controller to remove any inflows and restore scrollable content
	 */
	void reverseMoveToContentAndResetScrollState()
	{
		restoreScrollState();

		if(mMovedToContent)
		{
			AdController.AdLogger(TAG, "Reverse move to content: " + printViewInfo());
			// While mMovedToContent is set, the parent is the container that moveToContent added
			// this view to.
			AdMoveToContentContainer currentParent = (AdMoveToContentContainer) getParent();
			
			if(currentParent == null)
			{
				AdController.AdLogger(TAG, "Not attached");
			}
			else
			{
				AdController.AdLogger(TAG, "Removing " + printViewInfo());

				currentParent.removeAd();
				
				ViewGroup.LayoutParams lp = getLayoutParams();
				lp.height = 0;
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				setLayoutParams(lp);
				
				// mOriginalParent is always set when mMovedToContent is true.
				mOriginalParent.addView(this);

				mMovedToContent = false;
			}
		}
	}
	
	/**
	 * Saves the scroll height so alterations can be undone later.
	 */
	void saveScrollState()
	{
		if(this.getScroll() != null)
		{
			// The raw layout height is saved, which may be a MATCH_PARENT or WRAP_CONTENT
			// constant, and restored as is.
			mSavedScrollHeight = this.getScroll().getLayoutParams().height;
			AdController.AdLogger(TAG, "Saving scroll height as " + mSavedScrollHeight);
		}
	}

	/**
	 * Sets the color as defined in the manifest
	 */
	void setBackgroundColorFromManifest(String colorString)
	{
		long clr = 0xFF555555;
		boolean errorFree = true;
		
		if(colorString.equalsIgnoreCase("black"))
			clr = 0xFF000000;
		else if(colorString.equalsIgnoreCase("darkGray"))
			clr = 0xFF555555;
		else if(colorString.equalsIgnoreCase("lightGray"))
			clr = 0xFFAAAAAA;
		else if(colorString.equalsIgnoreCase("white"))
			clr = 0xFFFFFFFF;
		else if(colorString.equalsIgnoreCase("gray"))
			clr = 0xFF808080;
		else if(colorString.equalsIgnoreCase("red"))
			clr = 0xFFFF0000;
		else if(colorString.equalsIgnoreCase("green"))
			clr = 0xFF00FF00;
		else if(colorString.equalsIgnoreCase("blue"))
			clr = 0xFF0000FF;
		else if(colorString.equalsIgnoreCase("cyan"))
			clr = 0xFF00FFFF;
		else if(colorString.equalsIgnoreCase("yellow"))
			clr = 0xFFFFFF00;
		else if(colorString.equalsIgnoreCase("magenta"))
			clr = 0xFFFF00FF;
		else if(colorString.equalsIgnoreCase("orange"))
			clr = 0xFFFF8000;
		else if(colorString.equalsIgnoreCase("purple"))
			clr = 0xFF800080;
		else if(colorString.equalsIgnoreCase("brown"))
			clr = 0xFF996633;
		else if(colorString.equalsIgnoreCase("clear"))
			clr = 0x00000000;
		else if(colorString.startsWith("#")) // Check for custom hex color
		{
			long alpha = 0xFF;
			boolean useAlpha = false;
			// Only "#RRGGBB" (7 chars) or "#RRGGBBAA" (9 chars) are parsed. Any other length logs
			// and falls back to the dark gray default.
			errorFree = false;
			if(colorString.length() == 9)
			{
				useAlpha = true;
				errorFree = true;
			}
			else if(colorString.length() == 7)
			{
				errorFree = true;
			}
			
			if(errorFree)
			{
				try
				{
					clr = Long.parseLong(colorString.substring(1), 16);

					if(useAlpha)
					{
						alpha = (clr & 0x000000FF);
						// Shift right by 8 to make this 0x00RRGGBB
						clr = clr >>> 8;
					}
					
					// Worked example: "#11223380" parses to 0x11223380, alpha takes the last byte
					// 0x80 and the colour becomes 0x80112233. "#112233" keeps alpha 0xFF and gives
					// 0xFF112233.
					clr = (alpha << 24) | clr;
				}
				catch(Exception e)
				{
					// A malformed hex string returns here, so the background is left as it was and
					// the default is not applied.
					Log.e(TAG, e.getMessage());
					return;
				}
			}
		}
		// A name that matches nothing and has no '#' keeps the dark gray default without logging.
		if(!errorFree)
		{
			AdController.AdLogger(TAG, "Invalid background color, using default.");
		}
		
		setBackgroundColor((int) clr);
	}
	
	
	public void setDurationAndRefreshTimers()
	{
		// With a move-to-content tag, an ad in content waits for the refresh time, while one still
		// in place waits for its duration. A duration of 0 then schedules nothing.
		if(!StringUtil.isNullOrEmpty(mMoveToContentViewTag)) // Move to content
		{
			if(mMovedToContent)
			{
				if(mRefreshTime > 0)
					MessageHandler.postDelayed(animateOutOfFlow, mRefreshTime);
			}
			else
			{
				if(mDuration != INFINITE_DURATION)
					MessageHandler.postDelayed(animateOut, mDuration);
			}
		}
		else // No move to content
		{
			// Without a tag, the duration wins over the refresh. A refresh is only posted when the
			// duration is infinite.
			if(mDuration != INFINITE_DURATION)
				MessageHandler.postDelayed(animateOut, mDuration);
			else if(mRefreshTime > 0)
				MessageHandler.postDelayed(mRefreshCallback, mRefreshTime);
		}
	}

	/**
	 * Sets the scrollview for this AdView in the layout 
	 * @param scroll
	 */
	public void setScroll(FrameLayout scroll)
	{
		mScroll = scroll;
		
		saveScrollState();
	}
	
	/*
	 * Reduces the height of the scrollview by the ad height when its content fills it.
	 */
	private void setScrollHeight(int bitmapHeight, int finalAdHeight)
	{
		if(bitmapHeight != finalAdHeight)
		{
			if(getScroll() != null)
			{
				ViewGroup.LayoutParams lp = getScroll().getLayoutParams();
				
				int scrollHeight = ((ViewGroup) getScroll().getParent()).getHeight();
				// The scroller must already hold a child view here.
				int childHeight = getScroll().getChildAt(0).getHeight();
				AdController.AdLogger(TAG, "Scroll height is: " + scrollHeight + " child height is: " + childHeight);

				// Before layout the parent height is 0, so the child height is used. The test
				// below is then always true and the scroller is always reduced.
				if(scrollHeight <= 0)
					scrollHeight = childHeight;
				
				if(childHeight >= scrollHeight)
				{
					AdController.AdLogger(TAG, "Reducing scroll height");
					mReducedScroll = true;
					// Worked example: parent height 800, child height 1200 and bitmapHeight 75 set
					// the scroller to 800 - (75 - 0) = 725.
					lp.height = scrollHeight - (bitmapHeight - finalAdHeight);
					
					getScroll().setLayoutParams(lp);
				}
				else
				{
					mReducedScroll = false;
				}
			}
		}
	}
	
	private void adReset()
	{
		cancelRunnables();
		// Moving out of content comes before the cached ads are released, so the view is back in
		// its original parent first.
		reverseMoveToContentAndResetScrollState();
		
		if (mLandscapeAd != null)
		{
			mLandscapeAd.resetAdapter();
			mLandscapeAd = null;
		}
		if (mPortraitAd != null)
		{
			mPortraitAd.resetAdapter();
			mPortraitAd = null;
		}
		mCurrentAd = null;
	}
	
	private void cancelRunnables()
	{
		// Only these four runnables are cancelled. The attach post and the delayed scroll restore
		// are not.
		if(MessageHandler == null)
			return;
		MessageHandler.removeCallbacks(setChildViewRunnable);
		MessageHandler.removeCallbacks(animateOut);
		MessageHandler.removeCallbacks(mRefreshCallback);
		MessageHandler.removeCallbacks(animateOutOfFlow);
	}
	
	
	/*
	 * Keeps track of whether or not this controller has enabled this ad view
	 */
	AdController.ViewManifestUpdated mManifestUpdated = new AdController.ViewManifestUpdated()
	{
		@Override
		public void manifestUpdated(boolean isEnabled)
		{
			AdController.AdLogger(TAG, "Manifest updated for " + printViewInfo() + " and view " + (isEnabled ? "enabled" : "disabled"));

			if(isEnabled)
			{
				if(!mControllerHasEnabledView)
				{
					mControllerHasEnabledView = true;

					setVisibility(View.VISIBLE);
					setFocusable(true);

					// The view must already have layout params here. The height ends at 0 until an
					// ad arrives.
					ViewGroup.LayoutParams lp = getLayoutParams();
					lp.height = DENSITY_HIGH_AD_HEIGHT;
					lp.height = 0;
					setLayoutParams(lp);
					
					removeAllViews();
				}
			}
			else
			{
				if(mControllerHasEnabledView) // Was enabled, but now disabled
				{
					AdController.AdLogger(TAG, "View enabled by controller, but now disabled.");

					setVisibility(View.GONE);

					mControllerHasEnabledView = false;
					
					// The scroller is restored before the ad is hidden and removed.
					restoreScrollState();
					hideAd();
				}
				else
				{
					AdController.AdLogger(TAG, "Controller did not enable this ad view." + printViewInfo());

					mControllerHasEnabledView = false;
				}
			}
		}
	};

	
	// Hides the ad or moves it into content when its duration expires
	private class AnimateOut implements Runnable
	{
		@Override
		public void run()
		{
			AdController.AdLogger(TAG, "AnimateOut running " + printViewInfo());
			
			boolean isVisible = AdView.this.isShown();
			
			// If the view is hidden, only the ad is removed. No refresh is scheduled and the dead
			// flag is left unchanged.
			if(!isVisible)
			{
				AdController.AdLogger(TAG, "Not visible, exiting");
				hideAd();
			}
			else
			{
				if(mMoveToContentViewTag == null) // Remove it
				{
					restoreScrollState();
					hideAd();
				}
				else // place it in the content flow
				{
					AdController.AdLogger(TAG, "AnimateOut putting ad inflow " + printViewInfo());

					moveToContent();
				}
				
				// In both branches a refresh is posted when a refresh time is set. Without one the
				// view is marked dead and stops fetching.
				if(mRefreshTime > 0)
				{
					MessageHandler.postDelayed(animateOutOfFlow, mRefreshTime);
				}
				else // refreshTime <= 0
				{
					mDeadAd = true;
				}
			}
		}
	}
	
	void moveToContent()
	{
		String moveToContentTag = mMoveToContentViewTag;
		
		// Moving into content happens only if the scroller was reduced for this ad. Otherwise the
		// ad stays where it is.
		if(mReducedScroll)
		{
			restoreScrollState();

			AdController.AdLogger(TAG, "Moving to content " + printViewInfo());
			
			// The container is found by tag under the grandparent, so it must be a sibling subtree
			// of the current parent.
			AdMoveToContentContainer container = (AdMoveToContentContainer) ((ViewGroup) getParent().getParent()).findViewWithTag(moveToContentTag);
			
			if(container == null)
			{
				AdController.AdLogger(TAG, "Container for inflow ad not found.");
			}
			else // Container found
			{
				// The original parent is recorded only on the first move, so later moves still
				// return the ad to the same place.
				if(mOriginalParent == null)
					mOriginalParent = (ViewGroup) getParent();
				
				if(mOriginalParent != null)
					mOriginalParent.removeView(this);
				
				container.addAd(this);
				container.setVisibility(VISIBLE);
				
				mMovedToContent = true;
			}
		}
	}
	
	// Moves the ad back out of content and triggers a refresh
	private class RefreshOutOfContent implements Runnable
	{
		@Override
		public void run()
		{
			AdController.AdLogger(TAG, "RefreshOutOfContent " + printViewInfo());

			// The ad is first returned to its original parent, then a refresh fetch is posted.
			reverseMoveToContentAndResetScrollState();
			
			AdController.AdLogger(TAG, "RefreshOutOfContent posting Refresh");

			MessageHandler.post(mRefreshCallback);
		}
	}

	@Override
	public void handleRequest(String params) {
	}
}
