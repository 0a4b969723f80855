package com.garrobex.adtechhelper.view;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garrobex.adtechhelper.AOLAdController;
import com.garrobex.adtechhelper.manifest.CloseButton;
import com.garrobex.adtechhelper.manifest.Placement;

/**
 * Interface represents the AOL Advertising container.
 */
public interface AOLAdView {

	/**
	 * In both implementations this becomes true once the close area was tapped or auto-hide fired.
	 */
	public boolean isConsumed();

	/**
	 * The placement supplies the view id and the overlay level of the container.
	 */
	public Placement getPlacement();

	/**
	 * Set the AOLAdController which will manage the ad windows.
	 * 
	 * @param controller
	 */
	public void setAOLAdController(AOLAdController controller);

	/**
	 * Sets the time after witch AdContainer can disappear.
	 * 
	 * @param millis
	 */
	void setAutoHide(final long millis);

	/**
	 * Sets the close button settings for the AdContainer.
	 * 
	 * @param closeButton
	 */
	void setCloseButton(final CloseButton closeButton);

	/**
	 * Use this method to temporary disable user interaction after the ad
	 * container is shown. User interaction is disabled without effecting the
	 * rendering. This method can be used for example to avoid unwanted finger
	 * tabulation or to prevent ad-clicking.
	 * 
	 * @param waitTime
	 *            in seconds to disable user interaction
	 */
	void disableTouchInput(final int waitTime);

	/**
	 * Hides and removes the view and cleans-up the resources.
	 */
	void hide();

	/**
	 * Loads an ad into the container.
	 */
	void load();

	/**
	 * Cleans up the view (resources and views)
	 */
	void stop();

	/** basic methods */
	void setBackgroundColor(int argb);
	void setVisibility(int visibility);
	Context getContext();

	/**
	 * Implementations may ignore the size. The interstitial does.
	 */
	void setWidth(int width);

	void setHeight(int height);

	void setAdConfiguration(BaseAdConfiguration config);
}
