package com.garrobex.mobile.moviefone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.garrobex.mobile.core.ads.AdFactory;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.LocationData;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.ConfigManager;
import com.garrobex.mobile.moviefone.models.EventListener;
import com.garrobex.mobile.moviefone.models.EventManager;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;
import com.garrobex.mobile.moviefone.models.MovieTheaterResponseHandler;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.text.MessageFormat;

/**
 * Movie list panel whose layout depends on the list type passed to init. Type 0 gets the location
 * header; every other type uses the upcoming layout. Type 1 also gets the "more" footer. Nothing
 * is inflated until init is called.
 */
public class MovieListing extends LinearLayout{
	private Context mContext;
	private LayoutInflater mInflater;

	private EventManager mEventManager;
	private MovieFoneManager mMovieFoneManager;
	private MovieAdapter mMovieAdapter;

	// List of movies
	private ListView mMovieListView;
	
	// Coming soon controls
	private ViewSwitcher	mLoadingViews;
	private LinearLayout mLoadingLayout;
	private LinearLayout mMoreButton;

	// Progress view
	private ProgressView mProgressView;
	
	private int mMovieListType;
	private boolean initLoad = false;
	
	// List view header
	private boolean mHeaderVisible = false;
	/**
	 * Set only by showLocationHeader, so a preset header text is not overwritten by later location
	 * events.
	 */
	private boolean mUpdateHeaderWithNewLocation = false;
	private View mListViewHeader;
	private TextView mListViewHeaderLabel;
	private Button mListViewHeaderButton;
	
	// variable to track if currently refreshing the list data
	private boolean mIsRefreshingList = false;

	private long mLastDataRefresh = 0; // time in ms of last data refresh - used to determine if data expired
	
	public long getLastRefresh(){
		return mLastDataRefresh;
	}
	
	public void setLastRefresh(long lastRefresh){
		mLastDataRefresh = lastRefresh;
	}
	
	/**
	 * Each branch is keyed on both the event type and this list's type, so several panels can
	 * share one event manager and ignore each other's events. Always returns false.
	 */
	private EventListener<MovieFoneEvent> mMovieEventListener = new EventListener<MovieFoneEvent>() {
		public boolean onEvent(MovieFoneEvent ev) {
			String type = ev.getType();
			// States we are checking to change the view 1: NO Coming soon found
			if (type.equalsIgnoreCase("NO Coming soon found")
					&& mMovieListType == 1) {
				showEmptyView(getResources().getString(R.string.unable_to_fetch_data), false);
				mIsRefreshingList = false;
			}

			// 2: NO Movie found
			if (type.equalsIgnoreCase("No match Movie found")
					&& mMovieListType == 3) {
				showEmptyView(getResources().getString(R.string.unable_to_fetch_data), false);
				mIsRefreshingList = false;
			}

			// 3: No closest theater found
			if (type.equalsIgnoreCase("No Theater found")
					&& mMovieListType == 0) {
				showEmptyView(getResources().getString(R.string.unable_to_fetch_data), false);
				mIsRefreshingList = false;
			}
			
			if ( type.equals("closesttheaterResponse") ||
				 type.equals("getcomingsoonResponse") ||
				 type.equals("searchmovieResponse")){
				// set flag to indicate request complete
				mIsRefreshingList = false;
				
				// Clear any empty view
				clearEmptyView();
				
				// Record the last time data was refreshed
				mLastDataRefresh = Utils.getDateInMilliseconds();
				
				// Refresh the list
				mMovieAdapter.refreshList();
				mMovieListView.invalidate();
				
				// Let ad know that we showed/switched screens as applicable
				if(Globals.getActiveTab() == 0)
					AdFactory.INSTANCE.get("movies_controller").pageView();
				else if((Globals.getActiveTab() == 1) && (mMovieListType == 1))
					AdFactory.INSTANCE.get("upcoming_movies_controller").pageView();

				// If no movies found display no results message
				MovieTheaterResponseHandler mtr = (MovieTheaterResponseHandler)ev.getResponseHandler();
				// A null handler or null list counts as empty. The message shows only if the
				// adapter also has no rows, because showEmptyView checks the count.
				if(mtr == null || mtr.getMovieList()== null || mtr.getMovieList().isEmpty()){
					showEmptyView("No Result Found",false);
				}
				
				// For coming soon, the first response leaves the switcher on the "more" button.
				// A later response that follows loadMoreUpComing, which left it on the loading
				// child, flips it back with showPrevious. initLoad is set only after the first
				// response so that response does not flip it.
				if((type.equals("getcomingsoonResponse"))){
					if(mMovieFoneManager.isComingSoonRepeating()){
						// When the manager reports no further pages to repeat, the footer is
						// removed for good rather than hidden.
						mMovieListView.removeFooterView(mLoadingViews);
					}
					else{
						if(initLoad && mLoadingViews.getDisplayedChild() == 1){
							mLoadingViews.showPrevious();
						}
						displayFooter();
						initLoad=true;
					}
				}
				
			}
						
			else if (type.equals("zipcodeChange") || type.equals("receiveNewLocation")) {
				if(mHeaderVisible && mUpdateHeaderWithNewLocation)
					updateHeaderWithNewLocation();
			}
			else if (type.equals("configFandangoChanged")) {
				if((mMovieListType == 0) || (Globals.getActiveTab() == 1 && mMovieListType == 1)) {
					// Since ~0 has every bit set, this logs whenever sTrace is nonzero.
					if ((Globals.sTrace & ~0) != 0) Log.d("MF", "MovieListing.EventListener.onEvent - received CONFIG_FANDANGO_CHANGED event - fetching data");
					// Refetch data and forceFetch
					fetchData(false, true);
				}
			}
			return false;
		}
	};

