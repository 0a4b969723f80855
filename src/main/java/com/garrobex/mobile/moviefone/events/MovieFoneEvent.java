/*
 * Event that carries the outcome of a request, tagged by one of the string type constants, along
 * with the parser that handled the response and optionally the raw response text. Listeners
 * compare getType with equals and then read the handler. For example, ConfigManager casts the JSON
 * handler of a GET_CONFIG_RESULT event to ConfigResponseHandler.
 */
package com.garrobex.mobile.moviefone.events;

import com.garrobex.mobile.moviefone.models.JSONHandler;

import org.xml.sax.helpers.DefaultHandler;

public class MovieFoneEvent extends BaseEvent {
	/**
	 * The GET_* values name result events; the NO_RESULT_* and ERR_RESULT_* values name failure
	 * events and are plain-language phrases, so each failure type string also reads as a message.
	 */
	public static final String GET_THEATER_INFO = "theaterInfoResponse";
	public static final String GET_CLOSEST_THEATER_RESULT = "closesttheaterResponse";
	public static final String ERR_RESULT_THEATER = "No Theater found";
	public static final String NO_RESULT_MOVIEINFO = "No Movie info found";
	public static final String GET_MOVIEINFO_RESULT = "getmovieinfoResponse";
	public static final String NO_RESULT_SHOWTIME = "No Show times found";
	public static final String GET_CLOSESTSHOWTIMES_RESULT = "getclosestshowtimesResponse";
	public static final String NO_RESULT_TRAILER = "No Trailers found";
	public static final String GET_TRAILER_RESULT = "getTrailerData";
	public static final String NO_RESULT_VIDEO = "No Video found";
	public static final String GET_VIDEO_RESULT = "getvideoResponse";
	public static final String SEARCH_MOVIE_RESULT = "searchmovieResponse";
	public static final String ERR_RESULT_MOVIESEARCH = "No match Movie found";
	public static final String GET_NEWS_RESULT = "getNewsData";
	public static final String ERR_RESULT_NEWS = "No News found";
	public static final String GET_NEWS_DETAIL_RESULT = "getNewsDetail";
	public static final String NO_RESULT_TOP = "No Top found";
	public static final String GET_TOP_RESULT = "gettopResponse";
	public static final String GET_COMINGSOON_RESULT = "getcomingsoonResponse";
	public static final String ERR_RESULT_COMINGSOON = "NO Coming soon found";
	public static final String GET_MOVIE_TRAILER_RESULT = "getMovieTrailerData";
	public static final String NO_RESULT_PHOTO = "No Photo found";
	public static final String GET_PHOTO_RESULT = "getphotoResponse";
	public static final String NO_RESULT_CELEBRITY = "Celebrity not found";
	public static final String GET_CELEBRITY_RESULT = "getcelebrityResponse";
	
	public static final String RECEIVE_NEW_LOCATION = "receiveNewLocation";
	public static final String ZIP_CODE_CHANGE = "zipcodeChange";
	
	public static final String NO_RESULT_CONFIG = "No Config found";
	public static final String GET_CONFIG_RESULT = "getConfigResponse";
	// Event to notify that Fandango is enabled/disabled. 
	public static final String CONFIG_FANDANGO_CHANGED = "configFandangoChanged";
	
	/**
	 * Each constructor sets at most one of the two handlers and nulls the other, so a consumer
	 * reads whichever one matches the response format; the XML one is a SAX DefaultHandler.
	 */
	private DefaultHandler mResponseHandler;
	private JSONHandler   mJSONResponseHandler;
	/**
	 * Raw response body, set separately through setResponseStr; it stays null if never set.
	 */
	private String        mResponseStr;
	
    public MovieFoneEvent(String type) {
        super(type);
        mResponseHandler = null;
        mJSONResponseHandler = null;
    }
    
    public MovieFoneEvent(String type, DefaultHandler h) {
        super(type);
        mResponseHandler = h;
        mJSONResponseHandler = null;
    }
    
    public MovieFoneEvent(String type, JSONHandler h) {
        super(type);
        mResponseHandler = null;
        mJSONResponseHandler = h;
    }
    
    public DefaultHandler getResponseHandler() {
        return mResponseHandler;
    }
    
    public JSONHandler getJSONResponseHandler() {
    	return mJSONResponseHandler;
    }
    
    public String getResponseStr() {
        return mResponseStr;
    }
    
    public void setResponseStr(String result) {
    	mResponseStr = result;
    }
}
