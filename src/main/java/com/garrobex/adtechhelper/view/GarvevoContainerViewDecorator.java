package com.garrobex.adtechhelper.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.view.BaseGarvevoContainer;
import com.garvevo.mobilesdk.publisher.view.internal.DefaultCloseArea;
import com.garrobex.adtechhelper.AOLAdController;
import com.garrobex.adtechhelper.manifest.CloseButton;
import com.garrobex.adtechhelper.manifest.Placement;

/**
 * This is a general decorator for garvevo offers view. Offers are rendered in
 * the {@link BaseGarvevoContainer}, this decorator helps to reuse the
 * container's functionality.
 */
public class GarvevoContainerViewDecorator {
	private final static SDKLogger LOGGER = SDKLogger.getInstance(GarvevoContainerViewDecorator.class);
	
	private DefaultCloseArea closeArea;
	private boolean isCloseAreaInitialized = false;
	
	private CloseButton closeButton;

	/**
	 * view catching touch events; removed from the parent on hide
	 */
	private View touchInputCatcher;

	/** the decorated ad container */
	private BaseGarvevoContainer garvevoAdContainer;

	/** the parent of the ad container view */
	private ViewGroup adContainerParent;

	private AOLAdController aolAdController;
	private Runnable displayRunnable = null;
	private Runnable touchRunnable = null;
	
	private Runnable closeButtonRunnable = null;
	/**
	 * Set when the close area or auto-hide requests hide. It is never reset.
	 */
	private boolean isConsumed;
	private int zOrder;

	/** registers the container with the overlay z-order sorter */
	public GarvevoContainerViewDecorator(BaseGarvevoContainer garvevoAdContainer, Placement placement) {
		this.garvevoAdContainer = garvevoAdContainer;
		// The container must already have a parent when the decorator is built. The parent is read
		// once here and used later by hide and by the close area.
		adContainerParent = (ViewGroup) this.garvevoAdContainer.getParent();
		//hack z-order for interstitial to ensure it is on top of everything
		zOrder = placement.equals(Placement.INTERSTITIAL) ? 1 : 0 ;
		// Level 0 is for banners and level 1 for interstitials. Higher levels are brought to front
		// later, so they end up on top.
		OverlayZOrderSorter.addView(garvevoAdContainer, zOrder);
	}
	
	

	
	/**
	 * Intercepts touches on the ad-container for the given number of seconds,
	 * then lets them through again.
	 */
	public void disableTouchInput(int waitTime) {
		// waitTime is in seconds, so 3 gives a 3000 ms delay. A value below 1 leaves touches
		// enabled.
		if (garvevoAdContainer != null && waitTime >= 1) {
			garvevoAdContainer.interceptTouch(true);
			garvevoAdContainer.postDelayed(touchRunnable = new Runnable() {
				@Override
				public void run() {
					garvevoAdContainer.interceptTouch(false);
					touchRunnable = null;
				}
			}, waitTime * 1000);
		}
	}

	/**
	 * Removes the close area and touch catcher from the parent view, hides and
	 * stops the ad container and notifies the controller.
	 */
	public void hide() {
		// Posted to the container's UI thread, so hide can be called from timers and click
		// handlers.
		garvevoAdContainer.post(new SafeRunnable() {
			@Override
			public void safeRun() {
				if (closeArea != null) {
					adContainerParent.removeView(closeArea);
					OverlayZOrderSorter.removeView(closeArea, zOrder);
				}
				if (touchInputCatcher != null) {
					adContainerParent.removeView(touchInputCatcher);
					OverlayZOrderSorter.removeView(touchInputCatcher, zOrder);
				}
				// The container leaves the sorter and is hidden and stopped before the controller
				// is told. The controller therefore sees it already gone.
				OverlayZOrderSorter.removeView(garvevoAdContainer, zOrder);
				garvevoAdContainer.setVisibility(View.GONE);
				garvevoAdContainer.stop();
				if (aolAdController != null) {
					aolAdController.onAdContainerDisappeared((AOLAdView) garvevoAdContainer);
				}
			}
		});
	}

