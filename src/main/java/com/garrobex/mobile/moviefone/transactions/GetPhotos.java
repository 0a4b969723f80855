package com.garrobex.mobile.moviefone.transactions;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.PhotoResponseHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

/**
 * The GetPhotos transaction is for getting movie or celebrity photo details.
 * 
 * 
 */
public class GetPhotos extends AsyncTransaction {
	/**
	 * Requests go to GET_PHOTOS_URL; run builds the full URL from it and the query string.
	 */
	private static final String GET_PHOTOS_XML = "/pox/photos.xml";
	private static final String GET_PHOTOS_URL = "http://api.films.example/movies/pox/photos.xml";

	private String mPhotoType;
	private String mFilterType;
	private String mFilterValue;
	private int mCount;
	private String mFLParams;

	public static final String PHOTO_MOVIES = "movie";
	public static final String PHOTO_CELEBRITY = "celebrity";

	public static final String FILTER_TYPE_NAME = "name";
	public static final String FILTER_TYPE_QUERY = "query";
	public static final String FILTER_TYPE_ID = "id";

	/**
	 * Constructs a GetPhotos transaction with appropriate values
	 * 
	 * @param photoType
	 *            - A string specifying the type of photo description.
	 * @param filterType
	 *            - Type of filter to be used for getting the photo e.g name,
	 *            query.
	 * @param filterValue
	 *            - The value of the filter.
	 * @param count
	 *            - Specifies how many photo information will be returned.
	 * @param flParams
	 *            - Comma-separated list of fields that you want returned in the
	 *            result set if the default fields are not sufficient
	 */

	public GetPhotos(String photoType, String filterType, String filterValue,
			int count, String flParams) {
		super();
		mPhotoType = photoType;
		mFilterType = filterType;
		mFilterValue = filterValue;
		mCount = count;
		mFLParams = flParams;
	}

	/**
	 * Run the transaction to retrieve the movie or celebrity photos
	 */
	public String run() throws IOException, NoSuchAlgorithmException,
			ParserConfigurationException {

		StringBuilder requestURLParams = new StringBuilder();
		requestURLParams.append("type=" + mPhotoType);
		// The filter type becomes the parameter name, so FILTER_TYPE_ID with value "42" appends
		// "&id=42". Names are appended as given; values are URL-encoded as UTF-8.
		requestURLParams.append("&" + mFilterType + "=" + URLEncoder.encode(mFilterValue, "UTF-8"));
		// count is always sent, including zero or negative values.
		requestURLParams.append("&count=" + mCount);
		// fl is left out entirely when flParams is null or empty.
		if (!StringUtil.isNullOrEmpty(mFLParams)) {
			requestURLParams.append("&fl=" + mFLParams);
		}

		String requestUrl = GET_PHOTOS_URL + "?" + requestURLParams.toString();
		return executeGetRequest(requestUrl);
	}

	/**
	 * Parse the photo response
	 */
	public void processResponse(String response) throws IllegalStateException,
			IOException, NoSuchAlgorithmException, JSONException {
		try {
			// Any parse failure is stored through onError rather than thrown, so it is reported by
			// onResponseComplete as an event.
			super.processXMLResponse(response, new PhotoResponseHandler());
		} catch (Exception e) {
			onError(new Error(e));

		}
	}

	@Override
	public void onResponseComplete() {
		// The base call runs first, so on error the generic "exception" event is dispatched before
		// "No Photo found".
		super.onResponseComplete();
		if (mError != null) {
			MovieFoneEvent errorEvent = new MovieFoneEvent("No Photo found");
			mEventManager.dispatchEvent(errorEvent);
		} else {
			// The response handler travels with the event for listeners to read the parsed photos.
			MovieFoneEvent movieEvent = new MovieFoneEvent("getphotoResponse",
					mResponseHandler);
			mEventManager.dispatchEvent(movieEvent);
		}
	}

}
