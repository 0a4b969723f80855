/*
 * Defines a transaction with no request of its own: run makes no network call, processResponse
 * ignores its input, and completion only does the base error handling.
 */
package com.garrobex.mobile.moviefone.transactions;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class GetVideos extends AsyncTransaction {

	@Override
	public String run() throws IOException, NoSuchAlgorithmException,
			ParserConfigurationException {
		return null;
	}

	@Override
	public void onResponseComplete() {
		// Dispatches an ErrorEvent only if onError set mError; no success event follows.
		super.onResponseComplete();
	}

	@Override
	public void processResponse(String response) throws IllegalStateException,
			IOException, NoSuchAlgorithmException, JSONException {

	}

}
