/*
 * Looks up theaters either near a zip code or by a single theater id and dispatches the parsed
 * result. A config flag read in run chooses the www or the gateway endpoint. On the www side the
 * theater id also chooses between two documents. The two endpoints name their parameters
 * differently. The reply is parsed with a MovieTheaterResponseHandler, and the presence of a
 * theater id also decides which event type is sent on success.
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
 * Class when instantiated, retrieves details of theaters corresponding to zipcode/cityname or theater id. Extends AsyncTransaction asynchronously
 * request-response cycle
 */
public class GetClosestTheaters extends AsyncTransaction
{
	private String mZipcode;
	private String mTheaterId;
	private String mFLParams;

	/**
	 * Default result limit; any positive count given to the constructor replaces it, while zero or
	 * a negative count keeps 25.
	 */
	private int mCount = 25;

	private static final String CLOSEEST_THEATER_GATEWAY_XML = "/pox/closesttheaters.xml";
	private static final String GET_CLOSEST_THEATER_GATEWAY_URL = "http://gateway.cinema-app.example/movies/pox/closesttheaters.xml";

	private static final String CLOSEEST_THEATER_XML = "/android-showtimes.xml";
	private static final String GET_CLOSEST_THEATER_URL = "http://www.cinema-app.example/api/android-showtimes.xml";

	private static final String CLOSEEST_THEATER_SHOWTIMES_XML = "/android-theater.xml";
	private static final String GET_CLOSEST_THEATER_SHOWTIMES_URL = "http://www.cinema-app.example/api/android-theater.xml";

	/**
	 * Field list sent only by the gateway branch of run; the www branch sends no fl parameter.
	 */
	public static final String DEFAULT_FL = "id,synopsis,movieId,theaterId,title,address,city,state,distance,postalCode,longitude,latitude,poster,mpaaRating,openingDate,runTime,avgMetaCriticRating,allshowtimes,phone,selectedStar," +
			"selectedDirector,ticketingAvail,ticketingUrl,url,editorBoost";

	private String mDate;

	public GetClosestTheaters(String zipcode, int count, String theaterId, String flParams, String date)
	{
		this.mZipcode = zipcode;
		this.mTheaterId = theaterId;
		// The date is stored as given; run skips it when it is null or empty.
		this.mDate = date;

		if (count > 0) this.mCount = count;

		if (StringUtil.isNullOrEmpty(flParams))
		{
			this.mFLParams = DEFAULT_FL;
		}
		else
		{
			this.mFLParams = flParams;
		}
	}

	public String run() throws IOException, NoSuchAlgorithmException, ParserConfigurationException
	{
		StringBuilder requestURLParams = new StringBuilder();

		String url;

		if (Globals.getConfigManager().isFandangoEnabled())
		{
			// A non-empty theater id wins over the zip code: it selects the per-theater document
			// and is sent as theaterId, otherwise the zip is sent as location.
			if (!StringUtil.isNullOrEmpty(mTheaterId))
			{
				url = GET_CLOSEST_THEATER_SHOWTIMES_URL;
			}
			else
			{
				url = GET_CLOSEST_THEATER_URL;
			}

			if (!StringUtil.isNullOrEmpty(mTheaterId))
				requestURLParams.append("theaterId=" + mTheaterId);
			else
				requestURLParams.append("location=" + mZipcode);

			// Only this branch reformats the date through Utils.formatYYYY_MM_DD before sending
			// it.
			if (!StringUtil.isNullOrEmpty(this.mDate))
				requestURLParams.append("&date=" + Utils.formatYYYY_MM_DD(this.mDate));

			// The www endpoint takes the count as limit; with zip 10001, no id, no date and the
			// default count the query is android-showtimes.xml?location=10001&limit=25.
			requestURLParams.append("&limit=" + mCount);

		}
		else
		{
			url = GET_CLOSEST_THEATER_GATEWAY_URL;

			// The gateway receives the same choice of id or zip under the names id and zip, the
			// count as count, and the fl field list.
			if (!StringUtil.isNullOrEmpty(mTheaterId))
				requestURLParams.append("id=" + mTheaterId);
			else
				requestURLParams.append("zip=" + mZipcode);

			if (!StringUtil.isNullOrEmpty(this.mDate))
				requestURLParams.append("&date=" + this.mDate);

			requestURLParams.append("&count=" + mCount);
			requestURLParams.append("&fl=" + this.mFLParams);
		}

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
			onError(new Error(e));
		}
	}

	public void onResponseComplete()
	{
		super.onResponseComplete();
		if (mError != null)
		{
			MovieFoneEvent errorEvent = new MovieFoneEvent("No Theater found");
			mEventManager.dispatchEvent(errorEvent);
		}
		else
		{
			String type = "closesttheaterResponse";

			// The same theater-id test as in run switches the event to theaterInfoResponse, so
			// single-theater lookups and nearby lists reach different listeners.
			if (!StringUtil.isNullOrEmpty(mTheaterId))
				type = "theaterInfoResponse";

			MovieFoneEvent movieEvent = new MovieFoneEvent(type, mResponseHandler);
			mEventManager.dispatchEvent(movieEvent);
		}
	}

}
