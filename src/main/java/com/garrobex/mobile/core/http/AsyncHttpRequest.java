package com.garrobex.mobile.core.http;

import android.os.AsyncTask;

/**
 * Asynchronously executes an {@link HttpRequest}.
 */
public final class AsyncHttpRequest {
	
	/**
	 * Separate from AsyncHttpCacheRequest's user agent. Setting one does not change the other.
	 */
	private static String sUserAgent;
	
	private String mMethod;
	private String mUrl;
	private HttpHeaders mHeaders;
	private byte[] mBody;
	private HttpResponse mHttpResponse;
	private IHttpResponseHandler mResponseHandler;
	private HttpRequestTask mHttpRequestTask;
	
	/**
     * Initializes a new instance of the {@link AsyncHttpRequest} class with the specified parameters.
     * 
     * @param method - The HTTP method to use.
     * @param url - The URI the request will be sent to.
     * @param headers - The headers to include in the request.
     * @param body - The body of the request.
     * @param responseHandler - The handler for reading the response out of the response stream.
     */
	public AsyncHttpRequest (String method, String url, HttpHeaders headers, byte[] body, IHttpResponseHandler responseHandler) {
		this.mMethod = method;
		this.mUrl = url;
		// With null headers and no user agent, the request is sent with null headers. When the
		// caller passes headers, the User-Agent is written into the caller's object.
		this.mHeaders = (headers == null && sUserAgent != null) ? new HttpHeaders() : headers;
		if (sUserAgent != null) this.mHeaders.setHeader("User-Agent", sUserAgent);
		this.mBody = body;
		this.mResponseHandler = responseHandler;
		// The task can be executed only once, so each AsyncHttpRequest is single-use.
		this.mHttpRequestTask = new HttpRequestTask();
	}
	
	/**
     * Cancels the execution of this {@link AsyncHttpRequest}.
     */
	public void cancel () {
		// Does not interrupt a request already sent. After cancelling, onPostExecute is skipped
		// and the handler is never invoked.
		this.mHttpRequestTask.cancel(false);
	}
	
	/**
     * Executes this {@link HttpRequest}.
     */
	public void execute () {
		// Call from the main thread. A second call throws because the AsyncTask has already run.
		this.mHttpRequestTask.execute();
	}
	
	/**
     * Asynchronously issues a GET to the given URL. A response handler is invoked when the response is received to handler the response. 
     * 
     * @param url - The URL to issue the request to.
     * @param responseHandler - The handler that will handler the response.
     */
    public static AsyncHttpRequest get (String url, IHttpResponseHandler responseHandler) {
    	return AsyncHttpRequest.execute("GET", url, null, null, responseHandler);
    }
	
	/**
     * Asynchronously issues a GET to the given URL. A response handler is invoked when the response is received to handler the response. 
     * 
     * @param url - The URL to issue the request to.
     * @param headers - The headers to passes with the request.
     * @param responseHandler - The handler that will handler the response.
     */
    public static AsyncHttpRequest get (String url, HttpHeaders headers, IHttpResponseHandler responseHandler) {
    	return AsyncHttpRequest.execute("GET", url, headers, null, responseHandler);
    }
    
    /**
     * Asynchronously issues a POST to the given URL. A response handler is invoked when the response is received to handler the response. 
     * 
     * @param url - The URL to issue the request to.
     * @param body - The body of the request.
     * @param responseHandler - The handler that will handler the response.
     */
    public static AsyncHttpRequest post (String url, byte[] body, IHttpResponseHandler responseHandler) {
    	return AsyncHttpRequest.execute("POST", url, null, body, responseHandler);
    }
    
    /**
     * Asynchronously issues a POST to the given URL. A response handler is invoked when the response is received to handler the response. 
     * 
     * @param url - The URL to issue the request to.
     * @param headers - The headers to passes with the request.
     * @param body - The body of the request.
     * @param responseHandler - The handler that will handler the response.
     */
    public static AsyncHttpRequest post (String url, HttpHeaders headers, byte[] body, IHttpResponseHandler responseHandler) {
    	return AsyncHttpRequest.execute("POST", url, headers, body, responseHandler);
    }
    
    /**
     * Asynchronously execute the request. A response handler is invoked when the response is received to handler the response. 
     * 
     * @param method - The HTTP method to use.
     * @param url - The URL to issue the request to.
     * @param headers - The headers to passes with the request.
     * @param body - The body of the request.
     * @param responseHandler - The handler that will handler the response.
     */
    public static AsyncHttpRequest execute (String method, String url, HttpHeaders headers, byte[] body, IHttpResponseHandler responseHandler) {
    	AsyncHttpRequest request = new AsyncHttpRequest(method, url, headers, body, responseHandler);
    	request.execute();
    	return request;
    }
    
    /**
     * Gets the user agent that will be used for all HTTP requests.
     */
    public static String getUserAgent () {
    	return AsyncHttpRequest.sUserAgent;
    }
    
    /**
     * Sets the user agent that will be used for all HTTP requests.
     * 
     * @param userAgent - The user agent to set.
     */
    public static void setUserAgent (String userAgent) {
    	AsyncHttpRequest.sUserAgent = userAgent;
    }
    
    /**
     * Task for executing the {@link AsyncHttpRequest} on a background thread.
     */
    private class HttpRequestTask extends AsyncTask<Void, Void, Void> {
    	
        @Override
        protected Void doInBackground (Void... param) {
        	// Runs off the main thread. The result is handed to the handler only after this
        	// returns.
        	AsyncHttpRequest.this.mHttpResponse = HttpRequest.execute(AsyncHttpRequest.this.mMethod, AsyncHttpRequest.this.mUrl, AsyncHttpRequest.this.mHeaders, AsyncHttpRequest.this.mBody);
            return null;
        }
        
        @Override
        protected void onPostExecute (Void result) {
        	
            // invoke the response handler
            if (AsyncHttpRequest.this.mResponseHandler != null) {
            	// Invoked on the main thread that started the task.
            	AsyncHttpRequest.this.mResponseHandler.onResponseCompleted(AsyncHttpRequest.this.mHttpResponse);
            }
        }
    }
}
