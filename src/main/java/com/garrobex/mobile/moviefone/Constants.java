/*
 * Collects the application's fixed values in an interface, where every field is implicitly public,
 * static and final, so code can read them by name without an instance. The values are dialog IDs,
 * rating image references, service addresses, refresh timing, storage limits, record field keys,
 * trailer bitrates and formats, poster sizes, log levels, trace bit flags and metrics labels.
 * Globals reads TRACE_NONE from here as the starting value of its trace mask.
 */
package com.garrobex.mobile.moviefone;

public interface Constants {

	// application name to report to server
	public static final String CLIENT_NAME = "Moviefone Android";

	// request dialog ID
	public static final int DIALOG_NO_NETWORK_CONNECTION = 100;
	/**
	 * Dialog IDs run 100, 101, 102; each must stay distinct, or one request would pick the wrong
	 * dialog.
	 */
	public static final int DIALOG_LOADING_PROGRESS = 101;
	public static final int DIALOG_NO_MOVIE_SEARCH_RESULT = 102;

	// reference for rate star image
	public static final int EMPTYSTAR = R.drawable.emptystar;
	/**
	 * Unlike the literal values here, these three take their values from generated resource
	 * references, so they change when the drawables are rebuilt and are not stable numbers to
	 * persist.
	 */
	public static final int FULLSTAR = R.drawable.fullstar;
	public static final int HALFSTAR = R.drawable.halfstar;

	// URL template for movie posters
	public static final String MOVIEFONE_POSTER_URL = "http://www.aolcdn.com/mf_movies/{0}_p_m";
	/**
	 * The trailer feed address already carries its query string, so a caller cannot simply add
	 * parameters with "?".
	 */
	public static final String MOVIEFONE_TRAILER_URL = "http://xml.channel.garrobex.com/xmlrepository/fetch.adp?id=285109&count=5";

	public static final String MOVIEFONE_NEWS_URL = "http://blog.moviefone.com/iphone_rss.xml";

	public static final String MOVIEFONE_URL = "http://www.moviefone.com";

	// base url for moviefone API
	public static final String MOVIEFONE_URL_BASE = MOVIEFONE_URL + "/api";

	/**
	 * The gateway base stands alone and is not built from MOVIEFONE_URL, so changing that host
	 * does not move gateway requests.
	 */
	public static final String MOVIEFONE_GATEWAY_URL_BASE = "http://gateway.moviefone.com/movies";

	// refresh interval: one hour = 60 * 60 * 1000
	public static final int REFRESH_INTERVAL = 60 * 60 * 1000;
	
	// max number of saved seaches 
	public static final int MAX_SAVED_SEARCH_NUM = 10; 	
	/**
	 * Saved locations have their own cap of 10, separate from the saved search cap, so one can be
	 * changed without the other.
	 */
	public static final int MAX_SAVED_LOCATION_NUM = 10; 	
	
	// local session tag ids
	public static final int MOVIE_IN_THEATER = 0;
	/**
	 * Session tag ids 0 to 3 must stay distinct, because each names one kind of local movie list.
	 */
	public static final int MOVIE_IN_UPCOMING = 1;
	public static final int MOVIES_SHOWING_IN_THEATER = 2;
	public static final int MOVIE_SEARCH_RESULT = 3;
	public static final String MOVIE_FILLER = "filler";

	// Flurry reporting
	public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";

	/**
	 * The field keys below are matched as written, case included: most are camelCase, such as
	 * avgMetaCriticRating, but allshowtimes, trailertitle and trailernote are all lower case.
	 */
	public static final String TAG_URL = "url";	
	
