/*
 * Event that carries a java.lang.Error alongside a type, such as the IOErrorEvent or Exception
 * string constants.
 */
package com.garrobex.mobile.moviefone.events;

public class ErrorEvent extends BaseEvent {
	
	public final static String IOErrorEvent = "IOError";
	public final static String Exception = "exception";
	
	private Error mError;
	
    public ErrorEvent(String type, Error error) {
        super(type);
        mError = error;
    }
    
    public Error getError() {
    	return mError;
    }
}
