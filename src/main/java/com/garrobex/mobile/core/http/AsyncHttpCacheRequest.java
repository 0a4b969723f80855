package com.garrobex.mobile.core.http;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Asynchronously executes an {@link HttpCacheRequest}.
 */
public final class AsyncHttpCacheRequest 
{
	/**
	 * Shared by all instances and read only in the constructor. Changing it does not affect
	 * requests already built.
	 */
	private static String sUserAgent;
	
	private Context mContext;
	private String mMethod;
	private String mUrl;
	private HttpHeaders mHeaders;
	private byte[] mBody;
	private long mExpirationMS;
	private HttpCacheFormatter mCacheFormatter;
	private HttpResponse mHttpResponse;
	private IHttpResponseHandler mResponseHandler;
	private HttpRequestTask mHttpRequestTask;
	
	/**
     * Initializes a new instance of the {@link AsyncHttpCacheRequest} class with the specified parameters.
     * 
     * @param context - The Context the request is running in.
     * @param method - The HTTP method to use.
     * @param url - The URI the request will be sent to.
     * @param headers - The headers to include in the request.
     * @param body - The body of the request.
     * @param expirationMS - The refresh interval in milliseconds to use for checking the cache
     * @param cacheFormatter - Optional formatter for altering how the HTTP requested is cached
     * @param responseHandler - The handler for reading the response out of the response stream.
     */
	public AsyncHttpCacheRequest (Context context, String method, String url, HttpHeaders headers, byte[] body, long expirationMS, HttpCacheFormatter cacheFormatter, IHttpResponseHandler responseHandler) {
		this.mContext = context;
		this.mMethod = method;
		this.mUrl = url;
		// With null headers and no user agent, mHeaders stays null. When the caller passes
		// headers, the User-Agent is set on the caller's own object.
		this.mHeaders = (headers == null && sUserAgent != null) ? new HttpHeaders() : headers;
		if (sUserAgent != null) this.mHeaders.setHeader("User-Agent", sUserAgent);
		this.mBody = body;
		this.mResponseHandler = responseHandler;
    	this.mExpirationMS = expirationMS;
    	this.mCacheFormatter = cacheFormatter;
    	
		// An AsyncTask can be executed only once, so each instance is single-use. Calling
		// execute() a second time throws IllegalStateException.
		this.mHttpRequestTask = new HttpRequestTask();
	}
	
	/**
     * Cancels the execution of this {@link AsyncHttpCacheRequest}.
     */
	public void cancel () {
		// Does not interrupt a request already running. Once the task is cancelled, AsyncTask
		// skips onPostExecute, so the response handler is never called.
		this.mHttpRequestTask.cancel(false);
	}
	
	/**
     * Executes this {@link AsyncHttpCacheRequest}.
     */
	public void execute () {
		// Starts the background task. As with any AsyncTask, call it from the main thread.
		this.mHttpRequestTask.execute();
	}
	
	/**
     * Asynchronously issues a GET to the given URL. A response handler is invoked when the response is received to handler the response. 
     * 
     * @param url - The URL to issue the request to.
     * @param responseHandler - The handler that will handler the response.
     */
    public static AsyncHttpCacheRequest get (Context context, String url, IHttpResponseHandler responseHandler) {
    	// Uses expiration 0, so a cached response is served until its own expiry logic marks it
    	// stale.
    	return AsyncHttpCacheRequest.execute(context, "GET", url, null, null, responseHandler);
    }
	
	/**
     * Asynchronously issues a GET to the given URL. A response handler is invoked when the response is received to handler the response. 
     * 
     * @param url - The URL to issue the request to.
     * @param headers - The headers to passes with the request.
     * @param responseHandler - The handler that will handler the response.
     */
    public static AsyncHttpCacheRequest get (Context context, String url, HttpHeaders headers, IHttpResponseHandler responseHandler) {
    	return AsyncHttpCacheRequest.execute(context, "GET", url, headers, null, responseHandler);
    } 
    
