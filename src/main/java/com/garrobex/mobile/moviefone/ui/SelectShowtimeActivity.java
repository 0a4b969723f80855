/*
 * Shows the theaters playing one movie, lets the user change the date, then pick a theater and a
 * showtime, which it writes into the shared invitation before closing. Requests go out through
 * MovieFoneManager and answers come back later as MovieFoneEvents on the global EventManager; the
 * listener is added in onCreate and removed in onDestroy. DATE_REQUEST_COUNT counts outstanding
 * showtime requests: each date change raises it, each response or "No Show times found" event
 * lowers it, and only the event that brings it to zero rebuilds the list or shows the empty
 * message. ProgressView serves as both the loading spinner and the empty-state message.
 */
package com.garrobex.mobile.moviefone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.data.Theater;
import com.garrobex.mobile.moviefone.events.MovieFoneEvent;
import com.garrobex.mobile.moviefone.models.EventListener;
import com.garrobex.mobile.moviefone.models.EventManager;
import com.garrobex.mobile.moviefone.models.Invitation;
import com.garrobex.mobile.moviefone.models.InvitationManager;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;
import com.garrobex.mobile.moviefone.models.MovieTheaterResponseHandler;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.util.Date;
import java.util.List;

public class SelectShowtimeActivity extends BaseActivity {
    /**
     * Menu item id for the change-date entry, matched in onOptionsItemSelected.
     */
    private static final int    CHANGE_DATE = 0;
    private Context             mContext;
    private MovieHeaderView     mHeader;
    private ListView            mTheaterMoviesList;
    private View                mListHeader;
    private View                mNearTheaterView;
    private EventManager        mEventManager;

    private LayoutInflater      mInflater;

    private ProgressView        mProgressView;

    private MovieFoneManager    mMovieFoneManager;
    private String              mMovieId;
    private TheaterAdapter      mTheaterAdapter;
    private List<Theater>       mTheaters;
    /**
     * Starts at 1 to account for the showtime request sent from onCreate.
     */
    private int                 DATE_REQUEST_COUNT = 1;
    private Movie               mMovie;
    private Theater             mTheater;
    private InvitationManager   mInvitationManager;
    private Invitation          mInvitation;
    /**
     * Index of the last chosen showtime; the dialog opens with it preselected, so a reopened
     * dialog starts at the previous choice.
     */
    private int                 mSelectedTime = 0;

