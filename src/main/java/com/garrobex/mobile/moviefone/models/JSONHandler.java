/*
 * Base for JSON response parsers: parse builds a JSONObject from the string and, when the text is
 * malformed, logs it under the MF tag and rethrows the JSONException.
 */
package com.garrobex.mobile.moviefone.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONHandler {

	public static final String RESPONSE = "response";

	public void parse(String jsonString) throws JSONException{
				
		try {

			JSONObject jsonObj = new JSONObject(jsonString);
			jsonObj.optJSONObject(RESPONSE);

		} 
		catch (JSONException e) {
			
			Log.e("MF", "JSONException in JSONHandler.parse, response=" + jsonString);
			throw e;
		}

	}


}