    /**
     * Asynchronously executes a GET to the given URL. A response handler is invoked when the response is received to handler the response. 
     * 
     * @param context - The Context the request is running in.
     * @param url - The URL to issue the request to.
     * @param headers - The headers to passes with the request.
     * @param expirationMS - The refresh interval in milliseconds to use for checking the cache
     * @param responseHandler - The handler that will handler the response.
     */
    public static AsyncHttpCacheRequest get (Context context, String url, HttpHeaders headers, long expirationMS, IHttpResponseHandler responseHandler) {
    	// No cache formatter, so the URL as given is the cache key.
    	return AsyncHttpCacheRequest.execute(context, "GET", url, headers, null, expirationMS, null, responseHandler);
    }
    
    /**
     * Asynchronously executes a GET to the given URL. A response handler is invoked when the response is received to handler the response. 
     * 
     * @param context - The Context the request is running in.
     * @param url - The URL to issue the request to.
     * @param headers - The headers to passes with the request.
     * @param expirationMS - The refresh interval in milliseconds to use for checking the cache
     * @param cacheFormatter - Optional formatter for altering how the HTTP requested is cached
     * @param responseHandler - The handler that will handler the response.
     */
    public static AsyncHttpCacheRequest get (Context context, String url, HttpHeaders headers, long expirationMS, HttpCacheFormatter cacheFormatter, IHttpResponseHandler responseHandler) {
    	// The formatter changes only the cache key. The network request still uses url as given.
    	return AsyncHttpCacheRequest.execute(context, "GET", url, headers, null, expirationMS, cacheFormatter, responseHandler);
    }
    
    /**
     * Asynchronously issues a POST to the given URL. A response handler is invoked when the response is received to handler the response. 
     * 
     * @param url - The URL to issue the request to.
     * @param body - The body of the request.
     * @param responseHandler - The handler that will handler the response.
     */
    public static AsyncHttpCacheRequest post (Context context, String url, byte[] body, IHttpResponseHandler responseHandler) {
    	// The body is part of the cache key, so different bodies to the same URL are cached
    	// separately.
    	return AsyncHttpCacheRequest.execute(context, "POST", url, null, body, responseHandler);
    }
    
    /**
     * Asynchronously issues a POST to the given URL. A response handler is invoked when the response is received to handler the response. 
     * 
     * @param url - The URL to issue the request to.
     * @param headers - The headers to passes with the request.
     * @param body - The body of the request.
     * @param responseHandler - The handler that will handler the response.
     */
    public static AsyncHttpCacheRequest post (Context context, String url, HttpHeaders headers, byte[] body, IHttpResponseHandler responseHandler) {
    	return AsyncHttpCacheRequest.execute(context, "POST", url, headers, body, responseHandler);
    }
    
    /**
     * Asynchronously executes a POST to the given URL. A response handler is invoked when the response is received to handler the response. 
     * 
     * @param context - The Context the request is running in.
     * @param url - The URL to issue the request to.
     * @param headers - The headers to passes with the request.
     * @param body - The body of the request.
     * @param expirationMS - The refresh interval in milliseconds to use for checking the cache
     * @param cacheFormatter - Optional formatter for altering how the HTTP requested is cached
     * @param responseHandler - The handler that will handler the response.
     */
    public static AsyncHttpCacheRequest post (Context context, String url, HttpHeaders headers, byte[] body, long expirationMS, HttpCacheFormatter cacheFormatter, IHttpResponseHandler responseHandler) {
    	return AsyncHttpCacheRequest.execute(context, "POST", url, headers, body, expirationMS, cacheFormatter, responseHandler);
    }
    
    /**
     * Asynchronously executes a POST to the given URL. A response handler is invoked when the response is received to handler the response. 
     * 
     * @param context - The Context the request is running in.
     * @param url - The URL to issue the request to.
     * @param headers - The headers to passes with the request.
     * @param body - The body of the request.
     * @param expirationMS - The refresh interval in milliseconds to use for checking the cache
     * @param responseHandler - The handler that will handler the response.
     */
    public static AsyncHttpCacheRequest post (Context context, String url, HttpHeaders headers, byte[] body, long expirationMS, IHttpResponseHandler responseHandler) {
    	return AsyncHttpCacheRequest.execute(context, "POST", url, headers, body, expirationMS, null, responseHandler);
    }
    
