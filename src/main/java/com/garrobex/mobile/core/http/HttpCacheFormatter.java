package com.garrobex.mobile.core.http;

/**
 * Interface for formatters that manage how http requests are cached.
 */
public interface HttpCacheFormatter {
	
	/**
     * Formats the http url used for caching.
     * 
     * @param url - The requested http url.
     */
    public String formatUrl (String url);
    
    /**
     * Formats the http body used for caching.
     * 
     * @param body - The requested http body.
     */
    public byte[] formatBody (byte[] body);
}
