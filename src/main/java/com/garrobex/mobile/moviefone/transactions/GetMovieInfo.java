/*
 * Fetches one movie's details from the gateway by id and parses them with a
 * MovieTheaterResponseHandler. onResponseComplete then dispatches getmovieinfoResponse with the
 * handler, or a message-only event on failure.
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
 * Instantiation of this Class retrieves movie details for particular movie. Class extends AsyncTransaction since it retrieves the movie details
 * asynchronously.
 */
public class GetMovieInfo extends AsyncTransaction
{

	private String mId;
	private String mFLParams;

	private static final String GET_MOVIE_XML = "/pox/movie.xml";
	private static final String GET_MOVIE_URL = "http://gateway.cinema-app.example/movies/pox/movie.xml";

	public GetMovieInfo(String id, String flParams)
	{
		this.mId = id;
		// No default field list here: a null or empty flParams is kept as is, and run then leaves
		// out the fl parameter.
		this.mFLParams = flParams;
	}

	public String run() throws IOException, NoSuchAlgorithmException, ParserConfigurationException
	{
		StringBuilder requestURLParams = new StringBuilder();
		requestURLParams.append("&id=" + this.mId);

		// The id is always sent, but fl is added only when a field list was given; for id 7 and
		// fields title the query ends with id=7&fl=title.
		if (!StringUtil.isNullOrEmpty(this.mFLParams)) requestURLParams.append("&fl=" + this.mFLParams);
		return executeGetRequest(GET_MOVIE_URL + "?" + requestURLParams.toString());
	}

	public void processResponse(String response) throws IllegalStateException, IOException, NoSuchAlgorithmException, JSONException
	{
		try
		{
			super.processXMLResponse(response, new MovieTheaterResponseHandler());
		}
		catch (Exception e)
		{
			// Parse failures are wrapped and routed to onError rather than thrown.
			onError(new Error(e));
		}
	}

	public void onResponseComplete()
	{
		super.onResponseComplete();
		if (mError != null)
		{
			MovieFoneEvent errorEvent = new MovieFoneEvent("No Movie info found");
			mEventManager.dispatchEvent(errorEvent);
		}
		else
		{
			MovieFoneEvent movieEvent = new MovieFoneEvent("getmovieinfoResponse", mResponseHandler);
			mEventManager.dispatchEvent(movieEvent);
		}
	}

}
