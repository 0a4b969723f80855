package com.garrobex.mobile.core.ads;

/**
 * One ad read from the ad server's XML by AdRequest.AdCallResponseHandler.
 */
class AdData
{
	String uid;
	String expires;
	String sessionId;
	String href;
	String imgUrl;
	String thirdPartyTrackUrl;
	String trackUrl;
}
