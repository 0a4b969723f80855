/*
 * Requests trailer data for one movie from the gateway in a chosen video format and dispatches the
 * result. The reply is parsed with a MovieTrailerResponseHandler. On success the handler is sent
 * under getMovieTrailerData, and on failure a message-only event is sent.
 */
package com.garrobex.mobile.moviefone.transactions;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.MovieTrailerResponseHandler;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Class when instantiated, returns the URL of trailer video which has to be played. Extends AsyncTransaction since it retrieves the video
 * asynchronously.
 */
public class GetMovieTrailer extends AsyncTransaction
{
	private String mMovieId;
	private String mFormat;

	private static final String GET_TRIALER_DATA_URL = "http://gateway.cinema-app.example/movies/pox/videosAll.xml";
	private static final String TRIALERS_XML = "/pox/videosAll.xml";
	private static final String DEFAULT_TRAILER_COUNT = "1";
	private static final String DEFAULT_FORMAT = "3gp";

	public GetMovieTrailer(String movieId, String format)
	{
		this.mMovieId = movieId;
		// A null or empty format falls back to DEFAULT_FORMAT, so every query names a format.
		if (!StringUtil.isNullOrEmpty(format))
		{
			this.mFormat = format;
		}
		else
		{
			this.mFormat = DEFAULT_FORMAT;
		}
	}

	public String run() throws IOException, NoSuchAlgorithmException, ParserConfigurationException
	{

		String idParam = "id=" + mMovieId;
		String formatParam = "&format=" + mFormat;

		// For movie 7 and no format the query is videosAll.xml?id=7&format=3gp&count=1; the count
		// is fixed and the constructor offers no way to change it.
		return executeGetRequest(GET_TRIALER_DATA_URL + "?" + idParam + formatParam + "&count=" + DEFAULT_TRAILER_COUNT);
	}

	public void processResponse(String response) throws IOException
	{
		try
		{
			super.processXMLResponse(response, new MovieTrailerResponseHandler());
		}
		catch (Exception e)
		{
			// Parse failures are wrapped and passed to onError, which drives the No Trailers found
			// event.
			onError(new Error(e));
		}
	}

	public void onResponseComplete()
	{
		super.onResponseComplete();
		if (mError != null)
		{
			MovieFoneEvent errorEvent = new MovieFoneEvent("No Trailers found");
			mEventManager.dispatchEvent(errorEvent);
		}
		else
		{
			MovieFoneEvent movieEvent = new MovieFoneEvent("getMovieTrailerData", mResponseHandler);
			mEventManager.dispatchEvent(movieEvent);
		}
	}

}
