/*
 * A LinearLayout that hosts the theaters tab: a location header, a toggle and a ViewSwitcher
 * holding the near-me theater list as child 0 and the favorite theaters list as child 1. init()
 * must run before most other methods; it registers a listener on the shared event manager and
 * builds both lists, and onDestroy() unregisters it. fetchData asks the MovieFoneManager for the
 * closest-theater listing, and the listener handles the reply by refreshing the near-me adapter,
 * stamping the refresh time, requesting an ad and refreshing favorites. Loading, empty and offline
 * messages go to the ProgressView of whichever switcher child is displayed.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.garrobex.mobile.core.ads.AdFactory;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.imageloader.ImageLoader;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.LocationData;
import com.garrobex.mobile.moviefone.data.Theater;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.EventListener;
import com.garrobex.mobile.moviefone.models.EventManager;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;
import com.garrobex.mobile.moviefone.utils.CityGridUtil;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.text.MessageFormat;
import java.util.HashMap;

/**
 * The constructors only keep the context; views, adapters and the event manager stay null until
 * init() runs, so the host must call init() first and onDestroy() when done.
 */
public class TheaterListing extends LinearLayout {
	/**
	 * Guards against a second listing request while one is pending; fetchData sets it and the
	 * event listener clears it on either a response or a no-theater event.
	 */
	private boolean mIsRefreshingList = false;
	/**
	 * Time in milliseconds from Utils.getDateInMilliseconds when the last closest-theater response
	 * arrived, 0 before any; fetchData passes it to Utils.isDataExpired to decide whether to
	 * refetch.
	 */
	private long mLastDataRefresh = 0;
	private TheaterAdapter mTheaterAdapter;
	private TextView mListViewHeader;
	private ToggleButton mTheaterToggle;
	private ViewSwitcher mViewSwitcher;
	/**
	 * Static, so it is shared by every instance; 0 means near-me and 1 means favorites, and it
	 * doubles as the ViewSwitcher child index because init adds the near-me view first.
	 */
	private static int mShowingViewId = 0;
	private TheaterAdapter mFavoriteTheaterAdapter;
	private EventManager mEventManager;
	private ListView mTheaterListView;
	private ListView mFavoriteTheaterListView;
	private ProgressView mNearMeProgressView;
	private ProgressView mFavoriteProgressView;
	private LayoutInflater mInflater;
	private Context mContext;
	private ImageView mCityGridAdView;

	public TheaterListing(Context context) {
		super(context);
		mContext = context;
	}

	public TheaterListing(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
	}

	// / <summary>
	// / Get the timestamp in milliseconds of the last theater data refresh
	// /
	// / </summary>
	public long getLastRefresh() {
		return mLastDataRefresh;
	}

	// / <summary>
	// / Set the timestamp of last refresh
	// / </summary>
	public void setLastRefresh(long lastRefresh) {
		mLastDataRefresh = lastRefresh;
	}

	public void onDestroy() {
		mEventManager.removeEventListener(mMovieEventListener);
	}

	public void onResume() {
	}

	/**
	 * Receives every MovieFoneEvent the event manager dispatches and returns false for each one.
	 */
	private EventListener<MovieFoneEvent> mMovieEventListener = new EventListener<MovieFoneEvent>() {
		@Override
		public boolean onEvent(MovieFoneEvent args) {
			String eventName = args.getType();

			// Matched case-insensitively; the message appears only if the near-me adapter is
			// empty, and clearing the guard lets the next fetchData issue a new request.
			if (eventName.equalsIgnoreCase("No Theater found")) {
				showEmptyView(mTheaterAdapter, getResources().getString(R.string.unable_to_fetch_data), false);

				mIsRefreshingList = false;
			}

			if (eventName.equals("closesttheaterResponse")) {
				if ((Globals.sTrace & ~0) != 0)
					Log.d("MF", "TheaterListing.EventListener.onEvent - received GET_CLOSEST_THEATER_RESULT event");

				mIsRefreshingList = false;

				// Hides the loading message that fetchData shows when the list was empty.
				clearEmptyView();

				// Stamping the time here makes fetchData skip new requests until
				// Utils.isDataExpired reports this value as expired.
				mLastDataRefresh = Utils.getDateInMilliseconds();
				mTheaterAdapter.refreshList(0);
				mTheaterListView.invalidate();
				// The ad is requested only when Globals.getActiveTab() returns 2.
				if (2 == Globals.getActiveTab()) {
					if (isCompatibleWithCityGrid()) {
						requestCityGridAd();
					} else {
						AdFactory.INSTANCE.get("theaters_controller").pageView();
					}
				}
				// Favorites are refreshed on every closest-theater response as well.
				refreshFavoriteList();
			} else if (eventName.equals("zipcodeChange") || eventName.equals("receiveNewLocation")) {
				// Don't update the theater header text in favorite tab
				if (!mTheaterToggle.isChecked())
					updateHeaderWithNewLocation();
			}

			return false;
		}
	};

