/*
 * Shows the theaters near the user that play one movie, and a per-theater detail page, inside a
 * two-child ViewSwitcher (child 0 is the theater list, child 1 is the detail). onCreate registers
 * an event listener and asks MovieFoneManager for the closest showtimes; replies arrive through
 * mMovieEventListener, which fills the list or shows an empty message. Picking a theater fills the
 * detail view and may first request theater info so a ticket URL can be built. DATE_REQUEST_COUNT
 * counts outstanding showtime requests so that only the reply to the newest request is applied.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.data.Theater;
import com.garrobex.mobile.moviefone.data.Trailer;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.ConfigManager;
import com.garrobex.mobile.moviefone.models.EventListener;
import com.garrobex.mobile.moviefone.models.EventManager;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;
import com.garrobex.mobile.moviefone.models.MovieTheaterResponseHandler;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.util.List;

/**
 * Needs the extras key "com.garrobex.mobile.moviefone.ui.MovieDetailView.movieId" in the launching
 * intent; without extras, nothing is built.
 */
public class NearShowtimesView extends BaseActivity 
{
	private Context					mContext;
	private MovieFoneManager		mMovieFoneManager;
	private EventManager			mEventManager;

	private String					mMovieId;
	private Movie					mMovie;
	private Trailer					mTrailer;
	/**
	 * Replaced by each applied showtimes reply; item positions in mTheaterMoviesList index into
	 * this list once the header count is subtracted.
	 */
	private List<Theater>			mTheaters;
	private Theater					mTheater;
	private MovieHeaderView			mTheaterMovieHeader;

	private ToggleButton    		mFavorite;
	private Button					mTheaterName;
	private TextView				mTheaterAddress;
	private TextView				mTheaterPhone;

	private Button					mShowtimeTrailer;
	private TextView				mShowtimeShowtimes;
	private TextView				mShowtimeReleaseDate;
	private TextView				mShowtimeSynopsis;

	private ListView				mTheaterMoviesList;
	private ProgressView    		mProgressView;	

	private MovieHeaderView			mHeader;
	private	Button			    	mShowtimeTicket;

	/**
	 * Set only when a Fandango config change arrives while the detail view is showing, so the
	 * theater info can be requested again after the new showtimes reply.
	 */
	private String					mTheaterId;
	

	private TheaterAdapter			mTheaterAdapter;
	private String					mDate;
	/**
	 * Ticket link for the selected movie and theater; reset to null on every list click and filled
	 * from cached or newly requested theater info.
	 */
	private String					mMovieTicketUrl;


	private ShowtimesBar    		mShowtimesBar;
	private LayoutInflater			mInflater;
	private View					mNearTheaterView;
	private View					mTheaterShowtimeView;
	private View					mListHeader;
	private ViewSwitcher    		mViewSwitcher;

	/**
	 * Starts at 1 because onCreate's request is already outstanding. Example: the first request is
	 * pending (1), the user changes date (2), the first reply drops it to 1 and is ignored, and
	 * the second reply reaches 0 and is shown.
	 */
	private int DATE_REQUEST_COUNT = 1;
	/**
	 * True while a theater-info request for the selected theater is in flight; it keeps the ticket
	 * button hidden until the reply arrives.
	 */
	private boolean mPendingTheaterInfo = false;

	
	/**
	 * These must match the order in which onCreate adds the views to mViewSwitcher.
	 */
	private static final int NEARSHOWTIMES_VIEW=0;
	private static final int THEATERDETAIL_VIEW=1;
	
