/*
 * Fetches showtimes for one theater on one date through the REST service and lists the first
 * returned theater's movies in a vertical RecyclerView. A progress bar shows while waiting, and an
 * empty-state layout shows when nothing comes back or the call fails. The first load uses the date
 * from the arguments; the parent calls loadMovies again for other dates, and a counter keeps older
 * replies off the screen. Title taps come back through onMovieTitleClicked, which fetches the
 * movie and opens its detail screen.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.MovieDetailActivity;
import com.garrobex.mobile.moviefone.adapters.TheaterDetailShowTimesAdapter;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.models.Theaters;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TheaterDetailFutureFragment extends Fragment implements TheaterDetailShowTimesAdapter
        .OnMovieTitleClickedListener {
    private Activity mActivity;
    @InjectView(R.id.rv_showtimes_theater_detail)
    RecyclerView mRvList;
    @InjectView(R.id.pg_loading)
    ProgressBar pgLoading;
    @InjectView(R.id.ll_no_showtimes)
    LinearLayout mLlNoShowtimesFound;

    /**
     * Date of the latest requested load, handed to the adapter so its rows use the day being
     * shown.
     */
    private String mDate;
    /**
     * Counts loadMovies calls; each callback compares its own number with this to tell whether it
     * is still the newest.
     */
    private int mLoadCount;
    private int mTheaterId;
    private String mTheaterName;
    private String mTheaterAddress;
    private Theater mTheater;


    public static TheaterDetailFutureFragment getInstance(Theater theater, String date, String theaterAddress) {
        TheaterDetailFutureFragment fragment = new TheaterDetailFutureFragment();
        Bundle args = new Bundle();
        args.putParcelable("theater", theater);
        args.putString("date", date);
        args.putString("theateraddress", theaterAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Copies the theater id, name and address out of the arguments once, since every later
        // load and adapter reuses them.
        Bundle bundle = getArguments();
        mDate = bundle.getString("date");
        mTheater = bundle.getParcelable("theater");
        mTheaterId = mTheater.getId();
        mTheaterName = mTheater.getName();
        mTheaterAddress = getArguments().getString("theateraddress");
        View rootView = inflater.inflate(R.layout
                .fragment_theater_detail_movies_showtimes, container, false);
        ButterKnife.inject(this, rootView);
        mActivity = getActivity();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout manager must be set before loadMovies attaches an adapter.
        mRvList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRvList.setLayoutManager(llm);
        loadMovies(mTheaterId, mDate);
    }

    public void loadMovies(int theaterId, String date) {
        showProgressBar();
        mLlNoShowtimesFound.setVisibility(View.GONE);
        mDate = date;
        // Example: the initial load gets 1, and tapping two tabs quickly gives 2 and 3. If the
        // reply for 2 arrives after 3 was sent, its loadNumber 2 differs from mLoadCount 3, so it
        // is dropped and cannot overwrite the newer list.
        final int loadNumber = ++mLoadCount;
        MoviefoneRestAdapter.getRestService().getTheaterShowTimesByDate(theaterId,
                date, new Callback<Theaters>() {
                    @Override
                    public void success(Theaters theater, Response response) {
                        // isAdded stops a reply that lands after the fragment was removed from
                        // touching its views.
                        if (isAdded() && loadNumber == mLoadCount) {
                            hideProgressBar();
                            // If the reply holds no theater, the list is cleared and the empty
                            // layout is shown; otherwise only index 0 is used.
                            if (theater.getTheaters().size() == 0) {
                                mRvList.setAdapter(null);
                                mLlNoShowtimesFound.setVisibility(View.VISIBLE);
                                return;
                            }
                            TheaterDetailShowTimesAdapter adapter = new TheaterDetailShowTimesAdapter
                                    (mActivity, theater.getTheaters().get(0).getMovies(),
                                            mTheaterName,
                                            mTheaterAddress, theater.getTheaters()
                                            .get(0).getOnlineTicketing(), mTheater,
                                            TheaterDetailFutureFragment.this, mDate);
                            mRvList.setAdapter(adapter);
                            // An empty movie list still gets an empty adapter, with the empty
                            // layout shown over it.
                            if (theater.getTheaters().get(0).getMovies().size() == 0) {
                                mLlNoShowtimesFound.setVisibility(View.VISIBLE);
                            }
                        }
                    }


                    @Override
                    public void failure(RetrofitError error) {
                        // A stale failure is ignored just like a stale success; the latest one
                        // clears the list and shows the empty layout.
                        if (loadNumber != mLoadCount) {
                            return;
                        }
                        hideProgressBar();
                        mRvList.setAdapter(null);
                        mLlNoShowtimesFound.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void hideProgressBar() {
        pgLoading.setVisibility(View.GONE);

    }

    private void showProgressBar() {
        pgLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Skips the request and shows the check_network message when the application reports no
     * connection. Otherwise it shows the progress bar until the movie arrives, then starts the
     * detail screen with the movie under the movie extra.
     */
    public void loadMovieDetailsById(String movead) {
        if (((MoviefoneApplication) mActivity.getApplication()).isNetworkConnected()) {
            pgLoading.setVisibility(View.VISIBLE);
            MoviefoneRestAdapter.getRestService().getMovieInfo(movead, new Callback<Movie>() {
                @Override
                public void success(Movie movie, Response response) {
                    pgLoading.setVisibility(View.GONE);
                    Intent intent = new Intent(mActivity, MovieDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("movie", movie);
                    mActivity.startActivity(intent);

                }

                @Override
                public void failure(RetrofitError error) {
                    pgLoading.setVisibility(View.INVISIBLE);
                    Toast.makeText(getActivity(), "No movie information available",
                            Toast.LENGTH_LONG).show();
                }
            });
        } else {

            Toast.makeText(mActivity, getString(R.string.check_network), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Called by the adapter with the id of the tapped title.
     */
    @Override
    public void onMovieTitleClicked(String movId) {
        loadMovieDetailsById(movId);
    }
}
