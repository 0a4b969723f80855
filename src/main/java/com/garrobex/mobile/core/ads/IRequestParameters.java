package com.garrobex.mobile.core.ads;

/**
 * Defines required behavior for simple ad serving requests
 * 
 */
public interface IRequestParameters
{
	/**
	 * Must return the username for request
	 * 
	 */
	String getUsername();

	/**
	 * Must return geo-based coordinates (if they exist), or null if they are
	 * not provided
	 * 
	 */
	LatLng getGeo();

}
