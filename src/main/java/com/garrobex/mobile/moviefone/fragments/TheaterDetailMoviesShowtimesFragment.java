/*
 * Shows one theater's movies and showtimes for either today or tomorrow, fetched from the REST
 * service, and opens a movie's detail screen when its title is tapped. The factory packs the
 * theater and a day selector into the arguments. onCreateView reads them, onViewCreated sets up
 * the list and starts the fetch, and the callback hands the first returned theater to
 * showMoviesShowTimes. That method fills the adapter and posts call, ticketing and analytics
 * events on the bus. A title tap comes back through the adapter listener into
 * loadMovieDetailsById, and the fragment stays on the bus only between onResume and onPause.
 */
package com.garrobex.mobile.moviefone.fragments;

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
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.CallButtonVisible;
import com.garrobex.mobile.moviefone.eventbus.TheaterDetailViewed;
import com.garrobex.mobile.moviefone.eventbus.TicketAvailability;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.models.Theaters;

import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TheaterDetailMoviesShowtimesFragment extends Fragment
        implements TheaterDetailShowTimesAdapter.OnMovieTitleClickedListener {

    @InjectView(R.id.rv_showtimes_theater_detail) RecyclerView mRvList;
    @InjectView(R.id.pg_loading) ProgressBar mPbLoaging;
    @InjectView(R.id.ll_no_showtimes) LinearLayout mLlNoShowtimes;
    /**
     * Created only once a fetch succeeds, so it stays null until then, which onResume checks for.
     */
    private TheaterDetailShowTimesAdapter adapter;
    /**
     * Date string passed to the adapter: null for today's list, and the tomorrow string for
     * tomorrow's list.
     */
    private String mDate;
    private Theater mTheater;
    private int mTheaterId;
    /**
     * Day selector from the arguments: 0 loads today, 1 loads tomorrow, and any other value loads
     * nothing.
     */
    private int mType;
    /**
     * Screen name forwarded in the TheaterDetailViewed event.
     */
    private String mFromScreenForAnalytics;

    /**
     * Builds the fragment with its arguments; view_theater is stored under the address key, which
     * showMoviesShowTimes reads back when creating the adapter.
     */
    public static TheaterDetailMoviesShowtimesFragment getInstance(int type, Theater theater, String view_theater,
                                                                   String name_theater, String fromWhere) {

        TheaterDetailMoviesShowtimesFragment fragment = new TheaterDetailMoviesShowtimesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type_show_time", type);
        bundle.putParcelable("theater", theater);
        bundle.putString("theatername", name_theater);
        bundle.putString("theateraddress", view_theater);
        bundle.putString("fromtabfor_analytics", fromWhere);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are read here because onViewCreated, which runs after this, needs mTheater for
        // its id.
        Bundle bundle = getArguments();
        mTheater = bundle.getParcelable("theater");
        mType = bundle.getInt("type_show_time");

        View view = inflater.inflate(R.layout.fragment_theater_detail_movies_showtimes, container, false);
        ButterKnife.inject(this, view);

        mFromScreenForAnalytics = getArguments().getString("fromtabfor_analytics");

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTheaterId = mTheater.getId();
        mRvList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvList.setLayoutManager(layoutManager);

        if (mType == 0) {
            getTodayShowTimes();
        } else if (mType == 1) {
            getTomorrowMovies();
        }
    }

    @Override
    public void onPause() {
        BusProvider.getInstance()
                   .unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the adapter's click flag each time the fragment comes back; the adapter is null
        // until the first fetch succeeds.
        if (null != adapter) {
            adapter.mIsViewClicked = false;
        }
        // This registration pairs with the unregister in onPause, so bus events reach this
        // fragment only while it is resumed.
        BusProvider.getInstance()
                   .register(this);
    }

    /**
     * Uses only the first theater of the response, and only while the fragment is still added. A
     * failure hides the progress bar.
     */
    private void getTodayShowTimes() {
        String today = getTodayDate();

        MoviefoneRestAdapter.getRestService()
                            .getTheaterShowTimesByDate(mTheaterId, today, new Callback<Theaters>() {
                @Override public void success(Theaters theaters, Response response) {
                    if (theaters.getTheaters()
                                .size() > 0 && isAdded()) {
                        // A null date tells the adapter that this list is for today.
                        mDate = null;
                        showMoviesShowTimes(theaters.getTheaters()
                                                    .get(0));
                    }
                }

                @Override public void failure(RetrofitError error) {
                    hideProgressBar();
                }
            });
    }

    private void showMoviesShowTimes(Theater theater) {

        if (theater != null) {
            BusProvider.getInstance()
                       .post(new TheaterDetailViewed(mFromScreenForAnalytics));
            hideProgressBar();

            // A phone number that is null or empty posts CallButtonVisible with false and an empty
            // string; otherwise the number is sent along with true.
            if ((theater.getTelephone() != null) && !theater.getTelephone()
                                                            .isEmpty()) {
                BusProvider.getInstance()
                           .post(new CallButtonVisible(true, theater.getTelephone()));
            } else {
                BusProvider.getInstance()
                           .post(new CallButtonVisible(false, ""));
            }

            // TicketAvailability mirrors the theater's online ticketing flag, which is also passed
            // to the adapter.
            if (theater.getOnlineTicketing()) {
                BusProvider.getInstance()
                           .post(new TicketAvailability(true));
            } else {
                BusProvider.getInstance()
                           .post(new TicketAvailability(false));
            }

            // The adapter gets this fragment as its title listener, so taps return through
            // onMovieTitleClicked; mDate must already be set by the caller before this runs.
            adapter = new TheaterDetailShowTimesAdapter(getActivity(), theater.getMovies(), theater.getName(),
                    getArguments().getString("theateraddress"), theater.getOnlineTicketing(), theater, this, mDate);

            mRvList.setAdapter(adapter);
        }

        // No movies show times
        if (theater.getMovies()
                   .size() == 0) {
            mLlNoShowtimes.setVisibility(View.VISIBLE);
        }
    }

    private void getTomorrowMovies() {
        String tomorrow = getTomorrowDate();
        // Set before the request so that showMoviesShowTimes passes tomorrow's date to the
        // adapter.
        mDate = tomorrow;
        MoviefoneRestAdapter.getRestService()
                            .getTheaterShowTimesByDate(mTheaterId, tomorrow, new Callback<Theaters>() {
                @Override public void success(Theaters theaters, Response response) {
                    if (theaters.getTheaters()
                                .size() > 0) {
                        // Skipped when the fragment is no longer attached, since showing the
                        // results needs its activity and arguments.
                        if (isAdded()) {
                            showMoviesShowTimes(theaters.getTheaters()
                                                        .get(0));
                            hideProgressBar();
                        }
                    }
                }

                @Override public void failure(RetrofitError error) {
                    hideProgressBar();
                }
            });
    }

    /**
     * Builds year-month-day from the current local calendar with no zero padding. Calendar.MONTH
     * is zero-based, so month index 2 with day 5 gives year-3-5.
     */
    private String getTodayDate() {
        Date currentDate = new Date();
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(currentDate);

        String day = Integer.toString(currentCalendar.get(Calendar.DAY_OF_MONTH));
        String month = Integer.toString(currentCalendar.get(Calendar.MONTH) + 1);
        String year = Integer.toString(currentCalendar.get(Calendar.YEAR));
        return year + "-" + month + "-" + day;
    }

    private String getTomorrowDate() {
        Date currentDate = new Date();
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(currentDate);
        // Adding one day rolls over the month and year, so the last day of a month yields day 1 of
        // the next month.
        currentCalendar.add(Calendar.DATE, 1);

        String day = Integer.toString(currentCalendar.get(Calendar.DAY_OF_MONTH));
        String month = Integer.toString(currentCalendar.get(Calendar.MONTH) + 1);
        String year = Integer.toString(currentCalendar.get(Calendar.YEAR));
        return year + "-" + month + "-" + day;
    }

    private void hideProgressBar() {
        mPbLoaging.setVisibility(View.GONE);
    }

    /**
     * Shows the progress bar, fetches the movie by id and starts MovieDetailActivity with it as
     * the movie extra; with no network it only shows the check_network toast.
     */
    public void loadMovieDetailsById(String movieid) {

        if (((MoviefoneApplication)getActivity().getApplication()).isNetworkConnected()) {
            mPbLoaging.setVisibility(View.VISIBLE);

            MoviefoneRestAdapter.getRestService()
                                .getMovieInfo(movieid, new Callback<Movie>() {
                    @Override public void success(Movie movie, Response response) {
                        // The progress bar is hidden before the isAdded check, so it is cleared
                        // even if the fragment has detached.
                        mPbLoaging.setVisibility(View.GONE);
                        if (!isAdded()) {
                            return;
                        }

                        Intent newIntent = new Intent(getActivity(), MovieDetailActivity.class);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        newIntent.putExtra("movie", movie);
                        getActivity().startActivity(newIntent);
                    }

                    @Override public void failure(RetrofitError error) {
                        // INVISIBLE, unlike the GONE used on success, keeps the bar's layout
                        // space.
                        mPbLoaging.setVisibility(View.INVISIBLE);
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(getActivity(), "No movie information available", Toast.LENGTH_LONG).show();
                    }
                });
        } else {
            Toast.makeText(getActivity(), getString(R.string.check_network), Toast.LENGTH_LONG)
                 .show();
        }
    }

    /**
     * Adapter callback for a title tap; the id goes straight to loadMovieDetailsById.
     */
    @Override public void onMovieTitleClicked(String movId) {

        loadMovieDetailsById(movId);
    }
}
