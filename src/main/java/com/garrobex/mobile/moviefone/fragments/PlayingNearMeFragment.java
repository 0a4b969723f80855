/*
 * Lists the movies playing near the saved location. onCreate reads the zip code and coordinates
 * from Preferences. onViewCreated sets up a vertical list and, when the saved latitude is not
 * zero, starts a paged theater request for today's date. loadTheatersNearMe adds each page to
 * mAllTheaters and keeps requesting until a short page, an empty page or a failure. processMovies
 * then hides the progress bar, sorts the movies through ProcessPlayingNearMeMovies, and showMovies
 * installs a new adapter. Tapping a title fetches that movie and opens MovieDetailActivity.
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
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.MovieDetailActivity;
import com.garrobex.mobile.moviefone.adapters.PlayingNearMeAdapter;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.PlayingNearMe;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.models.Theaters;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.garrobex.mobile.moviefone.utils.ProcessPlayingNearMeMovies;
import com.sessionm.api.SessionM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlayingNearMeFragment extends LocationBaseFragment implements PlayingNearMeAdapter.OnMovieTitleClickedListener {

    private String mZipCode;
    private double mLatitude;
    private double mLongitude;
    @InjectView(R.id.rv_playing_near)
    RecyclerView mRvList;
    @InjectView(R.id.pb_playing_near_me)
    ProgressBar mProgressBar;
    private PlayingNearMeAdapter mAdapter;
    private Preferences mPreferences;
    /**
     * Collects theaters across all pages of one load; onViewCreated clears it because the fragment
     * instance outlives its views.
     */
    List<Theater> mAllTheaters = new ArrayList<>();
    int mRoundedCalls;

    public static PlayingNearMeFragment getInstance() {
        return new PlayingNearMeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment does not ask the base class for a location; it uses the coordinates saved
        // in Preferences.
        setIsNeedMakeLocationRequest(false);
        mPreferences = new Preferences(getActivity());
        mZipCode = mPreferences.getMyLocation();

        // The action is logged only when the points preference is on.
        if(new Preferences(getActivity()).getmPoints())
            SessionM.getInstance().logAction("PlayingNowNear");
        mLatitude = mPreferences.getLatitude();
        mLongitude = mPreferences.getLongitude();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playing_near_me, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // mAdapter stays null until the first showMovies, so this reset is wrapped for a
            // resume that comes before any result.
            mAdapter.mIsViewClicked = false;
        } catch (Exception ex) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRvList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvList.setLayoutManager(layoutManager);
        // A latitude of exactly 0 counts as no saved location, and no request is made.
        if (mLatitude != 0) {
            mAllTheaters.clear();
            // Asks for 25 theaters per page, starting at page 1.
            loadTheatersNearMe(Double.toString(mLatitude), Double.toString(mLongitude), 25, 1);
        }
    }

    @Override
    public void onLocationStateChanged(int event) {
    }

    // Pages through the results: a full page of 25 triggers a request for the next page
    private void loadTheatersNearMe(final String latitude, final String longitude, final int count, final int page) {
        MoviefoneRestAdapter.getRestService().getPlayingNearMe(getDate(), latitude, longitude, "30", Integer.toString(count), page, new Callback<Theaters>() {
            @Override
            public void success(Theaters theaters, Response response) {
                // The check uses a literal 25, which matches count only while callers pass 25. For
                // example, pages of 25, 25 and 7 make three requests and process 57 theaters;
                // exactly 50 theaters need a third, empty page before processing.
                if (theaters.getTheaters().size() == 25) {
                    mAllTheaters.addAll(theaters.getTheaters());
                    loadTheatersNearMe(latitude, longitude, count, page + 1);
                } else if (theaters.getTheaters().size() == 0) {
                    processMovies(mAllTheaters);
                } else {
                    mAllTheaters.addAll(theaters.getTheaters());
                    processMovies(mAllTheaters);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Whatever pages arrived before the failure are still shown.
                processMovies(mAllTheaters);
                // The callback can arrive after the fragment is detached, so the toast needs the
                // fragment to be added.
                if (isAdded()) {
                    Toast.makeText(mActivity, "No theater information available", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void processMovies(List<Theater> theaters) {

        mProgressBar.setVisibility(View.GONE);
        long milli = System.currentTimeMillis();
        long sec = milli / 1000;
        ProcessPlayingNearMeMovies process = new ProcessPlayingNearMeMovies();
        Theaters theaters1 = new Theaters();
        theaters1.setTheaters(theaters);
        process.getMoviesSorted(theaters);
        // Theaters from every page are wrapped in a single Theaters object for the adapter,
        // alongside the sorted movie list.
        showMovies(process.getMoviesSorted(theaters), theaters1);
    }

    private void showMovies(List<PlayingNearMe> moviesSorted, Theaters theaters) {

        // Skips the adapter when the fragment is no longer attached to the activity.
        if (isAdded()) {
            int count = moviesSorted.size();
            // A new adapter is built on every load, which resets its mIsViewClicked flag.
            mAdapter = new PlayingNearMeAdapter(mActivity, theaters, moviesSorted, count, this, 1);
            mRvList.setAdapter(mAdapter);
        }
    }

    public void loadMovieDetailsById(final String movieid) {
        // With no connection only a toast appears, and the progress bar stays as it is.
        if (((MoviefoneApplication) mActivity.getApplication()).isNetworkConnected()) {
                mProgressBar.setVisibility(View.VISIBLE);
                MoviefoneRestAdapter.getRestService().getMovieInfo(movieid, new Callback<Movie>() {
                    @Override
                    public void success(Movie movieModel, Response response) {
                        mProgressBar.setVisibility(View.GONE);
                        Intent intent = new Intent(mActivity, MovieDetailActivity.class);
                        // NEW_TASK lets the start go through mActivity whatever context it is.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The Movie goes into the intent as a Parcelable extra under "movie".
                        intent.putExtra("movie", movieModel);
                        mActivity.startActivity(intent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(mActivity, "No movie information available", Toast.LENGTH_LONG).show();
                        // Clears the adapter's flag after a failed load.
                        mAdapter.mIsViewClicked = false;

                    }
                });

        } else {
            Toast.makeText(mActivity, getString(R.string.check_network), Toast.LENGTH_LONG).show();
        }
    }

    private String getDate() {
        // Eight digits, year then month then day, taken in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        return sdf.format(calendar.getTime());
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
    }

    @Override
    public void onMovieTitleClicked(String movId) {
        loadMovieDetailsById(movId);
    }
}
