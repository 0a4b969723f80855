/*
 * Fetches a gateway movie list for one listing state, optionally narrowed to a week, and
 * dispatches the parsed result. The constructor applies defaults and run builds the GET query.
 * processResponse parses the XML with a MovieTheaterResponseHandler. onResponseComplete sends
 * either an error event or getcomingsoonResponse with the handler.
 */
package com.garrobex.mobile.moviefone.transactions;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.MovieTheaterResponseHandler;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

/**
 * Transaction for Coming Soon List. Returns the details of the movies coming to theatres or are on DVD currently. Class extends AsyncTransaction
 * since it retrieves the movies list asynchronously.
 */
public class GetComingSoonList extends AsyncTransaction
{

	private String mState;
	private String mFLParams;
	private int mWeek;
	/**
	 * State values offered to callers; the constructor does not check that a given state is one of
	 * them, it only replaces a null or empty state with STATE_COMINGSOON.
	 */
	public static final String STATE_COMINGSOON = "comingsoon";
	public static final String STATE_NEWONDVD = "newondvd";
	public static final String STATE_NEWINTHEATERS = "newintheaters";

	private String DEFAULT_FL = "poster,movieId,avgMetaCriticRating,state,title,runTime,mpaaRating,selectedStar,selectedDirector,synopsis,openingDate,trailersUrl,editorBoost";
	private static final String COMING_SOON_XML = "/pox/comingsoon.xml";
	private static final String COMING_SOON_URL = "http://gateway.cinema-app.example/movies/pox/comingsoon.xml";

	public GetComingSoonList(String state, int week, String flParams)
	{
		if (!StringUtil.isNullOrEmpty(state))
			this.mState = state;
		else
			this.mState = STATE_COMINGSOON;
		if (!StringUtil.isNullOrEmpty(flParams))
			mFLParams = flParams;
		else
			mFLParams = DEFAULT_FL;
		// The week is stored as given; run sends it only when positive, so zero or a negative week
		// means no week filter.
		this.mWeek = week;
	}

	public String run() throws IOException, NoSuchAlgorithmException, ParserConfigurationException
	{
		StringBuilder requestURLParams = new StringBuilder();

		requestURLParams.append("state=" + this.mState);
		if (this.mWeek > 0)
		{
			requestURLParams.append("&week=" + this.mWeek);
		}
		// With a null state, week 0 and no field list the query is ?state=comingsoon&fl= followed
		// by DEFAULT_FL.
		requestURLParams.append("&fl=" + this.mFLParams);

		return executeGetRequest(COMING_SOON_URL + "?" + requestURLParams.toString());
	}

	public void processResponse(String response) throws IllegalStateException, IOException, NoSuchAlgorithmException, JSONException
	{
		try
		{
			super.processXMLResponse(response, new MovieTheaterResponseHandler());
		}
		catch (Exception e)
		{
			// Parse failures reach onError instead of propagating to the caller.
			onError(new Error(e));
		}
	}

	public void onResponseComplete()
	{
		super.onResponseComplete();
		if (mError != null)
		{
			MovieFoneEvent errorEvent = new MovieFoneEvent("NO Coming soon found");
			mEventManager.dispatchEvent(errorEvent);
		}
		else
		{

			MovieFoneEvent movieEvent = new MovieFoneEvent("getcomingsoonResponse", mResponseHandler);
			mEventManager.dispatchEvent(movieEvent);
		}
	}

}
