/*
 * A Trailers tab built as a LinearLayout: it inflates a trailer ListView and a progress view,
 * fills the list through TrailerAdapter, and plays a trailer on tap. init must run before anything
 * else, because it gets the managers, registers the event listener, inflates the layout and
 * creates the adapter; onDestroy unregisters the listener. onDisplay and fetchData decide whether
 * to ask the manager for the listing, and the answers come back as events that refresh the adapter
 * or show a message. mIsRefreshingList and mLastDataRefresh are shared by fetchData and the
 * listener to avoid duplicate requests and to judge whether cached data is fresh.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrobex.mobile.core.ads.AdFactory;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.Trailer;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.EventListener;
import com.garrobex.mobile.moviefone.models.EventManager;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;
import com.garrobex.mobile.moviefone.utils.Utils;

public class TrailerListing extends LinearLayout
{
    private Context             mContext;
    private EventManager        mEventManager;
    private ListView            mTrailerListView;
    private TrailerAdapter      mTrailerAdapter;
    private ProgressView        mProgressView;
    private MovieFoneManager    mMoviefoneManager;
    private LayoutInflater      mInflater;

    /**
     * True from the moment a listing request is sent until a success or failure event arrives;
     * fetchData sends nothing while it is set.
     */
    private boolean             mIsRefreshingList = false;
    /**
     * Time of the last successful listing, in the units of Utils.getDateInMilliseconds; 0 means
     * none yet, which fetchData passes to Utils.isDataExpired.
     */
    private long                mLastDataRefresh = 0;
    
    private EventListener<MovieFoneEvent> mMovieEventListener = new EventListener<MovieFoneEvent>()
            {
                public boolean onEvent(MovieFoneEvent event)
                {
                    // Failure clears the in-flight flag so the next fetchData can retry; the
                    // message appears only when the list is empty.
                    if (event.getType().equalsIgnoreCase("No Trailers found"))
                    {                  
                        showEmptyView(getResources().getString(R.string.unable_to_fetch_data), false);
                        mIsRefreshingList = false;
                    }
                    // This type is matched case-sensitively, unlike the failure type above.
                    if (event.getType().equals("getTrailerData"))
                    {
                    	mIsRefreshingList = false;
                        clearEmptyView();
                        // Stamped on success so fetchData can reuse the data until
                        // Utils.isDataExpired reports it stale.
                        mLastDataRefresh = Utils.getDateInMilliseconds();
                        mTrailerAdapter.refreshlist();
                        mTrailerListView.invalidate();
                        // The ad page view is counted here only while the active tab index is 3.
                        if(3 == Globals.getActiveTab())
                        {
                            AdFactory.INSTANCE.get("trailers_controller").pageView();
                        }
                    }
                    return false;
                }
            };

    public TrailerListing(Context context)
    {
        super(context);
        mContext = context;
    }

    public TrailerListing(Context context, AttributeSet attr)
    {
        super(context, attr);
        mContext = context;
    }
    
    /**
     * These let the owner read and restore the timestamp that fetchData checks for expiry.
     */
    public long getLastRefresh()
    {
        return mLastDataRefresh;
    }
    
    public void setLastRefresh(long lastRefresh)
    {
        mLastDataRefresh = lastRefresh;
    }

    public void onDestroy()
    {
        mEventManager.removeEventListener(mMovieEventListener);
    }
    
    public void init()
    {
        mMoviefoneManager = Globals.getMovieFoneManager();

        mEventManager = Globals.getEventManager();
        mEventManager.addEventListener(mMovieEventListener);

        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate attaches the layout to this view and returns this view, so findViewById on the
        // result finds the ListView.
        mTrailerListView = (ListView)mInflater.inflate(R.layout.trailers_listview, this).findViewById(R.id.trailers_listview);
        mProgressView = (ProgressView)findViewById(R.id.progress_view);

        addAdFooter(); 
        
        mTrailerAdapter = new TrailerAdapter((Activity)mContext);
        mTrailerListView.setAdapter(mTrailerAdapter);

        mTrailerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
            {   
                // Offline taps show the activity's dialog with id 100 instead of playing.
                if (!Globals.isConnected())
                {                                         
                    ((Activity)mContext).showDialog(100);                 
                }
                else
                {
                    Trailer trailer = (Trailer) mTrailerAdapter.getItem(position);
                    if (trailer != null)
                    {
                        MoviefoneApplication.event("Event: Play trailer from trailer tab");
                        Utils.playVideo(mContext, trailer);
                    }
                }
            }

        });
        
        // When hosted in a SimpleTabView, moving focus up from the list goes to the tab widget.
        if (mContext instanceof SimpleTabView)
        {
            mTrailerListView.setNextFocusUpId(((SimpleTabView) mContext).getTabWidget().getId());
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu)
    {
        menu.clear();

        ((Activity)mContext).getMenuInflater().inflate(R.menu.menu_trailerlist, menu);

        return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item)
    {       
        Utils.processCommonMenuActions(mContext, item.getItemId());
        
        return true;
    }

    public void onResume()
    {
    }
    
    /**
     * Guarded because init may not have run, in which case the adapter is still null.
     */
    public void clearList()
    {
        if (mTrailerAdapter != null)
        {
            mTrailerAdapter.clearList();
            mTrailerListView.invalidate();
        }
    }
    
    public void onDisplay()
    {
        MoviefoneApplication.pageview("PageView: Show 'Trailers' tab");
        if (!Globals.isConnected())
        {         
            // Offline with cached trailers, the existing list is left shown and no message
            // appears.
            if(!mMoviefoneManager.hasTrailers()){
                showEmptyView(getResources().getString(R.string.NO_NETWORK_CONNECTION_AVAILABLE), false);
            }
        }
        else
        {
            fetchData(true);            
        }
    }
    
    /**
     * For example, with cached trailers that have not expired, no request is sent, and refresh
     * true only counts an ad page view. With no cache, or an expired one, and no request in
     * flight, the flag is set, the loading text is shown if there is no data yet, and the manager
     * is asked. While that request runs, further calls take the first branch.
     */
    public void fetchData(boolean refresh)
    {
        // Reuse cached trailers while they are fresh or a request is already running
        if ((mMoviefoneManager.hasTrailers() && !Utils.isDataExpired(mLastDataRefresh)) || mIsRefreshingList)
        {
            if (refresh)
            {
                AdFactory.INSTANCE.get("trailers_controller").pageView();
            }
        }
        else
        {
            mIsRefreshingList = true;
            
            if (!mMoviefoneManager.hasTrailers())
            {
                showEmptyView(getResources().getString(R.string.loading_please_wait), true);
            }

            mMoviefoneManager.requestTrailerListing((Activity)mContext);
        }
    }

    private void addAdFooter()
    {
    }

    private void showEmptyView(String textToShow, boolean showProgress)
    {
        // Shown only while the adapter is empty, so a failed refresh over existing data leaves the
        // list visible.
        if (mProgressView != null && mTrailerAdapter.getCount() == 0)
        {
            mProgressView.setVisibility(View.VISIBLE);
            mProgressView.setTitle(textToShow);

            if (showProgress)
            {
                mProgressView.showProgress();
            }
            else
            {
                mProgressView.hideProgress();
            }
        }
    }

    private void clearEmptyView()
    {
        // Hides the progress view once data has arrived, leaving the list visible.
        if (mProgressView != null && mProgressView.getVisibility() == View.VISIBLE)
        {
            mProgressView.setVisibility(View.GONE);
        }
    }

}