	public MovieListing(Context context) {
		super(context);
		mContext = context;
	}

	public MovieListing(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void onDestroy() {
		mEventManager.removeEventListener(mMovieEventListener);
	}

	/**
	 * Must run once before any other method; the constructors only store the context. It also
	 * registers the listener that onDestroy removes.
	 */
	public void init(int listType) {
		mMovieFoneManager = Globals.getMovieFoneManager();
		mMovieListType = listType;
		mEventManager = Globals.getEventManager();
		mEventManager.addEventListener(mMovieEventListener);

		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Create main view for movie listings
		if (mMovieListType == 0) {
			// Inflate movie listing UI
			View parentView = mInflater.inflate(R.layout.movies_listview, this);
			mMovieListView = (ListView) parentView.findViewById(R.id.movies_listview);
			mProgressView = (ProgressView) findViewById(R.id.progress_view);
			
			mListViewHeader = parentView.findViewById(R.id.movies_listview_header);
			mListViewHeader.setOnClickListener(mChangeLocationClickListener);
			mListViewHeaderLabel = (TextView)mListViewHeader.findViewById(R.id.listview_header_label);
			mListViewHeaderButton = (Button)mListViewHeader.findViewById(R.id.listview_header_button);
			mListViewHeaderButton.setOnClickListener(mChangeLocationClickListener);
		} else {
			View parentView = mInflater.inflate(R.layout.upcoming_listview, this);
			mMovieListView = (ListView) parentView.findViewById(R.id.upcoming_listview);
			mProgressView = (ProgressView) findViewById(R.id.progress_view);
		}

		// Use view switcher for loading button loading animation

		setupFooterView();

		// Create and apply movie adapter to list view
		mMovieAdapter = new MovieAdapter((Activity) mContext, mMovieListType,
				null);
		// The footer was added in setupFooterView before this call; older ListView versions reject
		// footers added after the adapter is set.
		mMovieListView.setAdapter(mMovieAdapter);

		// Handle clicks on individual items
		mMovieListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				
					Movie selectedMovie = (Movie) mMovieAdapter.getItem(position);
					// Rows with the id "filler" are placeholders and open no detail page.
					if (selectedMovie != null
							&& !selectedMovie.mMovieId.equalsIgnoreCase("filler")) {
							MoviefoneApplication
								.pageview("PageView: Show movie detail page");
						Intent movieDetail = new Intent(mContext,
								MovieDetailView.class);
						movieDetail.putExtra(
								"com.garrobex.mobile.moviefone.ui.MovieDetailView.movieId",
								selectedMovie.mMovieId);
						mContext.startActivity(movieDetail);
					}

			}
		});
		
		// Set the next focus to the simple tab view tab
		// Check that the context is an instance of SimpleTabView
		if(mContext instanceof SimpleTabView)
			mMovieListView.setNextFocusUpId(((SimpleTabView)mContext).getTabWidget().getId());

		// showLocationHeader or showPresetStringHeader may run before init, while the header view
		// is still null. Only the flag is recorded then, and the visibility is applied here.
		if (mListViewHeader != null) {
			if (mHeaderVisible) {
				mListViewHeader.setVisibility(View.VISIBLE);
			} else {
				mListViewHeader.setVisibility(View.GONE);
			}
		}
	}

	private void displayFooter() {
		hideFooter();
		// The footer shows only on the coming soon list and only when it already has rows.
		if (mMovieListType == 1 && mMovieAdapter!=null && mMovieAdapter.getCount() > 0) {
			mLoadingViews.setVisibility(View.VISIBLE);
		}
	}

	private void hideFooter() {
		mLoadingViews.setVisibility(View.GONE);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuInflater inflater = ((Activity) mContext).getMenuInflater();

		// List types other than 0 and 1 add no menu items.
		switch (mMovieListType) {
		case 0:
			inflater.inflate(R.menu.menu_movielist, menu);
			break;
		case 1:
			inflater.inflate(R.menu.menu_comingsoonlist, menu);
			break;
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (mMovieListType) {
		case 0:
			switch (item.getItemId()) {
			case R.id.submenu_sort_releasedate:
				mMovieFoneManager.sortMoviesBy(MovieFoneManager.SORT_RELEASE_DATE);
				mMovieAdapter.refreshList();
				mMovieListView.invalidate();
				return true;
			case R.id.submenu_sort_rating:
				mMovieFoneManager.sortMoviesBy(MovieFoneManager.SORT_MPAA_RATING);
				mMovieAdapter.refreshList();
				mMovieListView.invalidate();
				return true;
			case R.id.submenu_sort_name:
				mMovieFoneManager.sortMoviesBy(MovieFoneManager.SORT_A_TO_Z);
				mMovieAdapter.refreshList();
				mMovieListView.invalidate();
				return true;
			default:
				Utils.processCommonMenuActions(this.mContext, item.getItemId());
				return true;
			}

		case 1:
			Utils.processCommonMenuActions(this.mContext, item.getItemId());
			break;
		}
		return true;
	}

	public void onResume(){
	}
	
	public void onDisplay() {
		
		if(Globals.getActiveTab() == 0)
			MoviefoneApplication.pageview("PageView: Show 'Movies' tab");
		else if(Globals.getActiveTab() == 1)
			MoviefoneApplication.pageview("PageView: Show 'Upcoming' tab");			
		
		// Refresh the list
		mMovieAdapter.refreshList();
		mMovieListView.invalidate();
		
		// Offline, cached rows stay on screen, and the no-network message appears only if there
		// are none.
		if (!Globals.isConnected()) {
			// If there are no cached results then cannot load anything
			if(mMovieAdapter.getCount()==0)
				showEmptyView(getResources().getString(R.string.NO_NETWORK_CONNECTION_AVAILABLE), false);
		} 
		// Only fetch data if it is expired
		else
			fetchData(true, false);
		
		if(!mMovieFoneManager.isComingSoonRepeating()){
			displayFooter();
		}
	}

	
	public void fetchData(boolean displayPageView, boolean force) {
		// Only getData if and only if:
		// 	(A) we have no data
		// 	OR
		//	(B) we are above expiration time
		//  OR
		//  (C) we are forcing data refresh (ex. caused by external event such as change in choosen theaters, causing a list in another screen to be altered)
		if( mMovieAdapter.getCount()==0 || Utils.isDataExpired(mLastDataRefresh) || force ){
  
 			// Send a request to refresh data
			if(mMovieFoneManager != null){
				// The flag blocks a second request while one is in flight; a forced fetch ignores
				// it. Responses and the not-found events for types 0 and 1 clear it.
				if(mIsRefreshingList == false || force){

					// set flag to indicate load will kick off
					mIsRefreshingList = true;

					// display loading view with empty view until we get data
					// if there are preexisting results keep them on screen and
					// then update when data arrives
					if (mMovieAdapter.getCount() == 0)
						showEmptyView(getResources().getString(R.string.loading_please_wait), true);

					// Set up conditions to prepare to load data
					ConfigManager configManager = Globals.getConfigManager();
					// The request is only sent once configuration has arrived; otherwise nothing
					// is requested here.
					if (configManager != null && configManager.isInitialized()) {
						// Before attempting to load data, ensure we have
						// information from a configuration event
						mMovieFoneManager.requestMovieListing(mMovieListType);
					}
				}
			}
		}// Data is already loaded so check if we need to do a page view
		else {
			// With fresh data no request is made, so the ad page view is counted here instead of
			// in the response handler.
			if (displayPageView) {
				// Let ad know that we showed/switched screens as applicable
				if (Globals.getActiveTab() == 0)
					AdFactory.INSTANCE.get("movies_controller").pageView();
				else if ((Globals.getActiveTab() == 1)
						&& (mMovieListType == 1))
					AdFactory.INSTANCE.get("upcoming_movies_controller").pageView();
			}
		}			
	}

	public void clearList() {
		if (mMovieAdapter != null) {
			mMovieAdapter.clearList();
			mMovieListView.invalidate();
		}
	}

	private void setupFooterView() {
		
		// Created for every list type so that displayFooter and hideFooter can run without a null
		// check. It is only filled and attached for type 1.
		mLoadingViews = new ViewSwitcher(mContext);
		if (mMovieListType == 1) {
			mLoadingViews = new ViewSwitcher(mContext);
			mLoadingLayout = (LinearLayout) mInflater.inflate(R.layout.loading_view, null);
			mMoreButton = (LinearLayout) mInflater.inflate(R.layout.load_more_button, null);
			mMoreButton.findViewById(R.id.more_button).setOnClickListener(new OnClickListener() { 
				 public void onClick(View v) {
					 loadMoreUpComing();	
			 	}
			});
			mLoadingViews.addView(mMoreButton);
			mLoadingViews.addView(mLoadingLayout);
			mMovieListView.addFooterView(mLoadingViews, null, true);
			
			//default view is set to more... button
			displayFooter();
		}
		
		addAdFooter();
	}
	
	private void addAdFooter(){
	}		

	
	private void loadMoreUpComing() {
		// Only load more while the "more" button (first child) is displayed
		if(mLoadingViews.getDisplayedChild() == 0){
			// Switching to the loading child before the request means further taps fail the check
			// above until a response switches back.
			mLoadingViews.showNext();
			mMovieFoneManager.requestMoreUpcoming();
		}
	}

	
	public void showLocationHeader(){
		mHeaderVisible = true;
		mUpdateHeaderWithNewLocation = true;
		
		if(mListViewHeader != null)
			mListViewHeader.setVisibility(View.VISIBLE);

		updateHeaderWithNewLocation();
	}

	
	public void showPresetStringHeader(String headerStr){
		mHeaderVisible = true;
		
		if(mListViewHeader != null){
			mListViewHeader.setVisibility(View.VISIBLE);
			mListViewHeaderLabel.setText(headerStr == null ? "" : headerStr);
		}
	}
	
	/**
	 * Updates movie list view header with current zipcode and city, state information (there are several permutations we must display - ex. GPS location, manually entered zip only, manually entered zip with valid city/state, etc)
	 */
	private void updateHeaderWithNewLocation(){
		// Set the list view header data as applicable
        if(mHeaderVisible && mListViewHeader != null){
			String headerStr = "";
	   	  
			MovieFoneManager mfManager = Globals.getMovieFoneManager();
			if(mfManager != null){
				LocationData locationData = mfManager.getCurrentLocation();	
		
				// Without both city and state the header falls back to the zip-only format. With
				// both it uses the zip, city and state format.
				if(locationData == null || StringUtil.isNullOrEmpty(locationData.city) || StringUtil.isNullOrEmpty(locationData.state)) {
					if(mfManager.getCurrentZipcode() != null){
						headerStr = MessageFormat.format(getResources().getString(R.string.movie_header), mfManager.getCurrentZipcode());
					}
					// Clear header if no connected and no prior results in cache
					if(locationData == null && !Globals.isConnected()){
						// No location and no connection leaves the header blank, even if a zipcode
						// is known.
						headerStr = null;
					}
				}
				else{
					String str = getResources().getString(R.string.movie_header_with_city_state);
					headerStr = MessageFormat.format(str, mfManager.getCurrentZipcode(), locationData.city, locationData.state);
				}
			}
			
			if(mListViewHeaderLabel != null)
				mListViewHeaderLabel.setText(headerStr == null ? "" : headerStr);
		}
	}
	
	
    OnClickListener mChangeLocationClickListener = new OnClickListener() {
        public void onClick(View v) {
    		mContext.startActivity(new Intent(mContext, EditLocation.class));
        }
    };

    
	public void showEmptyView(String textToShow, boolean showProgress) {
		// The empty view never covers existing rows; it appears only when the adapter is empty.
		if(mProgressView != null && mMovieAdapter.getCount()==0){
			mProgressView.setVisibility(View.VISIBLE);
			mProgressView.setTitle(textToShow);
			if (showProgress)
				mProgressView.showProgress();
			else
				mProgressView.hideProgress();
		}
	}
	
	public void clearEmptyView() {
		if(mProgressView != null && mProgressView.getVisibility()==VISIBLE)
			mProgressView.setVisibility(View.GONE);
			
	}
	
}
