package com.garrobex.mobile.moviefone.transactions;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.MovieTheaterResponseHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

/**
 * The SearchMovies transaction is for searching for movies by title or
 * celebrity.
 * 
 * 
 */
public class SearchMovies extends AsyncTransaction {
	private static final String MOVIE_SEARCH_XML = "/pox/moviesearch.xml";
	private static final String MOVIE_SEARCH_URL = "http://api.films.example/movies/pox/moviesearch.xml";
	private int mSkip;
	private int mRows;
	private boolean mShowCurrentOnly;
	private String DEFAULT_FL = "";
	private String mTitle = null;
	private String mCelebrity = null;
	private String mFLParams = null;

	/**
	 * Constructs a SearchMovies transaction with appropriate values
	 * 
	 * @param titleStr
	 *            - A string specifying the title of the movie.
	 * @param celebrityStr
	 *            - The name of a celebrity.
	 * @param flParams
	 *            - Comma-separated list of fields that you want returned in the
	 *            result set if the default fields are not sufficient.
	 */

	public SearchMovies(String titleStr, String celebrityStr, String flParams) {
		super();
		// -1 means the parameter is left out of the request
		mSkip = -1;
		mRows = -1;
		mShowCurrentOnly = false;
		mTitle = titleStr;
		mCelebrity = celebrityStr;
		// mFLParams is never null after this, so run always appends an fl parameter.
		if (!StringUtil.isNullOrEmpty(flParams))
			mFLParams = flParams;
		else
			mFLParams = DEFAULT_FL;
	}

	/**
	 * Constructs a SearchMovies transaction with appropriate values
	 * 
	 * @param titleStr
	 *            - title
	 * @param celebrityStr
	 *            - celebrity
	 * @param skip
	 *            - skip
	 * @param rows
	 *            - rows
	 * @param showCurrentOnly
	 *            - currentOnly
	 * @param flParams
	 *            - flParams
	 */

	public SearchMovies(String titleStr, String celebrityStr, int skip,
			int rows, boolean showCurrentOnly, String flParams) {
		// Delegating first sets the defaults, which are then overridden; passing -1 for skip or
		// rows still leaves them out.
		this(titleStr, celebrityStr, flParams);
		mSkip = skip;
		mRows = rows;
		mShowCurrentOnly = showCurrentOnly;
	}

	/**
	 * Run the transaction to retrieve the movie theater data
	 */
	public String run() throws IOException, NoSuchAlgorithmException,
			ParserConfigurationException {

		StringBuilder requestURLParams = new StringBuilder();
		if (!StringUtil.isNullOrEmpty(mTitle)) {
			// Spaces become '+' and the field is overwritten with the result. Other reserved and
			// non-ASCII characters are percent-encoded as UTF-8. For example, "Star Wars" gives "title=Star+Wars".
			mTitle = URLEncoder.encode(mTitle, "UTF-8");
			requestURLParams.append("title=" + mTitle);
		}
		if (!StringUtil.isNullOrEmpty(mCelebrity)) {
			mCelebrity = URLEncoder.encode(mCelebrity, "UTF-8");
			// The celeb parameter always starts with '&', even when no title was appended before
			// it.
			requestURLParams.append("&celeb=" + mCelebrity);
		}
		// Zero is sent as a real skip value; only -1 is left out.
		if (mSkip != -1)
			requestURLParams.append("&skip=" + mSkip);

		if (mRows != -1)
			requestURLParams.append("&rows=" + mRows);
		if (mShowCurrentOnly)
			requestURLParams.append("&current=1");
		// fl is appended on every request, even when mFLParams is empty.
		requestURLParams.append("&fl=" + mFLParams);

		String requestUrl = MOVIE_SEARCH_URL + "?"
				+ requestURLParams.toString();
		return executeGetRequest(requestUrl);
	}

	/**
	 * Parse the movie data response
	 */
	public void processResponse(String response) throws IllegalStateException,
			IOException, NoSuchAlgorithmException, JSONException {
		try {
			// Parse failures are stored through onError rather than thrown.
			super.processXMLResponse(response, new MovieTheaterResponseHandler());
		} catch (Exception e) {
			onError(new Error(e));
		}
	}

	@Override
	public void onResponseComplete() {
		// On error the generic "exception" event from the base class precedes "No match Movie
		// found".
		super.onResponseComplete();
		if (mError != null) {
			MovieFoneEvent errorEvent = new MovieFoneEvent(
					"No match Movie found");
			mEventManager.dispatchEvent(errorEvent);
		} else {
			MovieFoneEvent movieEvent = new MovieFoneEvent(
					"searchmovieResponse", mResponseHandler);
			mEventManager.dispatchEvent(movieEvent);
		}
	}
}
