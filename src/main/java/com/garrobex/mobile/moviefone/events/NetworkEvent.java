/*
 * Event with CONNECTED and DISCONNECTED type constants and a status string, mStatus, that no
 * constructor sets, so it is null until setStatus is called.
 */
package com.garrobex.mobile.moviefone.events;

public class NetworkEvent extends BaseEvent {
	
	public final static String CONNECTED = "connected";
	public final static String DISCONNECTED = "disconnected";
	
	private String mStatus;
	
    public NetworkEvent(String type) {
        super(type);
    }
    
    public NetworkEvent(String type, int statusCode, String statusText, int statusdetailCode) {
        super(type, statusCode, statusText, statusdetailCode);
    }
    
    public String getStatus() {
    	return mStatus; 
    }
    
    public void setStatus(String status) {
    	mStatus = status;
    }
}
