/*
 * Stand-in for the CityGrid local ad network's client (an outside ad service).
 */
package com.garrobex.mobile.moviefone.utils;

/**
 * Client of the CityGrid local ad network, which is an outside ad service not present here: every
 * request is answered as the network answers when it has no ad to give, with a null ad.
 */
public class CityGridUtil
{
	public interface CityGridAdHandler
	{
		public void onResponse(CityGridAd cityGridAd);
	}

	public static class CityGridAd
	{
		public String adImageUrl;
		public String adDestinationUrl;
	}

	public static void requestOneCityGridAdWithWhere(String where, CityGridAdHandler handler)
	{
		handler.onResponse(null);
	}

	public static void requestOneCityGridAdWithLatLon(String lat, String lon, CityGridAdHandler handler)
	{
		handler.onResponse(null);
	}
}