	/**
	 * Menu item ids used by onPrepareOptionsMenu and onOptionsItemSelected.
	 */
	private static final int THEATER_CALL=0;
	private static final int THEATER_LOCATE=1;
	private static final int THEATER_FAVORITE=2;
	private static final int CHANGE_DATE=3;

	
	@Override
	protected void onCreate(Bundle state) 
	{
		super.onCreate(state);
		Intent intent = getIntent();

		if (intent != null)
		{
			// validate request to load
			Bundle extras = intent.getExtras();
			if (null != extras)
			{
				mContext = this;
				mEventManager = Globals.getEventManager();
				mEventManager.addEventListener(mMovieEventListener);
				mMovieFoneManager = Globals.getMovieFoneManager();

				// save the current Movie being viewed
				mMovieId = extras.getString("com.garrobex.mobile.moviefone.ui.MovieDetailView.movieId");

				// A null date asks for the default day; the reply is handled in
				// mMovieEventListener and consumes the initial count of 1.
				mMovieFoneManager.requestClosestShowTimes(mMovieId, null, null);
				mMovie = mMovieFoneManager.getMovieDetail(mMovieId);

				mInflater = LayoutInflater.from(mContext);

				// The views must be inflated before setupNearTheaterListView reads mListHeader and
				// mTheaterMoviesList.
				createNearTheaterListView();
				createTheaterShowtimeView();

				setupNearTheaterListView();
				showEmptyView(getResources().getString(R.string.loading_please_wait), true);
				
				mViewSwitcher= new ViewSwitcher(mContext);
				mViewSwitcher.setInAnimation(mContext,android.R.anim.fade_in);
				mViewSwitcher.addView(mNearTheaterView);
				mViewSwitcher.addView(mTheaterShowtimeView);
				setContentView(mViewSwitcher);
				

			}
		}
	}

