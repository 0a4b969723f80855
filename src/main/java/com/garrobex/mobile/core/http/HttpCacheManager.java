package com.garrobex.mobile.core.http;

import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Manages caching of http cache responses.
 */
public class HttpCacheManager {
	
	/**
	 * Maps URL to body key to response. Both levels are SoftReferences, so the garbage collector
	 * can drop a whole URL's map or a single response at any time. A miss here is therefore not
	 * authoritative.
	 */
	static HashMap<String, SoftReference<HashMap<String, SoftReference<HttpCacheResponse>>>> mMemoryCache = new HashMap<String, SoftReference<HashMap<String, SoftReference<HttpCacheResponse>>>>();
	
	/**
	 * Clears the cache so all future cache requests are out of date.
	 * 
	 * @param context - The cache requests context.
	 */
	public static void clearCache (Context context) {
		HttpCacheDatabase.clearCache(context);
	}
	
	/**
	 * Trims all stale data out of the http cache database.
	 * 
	 * @param context - The context to use for the database.
	 */
	public static void trimCache (Context context) {
		HttpCacheDatabase.trimCache(context);
	}
	
	/**
	 * Gets the http cache response if it exists for the http request.
	 * 
	 * @param context - The context to use for the request.
	 * @param url - The http requests url.
	 * @param postBody - The http requests post body.
	 */
	static HttpCacheResponse getCacheHttpResponse (Context context, String url, byte[] postBody) {
		HttpCacheResponse cachedResponse = null;
		
    	// get the body key, cached in memory
    	String bodyKey = getBodyKey(postBody);
    	
    	// this in memory cache check is efficient but can not be fully relied on because the memory
    	// cache is stored using SoftReferences which may be automatically thrown out at any time from memory
    	SoftReference<HashMap<String, SoftReference<HttpCacheResponse>>> refval = mMemoryCache.get(url);
    	if (refval != null)
    	{
    		HashMap<String, SoftReference<HttpCacheResponse>> bodiesMap = refval.get();
    		// The inner map for this URL was collected. The sweep below removes every URL whose
    		// map is gone, not only this one.
    		if (bodiesMap == null)
    		{
    			// if the hashmap is null, then it has been removed from memory and we can
    			// clear out the dead hashmap reference for this url
    			
    			Iterator<Map.Entry<String, SoftReference<HashMap<String, SoftReference<HttpCacheResponse>>>>> itr = mMemoryCache.entrySet().iterator();

    		    while(itr.hasNext())
    		    {
    		        Map.Entry<String, SoftReference<HashMap<String, SoftReference<HttpCacheResponse>>>> entry = itr.next();
    		    	SoftReference<HashMap<String, SoftReference<HttpCacheResponse>>> ref = entry.getValue();
    		    	if (ref != null && ref.get() == null) {
    		    		itr.remove();
    		        }
    		    }
    		}
    		else
    		{
    			SoftReference<HttpCacheResponse> ref = bodiesMap.get(bodyKey);
    			
    			if (ref != null)
    			{
    				cachedResponse = ref.get();
    				
    				if (cachedResponse == null)
    				{
			    		// if the object is null, then it has been removed from memory and we can
			    		// clear out the dead reference for this body key
			    		
			    		Iterator<Map.Entry<String, SoftReference<HttpCacheResponse>>> itr = bodiesMap.entrySet().iterator();
			    		
					    // Removes all collected responses under this URL, not just the one for
					    // this body key.
					    while(itr.hasNext()) {
					    	Map.Entry<String, SoftReference<HttpCacheResponse>> entry = itr.next();
					    	SoftReference<HttpCacheResponse> refVal = entry.getValue();
					    	if (refVal != null && refVal.get() == null) {
					    		itr.remove();
					        }
					    }
    				}
    			}
    		}
    	}
		if (cachedResponse == null)
		{
			// if there's no cached response in memory, try the filesystem
			cachedResponse = HttpCacheDatabase.getCacheHttpResponse(context, url, bodyKey);
			
			if (cachedResponse != null) {
				// A database hit repopulates memory, so the next lookup avoids the filesystem.
				addToMemoryCache(url, bodyKey, cachedResponse);
			}
		}
		
		if (cachedResponse != null) {
			// Set on the instance held in the memory cache, so every later caller sees the flag
			// too.
			cachedResponse.isFromCache = true;
		}
		
		return cachedResponse;
	}
	
	/**
	 * Saves the data within the http response into a cache.
	 * 
	 * @param context - The cache requests context.
	 * @param url - The http requests url.
	 * @param postBody - The http requests post body.
	 * @param response - The response whose data will be cached.
	 */
	static void saveCacheHttpResponse (Context context, String url, byte[] postBody, HttpCacheResponse response) {
		
    	String bodyKey = getBodyKey(postBody);
    	// Memory first, then the database. A save that fails in the database still leaves the
    	// memory entry.
    	addToMemoryCache(url, bodyKey, response);
		HttpCacheDatabase.saveCacheHttpResponse(context, url, bodyKey, response);
	}
	
	/**
	 * Remove a cached response for an http request.
	 * 
	 * @param context - The cache requests context.
	 * @param url - The http requests url.
	 * @param postBody - The http requests post body.
	 */
	static void removeCacheHttpResponse (Context context, String url, byte[] postBody) {
		
    	String bodyKey = getBodyKey(postBody);
    	removeFromMemoryCache(url, bodyKey);
		HttpCacheDatabase.removeCacheHttpResponse(context, url, bodyKey);
	}

	/**
	 * Add the http response to an in memory cache for fast retrieval.
	 * 
	 * @param url - The http requests url.
	 * @param bodyKey - The http requests body key.
	 * @param response - The response whose data will be cached.
	 */
	private static void addToMemoryCache(String url, String bodyKey, HttpCacheResponse response) {
		
		if (response != null)
		{
			HashMap<String, SoftReference<HttpCacheResponse>> bodiesMap;
			SoftReference<HashMap<String, SoftReference<HttpCacheResponse>>> refval = mMemoryCache.get(url);
			
			if (refval != null && refval.get() != null) {
				bodiesMap = refval.get();
			}
			else
			{
				bodiesMap = new HashMap<String, SoftReference<HttpCacheResponse>>();
				// Replaces a collected inner map with a fresh one for this URL.
				mMemoryCache.put(url, new SoftReference<HashMap<String,SoftReference<HttpCacheResponse>>>(bodiesMap));
			}
			// Overwrites any earlier response for the same URL and body.
			bodiesMap.put(bodyKey, new SoftReference<HttpCacheResponse>(response));
		}
	}
	
	/**
	 * Remove the http response from the in memory cache.
	 * 
	 * @param url - The http requests url.
	 * @param bodyKey - The http requests body key.
	 */
	private static void removeFromMemoryCache(String url, String bodyKey) {
		
		SoftReference<HashMap<String, SoftReference<HttpCacheResponse>>> refval = mMemoryCache.get(url);
		
		if (refval != null) {
			
			HashMap<String, SoftReference<HttpCacheResponse>> bodiesMap = refval.get();
			if (bodiesMap != null) {
				bodiesMap.remove(bodyKey);
			}
		}
	}

	/**
	 * Gets the body key used for caching for an HTTP request body.
	 * 
	 * @param body - The http body.
	 */
	private static String getBodyKey(byte[] body) {
		// A null body gives the key "", while an empty array gives "[]", so they are cached
		// separately. The bytes {1, 2} give "[1, 2]".
		return (body == null) ? "" : Arrays.toString(body);
	}
}
