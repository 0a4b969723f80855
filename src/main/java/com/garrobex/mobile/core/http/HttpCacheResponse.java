package com.garrobex.mobile.core.http;

/**
 * An HttpResponse that may have come from the http cache (HttpCacheManager, HttpCacheDatabase).
 * @see HttpCacheRequest
 */
public class HttpCacheResponse extends HttpResponse {

	/**
	 * True when the response was served from the cache instead of the network.
	 */
	public boolean isFromCache = false;

	public HttpCacheResponse() {
	}

	/**
	 * Copies the status, headers, expiry and content of another response.
	 */
	public HttpCacheResponse(HttpResponse response) {
		if (response != null) {
			received = response.received;
			statusText = response.statusText;
			status = response.status;
			headers = response.headers;
			expiresString = response.expiresString;
			expires = response.expires;
			mimeType = response.mimeType;
			encoding = response.encoding;
			transferEncoding = response.transferEncoding;
			contentLength = response.contentLength;
			data = response.data;
			responseText = response.responseText;
			bitmap = response.bitmap;
		}
	}
}