	/**
	 * Does nothing until setupFavoriteTheaterList has created the favorites adapter; when offline,
	 * the message's visibility is decided by the near-me adapter's count, not the favorites one.
	 */
	private void refreshFavoriteList() {
		if (null != mFavoriteTheaterAdapter) {
			mFavoriteTheaterAdapter.refreshList(1);

			if (Globals.isConnected()) {
				if (mFavoriteTheaterAdapter.isEmpty()) {
					showEmptyView(mFavoriteTheaterAdapter, getResources().getString(R.string.no_favorite_theaters_saved), false);
				} else {
					clearEmptyView();
				}
			} else {
				showEmptyView(mTheaterAdapter, getResources().getString(R.string.NO_NETWORK_CONNECTION_AVAILABLE), false);
			}
			mFavoriteTheaterListView.invalidate();
		}
	}

	/**
	 * Order matters: the listener is registered, the layout is inflated into this view, and the
	 * header and toggle are wired before setupNearMeTheaterList reads the toggle's id and adds
	 * child 0, after which setupFavoriteTheaterList adds child 1.
	 */
	public void init() {
		mEventManager = Globals.getEventManager();
		mEventManager.addEventListener(mMovieEventListener);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View theaterListView = mInflater.inflate(R.layout.theaterlisting, this);
		mViewSwitcher = (ViewSwitcher) theaterListView.findViewById(R.id.theaterViewSwitcher);
		mViewSwitcher.setInAnimation(mContext, android.R.anim.fade_in);

		mListViewHeader = (TextView) theaterListView.findViewById(R.id.theaterListLabel);
		mListViewHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Don't allow changing the header's location for the favorite theaters tab
				if (mShowingViewId == 0)
					mContext.startActivity(new Intent(mContext, EditLocation.class));

			}
		});

		mTheaterToggle = (ToggleButton) theaterListView.findViewById(R.id.theaterToggle);
		// Checked selects favorites (child 1) and loads them; unchecked returns to near-me (child
		// 0) and rebuilds the location header.
		mTheaterToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean toFavoriteTheater) {
				if (toFavoriteTheater) {
					mListViewHeader.setText(R.string.favorite_theater);
					mShowingViewId = 1;
					mViewSwitcher.setDisplayedChild(mShowingViewId);
					loadFavoriteTheaterList();
				} else {
					mShowingViewId = 0;
					mViewSwitcher.setDisplayedChild(mShowingViewId);
					updateHeaderWithNewLocation();
				}
			}

		});

		setupNearMeTheaterList();

		setupFavoriteTheaterList();
	}

	/*
	 * Setup theaters list on the NearMe view page.
	 */
	private void setupNearMeTheaterList() {
		// Inflated without a parent and attached to the switcher by the addView at the end of this
		// method.
		View NearMeView = mInflater.inflate(R.layout.theaters_listview, null);
		mTheaterListView = (ListView) NearMeView.findViewById(R.id.theaters_listview);
		mNearMeProgressView = (ProgressView) NearMeView.findViewById(R.id.progress_view);
		// Casting the context means the host must be a TabActivity, and the cast below needs a
		// SimpleTabView; any other host throws ClassCastException.
		mTheaterAdapter = new TheaterAdapter((TabActivity) mContext, Globals.getMovieFoneManager().getTheaters());
		mTheaterListView.setAdapter(mTheaterAdapter);

		mTheaterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes the near-me adapter; a null item is ignored.
				Theater selectedTheater = (Theater) mTheaterAdapter.getItem(position);

				if (null != selectedTheater) {
					Theater theater = Globals.getMovieFoneManager().getTheaterDetail(selectedTheater.mTheaterId);
					// With no cached detail and no network, the host activity shows dialog 100
					// instead of opening the detail screen.
					if (theater == null && !Globals.isConnected()) {
						((Activity) mContext).showDialog(100);
					} else {
						MoviefoneApplication.pageview("PageView: Show theater detail page");
						Intent theaterDetail = new Intent(mContext, TheaterDetailView.class);
						// The theater id is sent under this extra key despite its movieId suffix.
						theaterDetail.putExtra("com.garrobex.mobile.moviefone.ui.TheaterDetailView.movieId", selectedTheater.mTheaterId);
						mContext.startActivity(theaterDetail);
					}
				}
			}
		});
		// D-pad focus moving up goes from the list to the toggle, and from the toggle to the
		// host's tab widget.
		mTheaterListView.setNextFocusUpId(mTheaterToggle.getId());
		mTheaterToggle.setNextFocusUpId(((SimpleTabView) mContext).getTabWidget().getId());
		updateHeaderWithNewLocation();
		mViewSwitcher.addView(NearMeView);
	}

	/*
	 * Setup theaters list on the favorite theaters view page.
	 */
	private void setupFavoriteTheaterList() {
		View FavoriteView = mInflater.inflate(R.layout.theaters_listview, null);
		mFavoriteTheaterListView = (ListView) FavoriteView.findViewById(R.id.theaters_listview);
		mFavoriteProgressView = (ProgressView) FavoriteView.findViewById(R.id.progress_view);

		mFavoriteTheaterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Theater selectedTheater = (Theater) mFavoriteTheaterAdapter.getItem(position);

				if (null != selectedTheater) {
					Theater theater = Globals.getMovieFoneManager().getTheaterDetail(selectedTheater.mTheaterId);
					if (theater == null && !Globals.isConnected()) {
						((Activity) mContext).showDialog(100);
					} else {
						MoviefoneApplication.pageview("PageView: Show theater detail page");
						Intent theaterDetail = new Intent(mContext, TheaterDetailView.class);
						theaterDetail.putExtra("com.garrobex.mobile.moviefone.ui.TheaterDetailView.movieId", selectedTheater.mTheaterId);
						mContext.startActivity(theaterDetail);
					}
				}
			}
		});

		// The adapter is built from values() of the favorites map returned at setup time.
		mFavoriteTheaterAdapter = new TheaterAdapter((TabActivity) mContext, Globals.getMovieFoneManager().getFavoriteTheaters()
				.values());
		mFavoriteTheaterListView.setAdapter(mFavoriteTheaterAdapter);
		loadFavoriteTheaterList();
		mViewSwitcher.addView(FavoriteView);
	}

	/**
	 * Runs at setup and each time the toggle switches to favorites; a null or empty favorites map
	 * shows the no-favorites message.
	 */
	private void loadFavoriteTheaterList() {
		HashMap<String, Theater> favTheaters = Globals.getMovieFoneManager().getFavoriteTheaters();

		if (Globals.isConnected()) {
			if (favTheaters == null || favTheaters.isEmpty()) {
				showEmptyView(mFavoriteTheaterAdapter, getResources().getString(R.string.no_favorite_theaters_saved), false);
			} else {
				clearEmptyView();
				refreshFavoriteList();
			}
		} else {
			showEmptyView(mTheaterAdapter, getResources().getString(R.string.NO_NETWORK_CONNECTION_AVAILABLE), false);
		}
	}

	/**
	 * The menu is cleared and re-inflated on each prepare, so items from other tabs do not
	 * accumulate.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clear previous menu
		menu.clear();

		// Inflate menu from xml file
		MenuInflater menuInflater = ((Activity) mContext).getMenuInflater();
		menuInflater.inflate(R.menu.menu_theaterlist, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Utils.processCommonMenuActions(mContext, item.getItemId());
		return true;
	}

	/**
	 * If displayFandangoInterstitial returns true, everything else is skipped; otherwise offline
	 * shows cached data or a no-network message, and online goes through fetchData(true).
	 */
	public void onDisplay() {
		if (!Globals.getConfigManager().displayFandangoInterstitial((Activity) mContext)) {
			MoviefoneApplication.pageview("PageView: Show 'Theaters' tab");

			if (!Globals.isConnected()) {
				if (mTheaterAdapter.getCount() == 0) {
					showEmptyView(mTheaterAdapter, getResources().getString(R.string.NO_NETWORK_CONNECTION_AVAILABLE), false);
				} else {
					mTheaterAdapter.refreshList(0);
				}
			} else {
				fetchData(true);
			}
			// Refresh favorite list
			refreshFavoriteList();
		}
	}

	public void onHide() {
	}

	// / <summary>
	// / Determine if data fetch should be performed; if not, optionally
	// refresh the current list
	// / <param name="refresh">True if a refresh should be performed</param>
	// / </summary>
	public void fetchData(boolean refresh) {
		// Example: an empty adapter triggers a request and the loading spinner; a non-empty
		// adapter with an unexpired stamp and refresh true re-renders and requests an ad; a
		// non-empty, unexpired adapter with refresh false does nothing.
		if (mTheaterAdapter.getCount() == 0 || Utils.isDataExpired(mLastDataRefresh)) {
			MovieFoneManager mfManager = Globals.getMovieFoneManager();

			// A missing manager or a pending request leaves everything unchanged, and the guard
			// stays set until the listener sees a response or a no-theater event.
			if (null != mfManager && !mIsRefreshingList) {
				mIsRefreshingList = true;
				if (mTheaterAdapter.getCount() == 0) {
					// Passing true shows the spinner; the message appears only while the near-me
					// list is empty.
					showEmptyView(mTheaterAdapter, getResources().getString(R.string.loading_please_wait), true);
				}
				// Listing 0 is the closest-theaters request, answered by "closesttheaterResponse".
				mfManager.requestMovieListing(0);
			}
		} else if (refresh) {
			mTheaterAdapter.refreshList(0);
			if (isCompatibleWithCityGrid()) {
				requestCityGridAd();
			} else {
				AdFactory.INSTANCE.get("theaters_controller").pageView();
			}
		}
	}

	// / <summary>
	// / Clear theater list if it is not null.
	// / <summary>
	public void clearList() {
		// The null check makes this safe to call before init(), when there is nothing to clear.
		if (mTheaterAdapter != null) {
			mTheaterAdapter.clearList();
			mTheaterListView.invalidate();
		}
	}

	// / <summary>
	// / If city/state of current location are not null, use this info in the
	// header.
	// / Otherwise, simply display zip code.
	// / <summary>
	private void updateHeaderWithNewLocation() {
		// Example: with a zip code, city and state, they are passed to MessageFormat as arguments
		// 0, 1 and 2; with only a zip code, it is argument 0 of the shorter string.
		if (mListViewHeader != null) {
			String headerStr = "";
			MovieFoneManager mfManager = Globals.getMovieFoneManager();

			if (mfManager != null) {
				LocationData locationData = mfManager.getCurrentLocation();

				// If there is city or state info, display that along with zip
				// in header
				if (locationData != null && !StringUtil.isNullOrEmpty(locationData.city)
						&& !StringUtil.isNullOrEmpty(locationData.state)) {
					headerStr = MessageFormat.format(getResources().getString(R.string.theater_header_with_city_state),
							mfManager.getCurrentZipcode(), locationData.city, locationData.state);
				} else {
					// No city or state info, just show zip
					if (mfManager.getCurrentZipcode() != null) {
						headerStr = MessageFormat.format(getResources().getString(R.string.theater_header),
								mfManager.getCurrentZipcode());
					}
					// If there is no location info at all and not network
					// connection either, don't put anything in the header
					// (instead of random, misleading zip code)
					if (locationData == null && !Globals.isConnected()) {
						// Null here makes the header blank; the final line turns null into an
						// empty string.
						headerStr = null;
					}
				}
			}

			mListViewHeader.setText(headerStr != null ? headerStr : "");
		}
	}

	/**
	 * Shows an empty view on the currently displayed theaters listing that either replaces the entire listview or goes underneath with a message
	 * depending on if there are items in the list
	 * 
	 * @param adapter
	 *            Adapter whose item count decides if the empty view is shown
	 * @param textToShow
	 *            Text to display in the empty view
	 * @param showProgress
	 *            if true, will display the indeterminate progress bar above the text
	 */
	private void showEmptyView(TheaterAdapter adapter, String textToShow, boolean showProgress) {
		// The target progress view follows the displayed switcher child, not the adapter passed
		// in; the adapter only decides visibility, and a null adapter counts as empty.
		ProgressView progressView = null;
		if (mViewSwitcher.getDisplayedChild() == 0) {
			progressView = mNearMeProgressView;
		} else {
			progressView = mFavoriteProgressView;
		}

		if (progressView != null && (adapter == null || adapter.getCount() == 0)) {
			progressView.setVisibility(View.VISIBLE);
			progressView.setTitle(textToShow);
			if (showProgress) {
				progressView.showProgress();
			} else {
				progressView.hideProgress();
			}
		}
	}

	/**
	 * Hides the empty view of the currently displayed theaters listview
	 */
	private void clearEmptyView() {
		// Like showEmptyView, this acts on the displayed child's progress view, so the other
		// child's message stays visible.
		ProgressView progressView = null;
		if (mViewSwitcher.getDisplayedChild() == 0) {
			progressView = mNearMeProgressView;
		} else {
			progressView = mFavoriteProgressView;
		}
		if (progressView != null && progressView.getVisibility() == View.VISIBLE)
			progressView.setVisibility(View.GONE);
	}

	/**
	 * Ads can be turned off through Globals.sIsCityGridAdsDisabled; the image view is found
	 * lazily, and an ad is skipped if the layout has none.
	 */
	private void requestCityGridAd() {
		if (Globals.sIsCityGridAdsDisabled) {
			return;
		}
		if (null == mCityGridAdView) {
			mCityGridAdView = (ImageView) findViewById(R.id.cityGridAd);
		}
		if (null == mCityGridAdView) {
			return;
		}
		// Hidden at the start of every request, so an earlier ad stays hidden until a new image
		// loads or in landscape.
		mCityGridAdView.setVisibility(View.GONE);

		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// No CityGrid ads in landscape orientation
			return;
		}

		MovieFoneManager movieFoneManager = Globals.getMovieFoneManager();
		if (null == movieFoneManager) {
			return;
		}

		// A latitude and longitude of 0.0 and 0.0 are treated below as having no GPS fix.
		double lat = movieFoneManager.getCurrentGpsLat();
		double lon = movieFoneManager.getCurrentGpsLon();
		String zip = movieFoneManager.getCurrentZipcode();

		CityGridUtil.CityGridAdHandler handler = new CityGridUtil.CityGridAdHandler() {
			@Override
			public void onResponse(final CityGridUtil.CityGridAd cityGridAd) {
				// Runs when the ad request answers; a null ad or one without an image URL leaves
				// the view hidden.
				if (null == mCityGridAdView) {
					return;
				}
				if (cityGridAd == null || StringUtil.isNullOrEmpty(cityGridAd.adImageUrl)) {
					mCityGridAdView.setVisibility(View.GONE);
					return;
				}

				// The view becomes visible only after a non-null bitmap arrives.
				ImageLoader.load(cityGridAd.adImageUrl, new ImageLoader.Listener() {

					@Override
					public void onResult(Bitmap bmp) {
						if (bmp != null && mCityGridAdView != null) {
							mCityGridAdView.setImageBitmap(bmp);
							mCityGridAdView.setVisibility(View.VISIBLE);
						}
					}
				});

				// The destination URL is checked again at click time and opened with ACTION_VIEW.
				mCityGridAdView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mContext != null && cityGridAd != null && !StringUtil.isNullOrEmpty(cityGridAd.adDestinationUrl)) {
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cityGridAd.adDestinationUrl)));
						}
					}
				});
			}
		};

		// Without a GPS fix, fall back to the current zip code
		if (lat == 0.0 && lon == 0.0) {
			// With no GPS fix and no zip code, no ad is requested and the view stays hidden.
			if (!StringUtil.isNullOrEmpty(zip)) {
				CityGridUtil.requestOneCityGridAdWithWhere(zip, handler);
			}
		} else {
			// The coordinates are sent as strings produced by Double.toString.
			CityGridUtil.requestOneCityGridAdWithLatLon(Double.toString(lat), Double.toString(lon), handler);
		}
	}

	/**
	 * Returns true unconditionally, so both call sites take the requestCityGridAd branch.
	 */
	private boolean isCompatibleWithCityGrid() {
		return true;
	}

}
