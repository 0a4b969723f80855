/*
 * Shows the "playing near me" card. It reads the saved coordinates from Preferences and pages
 * through the theaters API 25 results at a time, collecting them in mAllTheaters. It then has
 * ProcessPlayingNearMeMovies sort the movies and lists at most three in a RecyclerView. When
 * location is off or no theaters are found, a message panel replaces the list and the click
 * listeners are rewired. Otto bus events for a changed zip code, a restored network or location
 * off at launch restart the fetch or switch the UI. Tapping a movie title fetches its details and
 * opens the detail screen.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.MovieDetailActivity;
import com.garrobex.mobile.moviefone.activities.MyLocationActivity;
import com.garrobex.mobile.moviefone.activities.PlayingNearMeActivity;
import com.garrobex.mobile.moviefone.adapters.PlayingNearMeAdapter;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.LocationDisabledOnLaunch;
import com.garrobex.mobile.moviefone.eventbus.ReloadMainActivity;
import com.garrobex.mobile.moviefone.eventbus.ViewMorePlayingNearMeClicked;
import com.garrobex.mobile.moviefone.eventbus.ZipCodeChanged;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.PlayingNearMe;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.models.Theaters;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.garrobex.mobile.moviefone.utils.ProcessPlayingNearMeMovies;
import com.garrobex.mobile.moviefone.views.DividerItemDecorator;
import com.squareup.otto.Subscribe;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the adapter's title listener so that a tap on a row reaches onMovieTitleClicked.
 */
