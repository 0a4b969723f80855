package com.garrobex.mobile.core.http;

import android.content.Context;

/**
 * Low level interface for making HTTP requests and caching the responses.
 */
public class HttpCacheRequest {
	
	/**
	 * 0 means cached data is used until the response's own expiry logic marks it stale. A positive
	 * value also expires entries older than that many milliseconds.
	 */
	public static final long EXPIRATION_DEFAULT = 0;
	/**
	 * Never touches the network. A miss returns status -1 and "Cache Not Found".
	 */
	public static final long EXPIRATION_REQUEST_CACHE_ONLY = Long.MIN_VALUE;
	/**
	 * Skips the cache lookup, always requests, and saves only a 200 response. Other negative
	 * values match no branch in execute and produce a null response.
	 */
	public static final long EXPIRATION_FORCE_REFRESH = -1;
	
    /**
     * Set the User-Agent string that will be included in all requests where a headers object is not supplied.
     * 
     * @param userAgent The user-agent string.
     */
    public static void setUserAgent (String userAgent) {
    	// Delegates to HttpRequest. This is separate from the AsyncHttp*Request user agents.
    	HttpRequest.setUserAgent(userAgent);
    }
    
    /**
     * Get the User-Agent string previously set by setUserAgent.
     * 
     * @return The user-agent string.
     */
    public static String getUserAgent () {
    	return HttpRequest.getUserAgent();
    }
    
    /**
     * Executes a GET to the given URL. Returns a static cache HTTP response. This is not returned unless cached data
    * exists or an error response if a response does not exist
     * 
     * @param context The context the request is running in.
     * @param url The URL to issue the request to.
     */
    public static HttpCacheResponse get (Context context, String url) {
    	return execute(context, "GET", url, null, null);
    }
    
    /**
     * Executes a GET to the given URL. Returns a static cache HTTP response. This is not returned unless cached data
     * exists or an error response if a response does not exist 
     * 
     * @param context The context the request is running in.
     * @param url The URL to issue the request to.
     * @param expiration The refresh interval in milliseconds to use for checking the cache
     */
    public static HttpCacheResponse get (Context context, String url, long expiration) {
    	return execute(context, "GET", url, null, null, expiration, null);
    }
    
    /**
     * Executes a GET to the given URL. Returns a static cache HTTP response. This is not returned unless cached data
     * exists or an error response if a response does not exist 
     * 
     * @param context The context the request is running in.
     * @param url The URL to issue the request to.
     * @param headers The headers to passes with the request.
     */
    public static HttpCacheResponse get (Context context, String url, HttpHeaders headers) {
    	return execute(context, "GET", url, headers, null);
    }
    
    /**
     * Executes a GET to the given URL. Returns a static cache HTTP response. This is not returned unless cached data
     * exists or an error response if a response does not exist 
     * 
     * @param context The context the request is running in.
     * @param url The URL to issue the request to.
     * @param headers The headers to passes with the request.
     * @param expiration The refresh interval in milliseconds to use for checking the cache
     */
    public static HttpCacheResponse get (Context context, String url, HttpHeaders headers, long expiration) {
    	return execute(context, "GET", url, headers, null, expiration, null);
    }
    
    /**
     * Executes a GET to the given URL. Returns a static cache HTTP response. This is not returned unless cached data
     * exists or an error response if a response does not exist
     * 
     * @param context The context the request is running in.
     * @param url The URL to issue the request to.
     * @param headers The headers to passes with the request.
     * @param expiration The refresh interval in milliseconds to use for checking the cache
     * @param cacheFormatter Optional formatter for altering how the HTTP requested is cached
     */
    public static HttpCacheResponse get (Context context, String url, HttpHeaders headers, long expiration, HttpCacheFormatter cacheFormatter) {
    	return execute(context, "GET", url, headers, null, expiration, cacheFormatter);
    }
    
    /**
     * Executes a POST to the given URL. Returns a static cache HTTP response. This is not returned unless cached data
     * exists or if this can't cache these post parameters, a response is returned which needs to be refreshed from the web 
     * 
     * @param context The context the request is running in.
     * @param url The URL to issue the request to.
     * @param body The body of the request.
     */
    public static HttpCacheResponse post (Context context, String url, byte[] body) {
    	return execute(context, "POST", url, null, body);
    }
    
    /**
     * Executes a POST to the given URL. Returns a static cache HTTP response. This is not returned unless cached data
     * exists or an error response if a response does not exist 
     * 
     * @param context The context the request is running in.
     * @param url The URL to issue the request to.
     * @param body The body of the request.
     * @param expiration The refresh interval in milliseconds to use for checking the cache
     */
    public static HttpCacheResponse post (Context context, String url, byte[] body, long expiration) {
    	return execute(context, "POST", url, null, body, expiration, null);
    }
    
    /**
     * Executes a POST to the given URL. Returns a static cache HTTP response. This is not returned unless cached data
     * exists or if this can't cache these post parameters, a response is returned which needs to be refreshed from the web 
     * 
     * @param context The context the request is running in.
     * @param url The URL to issue the request to.
     * @param headers The headers to passes with the request.
     * @param body The body of the request.
     */
    public static HttpCacheResponse post (Context context, String url, HttpHeaders headers, byte[] body) {
    	return execute(context, "POST", url, headers, body);
    }
    
    /**
     * Executes a POST to the given URL. Returns a static cache HTTP response. This is not returned unless cached data
     * exists or an error response if a response does not exist 
     * 
     * @param context The context the request is running in.
     * @param url The URL to issue the request to.
     * @param headers The headers to passes with the request.
     * @param body The body of the request.
     * @param expiration The refresh interval in milliseconds to use for checking the cache
     */
    public static HttpCacheResponse post (Context context, String url, HttpHeaders headers, byte[] body, long expiration) {
    	return execute(context, "POST", url, headers, body, expiration, null);
    }
    
