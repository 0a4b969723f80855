package com.garrobex.mobile.core.http;

/**
 * HttpResponseStatus class provides status code constants that could be found
 * in property {@link HttpResponse#status} of the {@link HttpResponse} object.
 * @see HttpResponse
 */

public class HttpResponseStatus {
	/**
	 * Failure of the HTTP call.
	 */
	public static final int HTTP_FAILURE = 0;
	/**
	 * HTTP call is successful.
	 */
	public static final int HTTP_OK = 200;
	
	/**
	 * Not found in media cache.
	 */
	public static final int CACHE_NOT_FOUND = -1;
	
	/**
	 * Holds only constants and is never instantiated.
	 */
	private HttpResponseStatus() {
		
	}

}
