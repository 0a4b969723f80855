/*
 * Collects theaters and movies from a SAX event stream. startElement opens a fresh Movie, Theater
 * or celebrity record and clears the text buffer. characters appends text to that buffer, and
 * endElement copies the buffered text into whichever record is open. Two flags track nesting; the
 * movie flag is tested first, so a movie nested in a theater claims shared element names such as
 * title and state. Finished movies are attached to the open theater and also to a de-duplicated
 * list, finished theaters go into both a list and a map by ID, and callers read the getters after
 * parsing ends.
 */
package com.garrobex.mobile.moviefone.models;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.data.CelebrityData;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.data.Theater;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class MovieTheaterResponseHandler. This class is responsible for parsing
 * the http response in which movie data is fetched for respective theaters.
 * The response is categorized at the level of theaters and each theater
 * contains respective movie information in it.
 */
public class MovieTheaterResponseHandler extends DefaultHandler {

	/**
	 * Text of the element being read. It is reset at every start tag and grown by characters,
	 * because a parser may deliver one text node in several chunks, so at an end tag it holds only
	 * the text since the most recent start tag.
	 */
	private String mCurrentElementData;
	/**
	 * True from a movie start tag to its end tag; endElement tests it before mInTheater, so movie
	 * fields take priority inside a theater.
	 */
	private boolean mInMovie = false;
	/**
	 * Movies in document order, keeping the first instance seen for each movieId; theaters keep
	 * their own references in mTheater.mMovies.
	 */
	List<Movie> mMovies = new ArrayList<Movie>();
	/**
	 * Theaters keyed by theaterId; a repeated ID replaces the map entry while mTheaters keeps both
	 * theaters.
	 */
	HashMap<String, Theater> mTheaterMap = new HashMap<String, Theater>();

	private boolean mInTheater = false;
	List<Theater> mTheaters = new ArrayList<Theater>();

	/**
	 * Marker set of movieIds already added to mMovies; only the key matters. A null movieId is a
	 * valid HashMap key, so only the first movie without an ID is kept.
	 */
	HashMap<String, String> mTitles = new HashMap<String, String>();

	private Movie mMovie;
	private Theater mTheater;
	/**
	 * Star or director record opened at the start tag with id and href from the attributes; its
	 * name is filled from the element text at the matching end tag.
	 */
	private CelebrityData mTempCelebrityData;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		mCurrentElementData = new String();

