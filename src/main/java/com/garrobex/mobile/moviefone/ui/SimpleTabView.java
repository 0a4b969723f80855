/*
 * Hosts five listing views (movies, coming soon, theaters, trailers, news) as tabs, and passes
 * lifecycle, menu and focus callbacks on to whichever tab is selected. mSelectedTab is the shared
 * state: the tab change listener sets it, onPause and onDestroy save it to Globals temp state, and
 * onResume restores it. On create, the activity shows the splash screen once, seeds the current
 * zip code from the saved history or the last known location, builds the tabs and restores each
 * tab's last refresh time. A network event listener fetches data for the selected tab whenever the
 * device is connected.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garrobex.mobile.core.ads.AdFactory;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.events.NetworkEvent;
import com.garrobex.mobile.moviefone.models.ConfigManager;
import com.garrobex.mobile.moviefone.models.EventListener;
import com.garrobex.mobile.moviefone.models.EventManager;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;

import java.util.ArrayList;

public class SimpleTabView extends TabActivity {	
	private TabHost mTabHost;
	private TabChangedListener mTabChangedListener;;
	/**
	 * Must match the number of addTab calls in createTabs, because the loops over the tab widget's
	 * children run from 0 to NUM_TABS - 1.
	 */
	private static final int NUM_TABS = 5;
	/**
	 * Index of the selected tab, 0 to 4, in the order the tabs are added; every per-tab switch in
	 * this class dispatches on it.
	 */
	private int mSelectedTab = 0;
	private EventManager mEventManager;
	
	private MovieListing mMovieListingTab;
	private MovieListing mComingSoonListingTab;
	private TheaterListing mTheaterListingTab;
	private TrailerListing mTrailerListingTab;
	private NewsListing mNewsListingTab;

	
	private static final String MOVIE_TAB="movie_tab";
	private static final String COMINGSOON_TAB="comingsoon_tab";
	private static final String THEATER_TAB="theatre_tab";
	private static final String TRAILER_TAB="trailer_tab";
	private static final String NEWS_TAB="news_tab";
	/**
	 * Key under which mSelectedTab is kept, as a decimal string, in Globals temp state.
	 */
	private static final String SELECTED_TAB="com.garrobex.mobile.moviefone.ui.mainTab.selecttab";
	
	/**
	 * These follow the order of the addTab calls in createTabs; drawTabs switches on the constants
	 * while the other switches use the same numbers directly.
	 */
	public static final int MOVIE_TAB_INDEX=0;
	public static final int COMINGSOON_TAB_INDEX=1;
	public static final int THEATER_TAB_INDEX = 2;
	public static final int TRAILER_TAB_INDEX=3;
	public static final int NEWS_TAB_INDEX=4;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		// The static flag is set straight after starting the splash screen, so later creations of
		// this activity skip it.
		if(!Globals.sSplashed)
		{
			Intent i = new Intent(this, SplashScreen.class);
			startActivity(i);
			Globals.sSplashed=true;
		}
		
		MovieFoneManager mfManager = Globals.getMovieFoneManager();
		
		// This runs only when no zip code is set yet; the saved history is preferred, and the last
		// known location is the fallback.
		if (mfManager != null && StringUtil.isNullOrEmpty(mfManager.getCurrentZipcode()))
		{
			SharedPreferences prefs = getSharedPreferences("com.garrobex.moviefone.location.history", Context.MODE_PRIVATE);
			String zipCodeStr = prefs.getString("ZIPCODES", null);

			if (!StringUtil.isNullOrEmpty(zipCodeStr))
			{
				// The first entry of the comma separated history is the most recent zip code
				int end = zipCodeStr.indexOf(",");
				// A history with a single entry has no comma, so the whole string is used; for
				// example "10001,94105" gives "10001" and "10001" gives "10001".
				if (end == -1)
					end = zipCodeStr.length();
				mfManager.setCurrentZipcode(zipCodeStr.substring(0, end));
			}
			else if (StringUtil.isNullOrEmpty(mfManager.getCurrentZipcode()))
					mfManager.getLastKnownLocation();
		}

		// Must run before the refresh times are restored below, since createTabs assigns the tab
		// fields that those calls use.
		createTabs();
		
		if(savedInstanceState!=null)
		{
			// Reads the values written by onSaveInstanceState; Bundle.getLong returns 0 for a
			// missing key.
			mMovieListingTab.setLastRefresh(savedInstanceState.getLong("movie_last_refresh"));
			mComingSoonListingTab.setLastRefresh(savedInstanceState.getLong("coming_soon_last_refresh"));
			mTheaterListingTab.setLastRefresh(savedInstanceState.getLong("theater_last_refresh"));
			mTrailerListingTab.setLastRefresh(savedInstanceState.getLong("trailer_last_refresh"));
			mNewsListingTab.setLastRefresh( savedInstanceState.getLong("news_last_refresh"));
		}
		
		mEventManager = Globals.getEventManager();
		// The same listener is removed again in onDestroy.
		mEventManager.addEventListener(mNetworkEventListener);

	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mEventManager.removeEventListener(mNetworkEventListener);
		mMovieListingTab.onDestroy();
		mTheaterListingTab.onDestroy();
		mTrailerListingTab.onDestroy();
		mComingSoonListingTab.onDestroy();
		mNewsListingTab.onDestroy();
		
		// Saving the index lets a new instance of this activity reopen on the same tab when
		// onResume reads it back.
		Globals.putTempState(SELECTED_TAB,String.valueOf(mSelectedTab));

		AdFactory.INSTANCE.onDestroy();
	}

	@Override
	protected void onStop() {
		AdFactory.INSTANCE.onStop();
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MoviefoneApplication.stop();
		// Saving on pause as well as on destroy keeps the stored index current whenever onResume
		// runs.
		Globals.putTempState(SELECTED_TAB,String.valueOf(mSelectedTab));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// mTabHost is assigned in createTabs during onCreate, so the body runs only once the tabs
		// exist.
		if(mTabHost != null){
			ConfigManager configManager = Globals.getConfigManager();
			// The configuration is requested only while the device is connected.
			if (configManager != null && Globals.isConnected())
				configManager.getConfig();
			MoviefoneApplication.start();
			
			String selected_tab = (Globals.getTempState(SELECTED_TAB));
			
			// With no saved value, the index last set by the tab listener stays in effect.
			if(!StringUtil.isNullOrEmpty(selected_tab))
			{
				mSelectedTab = Integer.parseInt(selected_tab);
				Globals.setActiveTab(mSelectedTab);
				mTabHost.setCurrentTab(mSelectedTab);
			}
			
			// Only the visible tab is resumed; any index outside 0 to 4 does nothing.
			switch (mSelectedTab) {
			case 3:
				mTrailerListingTab.onResume();
				break;
			case 4:
				mNewsListingTab.onResume();
				break;
			case 2:
				mTheaterListingTab.onResume();
				break;
			case 1:
				mComingSoonListingTab.onResume();
				break;
			case 0:
				mMovieListingTab.onResume();
				break;
			default:
				break;
			}
		}
		
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// Each time the window regains focus, the visible tab is told it is on display again.
		if(hasFocus)
		{		
			switch(mSelectedTab)
			{
				case 3:
					mTrailerListingTab.onDisplay();
					break;
				case 4:
					mNewsListingTab.onDisplay();
					break;
				case 2:
					mTheaterListingTab.onDisplay();
					break;
				case 1:
					mComingSoonListingTab.onDisplay();
					break;		
				case 0:
					mMovieListingTab.onDisplay();
				break;
				default:
				break;
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Each tab's last refresh time is saved under the same key that onCreate reads back.
		savedInstanceState.putLong("movie_last_refresh", mMovieListingTab.getLastRefresh());
		savedInstanceState.putLong("coming_soon_last_refresh", mComingSoonListingTab.getLastRefresh());
		savedInstanceState.putLong("theater_last_refresh", mTheaterListingTab.getLastRefresh());
		savedInstanceState.putLong("trailer_last_refresh", mTrailerListingTab.getLastRefresh());
		savedInstanceState.putLong("news_last_refresh", mNewsListingTab.getLastRefresh());
		
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is cleared and refilled before every showing, so it holds only the selected
		// tab's items.
		menu.clear();
		switch (mSelectedTab) {
			case 3:
				mTrailerListingTab.onPrepareOptionsMenu(menu);
				break;
			case 4:
				mNewsListingTab.onPrepareOptionsMenu(menu);
				break;
			case 2:
				mTheaterListingTab.onPrepareOptionsMenu(menu);
				break;
			case 1:
				mComingSoonListingTab.onPrepareOptionsMenu(menu);
				break;
			case 0:
				mMovieListingTab.onPrepareOptionsMenu(menu);
				break;
			default:
				break;
		}
		
		// Returning true shows the menu even when the tab added no items.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (mSelectedTab) {
			case 3:
				mTrailerListingTab.onOptionsItemSelected(item);
				break;
			case 4:
				mNewsListingTab.onOptionsItemSelected(item);
				break;
			case 2:
				mTheaterListingTab.onOptionsItemSelected(item);
				break;
			case 1:
				mComingSoonListingTab.onOptionsItemSelected(item);
				break;
			case 0:
				mMovieListingTab.onOptionsItemSelected(item);
				break;
			default:
				break;
		}
		
		// The item is always reported as handled, whatever the tab did with it.
		return true;
	}
	
	private void createTabs() {
		// The null check keeps the tabs from being added a second time.
		if(mTabHost == null){
			mTabHost = getTabHost();			
	        
	        Resources r = getResources();

	        // The five tab views come from the main layout, inflated into the tab content area so
	        // that setContent can find them by id.
	        LayoutInflater.from(this).inflate(R.layout.main, mTabHost.getTabContentView(), true);
	        
			mTabHost.setup();
			
			mTabHost.addTab(mTabHost.newTabSpec(MOVIE_TAB).setIndicator(r.getString(R.string.tab_movies),r.getDrawable(R.drawable.movies_off)).setContent(R.id.tab_movies));
			mTabHost.addTab(mTabHost.newTabSpec(COMINGSOON_TAB).setIndicator(r.getString(R.string.tab_comingsoon),r.getDrawable(R.drawable.upcoming_off)).setContent(R.id.tab_comingsoon));
			mTabHost.addTab(mTabHost.newTabSpec(THEATER_TAB).setIndicator(r.getString(R.string.tab_theatre),r.getDrawable(R.drawable.theaters_off)).setContent(R.id.tab_theaters));
			mTabHost.addTab(mTabHost.newTabSpec(TRAILER_TAB).setIndicator(r.getString(R.string.tab_trailer),r.getDrawable(R.drawable.trailers_off)).setContent(R.id.tab_trailers));
			mTabHost.addTab(mTabHost.newTabSpec(NEWS_TAB).setIndicator(r.getString(R.string.tab_news),r.getDrawable(R.drawable.news_off)).setContent(R.id.tab_news));
			initTabs();
		}
	}
	
	private void initTabs() {
				// The casts rely on the main layout declaring these ids with the listing view
				// classes.
				mMovieListingTab = (MovieListing) findViewById(R.id.tab_movies);
		mComingSoonListingTab = (MovieListing) findViewById(R.id.tab_comingsoon);
		mTheaterListingTab = (TheaterListing) findViewById(R.id.tab_theaters);
		mTrailerListingTab = (TrailerListing) findViewById(R.id.tab_trailers);
		mNewsListingTab = (NewsListing) findViewById(R.id.tab_news);

		// The two MovieListing views share a class and are initialized with 0 for current movies
		// and 1 for coming soon.
		mMovieListingTab.init(0);
		mMovieListingTab.showLocationHeader();
		mTheaterListingTab.init();
		mComingSoonListingTab.init(1);
		mTrailerListingTab.init();
		mNewsListingTab.init();

        for(int i =0; i < NUM_TABS; i++){	        
	        View view = mTabHost.getTabWidget().getChildAt(i);
	        
	        // Each indicator is expected to have a RelativeLayout as its first touchable, holding
	        // the icon at child 0 and the label at child 1; drawTabs relies on the same structure.
	        ArrayList<View> views = view.getTouchables();
			RelativeLayout relLayout=(RelativeLayout)(views.get(0));
			TextView tv = (TextView)relLayout.getChildAt(1);
	        tv.setTextSize(10);
			tv.setTextAppearance(this, R.style.TabTextAppearance);
        }
        
        mTabChangedListener = new TabChangedListener();
        // Called once directly with a null id, so the starting tab gets its highlight and icons
        // without displayTab being called during creation.
        mTabChangedListener.onTabChanged(null);
        mTabHost.setOnTabChangedListener(mTabChangedListener);
    }
	
	   /**
	    * Keeps mSelectedTab and the Globals active tab in step with the TabHost, switches each
	    * indicator's background and icon between on and off, and tells AdFactory ads are invisible
	    * before the new tab is displayed.
	    */
	   class TabChangedListener implements TabHost.OnTabChangeListener
	    {
			@Override
			public void onTabChanged(String tabId) {
				mSelectedTab = mTabHost.getCurrentTab();
				Globals.setActiveTab(mSelectedTab);
				TabWidget tw = getTabWidget();
				Drawable mBackground = getResources().getDrawable(R.drawable.nav_background);			
				Drawable mBackgroundOn = getResources().getDrawable(R.drawable.nav_background_on);
				for(int i =0; i < NUM_TABS; i++){
					View view = tw.getChildAt(i);						
					view.setBackgroundDrawable(i == mSelectedTab ? mBackgroundOn : mBackground);
					drawTabs(i);
				}
				
				AdFactory.INSTANCE.onInvisible();
				// In this class a null id comes only from the direct call in initTabs.
				if(tabId != null)
					displayTab(mSelectedTab);
			}
	    }
	   
	/**
	 * Uses the on icon when tabIndex is the current tab and the off icon otherwise; for example,
	 * tabIndex 2 with tab 2 current gives theaters_on. The only caller passes 0 to NUM_TABS - 1.
	 */
	private void drawTabs(int tabIndex){
		if(mTabHost != null){
			int currentTab = mTabHost.getCurrentTab();
	        int imageResourceID = 0;

	        TabWidget tw = getTabWidget();
			View tabWidgetView = tw.getChildAt(tabIndex);
			
	        RelativeLayout relLayout=(RelativeLayout)(tabWidgetView.getTouchables().get(0));
	        ImageView iv = (ImageView) relLayout.getChildAt(0);
	        
	        switch (tabIndex) {	
		        case MOVIE_TAB_INDEX:
		        	if (currentTab == tabIndex)
		        		imageResourceID = R.drawable.movies_on;
		        	else
		        		imageResourceID = R.drawable.movies_off;
		        	break;
		        case COMINGSOON_TAB_INDEX:
		        	if (currentTab == tabIndex)
		        		imageResourceID = R.drawable.upcoming_on;
		        	else
		        		imageResourceID = R.drawable.upcoming_off;
		        	break;
		        case THEATER_TAB_INDEX:
		        	if (currentTab == tabIndex)
		        		imageResourceID = R.drawable.theaters_on;
		        	else
		        		imageResourceID = R.drawable.theaters_off;
		        	break;		        	
		        case TRAILER_TAB_INDEX:
		        	if (currentTab == tabIndex)
		        		imageResourceID = R.drawable.trailers_on;
		        	else
		        		imageResourceID = R.drawable.trailers_off;
		        	break;
		        case NEWS_TAB_INDEX:
		        	if (currentTab == tabIndex)
		        		imageResourceID = R.drawable.news_on;
		        	else
		        		imageResourceID = R.drawable.news_off;
		        	break;
	        }
	        
	        iv.setImageResource(imageResourceID);
		}
	}
	
	/**
	 * Called from the network listener: it updates the current location, loads the configuration
	 * if it has not yet been initialized, then fetches data only for the selected tab.
	 */
	private void fetchData() {
		MovieFoneManager mfManager = Globals.getMovieFoneManager();
		mfManager.setCurrentLocation();
		
		ConfigManager configManager = Globals.getConfigManager();
		if (configManager != null && !configManager.isInitialized())
			configManager.getConfig();
		
			switch (mSelectedTab) {
				case 0:
					mMovieListingTab.fetchData(false,false);
					break;
				case 1:
					mComingSoonListingTab.fetchData(false,false);
					break;			
				case 2:
					mTheaterListingTab.fetchData(false);
					break;
				case 3:
					mTrailerListingTab.fetchData(false);
					break;
				case 4:
					mNewsListingTab.fetchData(false);
					break;
			}
	}
	    
	private void displayTab(int currentTab) 
	{
		switch(currentTab)
		{	
			case 0:
				mMovieListingTab.onDisplay();
				break;
			case 1:
				mComingSoonListingTab.onDisplay();
				break;
			case 2:
				mTheaterListingTab.onDisplay();
				break;
			case 3:
				mTrailerListingTab.onDisplay();
				break;
			case 4:
				mNewsListingTab.onDisplay();
				break;
		}
    }

	/**
	 * Data is fetched only while connected, so an event that arrives while disconnected changes
	 * nothing here.
	 */
	EventListener<NetworkEvent>  mNetworkEventListener = new EventListener<NetworkEvent>() {

		@Override
		public boolean onEvent(NetworkEvent e) {
			if (Globals.isConnected())
				fetchData();
			return false;
		}
	};
	
	/**
	 * Id 100 builds a no-network alert whose OK button just closes it, id 101 builds a cancelable
	 * indeterminate loading dialog, and any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case 100:
			dlg = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.applicationName))
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(getResources().getString(R.string.NO_NETWORK_CONNECTION_AVAILABLE))
			.setPositiveButton(getResources().getString(R.string.ok), null)
			.create();
			break;
		case 101: {
			ProgressDialog dialog = new ProgressDialog(this);
			dlg = dialog;
			dialog.setMessage(Globals.getResourceString(R.string.loading_please_wait));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		}
		
		}
		return dlg;
	}
	
}