public class InTheatersPlayingNearFragment extends LocationBaseFragment implements
        PlayingNearMeAdapter.OnMovieTitleClickedListener {

    /**
     * This and the views below are filled by ButterKnife.inject in onCreateView and can be used
     * only after it has run.
     */
    @InjectView(R.id.rv_grid_movies) RecyclerView mRvList;

    @InjectView(R.id.tv_card_title) TextView mTvCardTitle;

    @InjectView(R.id.see_more_from_home) TextView mTvSeeMore;

    /**
     * A single panel serves both the location-disabled and no-theaters states; mTvLocationMessage
     * holds its text.
     */
    @InjectView(R.id.ll_no_location_enable) LinearLayout mLlLocationEnabled;

    @InjectView(R.id.pb_loading) ProgressBar mPbLoading;

    @InjectView(R.id.tv_text) TextView mTvLocationMessage;



    /**
     * Collects theaters across result pages until the last page arrives. getZipCodeChanged and
     * reloadDataOnNetworkConnected reset it.
     */
    private ArrayList<Theater> mAllTheaters = new ArrayList<Theater>();

    /**
     * Null until the first successful load; onResume and loadMovieDetailsById clear its
     * mIsViewClicked flag.
     */
    private PlayingNearMeAdapter mAdapter;

    private ArrayList<Movie> mMovies = new ArrayList<>();

    /**
     * Read from Preferences; a latitude of 0 is treated as no stored location, so no fetch is
     * started.
     */
    private double mLatitude, mLongitude;

    private Location mLocation;

    private String mZipCode = null;

    private Preferences mPreferences;

    private int mRoundedCalls;

    public static InTheatersPlayingNearFragment getInstance() {
        return new InTheatersPlayingNearFragment();

    }

    @Override public void onLocationStateChanged(int mLocationState) {

    }

    /**
     * Registered on the bus here and unregistered in onDestroy, so subscriptions last the whole
     * fragment lifetime, not just the view's.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsNeedMakeLocationRequest(false);
        BusProvider.getInstance().register(this);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_in_theaters_playing_near, container, false);
        // Must run before onViewCreated, which uses the injected fields at once.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mPreferences is first set here; getZipCodeChanged reads it, so that event must arrive
        // after this point.
        mPreferences = new Preferences(mActivity);
        mZipCode = mPreferences.getMyLocation();
        mLatitude = mPreferences.getLatitude();
        mLongitude = mPreferences.getLongitude();

        mTvCardTitle.setText(getString(R.string.playing_near_me).toUpperCase());
        mTvSeeMore.setText(mActivity.getString(R.string.see_more_playing_near).toLowerCase());

        // Initial listener: it opens the list screen when location is on and the location screen
        // otherwise. setLocationDisabledUI and hideLocationDisableUI later replace it.
        mTvSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (checkIfLocationAreEnabled()) {
                    openPlayingNowNearMeActivity();
                } else {
                    openMyLocationActivity();
                }
            }
        });

        // The title acts only when location is enabled; setLocationDisabledUI removes this
        // listener.
        mTvCardTitle.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (checkIfLocationAreEnabled()) {
                    openPlayingNowNearMeActivity();
                }
            }
        });

        mRvList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvList.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecorator(mActivity, 1);
        mRvList.addItemDecoration(itemDecoration);



        // The cast assumes the list's parent is a RelativeLayout, or it throws ClassCastException.
        // The fixed height fits three rows, matching the cap of three in showMovies.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mRvList.getLayoutParams();
        params.height =
                getResources().getDimensionPixelSize(R.dimen.three_item_my_theaters_card_height);
        mRvList.setLayoutParams(params);

        // Starts a fresh fetch at page 1 with 25 per page. A zero latitude or disabled location
        // shows the disabled panel instead.
        if (mLatitude != 0 && checkIfLocationAreEnabled()) {
            getNearTheaters(Double.toString(mLatitude),
                    Double.toString(mLongitude),
                    25,
                    1);
        } else {
            setLocationDisabledUI();
        }
    }

    @Override public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
    }

    /**
     * NEW_TASK is set so the activity can be started from this context.
     */
    public void openMyLocationActivity() {
        // Open My Location activity

        Intent intent = new Intent(mActivity, MyLocationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Open PlayingNowNearMe Activity
     */
    private void openPlayingNowNearMeActivity() {
        // The network check comes first; without a connection only a toast appears and no activity
        // or bus event follows.
        if (((MoviefoneApplication) getActivity().getApplication()).isNetworkConnected()) {
            if (checkIfLocationAreEnabled()) {
                // The event is posted before the activity is started.
                BusProvider.getInstance().post(new ViewMorePlayingNearMeClicked());
                Intent intent = new Intent(getActivity(), PlayingNearMeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), MyLocationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.check_network), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Makes a call to API to get theaters near to location
     *
     * @param latitude Latitude
     * @param longitude Longitude
     * @param count no of theaters call should return
     * @param page page number, starting at 1
     */
    private void getNearTheaters(final String latitude, final String longitude, final int count,
            final int page) {



        // With location off, only the spinner is hidden and no request is made.
        if (checkIfLocationAreEnabled()) {

            hideLocationDisableUI();

            // Today's date as yyyyMMdd, e.g. 20240105.
            String date = getDate();

            MoviefoneRestAdapter.getRestService()
                    .getPlayingNearMe(date, latitude, longitude, "30",
                            Integer.toString(count), page, new Callback<Theaters>() {
                                @Override public void success(Theaters theaters, Response response) {
                                    int theatersCount = theaters.getNumTheaters();

                                    // getNumTheaters of 0 means none nearby. Otherwise paging is
                                    // driven by the page size, which is compared with the literal
                                    // 25, not with count. For 60 theaters, pages 1 and 2 hold 25
                                    // each and recurse, and page 3 holds 10, which is added before
                                    // processing. For exactly 50, page 3 is empty and the 50
                                    // already collected are processed.
                                    if (theatersCount == 0) {
                                        // No theatres near

                                        setNoTheatersNearUI();
                                    } else if (theaters.getTheaters().size() == 25) {
                                        // A full page: keep collecting from the next page
                                        mAllTheaters.addAll(theaters.getTheaters());
                                        // Results accumulate across calls, so mAllTheaters must be
                                        // reset before any new page-1 fetch, or the theaters would
                                        // be counted twice.
                                        getNearTheaters(latitude, longitude, count, page + 1);
                                    } else if (theaters.getTheaters().size() == 0) {
                                        processMovies(mAllTheaters);
                                    } else {
                                        mAllTheaters.addAll(theaters.getTheaters());
                                        processMovies(mAllTheaters);
                                    }
                                }

                                @Override public void failure(RetrofitError retrofitError) {
                                    // The callback can arrive after the fragment has left its
                                    // activity; getString and getActivity need it attached.
                                    if (isAdded()) {
                                        mPbLoading.setVisibility(View.GONE);
                                        Toast.makeText(getActivity(), getString(R.string.check_network),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
        } else {
            mPbLoading.setVisibility(View.GONE);
        }

    }

    @Override public void onResume() {
        super.onResume();

        // The catch covers mAdapter being null before the first load. Otherwise this clears the
        // adapter's mIsViewClicked flag when the fragment returns to the foreground.
        try {
            mAdapter.mIsViewClicked = false;
        } catch (Exception e) {

        }
    }

    /**
     * Sorts the movies playing at the given theaters and shows them.
     */
    private void processMovies(List<Theater> mTheaterList) {
        // The list is wrapped in a new Theaters object because the adapter takes theaters in that
        // form.
        ProcessPlayingNearMeMovies mProcessMovies = new ProcessPlayingNearMeMovies();

        Theaters displayTheaters = new Theaters();

        displayTheaters.setTheaters(mTheaterList);

        showMovies(mProcessMovies.getMoviesSorted(mTheaterList), displayTheaters);
    }

    /**
     * The mMovies parameter shadows the field of the same name. Rows are capped at three: 7 movies
     * give 3 rows and 2 movies give 2.
     */
    private void showMovies(List<PlayingNearMe> mMovies, Theaters theater) {
        if (isAdded()) {
            // Skip if the fragment is no longer attached to its activity
            mPbLoading.setVisibility(View.GONE);
            // Location is checked again because it may have been turned off while the request was
            // running.
            if (checkIfLocationAreEnabled()) {
                int count = mMovies.size();

                if (count > 3) {
                    count = 3;
                }

                mAdapter = new PlayingNearMeAdapter(getActivity(), theater, mMovies, count, this,
                        0);
                mRvList.setAdapter(mAdapter);

                mRvList.setVisibility(View.VISIBLE);
                mTvSeeMore.setText(mActivity.getString(R.string.see_more_playing_near).toLowerCase());
                mLlLocationEnabled.setVisibility(View.GONE);
            } else {
                setLocationDisabledUI();
            }
        }
    }


    /**
     * Uses the device's default time zone and locale.
     */
    private String getDate() {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

    /**
     * Fetches the full movie and opens the detail screen with "fromthumbnail" false and the movie
     * under "movie". Both callbacks return early if the fragment has no activity by then.
     */
    public void loadMovieDetailsById(final String movieid) {
        MoviefoneRestAdapter.getRestService()
                .getMovieInfo(movieid, new Callback<Movie>() {
                    @Override
                    public void success(Movie mResponse, Response response) {

                        if (getActivity() == null) {
                            return;
                        }
                        Intent movieIntent = new Intent(getActivity(), MovieDetailActivity.class);
                        movieIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        movieIntent.putExtra("fromthumbnail", false);
                        movieIntent.putExtra("movie", mResponse);
                        getActivity().startActivity(movieIntent);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "No movie information available",
                                Toast.LENGTH_LONG).show();
                        // mAdapter is set here because the tap came from its rows; the flag is
                        // cleared as onResume does.
                        mAdapter.mIsViewClicked = false;
                    }
                });
    }

    /**
     * Clears the collected results and rereads the coordinates from Preferences. If the latitude
     * is 0 or location is off, the UI is left unchanged.
     */
    @Subscribe public void getZipCodeChanged(ZipCodeChanged zipCode) {
        mMovies = new ArrayList<>();

        mAllTheaters = new ArrayList<>();

        mLatitude = mPreferences.getLatitude();
        mLongitude = mPreferences.getLongitude();

        if (mLatitude != 0) {

            if (checkIfLocationAreEnabled()) {
                hideLocationDisableUI();
                // The spinner shows and the list hides until showMovies or an error handler
                // updates them.
                mPbLoading.setVisibility(View.VISIBLE);
                mRvList.setVisibility(View.INVISIBLE);
                getNearTheaters(Double.toString(mLatitude),
                        Double.toString(mLongitude),
                        25,
                        1);
            }
        }
    }

    /**
     * Unlike the other UI helpers, this does not check isAdded. The see-more link now opens the
     * location screen, and the title loses its click action.
     */
    private void setLocationDisabledUI() {
        mRvList.setVisibility(View.INVISIBLE);
        mLlLocationEnabled.setVisibility(View.VISIBLE);
        mTvLocationMessage.setText(getString(R.string.no_location_enabled));
        mTvSeeMore.setText(getString(R.string.turn_on_location));
        mPbLoading.setVisibility(View.GONE);
        mTvSeeMore.setOnClickListener(null);
        mTvSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openMyLocationActivity();
            }
        });
        mTvCardTitle.setOnClickListener(null);
    }

    /**
     * The see-more link is hidden completely here; hideLocationDisableUI makes it visible again.
     */
    private void setNoTheatersNearUI() {
        if (isAdded()) {
            mRvList.setVisibility(View.INVISIBLE);
            mPbLoading.setVisibility(View.GONE);
            mLlLocationEnabled.setVisibility(View.VISIBLE);
            mTvLocationMessage.setText(getString(R.string.no_theaters_near));
            mTvSeeMore.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes setLocationDisabledUI and setNoTheatersNearUI: it hides the panel, shows the link and
     * restores both click listeners.
     */
    private void hideLocationDisableUI() {
        if (isAdded()) {
            mLlLocationEnabled.setVisibility(View.GONE);
            mTvSeeMore.setVisibility(View.VISIBLE);

            mTvSeeMore.setOnClickListener(null);
            mTvSeeMore.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    openPlayingNowNearMeActivity();
                }
            });

            mTvCardTitle.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (checkIfLocationAreEnabled()) {
                        openPlayingNowNearMeActivity();
                    }
                }
            });

        }
    }

    /**
     * Shows the location disabled UI when location is off at launch.
     */
    @Subscribe public void getLocationStatus(LocationDisabledOnLaunch locationDisabledOnLaunch) {
        // Runs even if a fetch is in flight; a later showMovies may switch the list back on.
        setLocationDisabledUI();
    }

    /**
     * Refetches with the coordinates already held in the fields, without rereading Preferences.
     * getNearTheaters itself skips the request when location is off.
     */
    @Subscribe public void reloadDataOnNetworkConnected(ReloadMainActivity reloadMainActivity) {
        mAllTheaters = new ArrayList<>();
        getNearTheaters(Double.toString(mLatitude),
                Double.toString(mLongitude),
                25,
                  1);

    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        BusProvider.getInstance().unregister(this);
    }

    /**
     * id comes from the adapter row whose title was tapped.
     */
    @Override public void onMovieTitleClicked(String id) {
        loadMovieDetailsById(id);
    }
}
