/*
 * Holds the app's movie, theater, trailer, news, celebrity and favorite-theater data in memory,
 * and fills it from dispatched events rather than from return values. Request methods build
 * transaction objects and call execute(). The listener registered in the constructor then picks up
 * the matching response events by type string, replaces or merges the lists, and indexes them by
 * id in maps that the get...Detail lookups read. Location flows from a cached device fix or a
 * zipcode, through an asynchronous lookup, into mCurrentZipcode and mCurrentLocation, and theater
 * listings are only requested once a zipcode is set. Favorite theaters live in two maps and are
 * written to a file in a backslash and @ delimited format that is read back at construction.
 */
package com.garrobex.mobile.moviefone.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.garrobex.mobile.core.metrics.MetricsApplication;
import com.garrobex.mobile.core.util.MapQuestAPI;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.data.CelebrityData;
import com.garrobex.mobile.moviefone.data.CelebrityPhotoData;
import com.garrobex.mobile.moviefone.data.LocationData;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.data.NewsData;
import com.garrobex.mobile.moviefone.data.Theater;
import com.garrobex.mobile.moviefone.data.Trailer;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.transactions.GetCelebrityInfo;
import com.garrobex.mobile.moviefone.transactions.GetClosestShowTimes;
import com.garrobex.mobile.moviefone.transactions.GetClosestTheaters;
import com.garrobex.mobile.moviefone.transactions.GetComingSoonList;
import com.garrobex.mobile.moviefone.transactions.GetMovieInfo;
import com.garrobex.mobile.moviefone.transactions.GetMovieTrailer;
import com.garrobex.mobile.moviefone.transactions.GetNews;
import com.garrobex.mobile.moviefone.transactions.GetPhotos;
import com.garrobex.mobile.moviefone.transactions.GetTrailerData;
import com.garrobex.mobile.moviefone.transactions.SearchMovies;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MovieFoneManager
{
	public static final int SORT_RELEASE_DATE = 0;
	public static final int SORT_A_TO_Z = 1;
	public static final int SORT_MPAA_RATING = 2;
	public static final int SORT_AVG_RATING = 3;
	/**
	 * Upper bound on mComingSoonWeekCount: once a coming-soon response that added movies pushes
	 * the count past 8, paging is flagged as repeating.
	 */
	public static final int MAX_WEEKS_UPCOMINGMOVIES = 8;
	/**
	 * Passed as the photo limit in requestCelebrityPhotoData.
	 */
	public static final int MAX_CELEBRITY_PHOTOS = 300;
	private EventManager mEventManager;
	private static final String FAVORITE_THEATER_FILE = "com.garrobex.mobile.moviefone.models.MovieFoneManager.filekey";

	private ArrayList<Movie> mMovies;
	private ArrayList<Theater> mTheaters;
	private ArrayList<Movie> mUpcomingMovies;
	private ArrayList<Movie> mSearchMovies;
	private ArrayList<Trailer> mTrailers;
	private ArrayList<NewsData> mNews;
	private HashMap<String, CelebrityData> mCelebrityDataMap;
	private HashMap<String, CelebrityPhotoData> mCelebrityPhotoDataMap;
	private HashMap<String, Movie> mMoviesMap;
	private HashMap<String, Theater> mTheaterMap;
	private HashMap<String, Trailer> mTrailerMap;
	/**
	 * mFavoriteTheaters holds the Theater objects by id, while mFavoriteTheaterMap holds the same
	 * ids with a constant "y" value and acts as the membership set checked by isFavoriteTheater
	 * and the add/remove paths.
	 */
	private HashMap<String, Theater> mFavoriteTheaters;
	private HashMap<String, String> mFavoriteTheaterMap;

	private String mCurrentZipcode;
	private LocationData mCurrentLocation;
	private double mCurrentGpsLat;
	private double mCurrentGpsLon;
	/**
	 * Static, so the coming-soon week counter and the repeat flag are shared by every manager
	 * instance. The counter starts at week 1 and is sent with each GetComingSoonList request.
	 */
	private static int mComingSoonWeekCount = 1;
	private static boolean mComingSoonRepeating = false;
	public String mCurrentSearchTerm;

	public MovieFoneManager()
	{
		mFavoriteTheaters = new HashMap<String, Theater>();
		mFavoriteTheaterMap = new HashMap<String, String>();
		mEventManager = Globals.getEventManager();
		// mMovieFoneListener is a field initializer, so it is already assigned when the
		// constructor body runs and registers it; from here on, every dispatched MovieFoneEvent
		// reaches onEvent.
		mEventManager.addEventListener(mMovieFoneListener);
		// Loading runs last, after both favorite maps exist, because loadFavoriteTheater writes
		// into them.
		loadFavoriteTheater();
	}

	//////////////////////////////////////////////////////
	// COMMAND
	//////////////////////////////////////////////////////

	// ******************************* SET/GET ZIPCODE *******************************

	public String getCurrentZipcode()
	{
		return mCurrentZipcode;
	}

	//For Zip only
	public void setCurrentZipcode(String zipcode)
	{
		// True only when the value really changes, including null to non-null and back; setting
		// the same zipcode again dispatches nothing and starts no lookup.
		if ((zipcode != null && !zipcode.equals(mCurrentZipcode)) || (zipcode == null && mCurrentZipcode != null))
		{
			mCurrentZipcode = zipcode;
			MovieFoneEvent evt = new MovieFoneEvent("zipcodeChange");
			mEventManager.dispatchEvent(evt);

			// The field is assigned before the event and the lookup, so both see the new zipcode.
			setCurrentLocation();
		}
	}

	//Looks up the location for the current zipcode
	public void setCurrentLocation()
	{
		// Lat/lon are zeroed because the zipcode, not a GPS fix, now defines the position;
		// setCurrentGpsLatLon must be called again to restore them.
		mCurrentGpsLat = 0.f;
		mCurrentGpsLon = 0.f;
		if(!StringUtil.isNullOrEmpty(mCurrentZipcode))
		{
			// The lookup answers asynchronously, so until onSuccess runs getCurrentLocation still
			// returns the previous location.
			MapQuestAPI.lookup(mCurrentZipcode, new MapQuestAPI.ILocationsListResponseHandler() {
				@Override
				public void onSuccess(List<LocationData> locations)
				{
					// A null or empty result leaves mCurrentLocation untouched and dispatches
					// nothing; only the first match is used.
					if(locations != null && locations.size() > 0)
					{
						mCurrentLocation = locations.get(0);
						MovieFoneEvent evt = new MovieFoneEvent("receiveNewLocation");
						mEventManager.dispatchEvent(evt);
					}
				}
				@Override
				public void onError(String error)
				{
					mCurrentLocation = null;
				}
			});
		}
		else {
			mCurrentLocation = null;
		}	
	}
	
	public LocationData getCurrentLocation()
	{		
		return mCurrentLocation;
	}
	
	// ******************************* GPS LAT/LONG *******************************
	
	public void getLastKnownLocation()
	{
		// getProviders(true) returns only enabled providers. The loop walks them from last to
		// first and stops at the first one with a cached fix; no new fix is requested.
		LocationManager lm = (LocationManager) Globals.sContext.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);
		Location location = null;
		final String zipcode = "94043";

		for (int i = providers.size()-1; i >= 0; i--)
		{
			location = lm.getLastKnownLocation(providers.get(i));
			if(location != null)
				break;
		}
		
		if (location != null)
		{
			MapQuestAPI.reverseLookup(location.getLatitude(), location.getLongitude(), new MapQuestAPI.ILocationsListResponseHandler() {
				// The handler keeps its own fallback in a field so onSuccess can overwrite it with
				// the postal code of the first result. The fallback is used when there is no match
				// or the postal code is empty.
				private String zipcode = "94043";
				@Override
				public void onSuccess(List<LocationData> locations)
				{
					if (locations != null && locations.size() > 0)
					{
						final LocationData locationData = locations.get(0);
						if(locationData != null && !StringUtil.isNullOrEmpty(locationData.postalCode))
							this.zipcode = locationData.postalCode;
					}
					
					// Order matters: setCurrentZipcode must run before requestMovieListing(0),
					// which requests theaters only when mCurrentZipcode is non-empty. All three
					// branches end with the same three calls.
					setCurrentZipcode(this.zipcode);
					setInitialLocation(this.zipcode);
					requestMovieListing(0);
				}

				@Override
				public void onError(String error)
				{
					setCurrentZipcode(this.zipcode);
					setInitialLocation(this.zipcode);
					requestMovieListing(0);
				}
			});
		}
		else
		{
			setCurrentZipcode(zipcode);
			setInitialLocation(zipcode);
			requestMovieListing(0);
		}
	}
	
	public void setInitialLocation(String zipcode)
	{
		// Stores a single value under "ZIPCODES", overwriting any earlier one; commit() writes
		// synchronously.
		SharedPreferences settings = Globals.sContext.getSharedPreferences("com.garrobex.moviefone.location.history", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString("ZIPCODES", zipcode);
		editor.commit();
	}

	//For Zip & Location
	public void setCurrentZipcode(String zipcode, LocationData locationData)
	{
		// Unlike the one-argument overload, the change event is dispatched before mCurrentZipcode
		// is assigned, and no lookup is started, since the caller supplies the location directly.
		if ((zipcode != null && !zipcode.equals(mCurrentZipcode)) || (zipcode == null && mCurrentZipcode != null))
		{
			MovieFoneEvent evt = new MovieFoneEvent("zipcodeChange");
			mEventManager.dispatchEvent(evt);
		}

		mCurrentZipcode = zipcode;

		// The location is replaced even when the zipcode is unchanged, and a non-null location
		// always triggers receiveNewLocation.
		mCurrentLocation = locationData;

		if (mCurrentLocation != null)
		{
			MovieFoneEvent evt = new MovieFoneEvent("receiveNewLocation");
			mEventManager.dispatchEvent(evt);
		}
	}
	
	//////////////////////////////////////////////////////
	// HELPER AND DATA
	//////////////////////////////////////////////////////

	// Inserts new movies ordered by opening date and editor boost; returns how many were added
	private int appendMoviesToUpcomingList(ArrayList<Movie> movies)
	{
		int moviesAdded = 0;
		if (movies != null)
		{
			if (mUpcomingMovies == null)
				mUpcomingMovies = new ArrayList<Movie>();

			for (int i = 0; i < movies.size(); i++)
			{
				boolean foundMovie = false;
				// "0" marks a missing date. A slash-separated month/day/year splits into [m, d, y]
				// and is rebuilt as "ymd", so plain string comparison orders dates year first when
				// the parts are zero-padded.
				String date1 = "0";
				String date2 = "0";
				String boost1 = "0";
				String boost2 = "0";
				
				if (movies.get(i).mOpeningDate != null)
				{
					String[] dateString = movies.get(i).mOpeningDate.split("/");
					date1 = dateString[2] + dateString[0] + dateString[1];
				}

				if (!StringUtil.isNullOrEmpty(movies.get(i).mEditorBoost))
					boost1 = movies.get(i).mEditorBoost;
				
				// The default position is the end. The backward scan overwrites insertIndex at
				// every entry the new movie should precede, so the final value is the lowest such
				// index. Example with keys "5", "7" and a new "6": at j=1, "6" < "7" sets
				// insertIndex=1; at j=0 nothing changes, and the movie lands between them.
				int insertIndex = mUpcomingMovies.size();
				int j;
				for (j = mUpcomingMovies.size() - 1; j >= 0; j--)
				{
					// Ids match ignoring case. A match stops the scan and the movie is skipped, so
					// a page that repeats earlier movies adds nothing.
					if (mUpcomingMovies.get(j).mMovieId.equalsIgnoreCase(movies.get(i).mMovieId))
					{
						foundMovie = true;
						break;
					}

					date2 = "0";
					boost2 = "0";
					if (mUpcomingMovies.get(j).mOpeningDate != null)
					{
						String[] dateString = mUpcomingMovies.get(j).mOpeningDate.split("/");
						date2 = dateString[2] + dateString[0] + dateString[1];
					}

					if (!StringUtil.isNullOrEmpty(mUpcomingMovies.get(j).mEditorBoost))
						boost2 = mUpcomingMovies.get(j).mEditorBoost;
					
					// The new movie goes ahead of an entry with the same date key and a greater
					// boost string, or ahead of one with a later date or no date. A new undated
					// movie only moves ahead of undated entries with a smaller boost.
					if (date1.compareToIgnoreCase(date2) == 0 && boost1.compareTo(boost2) > 0)
						insertIndex = j;
					else if (!date1.equals("0") && (date2.equals("0") || date1.compareToIgnoreCase(date2) < 0))
						insertIndex = j;
				}

				if (!foundMovie)
				{
					try
					{
						mUpcomingMovies.add(insertIndex, movies.get(i));
					} catch (IndexOutOfBoundsException e)
					{
						
					}
					
					moviesAdded++;
				}
			}
		}

		return moviesAdded;
	}

	// ******************************* FAVORITE THEATER *******************************
	
	public void loadFavoriteTheater()
	{
		final String data = Globals.readFile(FAVORITE_THEATER_FILE);

		// A missing or empty file leaves both favorite maps as they were.
		if (!StringUtil.isNullOrEmpty(data))
		{
			// The regex "\\\\" matches one backslash, and saveFavoriteTheater writes two around
			// each record, so the split yields empty pieces between records; these fail the
			// seven-field check and are dropped.
			String[] favoriteTheaters = data.split("\\\\");
			mFavoriteTheaters.clear();

			for (int i = 0; i < favoriteTheaters.length; i++)
			{
				final String[] theaterInfo = favoriteTheaters[i].split("\\@");
				// A record's trailing "@" leaves an empty last piece that String.split discards,
				// giving exactly seven fields. A field containing "@" or a backslash changes the
				// count, and the whole record is skipped.
				if (theaterInfo.length == 7)
				{
					final Theater favTheater = new Theater();
					favTheater.mTitle = theaterInfo[0];
					favTheater.mAddress = theaterInfo[1];
					favTheater.mCity = theaterInfo[2];
					favTheater.mState = theaterInfo[3];
					favTheater.mPostalCode = theaterInfo[4];
					favTheater.mTheaterId = theaterInfo[5];
					favTheater.mTicketingAvail = theaterInfo[6];

					// Keyed by the id field, so a duplicate id later in the file replaces the
					// earlier theater.
					mFavoriteTheaters.put(theaterInfo[5], favTheater);
					mFavoriteTheaterMap.put(theaterInfo[5], "y");
				}
			}
		}
	}

	public void saveFavoriteTheater()
	{
		StringBuffer str = new StringBuffer();

		// The whole file is rewritten from mFavoriteTheaters on every save, in HashMap iteration
		// order. An empty map writes an empty string, which loads back as no favorites.
		for (Theater theater : mFavoriteTheaters.values())
		{
			str.append("\\\\");
			str.append(theater.mTitle + "@");
			str.append(theater.mAddress + "@");
			str.append(theater.mCity + "@");
			str.append(theater.mState + "@");
			str.append(theater.mPostalCode + "@");
			str.append(theater.mTheaterId + "@");
			str.append(theater.mTicketingAvail + "@");
			str.append("\\\\");
		}

		Globals.saveFile(FAVORITE_THEATER_FILE, str.toString());
	}

	public void addFavoriteTheater(Theater theater)
	{
		// For an id already marked favorite, the passed object replaces the stored one and the
		// file is not saved. Only a new id stores a Theater built from the argument, marks the id,
		// and saves.
		if (mFavoriteTheaterMap.containsKey(theater.mTheaterId))
		{
			mFavoriteTheaters.put(theater.mTheaterId, theater);
		}
		else
		{
			final Theater newFavTheater = new Theater(theater);
			mFavoriteTheaters.put(theater.mTheaterId, newFavTheater);
			mFavoriteTheaterMap.put(theater.mTheaterId, "y");

			saveFavoriteTheater();
		}
	}
	
	public void addTheater(Theater theater)
	{
		// Works only after a closest-theater response has created mTheaterMap. An id already
		// present is ignored; otherwise the theater is appended to mTheaters and indexed in the
		// same step.
		if ((mTheaterMap != null) && (mTheaterMap.get(theater.mTheaterId) == null))
		{
			final Theater newTheater = new Theater(theater);
			mTheaters.add(newTheater);
			mTheaterMap.put(newTheater.mTheaterId, newTheater);
		}
	}

	public void removeFavoriteTheater(String id)
	{
		if (!StringUtil.isNullOrEmpty(id))
		{
			// An unknown id returns before the file is rewritten.
			if (!mFavoriteTheaterMap.containsKey(id))
				return;

			mFavoriteTheaters.remove(id);
			mFavoriteTheaterMap.remove(id);

			saveFavoriteTheater();
		}
	}

	public boolean isFavoriteTheater(String id)
	{
		// A null or empty id is never a favorite.
		if (StringUtil.isNullOrEmpty(id))
			return false;
		else return mFavoriteTheaterMap.containsKey(id);
	}

	// ******************************* SET/GET MOVIES *******************************

	public ArrayList<Movie> getMoviesInTheater()
	{
		// Returns the live list, so callers that sort or edit it change the manager's state. It is
		// null until the first closest-theater response.
		return mMovies;
	}
	
	public boolean hasMoviesInTheater()
	{
		return (mMovies != null && !mMovies.isEmpty());
	}
	
	public boolean hasUpcomingMovies()
	{
		return (mUpcomingMovies != null && !mUpcomingMovies.isEmpty());
	}
	
	public boolean hasTrailers()
	{
		return (mTrailers != null && !mTrailers.isEmpty());
	}
	
	public boolean hasNews()
	{
		return (mNews != null && !mNews.isEmpty());
	}

	public ArrayList<Movie> getUpcomingMovies()
	{
		return mUpcomingMovies;
	}

	public ArrayList<Theater> getTheaters()
	{
		return mTheaters;
	}

	public HashMap<String, Theater> getFavoriteTheaters()
	{
		return mFavoriteTheaters;
	}

	public ArrayList<Trailer> getTrailers()
	{
		return mTrailers;
	}

	public ArrayList<NewsData> getNews()
	{
		return mNews;
	}

	public ArrayList<Movie> getSearchMovieResult()
	{
		return mSearchMovies;
	}
	
	// 0 = movies in theaters, 1 = upcoming movies
	public void requestMovieListing(int movieTypeListing)
	{
		// Values other than 0 and 1 do nothing. Case 0 also requires the config manager to be
		// initialized; if it is not, no request is made and nothing here retries.
		switch (movieTypeListing)
		{
		case 0:
			
			if(!StringUtil.isNullOrEmpty(mCurrentZipcode) &&
				Globals.getConfigManager().isInitialized())
	    	{
				getClosestTheaters();
	    	}
			
			break;
			
		case 1:
			
			getComingSoon();

			break;
		}
	}
	
	public void requestNews()
	{
		GetNews gns = new GetNews();		
		gns.execute();
	}

	public void requestMoreUpcoming()
	{
		getComingSoon();
	}
	
	public void requestTrailerListing(Activity activity)
	{
		String fields=null;
		
		// The media format list is requested only when an activity is given; without one the
		// transaction gets null fields.
		if(activity != null)
			fields="m4v,3gp,hd480URI,hd720URI,hd1080URI";
		
		GetTrailerData gtd = new GetTrailerData(fields);
		gtd.execute();
	}
	
	public void requestMovieTrailer(final String movieId, Activity activity)
	{
		String fields=null;
		
		if(activity != null)
			fields="m4v,3gp,hd480URI,hd720URI,hd1080URI";
		
		final GetMovieTrailer gmt = new GetMovieTrailer(movieId, fields);
		gmt.execute();
	}
	
	public void requestCelebrityData(String celebrityId)
	{
		final GetCelebrityInfo gci = new GetCelebrityInfo(celebrityId, null);
		gci.execute();
	}
	
	public void requestCelebrityPhotoData(String celebrityId)
	{
		final GetPhotos gp = new GetPhotos("celebrity", "id", celebrityId, MAX_CELEBRITY_PHOTOS, null);
		gp.execute();
	}
	
	public void requestTheaterInfo(String theaterId)
	{
		// Reuses the closest-theaters transaction with no zipcode and the theater id set.
		GetClosestTheaters gct = new GetClosestTheaters(null, 0, theaterId, null, null);
		gct.execute();
	}
	
	public void requestTheaterInfoWithDate(String theaterId, String dateString)
	{
		GetClosestTheaters gct = new GetClosestTheaters(null, 0, theaterId, null, dateString);
		gct.execute();
	}
	
	public void requestClosestShowTimes(String movieId, String date, String zipcode)
	{
		// A null zipcode falls back to the current one.
		if(zipcode == null)
			zipcode = mCurrentZipcode;
		
		if(mMoviesMap != null && mMoviesMap.containsKey(movieId))
		{
			final Movie movie = mMoviesMap.get(movieId);
			
			// Upcoming movies use their opening date
			if(movie != null && mUpcomingMovies != null && mUpcomingMovies.contains(movie))
			{
				if(Utils.notNullAndNotEmpty(movie.mOpeningDate))
				{
					date = Utils.formatOpeningDateToYYYYMMdd(movie.mOpeningDate);
				}
			}
		}
		
		final GetClosestShowTimes gct = new GetClosestShowTimes(zipcode, movieId, 0, 0, date, null);
		gct.execute();
	}
	
	public void requestMovieDetails(String movieId)
	{
		final GetMovieInfo gmi = new GetMovieInfo(movieId, null);
		gmi.execute();
	}

	// ******************************* MAP *******************************
	
	private void addToCelebrityMap(CelebrityData celebrityData)
	{
		if (celebrityData != null)
		{
			// Each add-to-map helper creates its map lazily and keeps the first entry seen for an
			// id.
			if(mCelebrityDataMap == null)
				mCelebrityDataMap = new HashMap<String, CelebrityData>();
			
			if (mCelebrityDataMap.get(celebrityData.getId()) == null)
				mCelebrityDataMap.put(celebrityData.getId(), celebrityData);
		}
	}
	
	private void addToCelebrityPhotoMap(CelebrityPhotoData celebrityPhotoData)
	{
		if (celebrityPhotoData != null)
		{
			if(mCelebrityPhotoDataMap == null)
				mCelebrityPhotoDataMap = new HashMap<String, CelebrityPhotoData>();
			
			if (mCelebrityPhotoDataMap.get(celebrityPhotoData.getId()) == null)
				mCelebrityPhotoDataMap.put(celebrityPhotoData.getId(), celebrityPhotoData);
		}
	}

	private void addToMovieMap(Movie movie)
	{
		if (movie != null)
		{
			if (mMoviesMap == null)
				mMoviesMap = new HashMap<String, Movie>();

			// An existing id keeps its Movie, so a getmovieinfoResponse for a movie already
			// indexed from a listing does not replace the stored object.
			if (mMoviesMap.get(movie.mMovieId) == null)
				mMoviesMap.put(movie.mMovieId, movie);
		}
	}

	private void addToMovieMap(ArrayList<Movie> movies)
	{
		if (movies != null && !movies.isEmpty())
		{
			if (mMoviesMap == null)
				mMoviesMap = new HashMap<String, Movie>();

			for (Movie movie : movies)
			{
				if (mMoviesMap.get(movie.mMovieId) == null)
					mMoviesMap.put(movie.mMovieId, movie);
			}
		}
	}

	private void addToTrailerMap(ArrayList<Trailer> trailers)
	{
		if (trailers != null && !trailers.isEmpty())
		{
			if (mTrailerMap == null)
				mTrailerMap = new HashMap<String, Trailer>();

			for (Trailer trailer : trailers)
			{
				if (mTrailerMap.get(trailer.mMovieId) == null)
					mTrailerMap.put(trailer.mMovieId, trailer);
			}
		}
	}

	private void addToTheaterMap(ArrayList<Theater> theaters)
	{
		if (theaters != null && !theaters.isEmpty())
		{
			if (mTheaterMap == null)
				mTheaterMap = new HashMap<String, Theater>();

			// Unlike the other maps, this one is cleared first so it matches only the latest
			// theater list. A null or empty list leaves the previous map in place.
			mTheaterMap.clear();
			
			for (Theater theater : theaters)
			{
				if (mTheaterMap.get(theater.mTheaterId) == null)
					mTheaterMap.put(theater.mTheaterId, theater);
			}
		}
	}

	public Movie getMovieDetail(String movieId)
	{
		return (mMoviesMap == null)? null : mMoviesMap.get(movieId);
	}

	public NewsData getNewsDetail(int newsId)
	{
		// newsId is a list position, not an id; a position outside the list makes ArrayList.get
		// throw IndexOutOfBoundsException.
		return (mNews != null && !mNews.isEmpty())? mNews.get(newsId) : null;
	}

	public Theater getTheaterDetail(String theaterId)
	{
		return (mTheaterMap == null)? null : mTheaterMap.get(theaterId);
	}
	
	public Trailer getMovieTrailer(String movieId)
	{
		Trailer trailer = null;
		
		if(mTrailerMap != null)
			trailer = mTrailerMap.get(movieId);

		return trailer;
	}
	
	public CelebrityData getCelebrityData(String celebrityId)
	{
		CelebrityData celebrityData = null;
		if(mCelebrityDataMap != null)
			celebrityData = mCelebrityDataMap.get(celebrityId);
		
		return celebrityData;
	}
	
	public CelebrityPhotoData getCelebrityPhotoData(String celebrityId)
	{
		CelebrityPhotoData celebrityPhotoData = null;
		if(mCelebrityPhotoDataMap != null)
			celebrityPhotoData = mCelebrityPhotoDataMap.get(celebrityId);
		
		return celebrityPhotoData;
	}
	
	// ******************************* TRANSACTION HELPER *******************************
	
	private void getClosestTheaters()
	{
		if (!StringUtil.isNullOrEmpty(mCurrentZipcode))
		{
			final GetClosestTheaters movies = new GetClosestTheaters(mCurrentZipcode, 0, null, null, null);
			movies.execute();
		}
	}

	private void getComingSoon()
	{	
		// Asks for the week in mComingSoonWeekCount, which the listener advances only after a
		// response adds new movies.
		GetComingSoonList gcs = new GetComingSoonList("comingsoon", mComingSoonWeekCount, null);
		gcs.execute();
	}
	
    public void searchMovie(String searchTermStr)
	{
		MetricsApplication.event("Event: Search for Movie");
		// The term is not stored here; setCurrentSearchTerm must be called separately for stale
		// results to be cleared.
		SearchMovies searchMovie = new SearchMovies(searchTermStr, null, null);
		searchMovie.execute();
	}
    
    public void setCurrentSearchTerm(String searchStr)
	{
		// A changed term drops mSearchMovies, so getSearchMovieResult returns null until a
		// searchmovieResponse arrives.
		if ((searchStr != null && !searchStr.equals(mCurrentSearchTerm)) || (searchStr == null && mCurrentSearchTerm != null))
		{
			mCurrentSearchTerm = searchStr;
			mSearchMovies = null;
		}
	}
    
    //////////////////////////////////////////////////////
	// SORTING
	//////////////////////////////////////////////////////
	
    public void sortMoviesBy(int sortType)
    {
    	// Sorts mMovies in place; an unknown sortType leaves the order unchanged.
    	if (mMovies != null && !mMovies.isEmpty())
    	{
    		switch (sortType)
    		{
				case SORT_RELEASE_DATE:
		    		Collections.sort(mMovies, new MovieReleaseDateComparator());
					break;
				case SORT_A_TO_Z:
					Collections.sort(mMovies, new MovieNameComparator());
					break;
				case SORT_MPAA_RATING:
					Collections.sort(mMovies, new MovieRatingComparator());
					break;
				case SORT_AVG_RATING:
					Collections.sort(mMovies, new MovieAverageRatingComparator());
					break;
	    	}
    	}
    }
    
    public class MovieNameComparator implements Comparator<Object>
    {
    	@Override
      	public int compare(Object firstMovie, Object secondMovie)
    	{
    		int i;
    		
    		// Titles are upper-cased so the order ignores case. A movie with no title sorts ahead
    		// of a titled one.
    		if(((Movie)firstMovie).mTitle == null)
			{
    			i = (((Movie)secondMovie).mTitle == null) ? 0 : -1;
			}
			else
			{
				String name1 = ((Movie)firstMovie).mTitle.toUpperCase();
				
				if(((Movie)secondMovie).mTitle == null)
					i = 1;
				else
				{
					String name2 = ((Movie)secondMovie).mTitle.toUpperCase();
					i = name1.compareTo(name2);
				}
			}
    		
    		return i;
    	}
    }
    
    public class MovieReleaseDateComparator implements Comparator<Object>
    {
		@Override
		public int compare(Object firstMovie, Object secondMovie)
		{
			String date1 = "0";
			String date2 = "0";
			
			if(((Movie)firstMovie).mOpeningDate != null)
			{
				String[] dateString = ((Movie)firstMovie).mOpeningDate.split("/");
				date1 = dateString[2]+dateString[0]+dateString[1];
			}
			
			if(((Movie)secondMovie).mOpeningDate != null)
			{
				String[] dateString = ((Movie)secondMovie).mOpeningDate.split("/");
				date2 = dateString[2]+dateString[0]+dateString[1];
			}

			// date2 is compared to date1, so newer keys come first. A missing date "0" sorts below
			// any key starting with 1 to 9 and ends up last.
			int compareResult = date2.compareTo(date1);

			if (compareResult == 0)
			{
				String boost1 = "0";
				String boost2 = "0";

				if (((Movie)firstMovie).mEditorBoost != null)
					boost1 = ((Movie)firstMovie).mEditorBoost;

				if (((Movie)secondMovie).mEditorBoost != null)
					boost2 = ((Movie)secondMovie).mEditorBoost;

				// Date ties fall back to the editor boost compared as text, larger first, and then
				// to ascending title order.
				compareResult = boost2.compareTo(boost1);
				
				if (compareResult == 0)
					compareResult = new MovieNameComparator().compare(firstMovie, secondMovie);
			}

			return compareResult;
		}
    }
    
    public class MovieRatingComparator implements Comparator<Object>
    {
    	@Override
      	public int compare(Object firstMovie, Object secondMovie)
    	{
    		String rating1, rating2;
    		
    		// Null and unrated values become "ZZZZZ", which sorts after the usual upper-case
    		// rating codes, so rated movies come first in ascending text order.
    		if (((Movie)firstMovie).mMpaaRating == null || ((Movie)firstMovie).mMpaaRating.equalsIgnoreCase("Not Yet Rated") || ((Movie)firstMovie).mMpaaRating.equalsIgnoreCase("Not Rated"))
				rating1 = "ZZZZZ";
			else rating1 = ((Movie)firstMovie).mMpaaRating.toUpperCase();

    		if (((Movie)secondMovie).mMpaaRating == null || ((Movie)secondMovie).mMpaaRating.equalsIgnoreCase("Not Yet Rated") || ((Movie)secondMovie).mMpaaRating.equalsIgnoreCase("Not Rated"))
    			rating2 = "ZZZZZ";
    		else rating2 = ((Movie)secondMovie).mMpaaRating.toUpperCase();
    		
    		return rating1.compareTo(rating2);
    	}
    }
    
    public class MovieAverageRatingComparator implements Comparator<Object>
    {
    	@Override
      	public int compare(Object firstMovie, Object secondMovie)
    	{
    		double rating1, rating2;
    		
    		// A missing or non-numeric average rating is replaced by a placeholder below every
    		// real rating so the comparison never sees null.
    		rating1 = parseRating(((Movie)firstMovie).mAvgMetaCriticRating);
    		rating2 = parseRating(((Movie)secondMovie).mAvgMetaCriticRating);
    		
    		// descending order
    		return Double.compare(rating2, rating1);
    	}

    	/**
    	 * Surrounding spaces are trimmed before parsing, and the descending compare puts
    	 * NEGATIVE_INFINITY entries last.
    	 */
    	private double parseRating(String rating)
    	{
    		if (rating == null)
    			return Double.NEGATIVE_INFINITY;
    		try
    		{
    			return Double.parseDouble(rating.trim());
    		} catch (NumberFormatException e)
    		{
    			return Double.NEGATIVE_INFINITY;
    		}
    	}
    }
    
    //////////////////////////////////////////////////////
	// EVENT LISTENER (RESPONSEHANDLERS)
	//////////////////////////////////////////////////////
    
    private EventListener<MovieFoneEvent> mMovieFoneListener = new EventListener<MovieFoneEvent>()
    {
		@Override
		public boolean onEvent(MovieFoneEvent event)
		{
			String type = event.getType();

			// Each response type is tested by its own if, and only this first test is
			// case-sensitive. Each branch casts the response handler to the class that carries
			// that type's data.
			if (type.equals("closesttheaterResponse"))
			{
				MovieTheaterResponseHandler mtr = (MovieTheaterResponseHandler)event.getResponseHandler();
				// A closest-theater response replaces both lists outright, rebuilds the theater
				// map, adds the movies to the id map, and sorts the new list newest first.
				mMovies = (ArrayList<Movie>)mtr.getMovieList();
				mTheaters = (ArrayList<Theater>)mtr.getTheaterList();

				addToTheaterMap(mTheaters);
				addToMovieMap(mMovies);

				sortMoviesBy(SORT_RELEASE_DATE);
			}

			if (type.equalsIgnoreCase("getcomingsoonResponse"))
			{
				MovieTheaterResponseHandler mtr = (MovieTheaterResponseHandler)event.getResponseHandler();
				// Coming-soon pages are merged into mUpcomingMovies rather than replacing it.
				ArrayList<Movie> newUpcomingMovies = (ArrayList<Movie>)mtr.getMovieList();
				addToMovieMap(newUpcomingMovies);

				if (newUpcomingMovies != null && newUpcomingMovies.size() > 0)
				{
					// A page that adds movies advances the week counter; passing
					// MAX_WEEKS_UPCOMINGMOVIES, or a page that adds none, sets
					// mComingSoonRepeating. A null or empty page changes neither. Example: at week
					// 8, a page with new movies makes the count 9 and sets the flag.
					final int moviesAdded = appendMoviesToUpcomingList(newUpcomingMovies);
					if (moviesAdded > 0)
					{
						mComingSoonWeekCount++;
						if (mComingSoonWeekCount > MAX_WEEKS_UPCOMINGMOVIES)
						{
							mComingSoonRepeating = true;
							return false;
						}
					}
					else
					{
						mComingSoonRepeating = true;
						return false;
					}
				}
			}

			if (type.equalsIgnoreCase("getTrailerData"))
			{
				TrailerResponseHandler trh = (TrailerResponseHandler)event.getResponseHandler();
				// The full trailer list replaces mTrailers, but the map keeps any trailer already
				// stored for a movie id.
				mTrailers = (ArrayList<Trailer>)trh.getTrailerList();
				addToTrailerMap(mTrailers);
			}
			
			if(type.equalsIgnoreCase("getcelebrityResponse"))
			{
				CelebrityResponseHandler crh = (CelebrityResponseHandler)event.getResponseHandler();
				CelebrityData celebrityData = crh.getCelebrityData();
				
				if(celebrityData != null)
				{
					addToCelebrityMap(celebrityData);
				}
			}
			
			if(type.equalsIgnoreCase("getphotoResponse"))
			{
				PhotoResponseHandler prh = (PhotoResponseHandler)event.getResponseHandler();
				CelebrityPhotoData celebrityPhotoData = prh.getCelebrityPhotoData();
				
				if(celebrityPhotoData != null)
					addToCelebrityPhotoMap(celebrityPhotoData);
				
			}
			
			//movie from transaction
			if(type.equalsIgnoreCase("getmovieinfoResponse"))
			{
				MovieTheaterResponseHandler mtrh = (MovieTheaterResponseHandler)event.getResponseHandler();
				final Movie movie = mtrh.getMovie();
				
				if(movie != null)
					addToMovieMap(movie);
			}
			
			//Single movie trailer from transaction
			if(type.equalsIgnoreCase("getMovieTrailerData"))
			{
				MovieTrailerResponseHandler mtrh = (MovieTrailerResponseHandler)event.getResponseHandler();
				final Trailer trailer = mtrh.getTrailer();
				
				if(trailer != null)
				{
					// Wrapped in a one-element list to reuse the list-based map helper; mTrailers
					// itself is not changed.
					ArrayList<Trailer> trailerList = new ArrayList<Trailer>();
					trailerList.add(trailer);
					
					addToTrailerMap(trailerList);
				}
			}
			
			if(type.equalsIgnoreCase("searchmovieResponse"))
			{
				MovieTheaterResponseHandler mtr = (MovieTheaterResponseHandler)event.getResponseHandler();
				// Search results replace the previous ones and also go into the id map, so
				// getMovieDetail finds them.
				mSearchMovies = (ArrayList<Movie>)mtr.getMovieList();
				
				addToMovieMap(mSearchMovies);
			}
			
			if(type.equalsIgnoreCase("getNewsData"))
			{
				NewsResponseHandler news = (NewsResponseHandler)event.getResponseHandler();
				// News is replaced as a whole and not indexed; getNewsDetail reads it by position.
				mNews = (ArrayList<NewsData>)news.getNewsList();
			}

			return false;
		}
	};
	
	//////////////////////////////////////////////////////
	// SPECIALTY
	//////////////////////////////////////////////////////
	
	public boolean isComingSoonRepeating()
	{
		return mComingSoonRepeating;
	}

	/**
	 * These are set only here, and setCurrentLocation resets both to 0.
	 */
	public void setCurrentGpsLatLon(double lat, double lon)
	{
		mCurrentGpsLat = lat;
		mCurrentGpsLon = lon;
	}

	public double getCurrentGpsLat()
	{
		return mCurrentGpsLat;
	}

	public double getCurrentGpsLon()
	{
		return mCurrentGpsLon;
	}
}