    private ShowtimesBar        mShowtimesBar;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.select_showtime);
        
        mInvitationManager = Globals.getInvitationManager();
        mInvitation = mInvitationManager.getInvitation();
        
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // mContext, the event listener and all views are set up only when the intent
                // carries extras.
                mContext = this;

                mEventManager = Globals.getEventManager();

                mEventManager.addEventListener(mMovieEventListener);

                mMovieFoneManager = Globals.getMovieFoneManager();
                mMovieId = extras.getString("com.garrobex.mobile.moviefone.ui.MovieDetailView.movieId");

                // mProgressView is still null at this point, so the visible loading message comes
                // from the same call inside createNearTheaterListView.
                showEmptyView(getResources().getString(R.string.loading_please_wait), true);

                // The answer arrives asynchronously as a getclosestshowtimesResponse or "No Show
                // times found" event handled by mMovieEventListener.
                mMovieFoneManager.requestClosestShowTimes(mMovieId, null, null);

                // mMovie must be set before setupNearTheaterListView fills the header, and later
                // date changes read its id.
                mMovie = mMovieFoneManager.getMovieDetail(mMovieId);

                // Nearby theaters list
                mInflater = LayoutInflater.from(mContext);
                // Order matters: create inflates the views and the showtimes bar, setup then reads
                // the inflated header, and only afterwards is the view set as content.
                createNearTheaterListView();
                setupNearTheaterListView();

                setContentView(mNearTheaterView);
            }
        }

    }

    @Override
    protected void onResume () {
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy () {
        super.onDestroy();

        // Removing the listener stops events from reaching this activity after it is destroyed.
        mEventManager.removeEventListener(mMovieEventListener);
    }


    private EventListener<MovieFoneEvent> mMovieEventListener = new EventListener<MovieFoneEvent>() {

                                                                  @Override
                                                                  public boolean onEvent (MovieFoneEvent e) {
                                                                      String type = e.getType();

                                                                      if (type.equalsIgnoreCase("getclosestshowtimesResponse")) {

                                                                          // Example: onCreate leaves the count at 1; a date
                                                                          // change before the first reply raises it to 2; the
                                                                          // first reply drops it to 1 and is ignored; the
                                                                          // second reaches 0 and fills the list.
                                                                          DATE_REQUEST_COUNT--;

                                                                          if (DATE_REQUEST_COUNT == 0) {
                                                                              MovieTheaterResponseHandler mtr = (MovieTheaterResponseHandler)e.getResponseHandler();
                                                                              mTheaters = mtr.getTheaterList();

                                                                              // A null or empty theater list is shown as the
                                                                              // no-showtimes message with the spinner stopped.
                                                                              if ((mTheaters == null) || mTheaters.isEmpty()) {
                                                                                  // show error
                                                                                  showEmptyView(getResources().getString(R.string.no_available_showtimes), false);
                                                                              } else {
                                                                                  refreshTheaterList();
                                                                              }

                                                                          }
                                                                      }

                                                                      // Theater details only stop the spinner here; the
                                                                      // list and the showtime dialog are not refreshed.
                                                                      if (type.equalsIgnoreCase("theaterInfoResponse")) {
                                                                          if (mProgressView != null) {
                                                                              mProgressView.hideProgress();
                                                                          }
                                                                      }
                                                                      
                                                                      // This event also counts as an answer, so a failed
                                                                      // date still releases the counter for later
                                                                      // requests.
                                                                      if (type.equalsIgnoreCase("No Show times found")) {

                                                                          DATE_REQUEST_COUNT--;

                                                                          if (DATE_REQUEST_COUNT == 0) {
                                                                              // show error
                                                                              showEmptyView(getResources().getString(R.string.no_available_showtimes), false);
                                                                          }
                                                                      }

                                                                      // Returns false for every event type.
                                                                      return false;
                                                                  }
                                                              };

    private void createNearTheaterListView () {
        mListHeader = mInflater.inflate(R.layout.nearshowtimetheaterheader, null);
        mNearTheaterView = mInflater.inflate(R.layout.nearshowtimetheater, null);
        mProgressView = (ProgressView)mNearTheaterView.findViewById(R.id.progress_view);

        mShowtimesBar = new ShowtimesBar(this, new ShowtimesBar.OnDateChangedListener() {
            @Override
            public void OnDateChanged (String date) {
                getShowtimesForNewDate(date);
            }
        });

        mTheaterMoviesList = (ListView)mNearTheaterView.findViewById(R.id.theaters_listview);
        // The movie header goes first and the showtimes bar second, so two headers precede the
        // theater rows and click positions are shifted by two.
        mTheaterMoviesList.addHeaderView(mListHeader);
        mTheaterMoviesList.addHeaderView(mShowtimesBar);

        showEmptyView(getResources().getString(R.string.loading_please_wait), true);
    }

    private void setupNearTheaterListView () {
        mHeader = (MovieHeaderView)mListHeader.findViewById(R.id.nstHeader);
        mHeader.setFields(mMovie, true);

        mTheaterMoviesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                // Example: with two headers, position 2 maps to theater 0; taps on a header give a
                // negative index and are ignored by the range check.
                int realPosition = position - mTheaterMoviesList.getHeaderViewsCount();

                if ((realPosition >= 0) && (realPosition < mTheaters.size())) {
                    mTheater = mTheaters.get(realPosition);
                    
                    // The theater is stored on the invitation as soon as it is tapped, before a
                    // showtime is chosen.
                    if(mInvitation != null) {
                        mInvitation.setTheater(mTheater);
                    }

                    // Theater details are fetched only for theaters with tickets and only when the
                    // manager has no cached entry; the showtime dialog still opens at once without
                    // waiting.
                    if (mTheater.isTicketAvail()) {
                        Theater theaterInfo = mMovieFoneManager.getTheaterDetail(mTheater.mTheaterId);

                        if (theaterInfo == null) {
                            // show progress

                            showEmptyView(getResources().getString(R.string.loading_please_wait), true);
                            mMovieFoneManager.requestTheaterInfo(mTheater.mTheaterId);
                        }
                    }

                    setupTheaterShowtimeView();
                }
            }
        });
    }

    private void getShowtimesForNewDate (String date) {
        // The adapter is emptied first because showEmptyView only shows its message when the
        // adapter has no rows.
        if ((mTheaterAdapter != null) && !mTheaterAdapter.isEmpty()) {
            mTheaterAdapter.clearList();
        }

        clearEmptyView();
        
        if (mMovie != null) {
            if (Globals.isConnected()) {
                showEmptyView(getResources().getString(R.string.loading_please_wait), true);
                // Each new date adds one pending request, so only the last answer received updates
                // the screen.
                DATE_REQUEST_COUNT++;
                mMovieFoneManager.requestClosestShowTimes(mMovie.mMovieId, date, null);
            } else {
                showEmptyView(getResources().getString(R.string.NO_NETWORK_CONNECTION_AVAILABLE), false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
        case CHANGE_DATE:
            mShowtimesBar.OnChangeDate();
            break;

        }

        // Returns true for every item, including ids not handled by the switch.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // The menu is rebuilt each time it opens, so the change-date entry appears only once
        // refreshTheaterList has made the bar's date button visible.
        menu.clear();

        if (mShowtimesBar.isDateButtonVisible()) {
            menu.add(0, CHANGE_DATE, 0, getResources().getString(R.string.change_date)).setIcon(android.R.drawable.ic_menu_my_calendar);
        }

        return true;
    }

    private void setupTheaterShowtimeView () {
        // The theater's showtimes become the choices of a single-choice dialog, with the last
        // picked index preselected.
        final String[] showtimes = Utils.getShowtimes(mTheater.mShowtimes);
        AlertDialog ad = new AlertDialog.Builder(mContext).setCancelable(true).setTitle(R.string.menu_select_time)
            .setSingleChoiceItems(showtimes, mSelectedTime, new DialogInterface.OnClickListener() {

                @Override
                public void onClick (DialogInterface dialog, int position) {
                    mSelectedTime = position;
                    dialog.dismiss();

                    String showtime = showtimes[position];
                    
                    if(mInvitation != null) {
                        // Only hours and minutes are copied into the invitation's showtime; its
                        // date part is left as it was.
                        Date time = Utils.getTimeFromTimeString(showtime);
                        
                        mInvitation.getShowtime().setHours(time.getHours());
                        mInvitation.getShowtime().setMinutes(time.getMinutes());
                    }
                    
                    // Choosing a time ends the screen, returning to the caller with the theater
                    // and time already stored on the invitation.
                    finish();
                }
            }).create();

        ad.show();
    }

    private void refreshTheaterList () {
        clearEmptyView();
        mShowtimesBar.showChangeDateButton(true);
        // A new adapter is built on each refresh instead of updating the old one.
        mTheaterAdapter = new TheaterAdapter((Activity)mContext, mTheaters);
        mTheaterMoviesList.setAdapter(mTheaterAdapter);
    }

    private void showEmptyView (String textToShow, boolean showProgress) {
        if (mProgressView != null) {
            // The message is shown only while the list has no rows, so loading text never covers
            // theaters already on screen.
            if ((mTheaterAdapter == null) || (mTheaterAdapter.getCount() == 0)) {
                mProgressView.setVisibility(View.VISIBLE);
                mProgressView.setTitle(textToShow);
                if (showProgress) {
                    mProgressView.showProgress();
                } else {
                    mProgressView.hideProgress();
                }

            }
        }
    }

    /**
     * Hides the progress view only when it is visible; the next showEmptyView call makes it
     * visible again.
     */
    private void clearEmptyView () {
        if (mProgressView != null && mProgressView.getVisibility() == View.VISIBLE) {
            mProgressView.setVisibility(View.GONE);
        }
    }
}