	public static final String TAG_ID = "id";
	public static final String TAG_TITLE = "title";	
	public static final String TAG_IMAGE = "image";
	public static final String TAG_POSTER = "poster";	
	public static final String TAG_AVERATING = "avgMetaCriticRating";
	public static final String TAG_MPAARATING = "mpaaRating";	
	public static final String TAG_CELEBRITY = "celebrity";	
	public static final String TAG_OPENDATE = "openingDate";
	public static final String TAG_RUNTIME = "runTime";	
	public static final String TAG_PRODYEAR = "productionYear";	
	public static final String TAG_DIRECTOR = "selectedDirector";
	public static final String TAG_STARS = "selectedStar";
	public static final String TAG_GENRE = "genre";	
	public static final String TAG_SYNOPSIS = "synopsis";	
	public static final String TAG_THEATER = "theater";	
	public static final String TAG_ALLSHOWTIMES = "allshowtimes";	
	public static final String TAG_ADDRESS = "address";	
	public static final String TAG_CITY = "city";
	public static final String TAG_STATE = "state";
	public static final String TAG_POSTALCODE = "postalCode";		
	public static final String TAG_PHONE = "phone";
	public static final String TAG_LONGITUDE = "longitude";
	public static final String TAG_LATITUDE = "latitude";	
	public static final String TAG_DISTANCE = "distance";	
	public static final String TAG_TRAILER = "trailer";
	public static final String TAG_TRAILERTITLE = "trailertitle";
	public static final String TAG_TRAILERNOTE = "trailernote";	
	public static final String TAG_TICKETAVAIL = "ticketingAvail";
	public static final String TAG_TICKETURL = "ticketingUrl";
	public static final String TAG_BIO = "bio";
	public static final String TAG_BIRTHDATE = "birthDate";
	public static final String TAG_MOVIEID = "movieId";	
	public static final String TAG_NAME = "name";
	public static final String TAG_MOVIE = "movie";	
	
	public static final String THEATER_INFO_DELIMETER = "@";	
	/**
	 * The Java literal holds two backslash characters. Used as a regular expression, for example
	 * in String.split, it matches one literal backslash, so "A\B" splits into "A" and "B".
	 */
	public static final String THEATER_DELIMETER = "\\\\";
	
	/**
	 * The low, medium and high bitrates must keep rising in that order (320000 < 400000 < 1500000)
	 * for a quality choice to map to the matching stream.
	 */
	public static final int LOW_QUALITY_BITRATE = 320000;
	public static final int MEDIUM_QUALITY_BITRATE = 400000;
	public static final int HIGH_QUALITY_BITRATE = 1500000;	
	
	public static final String HD720URI = "hd720URI";
	public static final String HD1080URI = "hd1080URI";
	public static final String HD480URI = "hd480URI";
	public static final String GP3 = "3gp";
	public static final String M4V = "m4v";
	/**
	 * Both URL extensions end in "?", so a URL containing ".m4v?" marks where the file name stops
	 * and the query string begins.
	 */
	public static final String M4V_URL_EXTENSION = ".m4v?";
	public static final String GP3_URL_EXTENSION = ".3gp?";


	// Rating request 
	public static final int MAYBE = 1;
	/**
	 * The rating values are not in declaration order: SKIP_IT is 0, MAYBE is 1 and SEE_IT is 2, so
	 * compare them by constant, not by their position here.
	 */
	public static final int SKIP_IT = 0;
	public static final int SEE_IT = 2;

	public static final String MF_TAG = "MF"; 
	
	// image size constant
	public static final int SMALL_POSTER_WIDTH_DPI = 81;
	/**
	 * Each width has a matching height: small 81x122, large 124x184 and extra large 185x270. News
	 * thumbnails are square at 65x65.
	 */
	public static final int SMALL_POSTER_HEIGHT_DPI = 122; 
	public static final int LARGE_POSTER_WIDTH_DPI = 124;
	public static final int LARGE_POSTER_HEIGHT_DPI = 184;
	public static final int XLARGE_POSTER_WIDTH_DPI = 185;
	public static final int XLARGE_POSTER_HEIGHT_DPI = 270;
	public static final int SMALL_NEWS_IMAGE_WIDTH_DPI = 65;
	public static final int SMALL_NEWS_IMAGE_HEIGHT_DPI = 65;

	// Log print level	
	public static final int LOG_LEVEL_NONE = 0;
	/**
	 * The levels rise from NONE (0) to VERBOSE (3), so a test of the form level >= LOG_LEVEL_DEBUG
	 * also passes at VERBOSE.
	 */
	public static final int LOG_LEVEL_INFORMATIVE = 1;
	public static final int LOG_LEVEL_DEBUG = 2;	
	public static final int LOG_LEVEL_VERBOSE = 3;		
	