	/**
	 * On the detail view, Back returns to the theater list instead of passing the key on, so the
	 * activity stays open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result=false;
		
		if(keyCode==KeyEvent.KEYCODE_BACK && mViewSwitcher.getDisplayedChild()==THEATERDETAIL_VIEW)
		{
			mViewSwitcher.showPrevious();	
		}
		else
		{
			result= super.onKeyDown(keyCode, event);	
		}
		
		return result;
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Unregisters the listener added in onCreate so the manager stops delivering events to this
	 * activity.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		mEventManager.removeEventListener(mMovieEventListener);
	}

	/*
	 * Builds the near showtimes list view
	 */
	private void createNearTheaterListView()
	{
	    mListHeader = mInflater.inflate(R.layout.nearshowtimetheaterheader, null);
		// create near showtimes list view
		mNearTheaterView = mInflater.inflate(R.layout.nearshowtimetheater, null);

		// cache the progress view
		mProgressView = (ProgressView)mNearTheaterView.findViewById(R.id.progress_view);
		
		// A new date clears the list and sends a new counted request through
		// getShowtimesForNewDate.
		mShowtimesBar= new ShowtimesBar (this, new ShowtimesBar.OnDateChangedListener() {
			
			@Override
			public void OnDateChanged(String date) 
			{
				mDate = date;
				getShowtimesForNewDate(date);
				
			}
		});
		
		// create the theater list view		
		mTheaterMoviesList = (ListView)mNearTheaterView.findViewById(R.id.theaters_listview);
		// setupNearTheaterListView replaces this listener right after creation, so the
		// header-adjusted listener there is the one in use.
		mTheaterMoviesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				mTheater=mTheaters.get(position);
				setupTheaterShowtimeView();
			    mViewSwitcher.showNext();
			}
		});
		
		// Two header rows, the movie header and the date bar, come before the theaters; click
		// positions must subtract them.
		mTheaterMoviesList.addHeaderView(mListHeader, null, true);
		mTheaterMoviesList.addHeaderView(mShowtimesBar);
		
		//show initial empty view
		showEmptyView(getResources().getString(R.string.loading_please_wait), true);
	}


	private void createTheaterShowtimeView()
	{

		mTheaterShowtimeView=mInflater.inflate(R.layout.theatermoviedetail, null);
		
	    mTheaterName = (Button)mTheaterShowtimeView.findViewById(R.id.theaterDetailName);
    	mTheaterAddress = (TextView)mTheaterShowtimeView.findViewById(R.id.theaterDetailAddress);
		mTheaterPhone = (TextView)mTheaterShowtimeView.findViewById(R.id.theaterDetailPhone);
		mFavorite = (ToggleButton)mTheaterShowtimeView.findViewById(R.id.ToggleFavorite);
		mShowtimeTrailer= (Button)mTheaterShowtimeView.findViewById(R.id.movieTrailer);
		mShowtimeTicket = (Button) mTheaterShowtimeView.findViewById(R.id.movieTicketing);
		mTheaterMovieHeader=(MovieHeaderView)mTheaterShowtimeView.findViewById(R.id.movieheader);
		mShowtimeSynopsis  = (TextView)mTheaterShowtimeView.findViewById(R.id.synopsis);
		mShowtimeShowtimes = (TextView)mTheaterShowtimeView.findViewById(R.id.showtimeContent);
		mShowtimeReleaseDate = (TextView)mTheaterShowtimeView.findViewById(R.id.releaseDate);
		
	    // The showtime section is made visible here because this layout shows the showtimes for
	    // one movie at the chosen theater.
	    mTheaterShowtimeView.findViewById(R.id.showtimeContainer).setVisibility(View.VISIBLE);
		
	}
	
	
	/*
	 * Configures list view header and item click listener
	 */
	private void setupNearTheaterListView()
	{
		mHeader = (MovieHeaderView)mListHeader.findViewById(R.id.nstHeader);
		mHeader.setFields(mMovie, true);
		
		// Example: with two header views, a click at position 2 gives computedPosition 0, the
		// first theater; clicks on the headers give negative values and are ignored.
		mTheaterMoviesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{

				int headerViewCount = mTheaterMoviesList.getHeaderViewsCount();
				int computedPosition = position - headerViewCount;
				if (computedPosition >= 0 && computedPosition < mTheaters.size())
				{
					mMovieTicketUrl=null;
					mTheater = mTheaters.get(computedPosition);
					// If the theater sells tickets, the URL comes from cached theater detail; with
					// no cached detail, theater info is requested and the ticket button waits for
					// theaterInfoResponse.
					if (mTheater.isTicketAvail())
					{
						Theater detailedTheater = mMovieFoneManager.getTheaterDetail(mTheater.mTheaterId);
						if (null == detailedTheater)
						{
							showEmptyView(getResources().getString(R.string.loading_please_wait), true);
							mMovieFoneManager.requestTheaterInfo(mTheater.mTheaterId);
							mPendingTheaterInfo = true;
						}
						else
						{
							Movie movie = detailedTheater.getMovie(mMovieId);
							if (null != movie)
							{
								ConfigManager cm = Globals.getConfigManager();
								if ((null != cm) && cm.isFandangoEnabled())
								{
									if (null == mTheater || null == mMovie)
									{
										mMovieTicketUrl = null;
									}
									else
									{
										// With Fandango enabled, the link is built from the
										// theater's TMS id, the movie's Fandango id and the
										// current date; otherwise the movie's own ticketing URL is
										// used.
										mMovieTicketUrl = cm.getFandangoTicketURL(mTheater.mTheaterTmsId, movie.mFandangoMovieId, mDate);
									}
								}
								else
								{
									mMovieTicketUrl = movie.mTicketingUrl;
								}
							}
						}
					}

					// The detail view is filled and shown at once; the ticket button appears later
					// if the info reply yields a URL.
					setupTheaterShowtimeView();
				    mViewSwitcher.showNext();
				}
			}
		});
	}
	
	
	/**
	 * Get the near showtimes when changing dates
	 * @param date
	 */

	private void getShowtimesForNewDate(String date)
	{
		//reset the list
		if (mTheaterAdapter != null && !mTheaterAdapter.isEmpty())
		{
			// Empties the old results so showEmptyView, which only shows when the adapter has no
			// items, can show the loading message.
			mTheaterAdapter.clearList();
		}
		
		clearEmptyView();
		
		
		if (mMovie != null)
		{
			if (Globals.isConnected() == true)
			{
				// Each new request raises the count, so replies to earlier dates land above zero
				// and are dropped.
				DATE_REQUEST_COUNT ++;
				showEmptyView(getResources().getString(R.string.loading_please_wait), true);
				mMovieFoneManager.requestClosestShowTimes(mMovie.mMovieId, date, null);
			}
			else
			{
				showEmptyView(getResources().getString(R.string.NO_NETWORK_CONNECTION_AVAILABLE), false);
			}
		}
	}
	
	/**
	 * Fills the detail page from mTheater and mMovie; callers must set mTheater first, because
	 * every field and listener here reads it.
	 */
	private void setupTheaterShowtimeView()
	{
		mTrailer=mMovieFoneManager.getMovieTrailer(mMovieId);
		mTheaterName.setText(mTheater.mTitle);
		mTheaterName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				mFavorite.toggle();
			}
		});
		// Example: address "1 Main St", city "Springfield", state "IL", postal code "62701" shows
		// as "1 Main St, Springfield,IL 62701".
		mTheaterAddress.setText(mTheater.mAddress + ", " + mTheater.mCity + "," + mTheater.mState + " " + mTheater.mPostalCode);
    	mTheaterAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				if (!Globals.isConnected())
				{
					showDialog(NO_NETWORK_DIALOG);
				}
				else // Connected
				{
					MoviefoneApplication.event("Event: Show Map View");
					Utils.showMap(mTheater.mAddress, mContext);
			    }			
			}
		});
		Utils.setupPhoneLink(NearShowtimesView.this, mTheater.mPhone, mTheaterPhone);
		
    	//init the toggle button state
	     	if (mMovieFoneManager.isFavoriteTheater(mTheater.mTheaterId))
	     		mFavorite.setChecked(true);
	     	else
	     		mFavorite.setChecked(false);
	     	
	     	//change the listener for the current theater
	     	mFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	     	{
		     	@Override
		     	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		     	{
		     		if( isChecked ) 
		     			mMovieFoneManager.addFavoriteTheater(mTheater); 
		     		else 
		     			mMovieFoneManager.removeFavoriteTheater(mTheater.mTheaterId);
		     	}
	     	});	 
	     	
	     	mShowtimeShowtimes.setText(Utils.formatShowTime(mTheater.mShowtimes));
	     	mTheaterMovieHeader.setFields(mMovie,false);
	    	if (mMovie != null)
	    	{
	    		mShowtimeSynopsis.setText(mMovie.mSynopsis);
	    		mShowtimeReleaseDate.setText(Utils.formatOpeningDate(mMovie.mOpeningDate));
	    	}
			// With no trailer for this movie, the trailer button is removed from the layout.
			if (mTrailer == null)
			{
				mShowtimeTrailer.setVisibility(View.GONE);	
			}
			mShowtimeTrailer.setOnClickListener(new Button.OnClickListener() 
			{
				public void onClick(View v) 
				{
					if (!Globals.isConnected())
					{
						showDialog(NO_NETWORK_DIALOG);
					}
					else // Connected
					{
						if(mTrailer != null)
						{
							MoviefoneApplication.event("Event: Play trailer from movie detail");
							Utils.playVideo(mContext, mTrailer);
						}
					}
				}
			});
		    mShowtimeTicket.setVisibility(View.VISIBLE); // Set get ticket to be visible by default.
			mShowtimeTicket.setOnClickListener(new Button.OnClickListener() 
			{
				public void onClick(View v) 
				{					
					// The button acts only when a URL was found; with Fandango on, the link is
					// rebuilt at click time so it uses the current mDate.
					if (StringUtil.isNullOrEmpty(mMovieTicketUrl) == false)
					{
						MoviefoneApplication.event("Event: Buy Ticket button pressed");

						String sTicketUrl = null;
						ConfigManager cm = Globals.getConfigManager();
						if ((cm != null) && cm.isFandangoEnabled() && (mMovie != null))
						{
							sTicketUrl = cm.getFandangoTicketURL(mTheater.mTheaterTmsId, mMovie.mFandangoMovieId, mDate);
						}
						else
						{
							sTicketUrl = mMovieTicketUrl;
						}
						if (StringUtil.isNullOrEmpty(sTicketUrl) == false)
						{
							// Since ~0 has all bits set, this test is true whenever Globals.sTrace
							// is nonzero.
							if ((Globals.sTrace & ~0) != 0) Log.d("MF", "NearShowtimesView.onClick() - " + sTicketUrl);
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sTicketUrl)));
						}
					}
				}
			});  
		
			// The button is shown first and then hidden when the theater sells no tickets, info is
			// still pending, or no URL is known; renderGetTicketButton can show it again later.
			if (!mTheater.isTicketAvail() || mPendingTheaterInfo || StringUtil.isNullOrEmpty(mMovieTicketUrl))
			{
				mShowtimeTicket.setVisibility(View.GONE);
			}
	}
	
    /**
     * Handles manager replies for this screen. Returning false lets other registered listeners see
     * the same event.
     */
    private EventListener<MovieFoneEvent> mMovieEventListener = new EventListener<MovieFoneEvent>()
    {
    	@Override
    	public boolean onEvent(MovieFoneEvent e)
    	{
			final String type = e.getType();
    		if (type.equalsIgnoreCase("getclosestshowtimesResponse"))
    		{
    			DATE_REQUEST_COUNT --;
    			// Only the reply that brings the count to zero, the newest request, replaces the
    			// theater list.
    			if (DATE_REQUEST_COUNT == 0)
    			{
    				MovieTheaterResponseHandler mtr = (MovieTheaterResponseHandler)e.getResponseHandler();
    				mTheaters = mtr.getTheaterList(); // returned showtimes
        			refreshTheaterList();
        			// If the detail page is open, theater info is requested again so the ticket
        			// URL matches the new data.
        			if(mViewSwitcher.getDisplayedChild() == 1)
        			{
        				if ((Globals.sTrace & ~0) != 0) Log.d("MF", "NearShowtimesView.EventListener.onEvent - calling requestTheaterInfo");
        				mMovieFoneManager.requestTheaterInfo(mTheaterId);
        			}
    			}
    		}
    		if (type.equalsIgnoreCase("theaterInfoResponse"))
    		{
    			mPendingTheaterInfo = false;
    			MovieTheaterResponseHandler mtr = (MovieTheaterResponseHandler)e.getResponseHandler();
    			List<Movie> movies = mtr.getMovieList();
    			// The reply can hold several movies; only the one matching this screen's movie id
    			// sets the ticket URL, and the loop stops at the first match.
    			for (Movie m : movies)
    			{
    				// Matches against the movie id passed in the intent.
    				if (m.mMovieId.equalsIgnoreCase(mMovieId))
    				{
    					ConfigManager cm = Globals.getConfigManager();
    					if ((null != cm) && cm.isFandangoEnabled())
    					{
    						if (null == mTheater || null == m)
    						{
    							mMovieTicketUrl = null;
    						}
    						else
    						{
    							mMovieTicketUrl = cm.getFandangoTicketURL(mTheater.mTheaterTmsId, m.mFandangoMovieId, mDate);
    						}
    					}
    					else
    					{
    						mMovieTicketUrl = m.mTicketingUrl;
    					}
    					break;
    				}
    			}
    			// Only shows the button when a URL was found; a missing URL leaves the button as
    			// it was.
    			renderGetTicketButton();
    		}
    		// A no-showtimes reply also uses up one request; the empty message shows only when it
    		// answers the newest request.
    		if (type.equalsIgnoreCase("No Show times found"))
    		{
    			 DATE_REQUEST_COUNT--;
    			if (mProgressView != null)
    				mProgressView.hideProgress();
    			if(DATE_REQUEST_COUNT == 0)
        			showEmptyView(getResources().getString(R.string.no_available_showtimes), false);
    			}
    	    // A Fandango setting change refetches showtimes for the current date so ticket links
    	    // can be rebuilt.
    	    if(type.equals("configFandangoChanged")) 
    	    {
    	    	if(mViewSwitcher.getDisplayedChild() == THEATERDETAIL_VIEW)
    	    	{
    	    		mTheaterId=mTheater.mTheaterId;
    	    	}
    			if ((Globals.sTrace & ~0) != 0) Log.d("MF", "NearShowtimesView.EventListener.onEvent - calling requestClosestShowTimes");
			    // Counted like a date request so its reply is the one that reaches 0.
			    DATE_REQUEST_COUNT ++;
			    mMovieFoneManager.requestClosestShowTimes(mMovieId,mDate,null);
    		}
     		return false; // do not consume this event, other listeners should receive it also
     	}
	 };
		

    
		 /**
		  * Builds a fresh adapter from mTheaters each time; a null or empty list shows the
		  * no-showtimes message instead.
		  */
		 private void refreshTheaterList() 
		 {
			 clearEmptyView();
		        
			 // The date can be changed only after a list has loaded, which also makes the Change
			 // Date menu item available.
			 mShowtimesBar.showChangeDateButton(true);

			 mTheaterAdapter = new TheaterAdapter((Activity)mContext,mTheaters);
			 mTheaterMoviesList.setAdapter(mTheaterAdapter);
			 if (mTheaters == null || mTheaters.isEmpty())
				  showEmptyView(getResources().getString(R.string.no_available_showtimes), false);
		}
		 
	 /**
	  * The menu is cleared and rebuilt on each open so it matches the view now showing.
	  */
	 @Override
	    public boolean onPrepareOptionsMenu(Menu menu) 
		 {
		    	menu.clear();    
		        
		        if(mViewSwitcher.getDisplayedChild() == THEATERDETAIL_VIEW)
		        {
		        	// Label and icon follow the toggle: a checked theater offers "unfavorite" with
		        	// the off heart, an unchecked one offers "favorite" with the on heart.
		        	String favStr = getResources().getString(R.string.menu_unfavorite);
		    		int icon = R.drawable.heart_off;
		    		if (!mFavorite.isChecked()){
		    			favStr = getResources().getString(R.string.menu_favorite);
		    			icon = R.drawable.heart_on;
		    		}
		    		
		    		MenuItem item = menu.add(0, THEATER_FAVORITE, 0, favStr);
		    	    item.setIcon(icon);
		            // Call and map items appear only when the theater has a phone number or an
		            // address.
		            if(!(StringUtil.isNullOrEmpty(mTheater.mPhone)))
		            {
		            	item=menu.add(0,THEATER_CALL, 0, getResources().getString(R.string.menu_call_theater));
		            	item.setIcon(android.R.drawable.ic_menu_call);
		            }
		            if(!(StringUtil.isNullOrEmpty(mTheater.mAddress)))
		            {
		            	item=menu.add(0, THEATER_LOCATE, 0, getResources().getString(R.string.menu_view_map));
		            	item.setIcon(android.R.drawable.ic_menu_mapmode);
		            }
		        }
		        else if(mViewSwitcher.getDisplayedChild() == NEARSHOWTIMES_VIEW && mShowtimesBar.isDateButtonVisible())
		        {
		            MenuItem item=menu.add(0, CHANGE_DATE, 0, getResources().getString(R.string.change_date));
		            item.setIcon(android.R.drawable.ic_menu_my_calendar);
		        }
		        
		        return true;
	}
	 
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) 
	 	{
		 	if(mViewSwitcher.getDisplayedChild() == THEATERDETAIL_VIEW)
		 	{
		 		switch (item.getItemId())
		 		{
		 		case THEATER_FAVORITE:
		 			// Toggling fires the checked-change listener set in setupTheaterShowtimeView,
		 			// which stores or removes the favorite.
		 			mFavorite.toggle();
		 			break;
		 		case THEATER_LOCATE:
		 			MoviefoneApplication.event("Event: Show Map View");
		 			Utils.showMap(mTheater.mAddress, mContext);	    	
		 			break;
		 		case THEATER_CALL:
		 			Utils.callTheater(mTheater.mPhone, mContext);
		 			break;
		 		}
		 	}
		 	else if(mViewSwitcher.getDisplayedChild() == NEARSHOWTIMES_VIEW)
		 	{
		 		switch (item.getItemId())
		 		{
		 		case CHANGE_DATE:
		 			// Opens the date bar's own date change, which leads to OnDateChanged and a new
		 			// request.
		 			mShowtimesBar.OnChangeDate();
		 			break;

		 		}
		 	}
		 	return true;
	 	}
	 
	 private void renderGetTicketButton() 
	 {
			if(!StringUtil.isNullOrEmpty(mMovieTicketUrl))
			{ 
				mShowtimeTicket.setVisibility(View.VISIBLE);
			}
	 }
	 
		/**
		 * Does nothing once the adapter holds items, so a loading or error message never covers a
		 * filled list.
		 */
		private void showEmptyView(String text, boolean isLoading)
		{
			//show progress
			if (mProgressView != null)
			{
				 if (mTheaterAdapter == null || mTheaterAdapter.getCount() == 0)
				 {	
					mProgressView.setVisibility(View.VISIBLE);
					mProgressView.setTitle(text);
					
					if (isLoading)
						mProgressView.showProgress();
					else
						mProgressView.hideProgress();
				}
			}
		}
		
		/**
		 * Hides the progress view; showEmptyView makes it visible again when needed.
		 */
		private void clearEmptyView()
		{
			if (mProgressView != null)
			{
				if (mProgressView.getVisibility() == View.VISIBLE)
				{
					mProgressView.setVisibility(View.GONE);
				}
			}
		}
}
