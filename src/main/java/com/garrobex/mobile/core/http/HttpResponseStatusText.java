/*
 * Package-private status texts, named like the codes in HttpResponseStatus.
 */
package com.garrobex.mobile.core.http;

class HttpResponseStatusText {
	
	static final String HTTP_FAILURE = "HTTP Failure";
	static final String HTTP_OK = "OK";
	static final String CACHE_NOT_FOUND = "Cache Not Found";
	
	/**
	 * Private constructor prevents instantiating this constants holder.
	 */
	private HttpResponseStatusText() {

	}
	
}
