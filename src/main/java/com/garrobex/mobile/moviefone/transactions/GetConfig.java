/*
 * Downloads the app configuration as JSON from one fixed URL and dispatches it. Unlike the XML
 * transactions, processResponse uses processJSONResponse with a ConfigResponseHandler. The success
 * event therefore carries mJSONResponseHandler rather than mResponseHandler.
 */
package com.garrobex.mobile.moviefone.transactions;

import android.util.Log;

import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.ConfigResponseHandler;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

/**
 * Class which when instantiated retrieves the app configuration. Extends AsyncTransaction since it retrieves the configuration asynchronously
 */
public class GetConfig extends AsyncTransaction
{

	private static final String GET_CONFIG_URL = "http://config.cinema-app.example/apps/config/cinema_app_config.json";

	public GetConfig()
	{
	}

	public String run() throws IOException, NoSuchAlgorithmException, ParserConfigurationException
	{
		// Globals.sTrace & ~0 is non-zero whenever any bit of sTrace is set, so this debug line is
		// written whenever tracing is on at all.
		if ((Globals.sTrace & ~0) != 0) Log.d("MF", "GetConfig.run: url = " + GET_CONFIG_URL);

		return executeGetRequest(GET_CONFIG_URL);
	}

	public void processResponse(String response) throws IllegalStateException, IOException, NoSuchAlgorithmException, JSONException
	{
		try
		{
			// Logs the whole raw body before parsing, under the same tracing condition.
			if ((Globals.sTrace & ~0) != 0) Log.d("MF", "GetConfig.processResponse: response = " + response);
			super.processJSONResponse(response, new ConfigResponseHandler());
		}
		catch (Exception e)
		{
			// A malformed body is wrapped and sent to onError, which leads onResponseComplete to
			// the No Config found event path.
			onError(new Error(e));
		}
	}

	public void onResponseComplete()
	{
		super.onResponseComplete();
		if (mError != null)
		{
			MovieFoneEvent errorEvent = new MovieFoneEvent("No Config found");
			mEventManager.dispatchEvent(errorEvent);
		}
		else
		{
			MovieFoneEvent movieEvent = new MovieFoneEvent("getConfigResponse", mJSONResponseHandler);
			mEventManager.dispatchEvent(movieEvent);
		}
	}

}
