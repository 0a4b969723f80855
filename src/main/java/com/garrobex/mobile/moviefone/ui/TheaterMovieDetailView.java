/*
 * Shows one movie at one theater: the movie header and info, its showtimes, the theater name,
 * address and phone, a favorite toggle, a trailer button and a ticket button. onCreate reads the
 * theater id, movie id and date from the launching intent and gets view references through
 * createView. It then fills those views through setupView, either at once when the manager already
 * holds the theater and its movie, or after a theaterInfoResponse event answers a request. One
 * listener on the shared event manager receives both theater and trailer results, and onDestroy
 * removes it. The favorite ToggleButton holds the favorite state, and the theater name and the
 * options menu item both change it by toggling it.
 */
package com.garrobex.mobile.moviefone.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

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

import java.util.ArrayList;
import java.util.HashMap;

public class TheaterMovieDetailView extends BaseActivity
{

    /**
     * Keys of the intent extras read in onCreate; the theater id, movie id and date select what is
     * shown and what is requested.
     */
    public static final String      THEATER_ID      = "com.garrobex.mobile.moviefone.ui.TheaterMovieDetail.theaterId";
    public static final String      MOVIE_ID        = "com.garrobex.mobile.moviefone.ui.TheaterMovieDetail.movieId";
    public static final String      SHOWTIME_DATE   = "com.garrobex.mobile.moviefone.ui.TheaterMovieDetail.showtimeDate";
    public static final String      MOVIE_TIMES     = "com.garrobex.mobile.moviefone.ui.TheaterMovieDetail.showtime";
    /**
     * Holds the showtimes text, which is used only when the movie is already cached and no server
     * request is made.
     */
    public static final String      MOVIE_SHOWTIMES = "com.garrobex.mobile.moviefone.ui.TheaterMovieDetail.movieshowtimes";

    private EventManager            mEventManager;
    private String                  mMovieId;
    private String                  mDate;
    private String                  mTheaterName;
    private Theater                 mTheater;
    private Button                  mTheaterNameLabel;
    private TextView                mTheaterPhone;
    private TextView                mTheaterAddress;
    private Movie                   mMovie;
    private Trailer                 mTrailer;
    private MovieFoneManager        mMoviefoneManager;
    private Button                  mMovieTrailer;
    private Button                  mMovieTicketing;
    private ToggleButton            mFavorite;
    private MovieHeaderView         mMovieHeader;
    private MovieInfoView           mInfoView;
    private Context                 mContext;
    /**
     * Showtimes text handed to MovieInfoView: it comes from the MOVIE_SHOWTIMES extra on the
     * cached path, or from the movie's mAllShowTimes after a server response.
     */
    private String                  mAllShowTimes;

