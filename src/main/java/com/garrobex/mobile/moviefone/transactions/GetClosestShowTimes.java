/*
 * Requests showtimes for one movie near a zip code and dispatches the parsed result. run picks one
 * of two endpoints from a config flag read at request time. Both endpoints share the zip, id,
 * count, miles and fl parameters, while the date is sent in a different form to each. The reply is
 * parsed as XML with a MovieTheaterResponseHandler, and onResponseComplete sends either an error
 * event or the handler under getclosestshowtimesResponse.
 */
package com.garrobex.mobile.moviefone.transactions;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.MovieTheaterResponseHandler;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

/**
 * Class when instantiated, retrieves details of showtimes of a movie corresponding to zipcode/cityname. Extends AsyncTransaction
 * asynchronously request-response cycle
 */
public class GetClosestShowTimes extends AsyncTransaction
{
	private String mZipcode;
	private String mMovieId;
	private String mFLParams;

	// Minimum miles and count used for the request; larger values passed in replace them
	private int mMiles = 25;
	private int mCount = 15;
	private String DEFAULT_FL = "theater";
	private static final String GET_CLOSEST_SHOWTIMES_GATEWAY_XML = "/pox/closestshowtimes.xml";
	private static final String GET_CLOSEST_SHOWTIMES_GATEWAY_URL = "http://gateway.cinema-app.example/movies/pox/closestshowtimes.xml";

	private static final String GET_CLOSEST_SHOWTIMES_XML = "/ios/movie-showtimes.xml";
	private static final String GET_CLOSEST_SHOWTIMES_URL = "http://www.cinema-app.example/api/ios/movie-showtimes.xml";

	private String mDate;

	public GetClosestShowTimes(String zip, String id, int miles, int count, String date, String flParams)
	{
		this.mZipcode = zip;
		this.mMovieId = id;
		// Passed values can only raise the floors: miles 10 keeps 25 and miles 50 becomes 50; a
		// count of 5 keeps 15.
		if (miles > this.mMiles) this.mMiles = miles;
		if (count > this.mCount) this.mCount = count;

		// An empty or null date leaves mDate null, so run sends no date parameter.
		if (!StringUtil.isNullOrEmpty(date)) this.mDate = date;

		if (StringUtil.isNullOrEmpty(flParams))
			this.mFLParams = DEFAULT_FL;
		else
			this.mFLParams = flParams;
	}

	public String run() throws IOException, NoSuchAlgorithmException, ParserConfigurationException
	{
		StringBuilder requestURLParams = new StringBuilder();
		String url;

		requestURLParams.append("zip=" + mZipcode);
		requestURLParams.append("&id=" + mMovieId);

		// Because both floors are positive, count and miles end up in every query.
		if (mCount > 0) requestURLParams.append("&count=" + mCount);
		if (mMiles > 0) requestURLParams.append("&miles=" + mMiles);

		// The flag is checked inside run, so the endpoint follows the configuration at the moment
		// the request is built, not at construction.
		if (Globals.getConfigManager().isFandangoEnabled())
		{
			url = GET_CLOSEST_SHOWTIMES_URL;
			// The www endpoint receives the date after Utils.formatYYYY_MM_DD, while the gateway
			// branch below sends it unchanged.
			if (!StringUtil.isNullOrEmpty(this.mDate)) requestURLParams.append("&date=" + Utils.formatYYYY_MM_DD(this.mDate));
		}
		else
		{
			url = GET_CLOSEST_SHOWTIMES_GATEWAY_URL;
			if (!StringUtil.isNullOrEmpty(this.mDate)) requestURLParams.append("&date=" + this.mDate);
		}

		// fl goes last on both paths; for zip 10001, id 7, default values, gateway and no date the
		// query is ?zip=10001&id=7&count=15&miles=25&fl=theater.
		requestURLParams.append("&fl=" + this.mFLParams);

		return executeGetRequest(url + "?" + requestURLParams.toString());
	}

	public void processResponse(String response) throws IllegalStateException, IOException, NoSuchAlgorithmException, JSONException
	{
		try
		{
			super.processXMLResponse(response, new MovieTheaterResponseHandler());
		}
		catch (Exception e)
		{
			// Any parse failure is routed to onError rather than thrown.
			onError(new Error(e));
		}
	}

	public void onResponseComplete()
	{
		super.onResponseComplete();
	    if(mError != null)
		{
			MovieFoneEvent errorEvent = new MovieFoneEvent("No Show times found");
			mEventManager.dispatchEvent(errorEvent);
		}
		else
		{
			MovieFoneEvent movieEvent = new MovieFoneEvent("getclosestshowtimesResponse", mResponseHandler);
			mEventManager.dispatchEvent(movieEvent);
		}
	}

}
