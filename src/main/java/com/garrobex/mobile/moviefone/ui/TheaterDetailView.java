/*
 * Activity that shows one theater's header (name, address, phone, favorite toggle) above a date
 * bar and a list of that theater's movies, and may show an ad image in the header. onCreate looks
 * up the theater by the id passed in the intent, first in the manager's theater cache and then in
 * the favorites map. If neither has it with movies, onCreate shows a loading state and asks the
 * manager for theater info; the reply arrives through the event listener registered in onCreate
 * and removed in onDestroy. Picking a new date in the showtimes bar clears the list and sends a
 * dated request the same way, and DATE_REQUEST_COUNT makes sure only the reply that brings the
 * pending count to zero is shown.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.imageloader.ImageLoader;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.data.Theater;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.EventListener;
import com.garrobex.mobile.moviefone.models.EventManager;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;
import com.garrobex.mobile.moviefone.models.MovieTheaterResponseHandler;
import com.garrobex.mobile.moviefone.utils.CityGridUtil;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class TheaterDetailView extends BaseActivity {
	/**
	 * Intent extra key under which callers pass the theater id that onCreate reads.
	 */
	final public static String THEATER_ID = "com.garrobex.mobile.moviefone.ui.TheaterDetailView.movieId";

	/**
	 * Menu item ids: onPrepareOptionsMenu adds items with them and onOptionsItemSelected
	 * dispatches on them.
	 */
	private final static int THEATER_CALL = 0;
	private final static int THEATER_LOCATE = 1;
	private final static int THEATER_FAVORITE = 2;
	private final static int THEATER_CHANGE_DATE = 3;

	private Context mContext;
	private LayoutInflater mInflater;

	private MovieFoneManager mMovieFoneManager;
	private EventManager mEventManager;
	private Theater mTheater;

	private View mTheaterDetail;
	private View mTheaterHeader;
	private ShowtimesBar mShowtimesBar;

	private ListView mTheaterMoviesList;
	private MovieAdapter mMovieAdapter;

	private ProgressView mProgressView;
	private String mDate;

	// Header
	private Button mTheaterName;
	private Button mTheaterAddress;
	private Button mTheaterPhone;
	private ToggleButton mFavorite;
	
	// CityGrid
	private static int mCompatibleWithCityGrid = -1;
	private ImageView mCityGridAdView; 
	
	/**
	 * Number of theater-info requests sent but not yet answered. It goes up before each request
	 * and down on a "theaterInfoResponse" or "No Theater found" event. Example: two quick date
	 * changes raise it to 2; the first reply drops it to 1 and is ignored, and the second drops it
	 * to 0 and is shown.
	 */
	private int DATE_REQUEST_COUNT = 0;
	// set once theater info has been fetched; the adapter then uses the fetched movie list
	private boolean mFetchedTheater = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mContext = this;
		mInflater = LayoutInflater.from(mContext);

		mMovieFoneManager = Globals.getMovieFoneManager();
		mEventManager = Globals.getEventManager();

		// Registered before any request goes out so that a reply cannot arrive unheard; onDestroy
		// removes it.
		mEventManager.addEventListener(mMovieEventListener);

		final Bundle extra = getIntent().getExtras();
		final String theaterId = extra != null ? extra.getString(THEATER_ID) : null;

		// Without an id there is nothing to load, so createView is never reached and the activity
		// is left with no content view.
		if (extra == null || theaterId == null)
			return;

		// Try to get Theater object from cache manager
		mTheater = mMovieFoneManager.getTheaterDetail(theaterId);

		// If Theater object doesn't exist in cache manager, then get from favs
		if (mTheater == null) {
			// Fallback when the cache has no entry, so a theater saved as a favorite can still be
			// shown.
			final HashMap<String, Theater> favorites = mMovieFoneManager.getFavoriteTheaters();
			if (favorites != null && favorites.containsKey(theaterId)) {
				mTheater = favorites.get(theaterId);
			}
		}
		
		// Views must exist before the ad request and setupHeader run, because both use fields set
		// here.
		createView();
		
		// CITYGRID AD REQUEST
		if (isCompatibleWithCityGrid())
			requestCityGridAd();

		
		// A theater that is known but has no movies is handled like an unknown one. The header
		// shows what is known, and an empty adapter is installed so showEmptyView's adapter check
		// lets the loading text appear.
		if (mTheater == null || !mTheater.hasMovies()) {
			setupHeader();
			this.mTheaterMoviesList.setAdapter(new MovieAdapter(this, new ArrayList<Movie>()));
			showEmptyView(getResources().getString(R.string.loading_please_wait), true);
			// Counted so the listener accepts the matching reply; theaterId is used because
			// mTheater may still be null.
			DATE_REQUEST_COUNT++;
			mMovieFoneManager.requestTheaterInfo(theaterId);
		} else
			setupView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the header and adapter every time the activity comes back to the foreground, so
		// the favorite toggle is re-read from the manager.
		if (mTheater != null && mTheater.hasMovies())
			setupView();
	}

	private void createView() {
		// The header is inflated on its own because it becomes a ListView header view rather than
		// part of the activity layout.
		mTheaterHeader = mInflater.inflate(R.layout.theaterdetailheader, null);
		mTheaterDetail = mInflater.inflate(R.layout.theaterdetail, null);

		mFavorite = (ToggleButton) mTheaterHeader.findViewById(R.id.ToggleFavorite);
		mTheaterName = (Button) mTheaterHeader.findViewById(R.id.theaterDetailName);
		mTheaterAddress = (Button) mTheaterHeader.findViewById(R.id.theaterDetailAddress);
		mTheaterPhone = (Button) mTheaterHeader.findViewById(R.id.theaterDetailPhone);

		mTheaterMoviesList = (ListView) mTheaterDetail.findViewById(R.id.movieShowtimesList);

		mProgressView = (ProgressView) mTheaterDetail.findViewById(R.id.progress_view);

		// A date picked in the bar is kept in mDate, which is later passed to the movie detail
		// screen, and triggers a reload for that date.
		mShowtimesBar = new ShowtimesBar(this, new ShowtimesBar.OnDateChangedListener() {
			@Override
			public void OnDateChanged(final String date) {
				mDate = date;
				getShowtimesForNewDate(date);
			}
		});

		// Order matters: the theater header sits at position 0 and the showtimes bar at 1, so list
		// positions are offset by two header views.
		mTheaterMoviesList.addHeaderView(mTheaterHeader, null, true);
		mTheaterMoviesList.addHeaderView(mShowtimesBar);
		
		// CITYGRID
		mCityGridAdView = (ImageView)mTheaterHeader.findViewById(R.id.cityGridAd);

		setContentView(mTheaterDetail);
	}

	/**
	 * Does nothing when no theater is known. The adapter source depends on mFetchedTheater: after
	 * a fetch, the movie list stored on the theater is used directly; otherwise the adapter is
	 * built from the theater id. List type 2 is used in both cases.
	 */
	private void setupView() {
		if (mTheater != null) {
			setupHeader();

			// Theater object movie list was set if we fetched a theater above
			if (mFetchedTheater) {
				mMovieAdapter = new MovieAdapter(this, mTheater.mMovies);
				mMovieAdapter.setMovieListType(2);
			} else
				mMovieAdapter = new MovieAdapter(this, 2, mTheater.mTheaterId);
			mTheaterMoviesList.setAdapter(mMovieAdapter);

			// The empty view is shown only when the new adapter has no rows.
			if (mMovieAdapter.getCount() > 0)
				clearEmptyView();
			else
				showEmptyView(getResources().getString(R.string.no_available_showtimes), false);

			// SHOWS MOVIE DETAIL when this movie list is clicked
			this.mTheaterMoviesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					// Header rows also receive clicks, so the position is turned into an adapter
					// index. A click on the header or the bar (negative index) or past the list
					// does nothing. Example: with 2 headers, position 2 is movie 0.
					final int headers = mTheaterMoviesList.getHeaderViewsCount();
					final int adapterIndex = position - headers;
					if (adapterIndex >= 0 && adapterIndex < mMovieAdapter.getCount()) {
						MoviefoneApplication.pageview("PageView: Show movie detail page");
						final Intent theaterMovieDetail = new Intent(mContext, TheaterMovieDetailView.class);
						final Movie movie = (Movie) mMovieAdapter.getItem(adapterIndex);
						theaterMovieDetail.putExtra("com.garrobex.mobile.moviefone.ui.TheaterMovieDetail.movieId", movie.mMovieId);
						theaterMovieDetail.putExtra("com.garrobex.mobile.moviefone.ui.TheaterMovieDetail.theaterId", mTheater.mTheaterId);
						// mDate stays null until a date is picked in the showtimes bar.
						theaterMovieDetail.putExtra("com.garrobex.mobile.moviefone.ui.TheaterMovieDetail.showtimeDate", mDate);
						theaterMovieDetail.putExtra("com.garrobex.mobile.moviefone.ui.TheaterMovieDetail.movieshowtimes", movie.mAllShowTimes);

						startActivity(theaterMovieDetail);
					}
				}
			});
		}
	}

	private void setupHeader() {
		// The listener is set before the setChecked call below, so if that call changes the
		// button's state, the listener fires and writes the same favorite state back to the
		// manager.
		mFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// With no theater the toggle still flips on screen, but nothing is stored.
				if (mTheater != null)
					if (isChecked)
						mMovieFoneManager.addFavoriteTheater(mTheater);
					else
						mMovieFoneManager.removeFavoriteTheater(mTheater.mTheaterId);
			}
		});
		if (mTheater != null && mMovieFoneManager.isFavoriteTheater(mTheater.mTheaterId))
			mFavorite.setChecked(true);
		else
			mFavorite.setChecked(false);

		this.mTheaterName.setText(((mTheater != null && mTheater.mTitle != null) ? mTheater.mTitle : ""));
		mTheaterName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Tapping the name flips the favorite toggle, which in turn runs the listener
				// above.
				mFavorite.toggle();
			}
		});
		// The address is shown only when all four parts are non-empty; otherwise the button keeps
		// its previous text. Example: "1 Main St", "Springfield", "IL", "62701" gives "1 Main St,
		// Springfield,IL 62701".
		if (mTheater != null && Utils.notNullAndNotEmpty(mTheater.mAddress) && Utils.notNullAndNotEmpty(mTheater.mCity)
				&& Utils.notNullAndNotEmpty(mTheater.mState) && Utils.notNullAndNotEmpty(mTheater.mPostalCode)) {
			this.mTheaterAddress.setText(mTheater.mAddress + ", " + mTheater.mCity + "," + mTheater.mState + " " + mTheater.mPostalCode);
		}
		this.mTheaterAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Opening the map needs a network; when offline, the base activity's no-network
				// dialog is shown instead.
				if(Globals.isConnected()) {
					if (mTheater != null) {
						MoviefoneApplication.event("Event: Show Map View");
						Utils.showMap(mTheater.mAddress, mContext);
					}
				} else {
					TheaterDetailView.this.showDialog(NO_NETWORK_DIALOG);
				}
			}
		});

		if (mTheater != null && Utils.notNullAndNotEmpty(mTheater.mPhone))
			Utils.setupPhoneLink(this, mTheater.mPhone, mTheaterPhone);

		mShowtimesBar.showChangeDateButton(true);

	}

	/**
	 * Rows are cleared first because showEmptyView only shows its message when the adapter is
	 * empty.
	 */
	private void getShowtimesForNewDate(final String date) {
		if (mMovieAdapter != null && !mMovieAdapter.isEmpty())
			mMovieAdapter.clearList();

		if (mTheater != null) {
			if (Globals.isConnected()) {
				// Counted before the request so that a late reply for an earlier date does not
				// bring the count to zero and overwrite this one.
				DATE_REQUEST_COUNT++;
				showEmptyView(getResources().getString(R.string.loading_please_wait), true);
				mMovieFoneManager.requestTheaterInfoWithDate(mTheater.mTheaterId, date);
			} else {
				showEmptyView(getResources().getString(R.string.NO_NETWORK_CONNECTION_AVAILABLE), false);
			}
		}
	}

	/**
	 * Handles manager events from the shared EventManager. Only a theater-info reply that brings
	 * the pending count to zero replaces mTheater and refreshes the screen. That reply is also
	 * stored back in the manager, as a favorite if the theater already is one, so the saved copy
	 * gets the new movies. Always returns false.
	 */
	private EventListener<MovieFoneEvent> mMovieEventListener = new EventListener<MovieFoneEvent>() {
		@Override
		public boolean onEvent(final MovieFoneEvent event) {
			if (event.getType().equalsIgnoreCase("theaterInfoResponse")) {
				
				DATE_REQUEST_COUNT--;
				// Set even for replies that are ignored, so from now on setupView builds the
				// adapter from mTheater.mMovies instead of from the theater id.
				mFetchedTheater = true;
				if (DATE_REQUEST_COUNT == 0) {
					final MovieTheaterResponseHandler mtr = (MovieTheaterResponseHandler) event.getResponseHandler();
					mTheater = mtr.getTheater();
	
					// If the response holds no theater, the loading message stays on screen.
					if (mTheater != null) {
						// Set movies retrieved for this theater
						mTheater.mMovies = (ArrayList<Movie>) mtr.getMovieList();
	
						if (mMovieFoneManager.isFavoriteTheater(mTheater.mTheaterId))
							mMovieFoneManager.addFavoriteTheater(mTheater);
						else
							mMovieFoneManager.addTheater(mTheater);
	
						// An empty list shows the no-showtimes message; a null list goes on to
						// setupView.
						if (mTheater.mMovies != null && mTheater.mMovies.size() == 0)
							TheaterDetailView.this.
								showEmptyView(getResources().getString(R.string.no_available_showtimes), false);
						else
							setupView();
					}
				}
			}
			
			// A failed lookup only lowers the count; the loading message remains.
			if (event.getType().equalsIgnoreCase("No Theater found")) {
				DATE_REQUEST_COUNT--;
			}
			
			return false;
		}
	};

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// The menu is rebuilt on every open, so the favorite label and the call and map items
		// reflect the current state.
		menu.clear();

		String favStr = getResources().getString(R.string.menu_unfavorite);
		int heartIcon = R.drawable.heart_off;

		// Label and icon name the action, not the state: an unchecked toggle offers "favorite"
		// with the heart_on icon.
		if (!mFavorite.isChecked()) {
			favStr = getResources().getString(R.string.menu_favorite);
			heartIcon = R.drawable.heart_on;
		}

		final MenuItem favorite = menu.add(0, THEATER_FAVORITE, 0, favStr);
		favorite.setIcon(heartIcon);

		menu.add(0, THEATER_CHANGE_DATE, 0, getString(R.string.change_date)).setIcon(
				android.R.drawable.ic_menu_my_calendar);

		// Call and map items appear only when the theater has a phone number or an address.
		if (mTheater != null) {
			if (!StringUtil.isNullOrEmpty(mTheater.mPhone))
				menu.add(0, THEATER_CALL, 0, getResources().getString(R.string.menu_call_theater)).setIcon(
						android.R.drawable.ic_menu_call);
			if (!StringUtil.isNullOrEmpty(mTheater.mAddress))
				menu.add(0, THEATER_LOCATE, 0, getResources().getString(R.string.menu_view_map)).setIcon(
						android.R.drawable.ic_menu_mapmode);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case THEATER_CALL:
			try {
				// Dials the text on the phone button rather than mTheater.mPhone, so it uses
				// whatever setupPhoneLink put there.
				final String toDial = "tel:" + mTheaterPhone.getText().toString();
				final Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(toDial));
				startActivity(i);
			} catch (final ActivityNotFoundException e) {
				Toast.makeText(getBaseContext(), "No Dialer Available", Toast.LENGTH_LONG).show();
			}
			break;
		case THEATER_LOCATE:
			try {
				MoviefoneApplication.event("Event: Show Map View");
				final String address = this.mTheaterAddress.getText().toString();
				// Uses the address shown on the button. A geo:0,0?q= URI asks a map app to search
				// for the query, and the query is encoded so commas and spaces survive.
				final String mapIt = "geo:0,0?q=" + Uri.encode(address);
				final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mapIt));
				startActivity(i);
			} catch (final ActivityNotFoundException e) {
				Toast.makeText(getBaseContext(), "No Viewer found for Map", Toast.LENGTH_LONG).show();
			}
			break;
		case THEATER_FAVORITE:
			mFavorite.toggle();
			break;
		case THEATER_CHANGE_DATE:
			mShowtimesBar.OnChangeDate();
			break;
		// Unknown ids are still reported as handled, because the method returns true after the
		// switch.
		default:
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the shared EventManager from calling into this destroyed activity.
		mEventManager.removeEventListener(mMovieEventListener);
	}

	private void showEmptyView(final String textToShow, boolean showProgress) {
		// The message is shown only while the list has no rows, so loading or error text never
		// covers movies already on screen; showProgress chooses between spinner and plain text.
		if (mProgressView != null && (mMovieAdapter == null || mMovieAdapter.getCount() == 0)) {
			mProgressView.setVisibility(View.VISIBLE);
			mProgressView.setTitle(textToShow);
			if (showProgress)
				mProgressView.showProgress();
			 else 
				mProgressView.hideProgress();
		}
	}

	private void clearEmptyView() {
		// Only hides the view; calling it again when the view is already hidden changes nothing.
		if (mProgressView != null && mProgressView.getVisibility() == View.VISIBLE)
			mProgressView.setVisibility(View.GONE);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig);	
		//REQUEST CITYGRID AD AGAIN
		if (isCompatibleWithCityGrid()) {
			if (mCityGridAdView != null && newConfig != null && newConfig.orientation ==newConfig.ORIENTATION_LANDSCAPE) {
				mCityGridAdView.setVisibility(View.GONE);
			} else {
				requestCityGridAd();
			}
		}
	}	
	
	private void requestCityGridAd() {
		
		// A global flag turns off every ad request from this screen.
		if (!Globals.sIsCityGridAdsDisabled) {
			//This gets called on initial create and also when the request is made on config changes
			if (mCityGridAdView == null)
				mCityGridAdView = (ImageView)findViewById(R.id.cityGridAd);
			
			if (mCityGridAdView != null) {
				// Kept hidden until an image actually loads, so a failed or empty response leaves
				// no blank space.
				mCityGridAdView.setVisibility(View.GONE);
				//We shouldn't make the request on config change to orientation LANDSCAPE
				if (this.mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					//Try to get the user's current location
					MovieFoneManager movieFoneManager = Globals.getMovieFoneManager();
					if (movieFoneManager != null) {
						double currentGpsLat = movieFoneManager.getCurrentGpsLat();
						double currentGpsLon = movieFoneManager.getCurrentGpsLon();
						String currentZipCode = movieFoneManager.getCurrentZipcode();
						// A value of 0.0 means "no coordinate"; the checks below fall back when
						// both parts are zero.
						final double theaterLat = (mTheater != null) ? mTheater.mLatitude : 0.0;
						final double theaterLon = (mTheater != null) ? mTheater.mLongitude : 0.0;
						
						final CityGridUtil.CityGridAdHandler handler = new CityGridUtil.CityGridAdHandler()  {
							// The callback runs later, so it checks the view again. A response
							// without an image URL hides the ad.
							public void onResponse(final CityGridUtil.CityGridAd cityGridAd) {
								//Handle call back
								if (mCityGridAdView != null) {
									if (cityGridAd != null && !StringUtil.isNullOrEmpty(cityGridAd.adImageUrl)) {
										ImageLoader.load(cityGridAd.adImageUrl, new ImageLoader.Listener() {
											public void onResult(Bitmap image) {
												if (image != null) {
													if (mCityGridAdView != null) {
														mCityGridAdView.setImageBitmap(image);
														mCityGridAdView.setVisibility(View.VISIBLE);
													}
												}
											}
										});
										// Clicking the ad opens its destination URL with
										// ACTION_VIEW, and only when that URL is non-empty.
										mCityGridAdView.setOnClickListener( new View.OnClickListener() {
											public void onClick(View v) {
												if (mContext != null && cityGridAd != null && !StringUtil.isNullOrEmpty(cityGridAd.adDestinationUrl)) {
													mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cityGridAd.adDestinationUrl)));									
												}
											}
										});
									} else {
										mCityGridAdView.setVisibility(View.GONE);
									}
								}						
							}
						};
						// Location preference is the theater's coordinates first, then the
						// device's current GPS fix, then the current zip code. With none of them,
						// no request is sent and the ad stays hidden. Example: a theater at 0,0
						// with GPS at 34.05,-118.24 sends "34.05" and "-118.24".
						if (theaterLat != 0 || theaterLon != 0) {
							CityGridUtil.requestOneCityGridAdWithLatLon(Double.toString(theaterLat), Double.toString(theaterLon), handler);
						} else if (currentGpsLat != 0 || currentGpsLon != 0) {
							CityGridUtil.requestOneCityGridAdWithLatLon(Double.toString(currentGpsLat), Double.toString(currentGpsLon), handler);
						} else if (!StringUtil.isNullOrEmpty(currentZipCode)) {
							CityGridUtil.requestOneCityGridAdWithWhere(currentZipCode, handler);
						}
					}
				}
			}
		}
				
	}
	/**
	 * The result is cached in a static field (-1 unknown, 1 yes, 0 no). A "no" measured in
	 * landscape is not cached; otherwise it is measured once per process and shared by every instance.
	 */
	private boolean isCompatibleWithCityGrid() {
		boolean ret;
		
		// Only a screen exactly 320 pixels wide counts as compatible. Example: a width of 480
		// measured in portrait stores 0 for the rest of the process, while the same width in
		// landscape returns false without storing anything.
		if (mCompatibleWithCityGrid != -1)
			ret = (mCompatibleWithCityGrid == 1) ? true : false;
		else {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			if (dm.widthPixels == 320) {
				ret = true;
				mCompatibleWithCityGrid = 1;
			} else {
				ret = false;
				if (mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
					mCompatibleWithCityGrid = 0;
			}
		}
		return ret;
	}
}
