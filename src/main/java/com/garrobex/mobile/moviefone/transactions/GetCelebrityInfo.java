/*
 * Fetches a celebrity's details from the gateway by id and announces the result as an event. The
 * constructor fixes the id and the field list. run builds and sends the GET query, and
 * processResponse parses the XML body with a CelebrityResponseHandler. onResponseComplete then
 * dispatches either a message-only failure event or the parsed handler.
 */
package com.garrobex.mobile.moviefone.transactions;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.CelebrityResponseHandler;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

/**
 * Class which when instantiated returns the celebrity details when provided with celebrity's id. Extends AsyncTransaction since it retrieves the
 * data asynchronously.
 */
public class GetCelebrityInfo extends AsyncTransaction
{

	private String mId;
	private String mFLParams;
	private String DEFAULT_FL = "name,birthDate,bio,image,movie";
	private static final String GET_CELEBRITY_XML = "/pox/celebrity.xml";
	private static final String GET_CELEBRITY_URL = "http://gateway.cinema-app.example/movies/pox/celebrity.xml";

	public GetCelebrityInfo(String id, String flParams)
	{
		this.mId = id;
		// A null or empty field list falls back to DEFAULT_FL, so the query always carries an fl
		// value.
		if (!StringUtil.isNullOrEmpty(flParams))
			mFLParams = flParams;
		else
			mFLParams = DEFAULT_FL;
	}

	public String run() throws IOException, NoSuchAlgorithmException, ParserConfigurationException
	{
		String idParam = "id=" + mId;
		String flParam = "&fl=" + mFLParams;
		// For id 42 with default fields the query is ?id=42&fl=name,birthDate,bio,image,movie;
		// values are concatenated as given, without URL encoding.
		return executeGetRequest(GET_CELEBRITY_URL + "?" + idParam + flParam);
	}

	public void processResponse(String response) throws IllegalStateException, IOException, NoSuchAlgorithmException, JSONException
	{
		try
		{
			super.processXMLResponse(response, new CelebrityResponseHandler());
		}
		catch (Exception e)
		{
			// Parse failures are wrapped in an Error and handed to onError instead of propagating,
			// so callers only learn of them through the error event.
			onError(new Error(e));
		}
	}

	public void onResponseComplete()
	{
		super.onResponseComplete();
		if (mError != null)
		{
			MovieFoneEvent errorEvent = new MovieFoneEvent("Celebrity not found");
			mEventManager.dispatchEvent(errorEvent);
		}
		else
		{
			MovieFoneEvent movieEvent = new MovieFoneEvent("getcelebrityResponse", mResponseHandler);
			mEventManager.dispatchEvent(movieEvent);
		}
	}

}