    /**
     * Item id of the single options menu entry, matched in onOptionsItemSelected.
     */
    private static final int        THEATER_FAVORITE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.theatermoviedetail);
        // Kept so the anonymous listeners below can pass the activity as a Context, since inside
        // them this refers to the listener.
        mContext = this;
        Intent parent = getIntent();
        mEventManager = Globals.getEventManager();
        // Registered before any theater or trailer request is sent, so the listener is in place
        // when the result events are posted.
        mEventManager.addEventListener(mMovieEventListener);
        if (parent != null)
        {
            Bundle extra = parent.getExtras();
            if (extra != null)
            {
                mMovieId = extra.getString(MOVIE_ID);
                String theaterId = extra.getString(THEATER_ID);
                mDate = extra.getString(SHOWTIME_DATE);
                mMoviefoneManager = Globals.getMovieFoneManager();

                // Must run before setupView, which writes into the views looked up here.
                createView();

                // The theater is looked up in the manager's cache first, then in the favorite
                // theaters map, before falling back to a network request.
                mTheater = mMoviefoneManager.getTheaterDetail(theaterId);

                if (mTheater == null)
                {
                    HashMap<String, Theater> favorites = mMoviefoneManager.getFavoriteTheaters();
                    if (favorites != null && favorites.containsKey(theaterId))
                    {
                        mTheater = mMoviefoneManager.getFavoriteTheaters().get(theaterId);
                    }
                }
                // A request is skipped only when both the theater and the requested movie are
                // found locally; a cached theater without that movie still triggers a request.
                boolean requestTheaterInfo = true;
                if (mTheater != null)
                {
                    mTheaterName = mTheater.mTitle;
                    mMovie = mTheater.getMovie(mMovieId);
                    if (mMovie != null)
                    {
                        requestTheaterInfo = false;
                        // On this path the showtimes come from the intent, not from the cached
                        // movie.
                        mAllShowTimes = extra.getString(MOVIE_SHOWTIMES);
                        setupView();
                    }
                }

                if (requestTheaterInfo)
                {
                    // The listener removes this dialog on theaterInfoResponse or on "No Theater
                    // found".
                    showDialog(PROGRESS_DIALOG);
                    mMoviefoneManager.requestTheaterInfoWithDate(theaterId, mDate);
                }
            }
        }

    }

    /**
     * Dispatches on the event type string, compared case-insensitively; one event can match at
     * most one branch, and every event returns false.
     */
    private EventListener<MovieFoneEvent> mMovieEventListener = new EventListener<MovieFoneEvent>() {

                                                                  public boolean onEvent(MovieFoneEvent event)
                                                                  {
                                                                      if (event
                                                                              .getType()
                                                                              .equalsIgnoreCase(
                                                                                      "getMovieTrailerData"))
                                                                      {                                                                  
                                                                          // Sent when a trailer request completes; the trailer
                                                                          // is re-read from the manager's cache.
                                                                          updateTrailerInfo();
                                                                      }
                                                                      if (event.getType()
                                                                              .equalsIgnoreCase(
                                                                                      "theaterInfoResponse"))
                                                                      {    
                                                                          removeDialog(PROGRESS_DIALOG);
                                                                          MovieTheaterResponseHandler mtr =
                                                                                  (MovieTheaterResponseHandler) event
                                                                                          .getResponseHandler();
                                                                          // The response replaces any theater found earlier;
                                                                          // the handler's movie list is stored on the theater,
                                                                          // then the movie is looked up by the id from the
                                                                          // intent.
                                                                          mTheater = mtr.getTheater();

                                                                          if (mTheater != null)
                                                                          {
                                                                              mTheaterName = mTheater.mTitle;
                                                                              mTheater.mMovies =
                                                                                      (ArrayList<Movie>) mtr
                                                                                              .getMovieList();
                                                                              mMovie =
                                                                                      mTheater.getMovie(mMovieId);

                                                                              if (mMovie != null)
                                                                              {
                                                                                  // After a server response the showtimes come from
                                                                                  // the movie itself rather than from the intent.
                                                                                  mAllShowTimes =
                                                                                          mMovie.mAllShowTimes;
                                                                              }

                                                                              setupView();
                                                                          }

                                                                      }

                                                                      if (event.getType().equalsIgnoreCase(
                                                                              "No Theater found"))
                                                                      {
                                                                          // No theater data arrives, so only the progress
                                                                          // dialog is cleared and the views stay unfilled.
                                                                          removeDialog(PROGRESS_DIALOG);
                                                                      }

                                                                      return false;
                                                                  }

                                                              };

    @Override
    protected void onDestroy()
    {
        // The dialog is removed here so it is not left attached when the activity goes away.
        removeDialog(PROGRESS_DIALOG);
        super.onDestroy();
        // Unregistering stops later events from reaching this finished activity through the shared
        // event manager.
        mEventManager.removeEventListener(mMovieEventListener);
    }

    private void createView()
    {
        mMovieHeader = (MovieHeaderView) findViewById(R.id.movieheader);

        mTheaterNameLabel = (Button) findViewById(R.id.theaterDetailName);
        mTheaterAddress = (TextView) findViewById(R.id.theaterDetailAddress);
        mTheaterPhone = (TextView) findViewById(R.id.theaterDetailPhone);
        mFavorite = (ToggleButton) findViewById(R.id.ToggleFavorite);
        mInfoView = (MovieInfoView) findViewById(R.id.movieinfo);

        // This activity shows the showtime section of the shared layout.
        findViewById(R.id.showtimeContainer).setVisibility(View.VISIBLE);

        mMovieTrailer = (Button) findViewById(R.id.movieTrailer);
        mMovieTrailer.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Offline taps show the no-network dialog; online taps with no trailer yet do
                // nothing, and setupView keeps the button disabled in that case.
                if (!Globals.isConnected())
                {                                         
                    showDialog(NO_NETWORK_DIALOG);                 
                }
                else if (mTrailer != null)
                {
                    MoviefoneApplication.event("Event: Play trailer from movie detail");
                    Utils.playVideo(mContext, mTrailer);
                }
            }

        });

        mMovieTicketing = (Button) findViewById(R.id.movieTicketing);
        mMovieTicketing.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                if (mMovie != null)
                {
                    MoviefoneApplication.event("Event: Buy Ticket button pressed");

                    // Derives the URL by the same rule as setupView: when the config manager's
                    // ticketing option is on, it is built from the theater's TMS id, the movie's
                    // ticketing id and the date; otherwise the movie's own ticketing URL is used.
                    String url;
                    ConfigManager configManager = Globals.getConfigManager();
                    if (configManager != null && configManager.isFandangoEnabled())
                    {
                        url =
                                configManager.getFandangoTicketURL(mTheater.mTheaterTmsId,
                                        mMovie.mFandangoMovieId, mDate);
                    }
                    else
                    {
                        url = mMovie.mTicketingUrl;
                    }
                    if (!StringUtil.isNullOrEmpty(url))
                    {
                        // Masking with ~0 keeps every bit, so the URL is logged whenever any trace
                        // bit in sTrace is set.
                        if ((Globals.sTrace & ~0) != 0)
                        {
                            Log.d("MF", "TheaterMovieDetailView.onClick() - " + url);
                        }

                        // Opens the URL in whatever activity handles ACTION_VIEW for it, usually a
                        // browser.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }

                }
            }

        });
    }

    /**
     * Copies mMovie, mTheater, mAllShowTimes and mDate into the views and wires the favorite,
     * address and trailer controls; it is called once, from onCreate or from the
     * theaterInfoResponse event.
     */
    private void setupView()
    {

        mMovieHeader.setFields(mMovie, false);

        mInfoView.setFields(mMovie);
        if (!StringUtil.isNullOrEmpty(mAllShowTimes))
        {
            mInfoView.setShowtimes(mAllShowTimes);
        }

        if (mTheater != null)
        {
            // The initial checked state is set before the listener is attached, so restoring it
            // does not call addFavoriteTheater again.
            if (mMoviefoneManager.isFavoriteTheater(mTheater.mTheaterId))
            {
                mFavorite.setChecked(true);
            }
            mFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {

                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        // Adding stores the whole theater object, while removal needs only its id.
                        mMoviefoneManager.addFavoriteTheater(mTheater);
                    }
                    else
                    {
                        mMoviefoneManager.removeFavoriteTheater(mTheater.mTheaterId);
                    }
                }
            });
        }

        mTheaterNameLabel.setText(mTheaterName);
        // Tapping the theater name toggles the favorite, which fires the change listener above
        // when it has been attached.
        mTheaterNameLabel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mFavorite.toggle();
            }

        });
        if (mTheater != null)
        {
            // Address text has the form "street, city,state postal", with no space after the
            // second comma.
            mTheaterAddress.setText(mTheater.mAddress + ", " + mTheater.mCity + "," + mTheater.mState + " "
                    + mTheater.mPostalCode);
            Utils.setupPhoneLink(this, mTheater.mPhone, mTheaterPhone);
            mTheaterAddress.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View v)
                {
                    if (!Globals.isConnected())
                    {
                        showDialog(NO_NETWORK_DIALOG);
                    }
                    else
                    {
                        MoviefoneApplication.event("Event: Show Map View");
                        // The map lookup uses only the street address, not the city, state or
                        // postal code.
                        Utils.showMap(mTheater.mAddress, mContext);
                    }
                }
            });
        }

        if (mMovie != null)
        {
            // With no cached trailer the button stays disabled and a request is sent; the
            // getMovieTrailerData event then calls updateTrailerInfo to enable it.
            mTrailer = Globals.getMovieFoneManager().getMovieTrailer(mMovie.mMovieId);

            if (mTrailer == null)
            {
                mMovieTrailer.setEnabled(false);
                Globals.getMovieFoneManager().requestMovieTrailer(mMovie.mMovieId, this);
            }
            
            String url;
            ConfigManager configManager = Globals.getConfigManager();
            if (configManager != null && configManager.isFandangoEnabled())
            {
                url =
                        configManager.getFandangoTicketURL(mTheater.mTheaterTmsId,
                                mMovie.mFandangoMovieId, mDate);
            }
            else
            {
                url = mMovie.mTicketingUrl;
            }
            // The ticket button is hidden when no URL can be derived, which is why its click
            // handler seldom meets an empty URL.
            if (StringUtil.isNullOrEmpty(url))
            {
                mMovieTicketing.setVisibility(View.GONE);
            }
        }
    }

    private void updateTrailerInfo()
    {

        // Any getMovieTrailerData event leads here; the button is enabled only once the trailer
        // for this movie is in the cache.
        mTrailer = Globals.getMovieFoneManager().getMovieTrailer(mMovieId);
        if (mTrailer != null)
        {
            mMovieTrailer.setEnabled(true);

        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is rebuilt each time it is prepared so its label and icon follow the toggle's
        // current state.
        menu.clear();

        // Checked shows the unfavorite text with the heart_off icon; unchecked shows the favorite
        // text with heart_on, so the entry describes the action it will take.
        String favStr = getResources().getString(R.string.menu_unfavorite);
        int heartIcon = R.drawable.heart_off;
        if (!mFavorite.isChecked())
        {
            favStr = getResources().getString(R.string.menu_favorite);
            heartIcon = R.drawable.heart_on;
        }

        MenuItem favorite = menu.add(0, THEATER_FAVORITE, 0, favStr);
        favorite.setIcon(heartIcon);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case THEATER_FAVORITE:
            // Toggling fires the change listener, which adds or removes the favorite theater.
            mFavorite.toggle();
            break;
        }

        // Reports every selection as handled, including ids other than THEATER_FAVORITE.
        return true;
    }
}
