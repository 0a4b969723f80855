package com.garrobex.mobile.core.ads;

/**
 * Geo coordinates passed with ad requests (IRequestParameters.getGeo).
 */
public class LatLng
{
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
