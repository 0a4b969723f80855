/*
 * Common base for the app's events: a string type that listeners compare against constants, a
 * request id, and a numeric status code with its text and detail code. Subclasses add their own
 * payload; fields that the chosen constructor does not set keep Java defaults, 0 for the ints and
 * null for the strings.
 */
package com.garrobex.mobile.moviefone.events;

public class BaseEvent {
	protected int mRequestId;
	
	protected String mType;
	
	protected int mStatusCode;
	protected String mStatusText;
	protected int mStatusDetailCode;
	
	/**
	 * Leaves the type null, so getType returns null until setType is called.
	 */
	public BaseEvent(){
		
	}
	
	public BaseEvent(String type){
		
		mType = type;
	}
	
	public BaseEvent(String type, int statusCode, String statusText, int statusDetailCode){
		
		mType = type;
		mStatusCode = statusCode;
		mStatusText = statusText;
		mStatusDetailCode = statusDetailCode;
	}
	
	public BaseEvent(int statusCode, String statusText, int statusDetailCode){
		
		mStatusCode = statusCode;
		mStatusText = statusText;
		mStatusDetailCode = statusDetailCode;
	}
	
	public String getType(){ return mType; }
	
	public int getStatusCode(){ return mStatusCode; }
	public void setStatusCode(int code){  mStatusCode = code; }
	
	public String getStatusText(){ return mStatusText; }
	
	public int getStatusDetailCode(){ return mStatusDetailCode; }
	public void setStatusDetailCode(int code){ mStatusDetailCode = code; }
	
	/*
	 * Setter methods
	 */
	public void setType(String t){ mType = t; }
	
	public int getRequestId(){ return mRequestId; }
	public void setRequestId(int id){ mRequestId = id; }
}
