package com.garrobex.mobile.core.http;

/**
 * Receives the result of an asynchronous HTTP request on the thread that started it.
 * @see AsyncHttpRequest
 * @see AsyncHttpCacheRequest
 */
public interface IHttpResponseHandler {

	/**
	 * Called once the request has finished, whether it succeeded or failed; a failure has
	 * status {@link HttpResponseStatus#HTTP_FAILURE} and the error in statusText.
	 * @param response - the response received.
	 */
	public void onResponseCompleted(HttpResponse response);
}
