package com.garrobex.mobile.moviefone.transactions;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.TrailerResponseHandler;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

/**
 * The GetTrailerData transaction is for getting movie trailer data in a given
 * video format.
 * 
 * 
 */
public class GetTrailerData extends AsyncTransaction {
	private static final String TRIALERS_XML = "/pox/videosAll.xml";
	private static final String GET_TRIALER_DATA_URL = "http://api.films.example/movies/pox/videosAll.xml";

	private String mFormat;
	private static final String DEFAULT_FORMAT = "3gp";

	/**
	 * Constructs a GetTrailerData transaction with appropriate values
	 * 
	 * @param format
	 *            - returned video format because each would have its own url.
	 */

	public GetTrailerData(String format) {
		super();
		// A null or empty format falls back to "3gp", so every request carries a format.
		if (!StringUtil.isNullOrEmpty(format))
			mFormat = format;
		else
			mFormat = DEFAULT_FORMAT;
	}

	/**
	 * Run the transaction to retrieve the trailer data
	 */
	public String run() throws IOException, NoSuchAlgorithmException,
			ParserConfigurationException {

		String requestURLParams;
		// For example, format "mp4" gives the query "format=mp4".
		requestURLParams = "format=" + mFormat;

		String requestUrl = GET_TRIALER_DATA_URL + "?" + requestURLParams;
		return executeGetRequest(requestUrl);
	}

	/**
	 * Parse the trailer data response
	 */
	public void processResponse(String response) throws IOException {
		try {
			// Parse failures are stored through onError and surface in onResponseComplete instead
			// of propagating.
			super.processXMLResponse(response, new TrailerResponseHandler());
		} catch (Exception e) {
			onError(new Error(e));
		}
	}

	@Override
	public void onResponseComplete() {
		// On error the base class dispatches the generic "exception" event before "No Trailers
		// found" is sent.
		super.onResponseComplete();
		if (mError != null) {
			MovieFoneEvent errorEvent = new MovieFoneEvent("No Trailers found");
			mEventManager.dispatchEvent(errorEvent);
		} else {

			MovieFoneEvent movieEvent = new MovieFoneEvent("getTrailerData",
					mResponseHandler);
			mEventManager.dispatchEvent(movieEvent);
		}
	}
}
