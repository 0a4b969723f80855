/*
 * Downloads one fixed RSS feed and parses it with a NewsResponseHandler. When the parser reports
 * an invalid token, it retries once after cleaning the text. Results are dispatched under
 * getNewsData, and failures as a message-only event.
 */
package com.garrobex.mobile.moviefone.transactions;

import android.util.Log;

import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.NewsResponseHandler;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Instantiation of this Class retrieves news. Class extends AsyncTransaction since it retrieves news asynchronously
 */
public class GetNews extends AsyncTransaction
{
	private static final String GET_NEWS_DATA_URL = "http://blog.cinema-app.example/iphone_rss.xml";

	public String run() throws IOException, NoSuchAlgorithmException, ParserConfigurationException
	{
		return executeGetRequest(GET_NEWS_DATA_URL);
	}

	public void processResponse(String response) throws IOException
	{
		try
		{
			super.processXMLResponse(response, new NewsResponseHandler());
		}
		catch (Exception e)
		{
			// The null check keeps exceptions without a message from failing here; only a message
			// containing invalid token triggers the retry, all other failures go straight to
			// onError.
			if (e.getMessage() != null && e.getMessage().contains("invalid token"))
			{
				// The body is cleaned by Utils.filterInvalidTokens and parsed again with a fresh
				// handler; a second failure is reported and not retried.
				response = Utils.filterInvalidTokens(response);
				try
				{
					super.processXMLResponse(response, new NewsResponseHandler());
				}
				catch (Exception e1)
				{
					onError(new Error(e1));
					// Each failure path both reports through onError and logs the feed URL and the
					// reason at error level.
					Log.e("MF", "Exception while processing data from News url=" + GET_NEWS_DATA_URL + " Reason:" + e1.getMessage());
				}
			}
			else
			{
				onError(new Error(e));
				Log.e("MF", "Exception while processing data from News url=" + GET_NEWS_DATA_URL + " Reason:" + e.getMessage());
			}
		}
	}

	public void onResponseComplete()
	{
		super.onResponseComplete();
		if (mError != null)
		{
			MovieFoneEvent errorEvent = new MovieFoneEvent("No News found");
			mEventManager.dispatchEvent(errorEvent);
		}
		else
		{
			MovieFoneEvent movieEvent = new MovieFoneEvent("getNewsData", mResponseHandler);
			mEventManager.dispatchEvent(movieEvent);
		}
	}

}
