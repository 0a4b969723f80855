/*
 * Shows a movie's remaining showtimes for today at one theater, inside a movie detail screen, with
 * controls to favorite that theater, open ticket links, change the theater and open the full
 * showtimes screen. onResume registers on the event bus, reads the edited theater from preferences
 * and calls loadFragmentContents. That method picks a fetch: loadDataForFavTheaters queries the
 * saved theaters or the single edited theater, and loadData queries by the stored ZIP code. Both
 * subscribers drop showtimes that are already past, using isAfterPresentTime, and hand the result
 * to layoutShowTimes, which builds a three-column grid of time cells. The click listeners read
 * fields that these callbacks set (mTheater, mSelectedTheater, isFavorite, data), so
 * loadFragmentContents must have run before the favorite icon is tapped.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.EditTheaterActivity;
import com.garrobex.mobile.moviefone.activities.FandangoActivity;
import com.garrobex.mobile.moviefone.activities.MovieShowTimesActivity;
import com.garrobex.mobile.moviefone.activities.MyLocationActivity;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.FavoriteTheaterSetFromMovieDetail;
import com.garrobex.mobile.moviefone.eventbus.MyTheaterAdded;
import com.garrobex.mobile.moviefone.eventbus.ReloadDataInMovieDetail;
import com.garrobex.mobile.moviefone.eventbus.ShowtimeInsetEmpty;
import com.garrobex.mobile.moviefone.models.GeoLoc;
import com.garrobex.mobile.moviefone.models.Location;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.Showtime;
import com.garrobex.mobile.moviefone.models.Showtimes;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.utils.Constants;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.sessionm.api.SessionM;
import com.squareup.otto.Subscribe;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;

public class MovieShowTimeInsetFragment extends MoviefoneBaseFragment {

    /**
     * The movie this inset belongs to. onCreateView reads it from the arguments, and every fetch,
     * intent and ticket link takes its id from here.
     */
    private Movie movie;
    private TextView mTheaterName, mBuyTickets, mSeeMoreShowTimes, mNoTicketsAvailable;
    /**
     * Set in onNext of loadData's subscriber and read in its onCompleted, so only the last
     * emission of a ZIP code fetch reaches the layout.
     */
    private Showtimes mShowtimes;
    private LinearLayout mShowtimesContainer;
    private LinearLayout mShowtimesTableContainer;
    private RelativeLayout mChangeFavorite;
    private ProgressBar mProgBar;
    private String mZipCode;
    private TextView mEnableLocationTextView;
    private TextView mTurnOnLocationServices;
    private TextView mNoShowTimesAvailable;
    private ImageView mBuyTicketsIcon;
    /**
     * Latitude and longitude are filled by getUsersLatLong from preferences, from the geocoding
     * callback or from the defaults. They only travel as extras to the full showtimes screen.
     */
    private double mLati;
    private double mLong;
    private ImageView mMovieDetailFavIcon;
    /**
     * Mirrors the heart icon: true means the current theater is treated as saved. The icon's click
     * listener reads it to choose between deleting and saving. Both loaders reset it before and
     * after their fetch.
     */
    private boolean isFavorite = true;
    /**
     * The first theater of the most recent response. The favorite toggle acts on it while no
     * edited theater is set.
     */
    private Theater mTheater;
    /**
     * Created anew in loadFragmentContents. Each use in this class opens the store, does one
     * operation and closes it again.
     */
    private MyTheatersDataSource data;
    private RelativeLayout mSeeMoreShowtimesContainer;
    private RelativeLayout mTheaterDetailsLayout;
    private Preferences mPreferences;

    /**
     * -1 means no theater has been chosen through the edit screen. onResume overwrites it from
     * preferences, and any other value sends loading and favoriting through the single saved
     * theater.
     */
    private int mEditedTheaterId = -1;
    private String mEditedTheaterName = "";

    private Typeface mFontshowtimeAvailable, mFontshowtimeUnavailable;
    private RelativeLayout mShowtimesMainContainer;
    /**
     * Cell height and width are converted from dimension resources to pixels once in onCreateView,
     * and every showtime cell uses them.
     */
    private int showtimeCellHeight;
    private int showtimeCellWidth;
    /**
     * The theater object stored in preferences. The favorite toggle uses it, instead of mTheater,
     * whenever mEditedTheaterId is not -1.
     */
    private Theater mSelectedTheater;

    /**
     * Puts the movie in the arguments under the key "movie", which onCreateView reads back with
     * the same key. Creating the fragment without this factory leaves getArguments null and
     * onCreateView fails.
     */
    public static MovieShowTimeInsetFragment getInstance(Movie movie) {
        MovieShowTimeInsetFragment movieShowTimeInsetFragment = new MovieShowTimeInsetFragment();
        Bundle args = new Bundle();
        args.putParcelable("movie", movie);
        movieShowTimeInsetFragment.setArguments(args);
        return movieShowTimeInsetFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the inset, binds its views and wires the listeners. It sets the loading state but
     * starts no showtime fetch; loading begins in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.movieshowtimeinset, container, false);
        // Relies on the arguments set by getInstance.
        movie = (Movie) getArguments().getParcelable("movie");
        mPreferences = new Preferences(getActivity());
        // Starts the coordinate lookup early. With a ZIP code and no current-location mode, the
        // values arrive later through a network callback and may still be unset when the user taps
        // "see more".
        getUsersLatLong();
        mSeeMoreShowtimesContainer = (RelativeLayout) v.findViewById(R.id.see_more_showtimes_container);
        mShowtimesMainContainer = (RelativeLayout) v.findViewById(R.id.showtimesmaincontainer);
        mTheaterDetailsLayout = (RelativeLayout) v.findViewById(R.id.theatre_details_inset);
        mTheaterName = (TextView) v.findViewById(R.id.theater_name_inset);
        mBuyTickets = (TextView) v.findViewById(R.id.buy_tickets_string);
        mNoTicketsAvailable = (TextView) v.findViewById(R.id.no_tickets_available_string);
        mSeeMoreShowTimes = (TextView) v.findViewById(R.id.see_more_showtimes);
        mShowtimesTableContainer = (LinearLayout) v.findViewById(R.id.showtimes_table_container);
        mChangeFavorite = (RelativeLayout) v.findViewById(R.id.changefavourite);
        mEnableLocationTextView = (TextView) v.findViewById(R.id.enable_location_moviedetail_textview);
        mTurnOnLocationServices = (TextView) v.findViewById(R.id.turnon_location_moviedetail_textview);
        mNoShowTimesAvailable = (TextView) v.findViewById(R.id.no_showtimes_available);
        // Opens the theater editor for a result only when checkIfLocationAreEnabled passes.
        // Otherwise it shows a dialog whose OK button only dismisses it. On return, onResume
        // rereads the edited theater from preferences and reloads.
        mChangeFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkIfLocationAreEnabled()) {
                        Intent intent = new Intent(getActivity(), EditTheaterActivity.class);
                        startActivityForResult(intent, Constants.EDIT_THEATER_REQUEST_CODE);
                    } else {
                        new AlertDialog.Builder(getActivity())
                            .setTitle("Location Services")
                            .setMessage("Sorry, location services is disabled. " +
                                "Please go to device settings and enable.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    }
                }
            });
        mBuyTicketsIcon = (ImageView) v.findViewById(R.id.moviedetail_buy_tickets_icon);
        Preferences prefs = new Preferences(getActivity());
        // The stored location string. When it is null or empty, the loaders show the
        // enable-location prompt instead of fetching by ZIP.
        mZipCode = prefs.getMyLocation();
        mProgBar = (ProgressBar) v.findViewById(R.id.movieshowtimes_progressbar);
        mShowtimesContainer = (LinearLayout) v.findViewById(R.id.movieshowtimes_container);
        // Starting state: the spinner is shown, the location prompts are hidden, and the content
        // is INVISIBLE, so it keeps its space until a loader or layoutShowTimes reveals it.
        mProgBar.setVisibility(View.VISIBLE);
        mEnableLocationTextView.setVisibility(View.GONE);
        mTurnOnLocationServices.setVisibility(View.GONE);
        mShowtimesContainer.setVisibility(View.INVISIBLE);
        // getDimension returns pixels as a float, and the cast truncates any fraction.
        showtimeCellHeight = (int) getResources().getDimension(R.dimen.showtime_cell_height);
        showtimeCellWidth = (int) getResources().getDimension(R.dimen.showtime_cell_width_movieinset);
        mMovieDetailFavIcon = (ImageView) v.findViewById(R.id.moviedetail_favicon);
        // Toggles the displayed theater in the local saved-theaters store. The target is mTheater
        // while mEditedTheaterId is -1, and mSelectedTheater otherwise. Removal deletes by id.
        // Adding saves the whole theater and posts FavoriteTheaterSetFromMovieDetail with the
        // theater id and the movie id. isFavorite and the icon flip together.
        mMovieDetailFavIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEditedTheaterId == -1) {
                        if (isFavorite) {
                            // Both mTheater and data must be set before this runs. They come from
                            // loadFragmentContents and the fetch callbacks.
                            data.open();
                            data.deleteMyTheaterById(mTheater.getId());
                            data.close();
                            mMovieDetailFavIcon
                                .setImageResource(R.drawable.mf_android_phone_home_theaters_icon_unslected);
                            isFavorite = false;
                        } else {
                            data.open();
                            data.saveMyTheater(mTheater);
                            data.close();
                            BusProvider.getInstance().post(
                                new FavoriteTheaterSetFromMovieDetail(mTheater.getId(), movie.getId()));
                            mMovieDetailFavIcon
                                .setImageResource(R.drawable.mf_android_phone_theaters_icon_heart_on);
                            isFavorite = true;
                        }
                    } else {
                        if (isFavorite) {
                            data.open();
                            data.deleteMyTheaterById(
                                mSelectedTheater.getId());
                            data.close();
                            mMovieDetailFavIcon
                                .setImageResource(R.drawable.mf_android_phone_home_theaters_icon_unslected);
                            isFavorite = false;
                        } else {
                            data.open();
                            data.saveMyTheater(mSelectedTheater);
                            data.close();
                            BusProvider.getInstance().post(
                                new FavoriteTheaterSetFromMovieDetail(mSelectedTheater.getId(), movie.getId()));
                            mMovieDetailFavIcon
                                .setImageResource(R.drawable.mf_android_phone_theaters_icon_heart_on);
                            isFavorite = true;
                        }
                    }
                    // Runs after both adding and removing, so bus subscribers hear about every
                    // change to the saved theaters.
                    refreshTheatersList();
                }
            });

        // Leads the user to the screen for setting a location, shown together with the
        // enable-location prompt.
        mTurnOnLocationServices.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MyLocationActivity.class);
                    startActivity(intent);
                }
            });
        // Opens the full showtimes screen with today's date as an eight-digit yyyyMMdd string, the
        // movie id, title and page URL, and the coordinates held at tap time. When no theater is
        // found, loadData's onCompleted replaces this listener with one that also passes release
        // extras.
        mSeeMoreShowtimesContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the action through the SDK singleton only when the points preference is
                    // enabled.
                    if (new Preferences(getActivity()).getmPoints()) {
                        SessionM.getInstance().logAction("VisitShowtimeDetails");
                    }
                    Intent intent = new Intent(getActivity(), MovieShowTimesActivity.class);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    Calendar calendar = Calendar.getInstance();
                    String date = dateFormat.format(calendar.getTime());
                    intent.putExtra("date", date);
                    intent.putExtra("movie_id", movie.getId());
                    intent.putExtra("movie_name", movie.getTitle());
                    intent.putExtra("movieurl", "http://movies.example" + movie.getUrls().getMain());
                    intent.putExtra("lat", mLati);
                    intent.putExtra("lon", mLong);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slideinnewactivity,
                        R.anim.slideoutexistingactivity);
                }
            });

        // The first typeface styles bookable showtime cells and the second styles the other cells
        // in layoutShowTimes. Both are loaded from assets each time the view is created.
        mFontshowtimeAvailable = Typeface.createFromAsset(getActivity().getAssets(),
            "fonts/avenir_lt_95_black.ttf");
        mFontshowtimeUnavailable = Typeface.createFromAsset(getActivity().getAssets(),
            "fonts/avenir_lt_45_book.ttf");
        return v;
    }

    /**
     * Posts a MyTheaterAdded event carrying no data, as a signal to bus subscribers that the
     * saved-theater list changed.
     */
    private void refreshTheatersList() {
        MyTheaterAdded theaterAdded = new MyTheaterAdded();
        BusProvider.getInstance().post(theaterAdded);
    }

    /**
     * Entry point for every load, called from onResume and from the reload event. It creates a
     * fresh data source first because both loading paths and the favorite listener depend on it.
     * Then it loads either all saved theaters or just the edited one. isSavedTheater is true for
     * the edited one.
     */
    public void loadFragmentContents() {
        data = new MyTheatersDataSource(getActivity());
        if (mEditedTheaterId == -1) {
            loadFragmentContentsfromFavorites();
        } else {
            loadDataForFavTheaters(movie, String.valueOf(mEditedTheaterId), true);
        }
    }

    /**
     * Fills mLati and mLong in one of three ways. In current-location mode it copies the stored
     * coordinates. With a non-empty ZIP code it asks the geocoding service asynchronously.
     * Otherwise it uses fixed defaults.
     */
    public void getUsersLatLong() {
        Preferences prefs = new Preferences(getActivity());
        String zipCode = prefs.getMyLocation();
        if (prefs.getIsCurrentLocationSelected()) {
            mLati = prefs.getLatitude();
            mLong = prefs.getLongitude();
        } else if (zipCode != null && !zipCode.isEmpty()) {
            MoviefoneRestAdapter.getLatLongFromZip().getLatLongFromZip("postal_code:" + zipCode,
                new Callback<GeoLoc>() {
                    @Override
                    public void success(GeoLoc resultZipcodeSearch, Response response) {
                        // An empty or missing result list returns early, leaving the coordinates
                        // untouched. A failed call does the same.
                        if (resultZipcodeSearch.getResults() == null
                            || resultZipcodeSearch.getResults().isEmpty()) {
                            return;
                        }
                        // Only the first geocoding result is used.
                        Location loc = resultZipcodeSearch.getResults().get(0).getGeometry()
                            .getLocation();
                        mLati = loc.getLat();
                        mLong = loc.getLng();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
        } else {
            // Default values 
            mLati = 1.0;
            mLong = 1.0;
        }
    }

    /**
     * Collects the ids of all saved theaters and joins them with commas, so ids 12 and 40 become
     * "12,40", for loadDataForFavTheaters. With no saved theaters, or with any exception from the
     * store, it falls back to loadData by ZIP code. That fallback needs location status on and a
     * non-empty ZIP; otherwise it shows the enable-location prompt.
     */
    public void loadFragmentContentsfromFavorites() {
        List<String> theaterIdList = new ArrayList<String>();
        try {
            data.open();
            List<Theater> theaters = data.getMyTheaters(MyTheatersDataSource.ALL_MY_THEATERS);
            data.close();
            for (Theater t : theaters) {
                theaterIdList.add(String.valueOf(t.getId()));
            }
            // The return below keeps an empty id list from reaching the favorites query.
            if (theaterIdList.isEmpty()) {
                if (new Preferences(getActivity()).getLocationStatus()) {
                    if (mZipCode != null && !mZipCode.isEmpty()) {
                        loadData(movie, mZipCode);
                    } else {
                        mProgBar.setVisibility(View.GONE);
                        mEnableLocationTextView.setVisibility(View.VISIBLE);
                        mTurnOnLocationServices.setVisibility(View.VISIBLE);
                        mShowtimesContainer.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mProgBar.setVisibility(View.GONE);
                    mEnableLocationTextView.setVisibility(View.VISIBLE);
                    mTurnOnLocationServices.setVisibility(View.VISIBLE);
                    mShowtimesContainer.setVisibility(View.INVISIBLE);
                }
                return;
            }
        } catch (Exception e) {
            if (new Preferences(getActivity()).getLocationStatus()) {
                if (mZipCode != null && !mZipCode.isEmpty()) {
                    loadData(movie, mZipCode);

                } else {
                    mProgBar.setVisibility(View.GONE);
                    mEnableLocationTextView.setVisibility(View.VISIBLE);
                    mTurnOnLocationServices.setVisibility(View.VISIBLE);
                    mShowtimesContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                mProgBar.setVisibility(View.GONE);
                mEnableLocationTextView.setVisibility(View.VISIBLE);
                mTurnOnLocationServices.setVisibility(View.VISIBLE);
                mShowtimesContainer.setVisibility(View.INVISIBLE);
            }
            return;
        }
        loadDataForFavTheaters(movie, TextUtils.join(",", theaterIdList), false);
    }

    /**
     * Otto delivers ReloadDataInMovieDetail only while the fragment is registered, between
     * onResume and onPause. Each event redoes the whole load.
     */
    @Subscribe
    public void reloadFragmentOnNetworkConnection(ReloadDataInMovieDetail reloadDataInMovieDetail) {
        loadFragmentContents();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the showtime grid for the first movie in the list, in rows of three cells, and sets
     * the ticket-related labels. An empty list hides the buy and change-theater controls and adds
     * no grid. Both paths end by hiding the spinner and the prompts and showing the content.
     */
    private void layoutShowTimes(boolean isOnlineTicketingAvailable, List<Movie> movies,
                                 String theaterId, String movieId) {
        mShowtimesTableContainer.setVisibility(View.VISIBLE);
        // clear existing rows
        TableRow tr = null;
        // Old rows are removed first, because each load appends a new table to this container.
        mShowtimesTableContainer.removeAllViews();
        TableRow.LayoutParams elemLayoutparams = null;
        int numberOfShowtimesDisplayed = 0;

        if (movies.size() == 0) {
            mBuyTickets.setVisibility(View.GONE);
            mSeeMoreShowTimes.setVisibility(View.VISIBLE);
            mChangeFavorite.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams linearLayoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            elemLayoutparams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
            TableLayout layoutINNER = new TableLayout(getActivity());
            TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT);
            layoutINNER.setLayoutParams(params1);
            // Stretching all columns spreads the three cells of a row across the full width.
            layoutINNER.setStretchAllColumns(true);
            layoutINNER.setWeightSum(3F);
            try {
                int counter = 0;
                // This local variable shadows the field: from here on, movie means the first movie
                // of the response, not the fragment's argument.
                Movie movie = movies.get(0);
                String fandangoTheaterId = theaterId;
                String fandangoMovId = String.valueOf(movie.getFanMovieId());
                List<Showtime> listofShowTimes = movie.getShowtimes();
                // pad the list so that the last row is full
                switch (listofShowTimes.size() % 3) {
                    case 1:
                        Showtime showtime1 = new Showtime();
                        Showtime showtime2 = new Showtime();
                        listofShowTimes.add(showtime1);
                        listofShowTimes.add(showtime2);
                        break;
                    case 2:
                        Showtime showtime = new Showtime();
                        listofShowTimes.add(showtime);
                        break;
                }
                final String fandangoUri = movie.getTicketURI();

                // The theater-name row is created hidden and gets a text view with no text,
                // spanning all three columns.
                TableRow trtheaterName;
                trtheaterName = new TableRow(getActivity());
                trtheaterName.setGravity(Gravity.CENTER);
                trtheaterName.setVisibility(View.GONE);
                trtheaterName.setLayoutParams(
                    new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT, 1f));
                layoutINNER.addView(trtheaterName);

                // row for the 3D/Real D icon
                TableRow trtheaterTypeIconRow;
                trtheaterTypeIconRow = new TableRow(getActivity());
                trtheaterTypeIconRow.setGravity(Gravity.CENTER);
                trtheaterTypeIconRow.setLayoutParams(
                    new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT, 1f));
                layoutINNER.addView(trtheaterTypeIconRow);
                FrameLayout linearLayoutforTheaterTypeIcon = new FrameLayout(getActivity());
                TableRow.LayoutParams layoutparams_linearLayoutforTheaterTypeIcon = new TableRow.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutparams_linearLayoutforTheaterTypeIcon.setMargins(5, 5, 5, 5);
                layoutparams_linearLayoutforTheaterTypeIcon.span = 3;
                linearLayoutforTheaterTypeIcon.setLayoutParams(layoutparams_linearLayoutforTheaterTypeIcon);
                trtheaterTypeIconRow.addView(linearLayoutforTheaterTypeIcon);
                trtheaterTypeIconRow.setVisibility(View.GONE);
                ImageView trtheaterTypeIcon = new ImageView(getActivity());
                FrameLayout.LayoutParams elemLayoutparamstheaterTypeIcon = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                elemLayoutparamstheaterTypeIcon.setMargins(10, 5, 10, 5);
                trtheaterTypeIcon.setLayoutParams(elemLayoutparamstheaterTypeIcon);
                linearLayoutforTheaterTypeIcon.addView(trtheaterTypeIcon);

                TextView theaterNameTextView;
                theaterNameTextView = new TextView(getActivity());

                // Setting Layout's property
                TableRow.LayoutParams elemLayoutparamsTheaterName = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                elemLayoutparamsTheaterName.setMargins(10, 5, 10, 5);
                elemLayoutparamsTheaterName.span = 3;
                theaterNameTextView.setLayoutParams(elemLayoutparamsTheaterName);
                trtheaterName.addView(theaterNameTextView);
                // Sets the label state from the flag first. Each cell with a time then overwrites
                // it, so the last cell that has a time decides the final state.
                if (isOnlineTicketingAvailable) {
                    mBuyTickets.setVisibility(View.VISIBLE);
                    mBuyTicketsIcon.setVisibility(View.VISIBLE);
                    mNoTicketsAvailable.setVisibility(View.GONE);
                } else {
                    mBuyTickets.setVisibility(View.GONE);
                    mBuyTicketsIcon.setVisibility(View.GONE);
                    mNoTicketsAvailable.setVisibility(View.VISIBLE);
                }

                for (Showtime showtime : listofShowTimes) {

                    String formattedTime = showtime.getTime();
                    // A new row starts before cells 0, 3, 6 and so on. tr therefore always holds
                    // the row that the current cell joins.
                    if (counter % 3 == 0) {
                        tr = new TableRow(getActivity());
                        tr.setGravity(Gravity.CENTER);
                        tr.setLayoutParams(
                            new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.MATCH_PARENT, 1f));
                        // Add a TableRow
                        layoutINNER.addView(tr);
                    }
                    counter++;

                    final TextView showtimeTextView = new TextView(getActivity());
                    // Setting Layout's property
                    elemLayoutparams = new TableRow.LayoutParams(showtimeCellWidth,
                        showtimeCellHeight);
                    elemLayoutparams.setMargins(10, 5, 10, 5);
                    showtimeTextView.setLayoutParams(elemLayoutparams);
                    try {
                        // Only cells with a time get styled. Padding entries keep the default
                        // look.
                        if (showtime.getTime() != null && !showtime.getTime().isEmpty()) {
                            // A cell counts as bookable only when the ticketing flag is on and the
                            // movie has a non-empty ticket URI. If either is missing, the buy
                            // label is hidden and the no-tickets label is shown.
                            if (isOnlineTicketingAvailable && fandangoUri != null
                                && !fandangoUri.isEmpty()) {
                                showtimeTextView.setTypeface(mFontshowtimeAvailable);
                                showtimeTextView.setBackground(
                                    getResources().getDrawable(R.drawable.showtime_background_red));
                                showtimeTextView.setTextColor(Color.WHITE);
                                mBuyTickets.setVisibility(View.VISIBLE);
                                mBuyTicketsIcon.setVisibility(View.VISIBLE);
                                mNoTicketsAvailable.setVisibility(View.GONE);

                            } else {
                                mBuyTickets.setVisibility(View.GONE);
                                mBuyTicketsIcon.setVisibility(View.GONE);
                                mNoTicketsAvailable.setVisibility(View.VISIBLE);
                                showtimeTextView.setTypeface(mFontshowtimeUnavailable);
                                showtimeTextView.setBackgroundColor(getResources()
                                    .getColor(android.R.color.transparent));
                                showtimeTextView.setTextColor(getResources().getColor(R.color.white));
                            }
                        }

                        String theaterTypeString = "";
                        // This is for 3D/RealD
                        try {
                            List<String> theaterType = movie.getShowtimes().get(0).getAmenities();
                            List<String> filteredTheaterType = new ArrayList<String>();
                            filteredTheaterType.addAll(theaterType);
                            for (String tType : theaterType) {
                                if (tType.toLowerCase().contains("real")) {
                                    trtheaterTypeIcon.setImageResource(
                                        R.drawable.mf_android_showtime_format_logo_reald);
                                    trtheaterTypeIcon.setVisibility(View.VISIBLE);
                                    trtheaterTypeIconRow.setVisibility(View.VISIBLE);
                                    filteredTheaterType.remove(tType);
                                } else if (tType.toLowerCase().contains("imax")) {
                                    trtheaterTypeIcon.setImageResource(
                                        R.drawable.mf_android_showtime_format_logo_imax3d);
                                    trtheaterTypeIcon.setVisibility(View.GONE);
                                    trtheaterTypeIconRow.setVisibility(View.GONE);
                                    filteredTheaterType.remove(tType);
                                }
                                theaterTypeString = TextUtils.join(",", filteredTheaterType);
                            }
                        } catch (Exception e1) {

                        }
                        if (theaterTypeString.isEmpty()) {
                        }

                        // Called for every cell. Text is set only if it returns, so a failure
                        // leaves the cell blank and uncounted.
                        formattedTime = convertToTwelveHourFormat(showtime.getTime());
                        showtimeTextView.setText(formattedTime);
                        numberOfShowtimesDisplayed++;
                        showtimeTextView.setGravity(Gravity.CENTER);
                        // The link is built from the captured theater and movie ids, today's date
                        // as yyyy-MM-dd, and "+" followed by the raw 24-hour time. It opens in the
                        // ticketing activity.
                        if (isOnlineTicketingAvailable && fandangoUri != null && !fandangoUri.isEmpty()) {
                            showtimeTextView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        Calendar calendar = Calendar.getInstance();
                                        String date = dateFormat.format(calendar.getTime());

                                        String fandangoUr = "https://mobile.fandango.com/link.jsp?a=YOUR_AFFILIATE_ID&t="
                                            + fandangoTheaterId + "&m=" + fandangoMovId + "&d="
                                            + date;
                                        fandangoUr += "+" + showtime.getTime();
                                        Intent intent = new Intent(getActivity(), FandangoActivity.class);
                                        intent.putExtra("fandangourl", fandangoUr);
                                        getActivity().startActivity(intent);
                                    }
                                });
                        }
                    } catch (Exception e) {

                    }
                    tr.addView(showtimeTextView);

                }
                // If no cell reached the text step, the empty grid is hidden and the no-showtimes
                // message is shown instead.
                if (numberOfShowtimesDisplayed == 0) {
                    mShowtimesTableContainer.setVisibility(View.INVISIBLE);
                    mNoShowTimesAvailable.setVisibility(View.VISIBLE);
                } else {
                    mShowtimesTableContainer.setVisibility(View.VISIBLE);
                    mNoShowTimesAvailable.setVisibility(View.GONE);
                }

            } catch (Exception e) {

            }

            mShowtimesTableContainer.addView(layoutINNER);
        }
        // Final state for both branches: the spinner and location prompts are hidden and the
        // content is visible.
        mProgBar.setVisibility(View.GONE);
        mEnableLocationTextView.setVisibility(View.GONE);
        mTurnOnLocationServices.setVisibility(View.GONE);
        mShowtimesContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Turns a 24-hour "HH:mm" time into a short 12-hour label. "19:30" formats as "7:30PM" and
     * becomes "7:30p"; "09:05" becomes "9:05a". Unparseable text such as "TBA" is returned
     * unchanged. Only ParseException is caught, so a null time raises NullPointerException to the
     * caller. The AM/PM markers come from the default locale, and the replacements match only the
     * "AM" and "PM" forms.
     */
    public String convertToTwelveHourFormat(String time) {
        SimpleDateFormat sdf = null;
        String formattedTime = time;
        try {
            sdf = new SimpleDateFormat("HH:mm");
            Date dateObj = sdf.parse(time);
            formattedTime = new SimpleDateFormat("h:mma").format(dateObj);
            formattedTime = formattedTime.replace("PM", "p");
            formattedTime = formattedTime.replace("AM", "a");
        } catch (final ParseException e) {
        }
        return formattedTime;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the fixed offset mapped from the theater's zone abbreviation,
     * then tests whether that moment lies after now. For example, a date plus " 19:30" with "EST"
     * is read as 19:30 at GMT-05:00. An unknown or null abbreviation makes getTimeZone(null)
     * throw; that is ignored, so parsing uses the device zone. Unparseable text returns false.
     */
    private boolean isAfterPresentTime(String showtime, String timezone) {
        HashMap<String, String> mapTimeZones = new HashMap<String, String>();
        mapTimeZones.put("PDT", "GMT-07:00");
        mapTimeZones.put("PST", "GMT-08:00");
        mapTimeZones.put("CT", "GMT-05:00");
        mapTimeZones.put("CDT", "GMT-05:00");
        mapTimeZones.put("HST", "GMT-10:00");
        mapTimeZones.put("AKDT", "GMT-08:00");
        mapTimeZones.put("MDT", "GMT-06:00");
        mapTimeZones.put("MST", "GMT-07:00");
        mapTimeZones.put("EDT", "GMT-04:00");
        mapTimeZones.put("EST", "GMT-05:00");
        SimpleDateFormat sdf = null;
        Date time1 = null;
        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                sdf.setTimeZone(TimeZone.getTimeZone(mapTimeZones.get(timezone)));
            } catch (Exception e) {
            }
            time1 = sdf.parse(showtime);
        } catch (final ParseException e) {
        }
        if (time1 == null) {
            return false;
        }
        // Calendar.after compares absolute instants, so the zone given to both calendars does not
        // change the result. Only the parser's zone above does.
        String zoneId = mapTimeZones.get(timezone);
        TimeZone zone = zoneId != null ? TimeZone.getTimeZone(zoneId) : TimeZone.getDefault();
        Calendar calendarShowtime = Calendar.getInstance(zone);
        calendarShowtime.setTime(time1);
        Calendar calendarPresentTime = Calendar.getInstance(zone);
        return calendarShowtime.after(calendarPresentTime);
    }

    /**
     * Registers on the bus before loading. It reads the edited theater id, name and object from
     * preferences before calling loadFragmentContents, because that method branches on
     * mEditedTheaterId.
     */
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        Preferences prefs = new Preferences(getActivity());
        mEditedTheaterId = prefs.getTheaterId();
        mEditedTheaterName = prefs.getTheaterName();
        mSelectedTheater = prefs.getTheaterSelected();
        loadFragmentContents();
    }

    /**
     * Unregistering here pairs with the register call in onResume. A second register without this
     * call would make Otto throw.
     */
    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * Fetches showtimes for the movie at the comma-separated theater ids and shows the first
     * theater returned. The heart starts on and isFavorite starts true. When isSavedTheater is
     * set, they are rechecked against the store for mEditedTheaterId. An empty answer falls back
     * to loadData, or to a no-showtimes view for a released movie at the edited theater.
     */
    public void loadDataForFavTheaters(final Movie movie, String theaterIds,
                                       final boolean isSavedTheater) {
        isFavorite = true;
        mMovieDetailFavIcon.setImageResource(R.drawable.mf_android_phone_theaters_icon_heart_on);

        Subscriber<Showtimes> subscriber = new Subscriber<Showtimes>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // On error it hides the spinner and posts ShowtimeInsetEmpty, leaving the rest
                    // of the view unchanged.
                    mProgBar.setVisibility(View.GONE);
                    BusProvider.getInstance().post(new ShowtimeInsetEmpty());
                }

                @Override
                public void onNext(Showtimes showtimes) {
                    final List<Movie> movieListToPassToLayoutManager = new ArrayList<Movie>();
                    // Only the edited-theater path checks the store. The favorites path keeps the
                    // heart on, because its theaters came from the store.
                    if (isSavedTheater) {
                        data.open();
                        if (data.getTheaterById(mEditedTheaterId)) {
                            isFavorite = true;
                            mMovieDetailFavIcon
                                .setImageResource(R.drawable.mf_android_phone_theaters_icon_heart_on);
                        } else {
                            mMovieDetailFavIcon
                                .setImageResource(R.drawable.mf_android_phone_home_theaters_icon_unslected);
                            isFavorite = false;
                        }
                        data.close();
                    }
                    if (showtimes.getTheaters().isEmpty()) {
                        isFavorite = false;
                        // For the favorites query, an empty answer falls back to the ZIP search,
                        // but only when a ZIP code is stored.
                        if (!isSavedTheater) {
                            if (mZipCode != null && !mZipCode.isEmpty()) {
                                loadData(movie, mZipCode);
                            }
                        } else {
                            String s = movie.getReleaseDateStrShort() + "/"
                                + movie.getReleaseYear();
                            // The short release date and the year are joined with "/" and parsed
                            // as "MM/dd/yy". If a null part makes the text contain "null", the
                            // parse fails and the result is null.
                            Calendar movReleaseDate = convertToCalendar(movie.getReleaseDateStrShort() + "/"
                                    + movie.getReleaseYear());
                            Calendar cal = Calendar.getInstance();
                            // Released means the release date is unreadable or lies before the
                            // current moment.
                            final boolean isMovieReleased = movReleaseDate == null || movReleaseDate.before(cal) ? true : false;
                            if (isMovieReleased) {
                                mTheaterName.setText(mEditedTheaterName);
                                if (mTheaterName.getLineCount() > 1) {
                                    setMarginsforBuyIcon(2, 1);
                                } else {
                                    setMarginsforBuyIcon(8, -1);
                                }
                                mBuyTickets.setVisibility(View.GONE);
                                mBuyTicketsIcon.setVisibility(View.GONE);
                                mSeeMoreShowTimes.setVisibility(View.VISIBLE);
                                mNoTicketsAvailable.setVisibility(View.VISIBLE);
                                mChangeFavorite.setVisibility(View.VISIBLE);
                                mProgBar.setVisibility(View.GONE);
                                mEnableLocationTextView.setVisibility(View.GONE);
                                mTurnOnLocationServices.setVisibility(View.GONE);
                                mShowtimesContainer.setVisibility(View.VISIBLE);
                                mShowtimesTableContainer.setVisibility(View.GONE);
                                mNoShowTimesAvailable.setVisibility(View.VISIBLE);
                            } else {
                                // For a movie that is not yet released, the edited theater is
                                // skipped and the ZIP search runs instead.
                                loadData(movie, mZipCode);
                            }
                        }
                    } else {

                        // Only the first theater is shown. Its ticketing id feeds the ticket
                        // links.
                        Theater theater = showtimes.getTheaters().get(0);
                        mTheater = theater;
                        mTheaterName.setText(theater.getName());
                        if (mTheaterName.getLineCount() > 1) {
                            setMarginsforBuyIcon(2, 1);
                        } else {
                            setMarginsforBuyIcon(8, -1);
                        }
                        String theaterId = String.valueOf(theater
                            .getFandangoTmsTheaterId());
                        String movieId = movie.getId();
                        List<Movie> movieList = theater.getMovies();
                        SimpleDateFormat dateFormatToday = new SimpleDateFormat(
                            "yyyy-MM-dd");
                        Calendar calToday = Calendar.getInstance();
                        String timeZone = "";
                        try {
                            timeZone = mTheater.getTimezone();
                        } catch (Exception e) {

                        }

                        // Keeps only the movie whose id matches, ignoring case. Each of its
                        // showtimes gets today's date prefixed and is kept only if still ahead of
                        // now in the theater's zone. Times without text are dropped here.
                        for (Movie mov : movieList) {
                            if (mov.getId() != null) {
                                if (mov.getId().equalsIgnoreCase(movie.getId())) {
                                    List<Showtime> showtimesofMovie = mov.getShowtimes();
                                    List<Showtime> showtimesList = new ArrayList<Showtime>();
                                    for (Showtime showtime : showtimesofMovie) {
                                        if (showtime.getTime() != null
                                            && !showtime.getTime().isEmpty()) {
                                            String todayDate = dateFormatToday.format(calToday
                                                .getTime());
                                            String showtimeString = todayDate + " "
                                                + showtime.getTime();
                                            if (isAfterPresentTime(showtimeString, timeZone)) {
                                                showtimesList.add(showtime);
                                            }
                                        }
                                    }
                                    mov.setShowtimes(showtimesList);
                                    // add it to movie list
                                    movieListToPassToLayoutManager.add(mov);
                                }
                            }
                        }
                        // Passes true for online ticketing. Cells still become bookable only when
                        // the movie's ticket URI is non-empty.
                        layoutShowTimes(true, movieListToPassToLayoutManager, theaterId, movieId);
                    }
                }
            };
        // bindFragment ties delivery to this fragment's lifecycle. cache replays the response to a
        // later subscriber without a new request. The subscription is kept in the base fragment's
        // field.
        Observable<Showtimes> movieObservable = AppObservable.bindFragment(this,
                getObservableDataForFavTheaters(movie, theaterIds)).cache();
        subscription = movieObservable.subscribe(subscriber);
    }

    /**
     * Queries by the movie id and the comma-separated theater ids. The third argument is passed as
     * null.
     */
    private Observable<Showtimes> getObservableDataForFavTheaters(Movie movie, String theaterIds) {
        return MoviefoneRestAdapter.getFavTheatersService().getMoviesPlayingAtFavTheater(movie.getId(),
                theaterIds, null);
    }

    /**
     * Searches showtimes near the ZIP code. It runs only when location status is on and the ZIP is
     * non-empty; otherwise it shows the enable-location prompt. The heart is reset to off before
     * the request and then corrected in onCompleted against the store.
     */
    public void loadData(final Movie movie, String zipCode) {
        if (new Preferences(getActivity()).getLocationStatus()) {
            if (zipCode != null && !zipCode.isEmpty()) {
                mMovieDetailFavIcon
                    .setImageResource(R.drawable.mf_android_phone_home_theaters_icon_unslected);
                isFavorite = false;
                Subscriber<Showtimes> subscriber = new Subscriber<Showtimes>() {
                        @Override
                        public void onCompleted() {
                            // All work happens at completion, using the last response stored by
                            // onNext. With at least one theater, the first is shown. Every movie's
                            // showtimes are filtered to future ones using each showtime's own
                            // date. layoutShowTimes then draws only the first movie.
                            if (mShowtimes.getNumTheaters() != 0) {
                                Theater theater = mShowtimes.getTheaters().get(0);
                                mTheater = theater;
                                data.open();
                                // Looks up the theater's id in the saved-theaters store to set the
                                // heart and isFavorite to match.
                                if (data.getTheaterById(mTheater.getId())) {
                                    isFavorite = true;
                                    mMovieDetailFavIcon
                                        .setImageResource(R.drawable.mf_android_phone_theaters_icon_heart_on);
                                } else {
                                    mMovieDetailFavIcon
                                        .setImageResource(R.drawable.mf_android_phone_home_theaters_icon_unslected);
                                    isFavorite = false;
                                }
                                data.close();
                                mTheaterName.setText(theater.getName());
                                if (mTheaterName.getLineCount() > 1) {
                                    setMarginsforBuyIcon(2, 1);
                                } else {
                                    setMarginsforBuyIcon(8, -1);
                                }
                                String theaterId = String.valueOf(theater
                                    .getFandangoTmsTheaterId());
                                String movieId = movie.getId();
                                List<Movie> movies = theater.getMovies();
                                String timeZone = "";
                                try {
                                    timeZone = theater.getTimezone();
                                } catch (Exception e) {

                                }
                                // Unlike the favorites path, the theater's own flag decides
                                // whether cells may be bookable.
                                boolean isOnlineTicketingAvailable = theater.getOnlineTicketing();
                                for (Movie mov : movies) {

                                    List<Showtime> showtimes = mov.getShowtimes();
                                    List<Showtime> showtimesList = new ArrayList<Showtime>();
                                    for (Showtime showtime : showtimes) {
                                        if (showtime.getTime() != null
                                            && !showtime.getTime().isEmpty()) {
                                            // Uses the date carried by each showtime rather than
                                            // today's date, so entries for other days are compared
                                            // at their own moment.
                                            String showtimeString = showtime.getDate() + " "
                                                + showtime.getTime();
                                            if (isAfterPresentTime(showtimeString, timeZone)) {
                                                showtimesList.add(showtime);
                                            }
                                        }
                                    }
                                    mov.setShowtimes(showtimesList);
                                }

                                layoutShowTimes(isOnlineTicketingAvailable, movies, theaterId,
                                    movieId);

                            } else {
                                // No theater was found: the ticket labels, heart and theater
                                // details are hidden, and only the "see more" link remains.
                                mNoTicketsAvailable.setVisibility(View.GONE);
                                mBuyTickets.setVisibility(View.GONE);
                                mBuyTicketsIcon.setVisibility(View.GONE);
                                mMovieDetailFavIcon.setVisibility(View.GONE);
                                mSeeMoreShowTimes.setVisibility(View.VISIBLE);
                                mChangeFavorite.setVisibility(View.GONE);
                                mEnableLocationTextView.setVisibility(View.GONE);
                                mTurnOnLocationServices.setVisibility(View.GONE);
                                mShowtimesContainer.setVisibility(View.VISIBLE);
                                mProgBar.setVisibility(View.GONE);
                                String movReleaseDateString = movie.getReleaseDateStrShort() + "/"
                                    + movie.getReleaseYear();
                                final Calendar movReleaseDate = convertToCalendar(movie.getReleaseDateStrShort() + "/"
                                        + movie.getReleaseYear());
                                Calendar cal = Calendar.getInstance();
                                // Same release rule as the favorites path: a date that cannot be
                                // read counts as released.
                                final boolean isMovieReleased = movReleaseDate == null || movReleaseDate.before(cal) ? true
                                        : false;
                                // Only a released movie gets the no-showtimes message. An
                                // unreleased one just hides the theater details.
                                if (isMovieReleased) {
                                    mTheaterDetailsLayout.setVisibility(View.GONE);
                                    mNoShowTimesAvailable.setVisibility(View.VISIBLE);
                                    mNoShowTimesAvailable
                                        .setText(getString(R.string.noshowtimesavailable_notheaterselected));
                                } else {
                                    mTheaterDetailsLayout.setVisibility(View.GONE);
                                }
                                final boolean is_Movie_Released = isMovieReleased;
                                if (!is_Movie_Released) {
                                    String rDate = "";
                                    try {
                                        // Formats the release date as the month name plus a
                                        // two-digit day for the link text. Any failure leaves the
                                        // date part empty.
                                        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd");
                                        rDate = sdf.format(movReleaseDate.getTime());
                                    } catch (Exception e) {

                                    }
                                    mSeeMoreShowTimes.setText("see showtimes for " + rDate);
                                }
                                // Add listeners
                                mSeeMoreShowtimesContainer.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (new Preferences(getActivity()).getmPoints()) {
                                                SessionM.getInstance().logAction("VisitShowtimeDetails");
                                            }
                                            Intent intent = new Intent(getActivity(),
                                                MovieShowTimesActivity.class);
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                                            Calendar calendar = Calendar.getInstance();
                                            String date = dateFormat.format(calendar.getTime());
                                            intent.putExtra("date", date);
                                            intent.putExtra("movie_id", movie.getId());
                                            intent.putExtra("movie_name", movie.getTitle());
                                            intent.putExtra("lat", mLati);
                                            intent.putExtra("movieurl",
                                                "http://movies.example" + movie.getUrls().getMain());
                                            intent.putExtra("lon", mLong);
                                            intent.putExtra("releasedate",
                                                movReleaseDateString);
                                            intent.putExtra("ismoviereleased",
                                                is_Movie_Released);
                                            startActivity(intent);
                                            getActivity()
                                                .overridePendingTransition(
                                                    R.anim.slideinnewactivity,
                                                    R.anim.slideoutexistingactivity);
                                        }
                                    });
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Posts ShowtimeInsetEmpty and leaves the spinner as it is.
                            BusProvider.getInstance().post(new ShowtimeInsetEmpty());
                        }

                        @Override
                        public void onNext(Showtimes showtimes) {
                            // Only stores the response; onCompleted renders it.
                            mShowtimes = showtimes;
                        }
                    };
                Observable<Showtimes> movieObservable = AppObservable.bindFragment(this,
                        getObservableData(movie, zipCode)).cache();
                subscription = movieObservable.subscribe(subscriber);
            } else {
                mProgBar.setVisibility(View.GONE);
                mEnableLocationTextView.setVisibility(View.VISIBLE);
                mTurnOnLocationServices.setVisibility(View.VISIBLE);
                mShowtimesContainer.setVisibility(View.INVISIBLE);

            }
        } else {
            mProgBar.setVisibility(View.GONE);
            mEnableLocationTextView.setVisibility(View.VISIBLE);
            mTurnOnLocationServices.setVisibility(View.VISIBLE);
            mShowtimesContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests showtimes for the movie near the ZIP code for today, as yyyyMMdd, along with the
     * two fixed numeric arguments.
     */
    private Observable<Showtimes> getObservableData(Movie movie, String zipCode) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        String date = dateFormat.format(calendar.getTime());
        return MoviefoneRestAdapter.getRestService().getShowtimesInfo(movie.getId(), zipCode, date, 30,
                1);
    }

    /**
     * Parses "MM/dd/yy" into a Calendar in the default zone and returns null on ParseException.
     * With four year digits, "yy" takes the year literally instead of guessing a century.
     */
    private Calendar convertToCalendar(String releaseDate) {
        Calendar instance;
        try {
            DateFormat formatter = new SimpleDateFormat("MM/dd/yy");
            Date date = formatter.parse(releaseDate);
            instance = Calendar.getInstance();
            instance.setTime(date);
        } catch (final ParseException e) {
            instance = null;
        }
        return instance;
    }

    /**
     * Converts density-independent pixels with the current display metrics, for example 8 dp at
     * density 2.0 gives 16 px.
     */
    private float getPxFromDp(float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
            .getDisplayMetrics());
        return px;
    }

    /**
     * Shifts the buy icon and the no-tickets label vertically to suit the theater name's line
     * count. Callers pass (2, 1) for a multi-line name, giving a +2 dp top margin, and (8, -1) for
     * one line, giving -8 dp. At density 3.0 that is (int) 24.0 times -1, or -24 px, and the cast
     * happens before the multiplication.
     */
    private void setMarginsforBuyIcon(int marginTop, int multiplier) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBuyTicketsIcon
            .getLayoutParams();
        params.setMargins(0, (int) getPxFromDp(marginTop) * multiplier, 0, 0);
        mBuyTicketsIcon.setLayoutParams(params);
        RelativeLayout.LayoutParams params_noTickets = (RelativeLayout.LayoutParams) mNoTicketsAvailable
            .getLayoutParams();
        // The no-tickets label also gets a fixed bottom margin of 16 dp.
        params_noTickets.setMargins(0, (int) getPxFromDp(marginTop) * multiplier, 0,
            (int) getPxFromDp(16));
        mNoTicketsAvailable.setLayoutParams(params_noTickets);
        // With multiplier 1 the container's top padding is 30 raw pixels, not dp; other values
        // clear it.
        if (multiplier == 1) {
            mShowtimesMainContainer.setPadding(0, 30, 0, 0);
        } else {
            mShowtimesMainContainer.setPadding(0, 0, 0, 0);
        }
    }
    
    /**
     * Decides whether the theater editor may open. In current-location mode, the network or GPS
     * provider must be enabled. Otherwise any non-null stored location passes, including an empty
     * one.
     */
    public boolean checkIfLocationAreEnabled() {
        if (isCurrentLocationSelected()) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return true;
            } else {
                return false;
            }
        } else if (mPreferences.getMyLocation() != null) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Reads the current-location flag from the Preferences created in onCreateView, so it must not
     * be called before that.
     */
    public boolean isCurrentLocationSelected() {
        return mPreferences.getIsCurrentLocationSelected();
    }
}