	// Trace flags (bit mask)
	public static final int TRACE_NONE = 0;
	/**
	 * TRACE_ALL is -1, which in two's complement has every bit set, so sTrace & flag is nonzero
	 * for every flag below. Each flag is a single bit: 1 up to 512 for bits 0 to 9, then bits 28,
	 * 29 and 30 for the HTTP and image loader flags. A new flag needs an unused bit.
	 */
	public static final int TRACE_ALL = -1;
	public static final int TRACE_MODEL_FETCH_EVENTS = 1;
	public static final int TRACE_MODEL_EVENT_DISPATCH = 2;
	public static final int TRACE_UI_SIGN_IN_PROCESS = 4;
	public static final int TRACE_MODEL_CONVERSATION_MANAGER = 8;
	public static final int TRACE_MODEL_SESSION = 16;
	public static final int TRACE_UI_AIM_ACTIVITY = 32;
	public static final int TRACE_IMAGE_POOL = 64;
	public static final int TRACE_LIFESTREAM_DISPLAY = 128;
	public static final int TRACE_LIFESTREAM_LIST = 256;
	public static final int TRACE_TRAILER_BITRATES = 512;
	public static final int TRACE_HTTP_GET_REQUESTS = 268435456;
	public static final int TRACE_HTTP_POST_REQUESTS = 536870912;
	public static final int TRACE_URL_IMAGE_LOADER = 1073741824;
	
	// Screen width
	public static final int LARGE_SCREEN_WIDTH = 1024;
	

	// flag to indicate if use dev version of URLs
	// "0"  use dev url
	// "1"  use prod urls
    public static final int URLS_DEV = 0;
    /**
     * URLS_DEV is 0 and URLS_PROD is 1, matching the mapping in the comment above.
     */
    public static final int URLS_PROD = 1;


    public static final String FACEBOOK_KEY_NOT_CONFIGURED = "invalid_key";



	// Metrics
	public static final String METRICS_PAGE_VIEW_SHOW_THEATERS_TAB = "PageView: Show 'Theaters' tab";
	/**
	 * Metrics labels are "PageView:" strings for screens shown and "Event:" strings for user
	 * actions. The text is the label itself, so editing it starts a new metric rather than
	 * renaming the old one.
	 */
	public static final String METRICS_PAGE_VIEW_SHOW_THEATER_DETAIL = "PageView: Show theater detail page";
	public static final String METRICS_PAGE_VIEW_SHOW_MOVIES_TAB = "PageView: Show 'Movies' tab";
	public static final String METRICS_PAGE_VIEW_SHOW_MOVIE_DETAIL = "PageView: Show movie detail page";
	public static final String METRICS_PAGE_VIEW_SHOW_MOVIE_SHOWTIME = "PageView: Show movie showtime page";
	public static final String METRICS_PAGE_VIEW_SHOW_UPCOMING_TAB = "PageView: Show 'Upcoming' tab";
	public static final String METRICS_PAGE_VIEW_SHOW_TRAILERS_TAB = "PageView: Show 'Trailers' tab";
	public static final String METRICS_PAGE_VIEW_SHOW_NEWS_TAB = "PageView: Show 'News' tab";
	public static final String METRICS_PAGE_VIEW_SHOW_NEWS_DETAIL = "PageView: Show news detail page";
	public static final String METRICS_PAGE_VIEW_SHOW_INVITE_FRIENDS = "PageView: Show invite friends page";
	public static final String METRICS_PAGE_VIEW_SHOW_CELEBRITY_INFO = "PageView: Show celebrity info";
	public static final String METRICS_EVENT_PLAY_TRAILER_FROM_TRAILER_TAB = "Event: Play trailer from trailer tab";
	public static final String METRICS_EVENT_PLAY_TRAILER_FROM_MOVIE_DETAIL = "Event: Play trailer from movie detail";
	public static final String METRICS_EVENT_SEARCH_MOVIE = "Event: Search for Movie";
	public static final String METRICS_EVENT_SHOW_MAP = "Event: Show Map View";
	public static final String METRICS_EVENT_EMAIL_MOVIE_DETAIL = "Event: Email movie detail";
	public static final String METRICS_EVENT_SHARE_MOVIE_DETAIL = "Event: Share movie detail";
	public static final String METRICS_EVENT_POST_MOVIE_DETAIL_TO_FACEBOOK = "Event: Post movie detail to Facebook";
	public static final String METRICS_EVENT_BUY_TICKET_BUTTON_PRESSED = "Event: Buy Ticket button pressed";
	public static final String METRICS_EVENT_INVITE_FRIENDS_SEND_BUTTON_TAPPED = "Event: Invite Friends - Invite Friends: Send button tapped";
	
}