    /**
     * Executes a POST to the given URL. Returns a static cache HTTP response. This is not returned unless cached data
     * exists or an error response if a response does not exist 
     * 
     * @param context The context the request is running in.
     * @param url The URL to issue the request to.
     * @param headers The headers to passes with the request.
     * @param body The body of the request.
     * @param expiration The refresh interval in milliseconds to use for checking the cache
     * @param cacheFormatter Optional formatter for altering how the HTTP requested is cached
     */
    public static HttpCacheResponse post (Context context, String url, HttpHeaders headers, byte[] body, long expiration, HttpCacheFormatter cacheFormatter) {
    	return execute(context, "POST", url, headers, body, expiration, cacheFormatter);
    }
    
    /**
     * Executes the HTTP request. Returns a static cache HTTP response. This is not returned unless cached data
     * exists or if this can't cache these post parameters, a response is returned which needs to be refreshed from the web 
     * 
     * @param context The context the request is running in.
     * @param method The HTTP method to use.
     * @param url The URL to issue the request to.
     * @param headers The headers to passes with the request.
     * @param body The body of the request.
     */
    public static HttpCacheResponse execute (Context context, String method, String url, HttpHeaders headers, byte[] body) {
    	return execute(context, method, url, headers, body, 0, null);
    }
    
    /**
     * Executes the HTTP request. Returns a static cache HTTP response. This is not returned unless cached data
     * exists or an error response if a response does not exist 
     * 
     * @param context The context the request is running in.
     * @param method The HTTP method to use.
     * @param url The URL to issue the request to.
     * @param headers The headers to passes with the request.
     * @param body The body of the request.
     * @param expiration The refresh interval in milliseconds to use for checking the cache
     * @param cacheFormatter Optional formatter for altering how the HTTP requested is cached
     */
    public static HttpCacheResponse execute (Context context, String method, String url, HttpHeaders headers, byte[] body, long expiration, HttpCacheFormatter cacheFormatter) {
    	HttpCacheResponse response = null;
    	String formattedUrl = url;
    	byte[] formattedBody = body;
    	
    	// if there is a custom cache formatter, call it to get extra parameters cached
    	if (cacheFormatter != null)
    	{
    		// The formatter affects only the cache key. The network request below still sends the
    		// original url and body.
    		formattedUrl = cacheFormatter.formatUrl(url);
    		formattedBody = cacheFormatter.formatBody(body);
    	}
    	
    	HttpCacheResponse responseFromCache = null;
    	
    	if (expiration != EXPIRATION_FORCE_REFRESH)
    	{
    		// Headers are not part of the key. The same URL and body with different headers share
    		// one entry.
    		responseFromCache = HttpCacheManager.getCacheHttpResponse(context, formattedUrl, formattedBody);
    	}
    	
    	if (expiration == EXPIRATION_REQUEST_CACHE_ONLY)
    	{
    		if (responseFromCache == null)
    		{
    			// return a response which indicates that we have failed
    			response = new HttpCacheResponse();
    			// -1 marks a cache miss, since no HTTP status can be negative.
    			response.status = -1;
    			response.statusText = "Cache Not Found";
    		} else {
    			response = responseFromCache;
    		}
    	}
    	
    	if (expiration == EXPIRATION_FORCE_REFRESH)
    	{
    		HttpResponse httpResponse = HttpRequest.execute(method, url, headers, body);
    		response = new HttpCacheResponse(httpResponse);
    		// Only 200 responses are cached. Any other status is returned to the caller but not
    		// stored.
    		if (response.status == 200)
    		{
    			HttpCacheManager.saveCacheHttpResponse(context, formattedUrl, formattedBody, response);
    			// The caller gets a new HttpCacheResponse built from the saved one rather than the
    			// instance now held in the memory cache.
    			response = new HttpCacheResponse(response);
    		}
    	}
    	
    	// Long.MIN_VALUE and -1 both fail this test, so those modes never make a second request
    	// here.
    	if (expiration >= EXPIRATION_DEFAULT)
    	{
	    	if (responseFromCache == null || isCacheResponseExpired(responseFromCache, expiration))
	    	{
	    		HttpResponse httpResponse = HttpRequest.execute(method, url, headers, body);
	    		response = new HttpCacheResponse(httpResponse);
	    		if (response.status == 200)
	    		{
	    			HttpCacheManager.saveCacheHttpResponse(context, formattedUrl, formattedBody, response);
	    			response = new HttpCacheResponse(response);
	    		}
	    	} else {
	    		// This is the cached instance, with isFromCache already set true.
	    		response = responseFromCache;
	    	}
    	}
    	
    	return response;
    }

	/**
	 * Returns true if the cache has expired
	 * 
	 * @param response - The cache response to check.
	 * @param expirationMS - The expiration in milliseconds
	 */
	private static boolean isCacheResponseExpired(HttpCacheResponse response, long expirationMS) {
		
		boolean res = false;
		
		// For example, with expirationMS 60000 and an entry received 90 s ago, 90000 > 60000, so
		// it is expired. At exactly 60000 ms it is not.
		if (expirationMS > EXPIRATION_DEFAULT)
		{
			if ((System.currentTimeMillis() - response.received) > expirationMS) {
				res = true;
			} else {
				res = false;
			}
		}
		// normal http caching refresh logic
		if (!res)
		{
			// Also checked inside the interval. A positive expiration can make an entry stale
			// sooner but never keeps it past the response's own expiry.
			res = response.isExpired();
		}
		
		return res;
	}
    
}