	/**Sets up close area for the view. 
	 */
	private void initCloseButton() {
		// Without a configuration no close area can be built. isCloseAreaInitialized stays false,
		// so a later setCloseButton can try again.
		if (garvevoAdContainer.getAdConfiguration() == null) {
			LOGGER.w("The view has no configuration.");
		} else {
			if (!isCloseAreaInitialized) {
				closeArea = new DefaultCloseArea(garvevoAdContainer.getContext(),
						garvevoAdContainer.getAdConfiguration(), true);

				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager wm = (WindowManager) garvevoAdContainer.getContext().getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(metrics);
				// This is 50 dp in pixels. With density 2.0 the square close area is 100 x 100 px.
				final int spx = (int) (50 * metrics.density);
				final RelativeLayout.LayoutParams closeAreaLP = new RelativeLayout.LayoutParams(spx, spx);
				// Any position other than RIGHT aligns the close area to the left. Its top aligns
				// with the container through the container's id.
				closeAreaLP.addRule(closeButton.getPosition().equals(CloseButton.Position.RIGHT) ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				closeAreaLP.addRule(RelativeLayout.ALIGN_TOP, garvevoAdContainer.getId());
			
				closeArea.setLayoutParams(closeAreaLP);
				closeArea.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						hide();
						isConsumed = true;
					}
				});
				// The close area is added after showDelay seconds, so 2 gives 2000 ms. stop
				// cancels the add if it has not run yet.
				garvevoAdContainer.postDelayed(closeButtonRunnable = new Runnable() {
					@Override
					public void run() {
						adContainerParent.addView(closeArea, closeAreaLP);
						OverlayZOrderSorter.addView(closeArea, zOrder);
						closeButtonRunnable = null;
					}
				}, closeButton.getShowDelay() * 1000);
				// This is set at once, not when the delayed add runs, so repeated setCloseButton
				// calls never schedule a second close area.
				isCloseAreaInitialized = true;
			}
		}
	}

	public boolean isConsumed() {
		return isConsumed;
	}
	
	public void setAolAdController(AOLAdController aolAdController) {
		this.aolAdController = aolAdController;
	}

	/**
	 * If greater than 0 an auto-hide is triggered
	 * @param millis
	 */
	public void setAutoHide(final long millis) {
		// Zero or a negative value disables auto-hide.
		if (millis > 0) {
			garvevoAdContainer.postDelayed(displayRunnable = new Runnable() {
				@Override
				public void run() {
					// Once the user has touched the ad, auto-hide is skipped and not scheduled
					// again.
					if (garvevoAdContainer.getTouches() <= 0) {
						hide();
						displayRunnable = null;
						isConsumed = true;
					}
				}
			}, millis);
		}
	}
	
	/**
	 * If the close button is visible, then shows the CloseArea
	 * @param closeButton
	 */
	public void setCloseButton(final CloseButton closeButton) {
		// A null or invisible button leaves any earlier close-button setting in place.
		if (closeButton != null && closeButton.isVisible()) {
			this.closeButton = closeButton;
			initCloseButton();
		}
	}

	/** Cancels all pending delayed actions */
	public void stop() {
		// View.removeCallbacks ignores null, so runnables that already ran or were never posted
		// need no check.
		if (garvevoAdContainer != null) {
			garvevoAdContainer.removeCallbacks(touchRunnable);
			garvevoAdContainer.removeCallbacks(displayRunnable);
			garvevoAdContainer.removeCallbacks(closeButtonRunnable);
		}
		closeButtonRunnable = null;
		touchRunnable = null;
		displayRunnable = null;
	}
	
	public void setHeight(int value){
		Log.e("TAG", "Height: " + value);
		if(garvevoAdContainer!=null){
			// The stored height is twice the given value, so 160 becomes 320. The container must
			// already have layout params.
			garvevoAdContainer.getLayoutParams().height = value*2;
		}
	}
	
	public void setWidth(int value){
		Log.e("TAG", "Width: " + value);
		if(garvevoAdContainer!=null){
			garvevoAdContainer.getLayoutParams().width = value*2;
		}
	}
}
