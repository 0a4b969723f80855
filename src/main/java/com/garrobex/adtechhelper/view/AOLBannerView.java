/*
 * Banner ad view that hands every AOLAdView operation to a decorator created on first use. The
 * decorator receives the placement, the current parent and a z-order registration at the moment it
 * is created. For that reason the placement and parent should be in place before the first
 * delegated call.
 */
package com.garrobex.adtechhelper.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garrobex.adtechhelper.AOLAdController;
import com.garrobex.adtechhelper.manifest.CloseButton;
import com.garrobex.adtechhelper.manifest.Placement;

/**
 * Represents an banner for AOL Offers.
 */
public class AOLBannerView extends GarvevoBannerView implements AOLAdView {
	private GarvevoContainerViewDecorator decorator;
	private int bannerPlacementType;
	private Placement placement;

	
	
	public AOLBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AOLBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AOLBannerView(Context context) {
		super(context);
	}

	/**
	 * The view id comes from the placement's layout id. The decorator uses this id to align the
	 * close area with the top of the banner.
	 */
	public AOLBannerView(Context context, Placement placement, int bannerPlacementType) {
		super(context);
		setId(placement.getLayoutID());
		this.bannerPlacementType = bannerPlacementType;
		this.placement = placement;
	}

	private GarvevoContainerViewDecorator getDecorator() {
		if (decorator == null) {
			decorator = new GarvevoContainerViewDecorator(this, placement);
		}
		return decorator;
	}

	@Override
	public boolean isConsumed() {
		return getDecorator().isConsumed();
	}
	
	/**
	 * This changes only what getPlacement returns. A decorator that already exists keeps the
	 * placement it was created with.
	 */
	public void setPlacement(Placement placement) {
		this.placement = placement;
	}

	@Override
	public Placement getPlacement() {
		return placement;
	}

	@Override
	public void setAOLAdController(AOLAdController aolAdController) {
		getDecorator().setAolAdController(aolAdController);
	}

	@Override
	public void setAutoHide(long millis) {
		getDecorator().setAutoHide(millis);
	}

	@Override
	public void setCloseButton(CloseButton closeButton) {
		getDecorator().setCloseButton(closeButton);
	}

	@Override
	public void disableTouchInput(int seconds) {
		getDecorator().disableTouchInput(seconds);
	}

	@Override
	public void hide() {
		getDecorator().hide();
	}

	/**
	 * The base container stops first, then the decorator cancels its pending delayed touch,
	 * auto-hide and close-button actions.
	 */
	@Override
	public void stop() {
		super.stop();
		getDecorator().stop();
	}

	/**
	 * Returns the type passed to the placement constructor, or 0 for views built by the other
	 * constructors.
	 */
	public int getBannerPlacemetType() {
		return this.bannerPlacementType;
	}

	@Override
	public void setWidth(int value){
		getDecorator().setWidth(value);
	}

	@Override
	public void setHeight(int value){
		getDecorator().setHeight(value);
	}

}