		if (localName.equalsIgnoreCase("movie")) {
			mMovie = new Movie();
			mInMovie = true;
		} else if (localName.equalsIgnoreCase("theater")) {
			mTheater = new Theater();
			mInTheater = true;
		} else if (localName.equalsIgnoreCase("selectedStar")
				|| localName.equalsIgnoreCase("selectedDirector")) {
			mTempCelebrityData = new CelebrityData();
			// Attributes are scanned by index so names match case-insensitively; attributes other
			// than id and href are ignored.
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getLocalName(i).equalsIgnoreCase("id")) {
					mTempCelebrityData.setId(attributes.getValue(i));
				}
				if (attributes.getLocalName(i).equalsIgnoreCase("href")) {
					mTempCelebrityData.setUrl(attributes.getValue(i));
				}
			}
		}
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		mCurrentElementData += new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (mInMovie) {
			if (localName.equalsIgnoreCase("movie")) {
				mInMovie = false;
				// A movie inside an open theater is added to that theater even when its movieId
				// was already seen, so each theater lists every movie it shows.
				if (mInTheater) {
					if (mTheater.mMovies == null)
						mTheater.mMovies = new ArrayList<Movie>();
					mTheater.mMovies.add(mMovie); // assign movie object to theaters
					// movie list
				}
				// De-duplication by movieId: a movie listed under three theaters appears once in
				// mMovies, as the instance from the first theater.
				if (mTitles.get(mMovie.mMovieId) == null) {
					mMovies.add(mMovie); // adds movie object to the list object
											// MovieList
					mTitles.put(mMovie.mMovieId, "1");
				}
			} else if (localName.equalsIgnoreCase("title")) {
				mMovie.mTitle = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("poster")) {
				mMovie.mPosterUrl = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("movieId")) {
				mMovie.mMovieId = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("fanMovieId")) {
				mMovie.mFandangoMovieId = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("mpaaRating")) {
				mMovie.mMpaaRating = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("openingDate")) {
				mMovie.mOpeningDate = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("runTime")) {
				mMovie.mRunTime = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("url")) {
				mMovie.mURL = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("state")) {
				mMovie.mState = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("avgMetaCriticRating")) {
				mMovie.mAvgMetaCriticRating = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("editorBoost")) {
				mMovie.mEditorBoost = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("selectedStar")) {
				if (mMovie.mSelectedStars == null)
					mMovie.mSelectedStars = new ArrayList<CelebrityData>();
				// Fills the record created at the selectedStar start tag, which already holds id
				// and href from its attributes.
				mTempCelebrityData.setName(mCurrentElementData);
				mMovie.mSelectedStars.add(mTempCelebrityData);
			} else if (localName.equalsIgnoreCase("synopsis")) {
				mMovie.mSynopsis = mCurrentElementData;
				
				// Entity conversion runs first, then each listed italic, bold and underline tag
				// string in either case is replaced with an empty string, then the text is
				// trimmed.
				mMovie.mSynopsis = Utils.convertEntities(mMovie.mSynopsis);
				String [] entityList = new String[] { "<i>", "<I>", "</i>", "</I>",
						"<b>", "<B>", "</b>", "</B>", "<u>", "<U>", "</u>", "</U>" };
			
				mMovie.mSynopsis = Utils.replaceSubstrings(mMovie.mSynopsis, entityList, "");
				
				// Trims only when there is text, so a null result from the helpers is left as is.
				if (!StringUtil.isNullOrEmpty(mMovie.mSynopsis)) {
					mMovie.mSynopsis = mMovie.mSynopsis.trim();
				}
			} else if (localName.equalsIgnoreCase("selectedDirector")) {
				if (mMovie.mSelectedDirector == null)
					mMovie.mSelectedDirector = new ArrayList<CelebrityData>();
				mTempCelebrityData.setName(mCurrentElementData);
				mMovie.mSelectedDirector.add(mTempCelebrityData);
			} else if (localName.equalsIgnoreCase("genre")) {
				// Each genre element appends one entry, so genres Drama and Comedy give a two-item
				// list.
				if (mMovie.mGenre == null)
					mMovie.mGenre = new ArrayList<String>();
				mMovie.mGenre.add(mCurrentElementData);
			} else if (localName.equalsIgnoreCase("allshowtimes")) {
				mMovie.mAllShowTimes = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("ticketingUrl")) {
				// Swaps one fixed purchase address for another; a URL without that exact substring
				// is stored unchanged.
				mMovie.mTicketingUrl = mCurrentElementData.replace(
						"www.movietickets.com/purchase.asp?afid=moviefone",
						"wap.movietickets.com/mobile/pre_purchase.asp?afid=WAPAA");
			}
		} else if (mInTheater) {
			if (localName.equalsIgnoreCase("theater")) {
				mInTheater = false;
				// A theater is stored only at its end tag, after its child elements have filled
				// it.
				mTheaters.add(mTheater); // adds theater object to list of theater objects
				mTheaterMap.put(mTheater.mTheaterId, mTheater);
			} else if (localName.equalsIgnoreCase("title")) {
				if (!StringUtil.isNullOrEmpty(mCurrentElementData)) {
					// An empty title leaves the field unset instead of storing blank text.
					mTheater.mTitle = mCurrentElementData.trim();
				}
			} else if (localName.equalsIgnoreCase("theaterId")) {
				mTheater.mTheaterId = mCurrentElementData;
			} else if (localName.equalsIgnoreCase(("tmsTheaterId"))) {
				mTheater.mTheaterTmsId = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("phone")) {
				mTheater.mPhone = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("address")) {
				mTheater.mAddress = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("city")) {
				mTheater.mCity = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("state")) {
				mTheater.mState = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("distance")) {
				mTheater.mDistance = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("longitude")) {
				// Coordinates are scaled down by 10000, so 1224194 becomes 122.4194. Blank or
				// non-numeric text makes parseDouble throw NumberFormatException, which propagates
				// out of endElement.
				mTheater.mLongitude = Double.parseDouble(mCurrentElementData) / 10000;
			} else if (localName.equalsIgnoreCase("latitude")) {
				mTheater.mLatitude = Double.parseDouble(mCurrentElementData) / 10000;
			} else if (localName.equalsIgnoreCase("ticketingAvail")) {
				mTheater.mTicketingAvail = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("postalCode")) {
				mTheater.mPostalCode = mCurrentElementData;
			} else if (localName.equalsIgnoreCase("showtime")) {
				// Showtimes are joined with a pipe: elements 7:00 and 9:30 give 7:00|9:30.
				if (mTheater.mShowtimes == null) {
					mTheater.mShowtimes = mCurrentElementData;
				} else {
					mTheater.mShowtimes += "|" + mCurrentElementData;
				}
			}
		}
	}

	/**
	 * Returns the last movie opened during the parse; it is null if no movie element appeared.
	 */
	public Movie getMovie() {
		return mMovie;
	}

	public List<Movie> getMovieList() {
		return mMovies;
	}

	/**
	 * Returns the last theater opened during the parse; it is null if no theater element appeared.
	 */
	public Theater getTheater() {
		return mTheater;
	}

	public List<Theater> getTheaterList() {
		return mTheaters;
	}

	public HashMap<String, Theater> getTheaterMap() {
		return mTheaterMap;
	}
}
