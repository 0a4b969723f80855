/*
 * Shows the theaters playing one movie on one date as an endlessly scrolling list of showtimes. On
 * creation it reads the saved favorite theaters and, if there are any, fetches their showtimes
 * first, adding distances and keeping only this movie. It then fetches page 1 of the general
 * showtimes, filters out the favorites, and shows favorites followed by the rest. Scrolling
 * requests further pages until the adapter holds as many rows as the server-reported theater
 * count. Event bus subscriptions and analytics posts are active only between onResume and onPause.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.adapters.ShowtimesAdapter;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.MyTheaterAdded;
import com.garrobex.mobile.moviefone.eventbus.ReloadShowTimeScreen;
import com.garrobex.mobile.moviefone.eventbus.ShareClickedFromShowtimes;
import com.garrobex.mobile.moviefone.eventbus.ShowTimeClicked;
import com.garrobex.mobile.moviefone.eventbus.ShowTimesDetailsViewed;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.Showtime;
import com.garrobex.mobile.moviefone.models.Showtimes;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.utils.EndlessScrollListener;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.functions.Func1;

public class ShowTimesSelectedTabFragment extends MoviefoneBaseFragment
        implements ShowtimesAdapter.OnAnalyticsEventTrigerredListener {
    /**
     * Written but never read in this class; the list data lives in the adapter and in
     * mListOfTheaters.
     */
    private Showtimes mShowtimes;
    private ListView mShowtimesListView;
    private String mMovieName;
    private String mFromTabForAnalytics;
    private ShowtimesAdapter mAdapter;
    private String mMovieUrl;
    private LinearLayout mShowtimesTableContainer;

    private RelativeLayout mNoShowTimesAvailable;
    private TextView mSeeMoreShowTimes;
    private ProgressBar mProgressBar;
    private TextView mTheaterName;
    private Movie movie;
    private double mLongi;
    private double mLati;
    private String mZipCode;
    private String mMovieId;
    /**
     * Current results page, starting at 1; several branches in the subscriber use "pageId == 1" to
     * mean the first load.
     */
    private int pageId = 1;
    /**
     * Total theater count reported by the latest response, used as the upper bound for paging.
     */
    private int numTheaters;
    private String mDate;
    private ActionBar mActionBar;
    private TextView mBuyTickets;
    /**
     * Stays false until page 1 has been shown, so scroll events before then do not request page 2.
     */
    private boolean mLoadMore = false;
    /**
     * Accumulates favorite theaters first, then the filtered page-1 theaters, and feeds the
     * adapter on the first page.
     */
    private List<Theater> mListOfTheaters = new ArrayList<>();
    private Location mUserLocation;

    /**
     * Saved theater ids as strings, compared against String.valueOf(theater id) when filtering
     * server pages.
     */
    List<String> mFavTheaterIdList = new ArrayList<>();

    /**
     * Packs the arguments into a Bundle so they survive fragment recreation; onCreateView reads
     * them back under the same keys.
     */
    public static ShowTimesSelectedTabFragment getInstance(String date,
                                                                String movieId,
                                                                String movieName,
                                                                String movieUrl,
                                                                String fromTabforAnalytics,
                                                                Double lat,
                                                                Double lon) {
                                                                         ShowTimesSelectedTabFragment showtimesTabFragment = new ShowTimesSelectedTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("movie_id", movieId);
        bundle.putString("date", date);
        bundle.putString("movie_name", movieName);
        bundle.putString("fromtabfor_analytics", fromTabforAnalytics);
        bundle.putString("movieurl", movieUrl);
        // The Double arguments are unboxed here, so a null lat or lon would throw.
        bundle.putDouble("lat",lat);
        bundle.putDouble("lon",lon);
        showtimesTabFragment.setArguments(bundle);
        return showtimesTabFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.showtimes_tab_layout_new, container, false);
        mShowtimesListView = (ListView) v.findViewById(R.id.showtimes_listview_new);
        mShowtimesListView.setSelector(android.R.color.transparent);
        // Two spacer views are used as header and footer, giving 10dp of padding above and
        // below the rows.
        View view = new View(getActivity());
        view.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        View footerView = new View(getActivity());
        footerView.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        mShowtimesListView.addHeaderView(view);
        mShowtimesListView.addFooterView(footerView);
        mMovieName = getArguments().getString("movie_name");
        mFromTabForAnalytics = getArguments().getString("fromtabfor_analytics");
        mMovieUrl = getArguments().getString("movieurl");
        // This fragment is passed as the adapter's listener, so the adapter's share, showtime and
        // favorite clicks come back to the callbacks at the end of the class.
        mAdapter = new ShowtimesAdapter(getActivity(), this, mMovieName, mMovieUrl, mFromTabForAnalytics);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressbarshowtimestabs);
        // The animation adapter wraps mAdapter and must know the ListView to run its fade-in; the
        // ListView gets the wrapper, while the code below updates mAdapter directly.
        AlphaInAnimationAdapter swingRightInAnimationAdapter = new AlphaInAnimationAdapter(mAdapter);
        swingRightInAnimationAdapter.setAbsListView(mShowtimesListView);
        mShowtimesListView.setAdapter(swingRightInAnimationAdapter);
        mDate = getArguments().getString("date");
        mMovieId = getArguments().getString("movie_id");
        mLati = getArguments().getDouble("lat");
        mLongi = getArguments().getDouble("lon");
        Preferences prefs = new Preferences(getActivity());
        // The stored location string is sent to the showtimes service as the zip code parameter of
        // every page request.
        mZipCode = prefs.getMyLocation();
        // A user Location is built unless both coordinates equal 1.0; distance calculations later
        // depend on it being set.
        if(mLati!=1.0 || mLongi !=1.0) {
            mUserLocation = new Location("");
            mUserLocation.setLatitude(mLati);
            mUserLocation.setLongitude(mLongi);
        }
        mNoShowTimesAvailable = (RelativeLayout) v.findViewById(R.id.no_showtimes_available);
        // Starts the whole loading chain; the list stays invisible behind the progress bar until
        // page 1 arrives.
        loadDataFavTheaters(mDate);
        mShowtimesListView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mShowtimesListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Endless scrolling is ignored until the first page has set mLoadMore.
                if (mLoadMore)
                    loadMore();
            }
        });
        return v;
    }

    public void loadMore() {
        // pageId advances only when a request is sent.
        if (((MoviefoneApplication) getActivity().getApplication()).isNetworkConnected()) {
            // Stops paging once the adapter count reaches the total theater count from the last
            // response.
            if (mAdapter.getCount() < numTheaters) {
                pageId++;
                mProgressBar.setVisibility(View.VISIBLE);
                loadData(mDate, mMovieId, pageId, mZipCode);
            }
        } else {
            Toast.makeText(getActivity(), "Please make sure you are connected to internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Delivered by the bus only while the fragment is resumed; reloads only when no later page has
     * been requested, so loaded pages are not reset.
     */
    @Subscribe
    public void reloadOnNetworkEnabled(ReloadShowTimeScreen reloadShowTimeScreen) {
        if (pageId == 1)
            loadData(mDate, mMovieId, pageId, mZipCode);
    }


    /**
     * Requests one page of showtimes and merges it into the adapter; the subscriber reads the
     * pageId parameter, not the field, to decide between first-page and later-page handling.
     */
    public void loadData(String date, String movieId, int pageId, String zipCode) {
        Subscriber<Showtimes> subscriber = new Subscriber<Showtimes>() {
            @Override
            public void onCompleted() {
                //Nothing to do here
            }

            // On failure, the list is hidden and the empty-state view is shown, even for a failed
            // later page.
            @Override
            public void onError(Throwable e) {
                mProgressBar.setVisibility(View.GONE);
                mShowtimesListView.setVisibility(View.INVISIBLE);
                mNoShowTimesAvailable.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(Showtimes showtimes) {
                numTheaters = showtimes.getNumTheaters();
                // The current last row is taken out and re-added after the new theaters, so
                // whatever row sits at the end of the list stays at the end.
                Theater theater = mAdapter.getItem(mAdapter.getCount() - 1);
                mAdapter.remove(theater);
                List<Theater> filterTheaterList = new ArrayList<Theater>();
                // Favorites are dropped from every page because they were already added from the
                // favorites request. On later pages an exception while filtering is swallowed,
                // keeping the theaters collected before it.
                if (pageId != 1) {
                    try {
                        for (Theater t : showtimes.getTheaters()) {
                            if (!mFavTheaterIdList.contains(String.valueOf(t.getId()))) {
                                filterTheaterList.add(t);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    for (Theater t : showtimes.getTheaters()) {
                        if (!mFavTheaterIdList.contains(String.valueOf(t.getId()))) {
                            filterTheaterList.add(t);
                        }
                    }
                }
                // Page 1 rebuilds the adapter from mListOfTheaters so favorites come first,
                // followed by this page's other theaters; later pages only append.
                if (pageId == 1) {
                    mAdapter.clear();
                    mListOfTheaters.addAll(filterTheaterList);
                    mAdapter.addAll(mListOfTheaters);
                } else {
                    mAdapter.addAll(filterTheaterList);
                }
                mAdapter.add(theater);
                mAdapter.notifyDataSetChanged();
                // Only the first page posts the viewed-details analytics event with the theater
                // count, reveals the list and enables endless scrolling.
                if (pageId == 1) {
                    BusProvider.getInstance().post(new ShowTimesDetailsViewed(mFromTabForAnalytics, String.valueOf(numTheaters)));
                    mShowtimesListView.setVisibility(View.VISIBLE);
                    mLoadMore = true;
                }
                mProgressBar.setVisibility(View.GONE);
                mNoShowTimesAvailable.setVisibility(View.INVISIBLE);
            }
        };
        // The request is bound to the fragment's lifecycle and cached so its single result is
        // replayed to any later subscriber.
        Observable<Showtimes> movieObservable =
                AppObservable.bindFragment(this, getObservableData(date, movieId, pageId, zipCode)).cache();
        // Kept in the subscription field so the base class can reach it; each call overwrites the
        // previous page's subscription.
        subscription = movieObservable.subscribe(subscriber);
    }

    /**
     * Decides which request starts the chain: with no saved theaters or on any failure reading
     * them, it goes straight to page 1; otherwise favorites are fetched first.
     */
    public void loadDataFavTheaters(String date) {
        try {
            MyTheatersDataSource data = new MyTheatersDataSource
                    (getActivity());
            data.open();
            // The data source is opened before and closed after the query; an exception between
            // those calls skips the close and falls back to page 1.
            List<Theater> theaters = data.getMyTheaters(MyTheatersDataSource.ALL_MY_THEATERS);
            data.close();
            for (Theater t : theaters) {
                mFavTheaterIdList.add(String.valueOf(t.getId()));
            }
            if (mFavTheaterIdList.isEmpty()) {
                loadData(mDate, mMovieId, pageId, mZipCode);
            } else
                loadDataForFavorites(TextUtils.join(",", mFavTheaterIdList), mMovieId, date);
        } catch (Exception e) {
            loadData(mDate, mMovieId, pageId, mZipCode);
        }

    }

    /**
     * Fetches this movie's showtimes at the favorite theaters, adds them to mListOfTheaters, then
     * always continues with page 1, even when the request fails.
     */
    private void loadDataForFavorites(String theaterIdListString, String movieId, String date) {
        Subscriber<List<Theater>> subscriber = new Subscriber<List<Theater>>() {
            @Override
            public void onCompleted() {
                //Nothing to do
            }

            @Override
            public void onError(Throwable e) {
                loadData(mDate, mMovieId, pageId, mZipCode);
            }

            @Override
            public void onNext(List<Theater> theaterList) {

                // Each favorite theater gets a distance, keeps only the matching movie, and is
                // queued ahead of the general results.
                for (Theater t : theaterList) {
                    // Distance is computed only when the latitude is not 1.0; otherwise the
                    // theater keeps whatever miles value it already had.
                    if(mLati!=1.0) {
                        Location theaterLocation = new Location("");
                        theaterLocation.setLatitude(t.getLatitude().floatValue());
                        theaterLocation.setLongitude(t.getLongitude().floatValue());
                        /*Converting distances to miles from meters*/
                        Double milesFromUser = mUserLocation.distanceTo(theaterLocation) * 0.000621371;
                        String milesFromUserString;
                        /*Remove decimals when number > 999.*/
                        if (milesFromUser > 999) {
                            // Large distances are rounded up to whole miles, for example 1242.74
                            // becomes "1243".
                            milesFromUserString = String.valueOf((long) Math.ceil(milesFromUser));
                        } else {
                            // Below that, at most two decimals are kept and trailing zeros
                            // dropped, so 3.14159 gives "3.14" and 5.0 gives "5".
                            milesFromUserString = new DecimalFormat("#.##").format(milesFromUser);
                        }
                        t.setMiles(milesFromUserString);
                    }
                    List<Movie> filteredMovieList = new ArrayList<Movie>();
                    List<Movie> movieList = t.getMovies();
                    for (Movie mov : movieList) {
                        // Movie ids are matched ignoring case; movies with a null id or another id
                        // are dropped from this theater.
                        if (mov.getId() != null && mov.getId().equalsIgnoreCase(mMovieId)) {
                            for (Showtime showtime : mov.getShowtimes()) {
                                // Every showtime of the matching movie gets the fragment's date
                                // reformatted from yyyyMMdd to yyyy-MM-dd; if parsing fails, that
                                // showtime's date is left unchanged.
                                String originalString = mDate;
                                try {
                                    Date date = new SimpleDateFormat("yyyyMMdd").parse(originalString);
                                    String dateString = new SimpleDateFormat("yyyy-MM-dd").format(date);
                                    showtime.setDate(dateString);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            filteredMovieList.add(mov);
                        }

                    }
                    t.setMovies(filteredMovieList);
                    mListOfTheaters.add(t);
                }
                // Page 1 is requested only after all favorites are queued, so they appear first
                // when page 1 rebuilds the adapter.
                loadData(mDate, mMovieId, pageId, mZipCode);

            }
        };
        // The response's theaters are flattened into one stream, duplicates by theater id are
        // dropped keeping the first, and the rest are collected back into one list.
        Observable<List<Theater>> movieObservable =
                AppObservable.bindFragment(this,
                        getShowTimesForFav(movieId, date, theaterIdListString))
                        .flatMap(new Func1<Showtimes, Observable<Theater>>() {
                            @Override
                            public Observable<Theater> call(Showtimes showtimes) {
                                return Observable.from(showtimes.getTheaters());
                            }
                        }).distinct(new Func1<Theater, Integer>() {
                            @Override
                            public Integer call(Theater theater) {
                                return theater.getId();
                            }
                        })
                        .toList();
        // This subscription is not stored, unlike the one in loadData.
        movieObservable.subscribe(subscriber);
    }

    /**
     * Fetches the showtimes of the given movie at the favorite theaters.
     *
     * @param movieId             The id of movie for which this call is made
     * @param date                The date specified in query string
     * @param theaterIdListString Comma separated ids of the favorite theaters
     * @return the showtimes observable
     */
    private Observable<Showtimes> getShowTimesForFav(String movieId, String date,
                                                      String theaterIdListString) {
        return MoviefoneRestAdapter.
                getRestService().
                getMoviesPlayingAtFavTheater(movieId, theaterIdListString, date);
    }

    private Observable<Showtimes> getObservableData(String date, String movieId, int pageId, String zipCode) {
        // Each page asks for 30 theaters; pageId selects which block of 30 is returned.
        return MoviefoneRestAdapter
                .getRestService()
                .getShowtimesInfo(movieId, zipCode, date, 30, pageId);
    }

    /**
     * Unregistering here means bus events such as the network reload are missed while paused.
     */
    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    /**
     * Posts the analytics event for a clicked showtime.
     */
    public void captureAnalytics_ShowtimeClicked(ShowTimeClicked showTimeClicked) {
        BusProvider.getInstance().post(showTimeClicked);
    }

    /**
     * Posts the analytics event for the share icon clicked from showtimes.
     */
    public void captureAnalytics_ShareButtonClicked(ShareClickedFromShowtimes shareClickedFromShowtimes) {
        BusProvider.getInstance().post(shareClickedFromShowtimes);
    }

    @Override
    public void onShareButtonClicked(ShareClickedFromShowtimes shareClickedFromShowtimes) {
        captureAnalytics_ShareButtonClicked(shareClickedFromShowtimes);
    }

    @Override
    public void onShowTimeClicked(ShowTimeClicked showTimeClicked) {
        captureAnalytics_ShowtimeClicked(showTimeClicked);
    }

    /**
     * Adding a favorite posts a MyTheaterAdded event; this list itself is not reloaded here.
     */
    @Override
    public void onFavButtonClicked() {
        refreshMyTheatersList();
    }

    private void refreshMyTheatersList(){
        MyTheaterAdded addTheater = new MyTheaterAdded();
        BusProvider.getInstance().post(addTheater);
    }
}