    /**
     * Asynchronously issues the request to the given URL. A response handler is invoked when the response is received to handler the response. 
     * 
     * @param method - The HTTP method to use.
     * @param url - The URL to issue the request to.
     * @param headers - The headers to passes with the request.
     * @param body - The body of the request.
     * @param responseHandler - The handler that will handler the response.
     */
    public static AsyncHttpCacheRequest execute (Context context, String method, String url, HttpHeaders headers, byte[] body, IHttpResponseHandler responseHandler) {
    	// 0 is HttpCacheRequest.EXPIRATION_DEFAULT. Pass -1 to always go to the network, or
    	// Long.MIN_VALUE to read only from the cache.
    	return AsyncHttpCacheRequest.execute(context, method, url, headers, body, 0, null, responseHandler);
    }
    
    /**
     * Asynchronously executes the request to the given URL. A response handler is invoked when the response is received to handler the response. 
     * 
     * @param method - The HTTP method to use.
     * @param url - The URL to issue the request to.
     * @param headers - The headers to passes with the request.
     * @param body - The body of the request.
     * @param expirationMS - The expiration to use when checking the cache
     * @param cacheFormatter - Optional formatter for altering how the HTTP requested is cached
     * @param responseHandler - The handler that will handler the response.
     */
    public static AsyncHttpCacheRequest execute (Context context, String method, String url, HttpHeaders headers, byte[] body, long expirationMS, HttpCacheFormatter cacheFormatter, IHttpResponseHandler responseHandler) {
    	// The returned request has already started. The caller can only cancel it.
    	AsyncHttpCacheRequest request = new AsyncHttpCacheRequest(context, method, url, headers, body, expirationMS, cacheFormatter, responseHandler);
    	request.execute();
    	return request;
    }
    
    /**
     * Gets the user agent that will be used for all HTTP requests.
     */
    public static String getUserAgent () {
    	return AsyncHttpCacheRequest.sUserAgent;
    }
    
    /**
     * Sets the user agent that will be used for all HTTP requests.
     * 
     * @param userAgent - The user agent to set.
     */
    public static void setUserAgent (String userAgent) {
    	AsyncHttpCacheRequest.sUserAgent = userAgent;
    }
    
    /**
     * Task for executing the {@link AsyncHttpCacheRequest} on a background thread.
     */
    private class HttpRequestTask extends AsyncTask<Void, Void, Void> {
    	
    	/**
    	 * Executes the cached HTTP request on the background thread and stores the response.
    	 */
        @Override
        protected Void doInBackground (Void... param) {
        	// Runs on the background thread and may block on the network and on the cache
        	// database.
        	AsyncHttpCacheRequest.this.mHttpResponse = HttpCacheRequest.execute(AsyncHttpCacheRequest.this.mContext,
                								AsyncHttpCacheRequest.this.mMethod, AsyncHttpCacheRequest.this.mUrl, 
                								AsyncHttpCacheRequest.this.mHeaders, AsyncHttpCacheRequest.this.mBody,
                								AsyncHttpCacheRequest.this.mExpirationMS, AsyncHttpCacheRequest.this.mCacheFormatter);
            return null;
        }
        
        @Override
        protected void onPostExecute (Void result) {
        	
            // invoke the response handler
            if (AsyncHttpCacheRequest.this.mResponseHandler != null) {
            	// Called on the main thread with the stored response. For an expiration such as
            	// -5, which matches none of HttpCacheRequest.execute's branches, the response is
            	// null.
            	AsyncHttpCacheRequest.this.mResponseHandler.onResponseCompleted(AsyncHttpCacheRequest.this.mHttpResponse);
            }
        }
    }
}
