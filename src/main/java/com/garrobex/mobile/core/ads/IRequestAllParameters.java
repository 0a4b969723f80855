package com.garrobex.mobile.core.ads;

/**
 * Defines required behavior for complex ad serving requests
 * 
 */
public interface IRequestAllParameters extends IRequestParameters
{
	/**
	 * Must return the width of the display window
	 * 
	 */
	int getDisplayWidth();

	/**
	 * Must return the height of the display window
	 * 
	 */
	int getDisplayHeight();

	/**
	 * Must return the scaling factor of the display (DPI)
	 * 
	 */
	float getDisplayDensity();
}
