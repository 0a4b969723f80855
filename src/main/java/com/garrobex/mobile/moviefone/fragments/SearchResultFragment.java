/*
 * Shows one of several result lists in a single RecyclerView: a keyword movie search or a
 * five-digit zip code theater lookup, top box office, now playing, coming soon, theaters near the
 * saved location, the locally stored favourite theaters, or movies playing near the user. loadData
 * picks a loader from the search type, and each loader calls the REST service through a Retrofit
 * callback or an RxJava observable, then installs or extends an adapter and switches the progress,
 * not-found and no-favourites views. mPage and mIsLoadingMoreResults decide when scrolling asks
 * for the next page, while mSearchType, mQuery and mSort are kept so that sorting, resuming and
 * zip code events can repeat the last load. The host activity must implement OnSearchFinished, and
 * loadData needs the preferences and views that onCreateView sets up, so the first load runs from
 * onViewCreated.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.MovieDetailActivity;
import com.garrobex.mobile.moviefone.activities.MyLocationActivity;
import com.garrobex.mobile.moviefone.activities.TheatersActivity;
import com.garrobex.mobile.moviefone.adapters.PlayingNearMeAdapter;
import com.garrobex.mobile.moviefone.adapters.SearchResultListAdapter;
import com.garrobex.mobile.moviefone.adapters.SearchTheaterListAdapter;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.ZipCodeChanged;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.Movies;
import com.garrobex.mobile.moviefone.models.PlayingNearMe;
import com.garrobex.mobile.moviefone.models.Search;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.models.Theaters;
import com.garrobex.mobile.moviefone.models.TopBoxOffice;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.garrobex.mobile.moviefone.utils.ProcessPlayingNearMeMovies;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.functions.Func1;

/**
 * Receives title clicks from PlayingNearMeAdapter and turns each one into a movie detail lookup.
 */
public class SearchResultFragment extends MoviefoneBaseFragment implements PlayingNearMeAdapter.OnMovieTitleClickedListener {

    /**
     * Sort keys sent to the REST service as the sortBy argument, and kept in mSort for
     * scroll-triggered reloads.
     */
    public static final String SORT_BY_TITLE_TEXT = "movie-title";
    public static final String SORT_BY_MPAA_TEXT = "mpaa-rating";

    /**
     * Search type codes dispatched by loadData and stored in the fragment arguments; NORMAL_SEARCH
     * is the only type that uses the query text.
     */
    public static final int NORMAL_SEARCH = -10;
    public static final int THEATERS_NEAR_SEARCH = 0;
    public static final int MY_THEATERS_SEARCH = 1;
    public static final int PLAYING_NOW_NEAR_ME = 3;
    public static final int TOP_BOX_OFFICE_SEARCH = 2;
    public static final int NOW_PLAYING_SEARCH = 4;
    public static final int COMING_SOON_SEARCH = 5;

    /**
     * These int sort codes are not read anywhere in this class; sorting passes the string keys
     * above instead.
     */
    public static final int SORT_BY_TITLE = 0;
    public static final int SORT_BY_RELEASE_DATE = 1;
    public static final int SORT_BY_MPAA_RATING = 2;

    public static final String TAG_SEARCH_RESULT_FRAGMENT = "tag_search_result_fragment";
    /**
     * Argument keys written by getInstance and read back in onViewCreated.
     */
    private static final String QUERY_SEARCH = "query_search";
    private static final String SEARCH_TYPE = "search_type";

    private Activity mActivity;
    private ProgressBar mPgLoading;
    private RecyclerView mRvSearchList;
    private double mLatitude;
    private double mLongitude;
    private String mZipCode;
    /**
     * Page most recently requested; the scroll listener asks for mPage + 1, and setTheatersToList
     * appends instead of replacing only when it is above 1.
     */
    private int mPage = 1;
    private SearchResultListAdapter mSearchAdapter;
    /**
     * Paging gate: while true the scroll listener requests nothing. Loaders set it true when no
     * further page should be fetched and false when a non-empty page arrived.
     */
    private boolean mIsLoadingMoreResults = false;
    private String mQuery;
    private int mSearchType;
    private LinearLayout mLlSearchNotFound;
    private TextView mTvNotFoundMessage;
    /**
     * Accumulates theaters across the recursive pages of loadPlayingNowNearMe; it is cleared only
     * when page 1 is requested.
     */
    private List<Theater> mAllTheaters = new ArrayList<>();
    private LinearLayout mLlNoFavoriteTheaters;
    public OnSearchFinished mCallbackMenu;
    private GoogleApiClient mGoogleApiClient;
    private Location mLocation;
    private Preferences mPreferences;
    private String mSort;
    private SearchTheaterListAdapter mSearchTheaterAdapter;
    /**
     * True only while the "turn on location" message is displayed, so a tap on the shared
     * not-found layout opens the location screen only in that state.
     */
    private boolean isLocationdisabledShowing = false;
    private TextView mSeeMoreFavSearchTextView;

    /**
     * Factory that stores the query and search type as arguments so they survive fragment
     * recreation; nothing is loaded until onViewCreated reads them.
     */
    public static SearchResultFragment getInstance(String query, int searchType) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(QUERY_SEARCH, query);
        bundle.putInt(SEARCH_TYPE, searchType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Registers on the event bus for ZipCodeChanged; it pairs with the unregister in onDestroy, so
     * events can reach the fragment throughout that span, even while its view is gone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity and preferences are captured here because loadData and
        // checkIfLocationAreEnabled depend on them; stored location values are read once, and only
        // getZipCodeChanged refreshes the coordinates later.
        mActivity = getActivity();
        mPreferences = new Preferences(mActivity);
        mZipCode = mPreferences.getMyLocation();
        mLatitude = mPreferences.getLatitude();
        mLongitude = mPreferences.getLongitude();

        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        mPgLoading = (ProgressBar) view.findViewById(R.id.pg_loading_search);
        mRvSearchList = (RecyclerView) view.findViewById(R.id.rv_list_search);
        mLlSearchNotFound = (LinearLayout) view.findViewById(R.id.ll_search_not_found);
        mTvNotFoundMessage = (TextView) view.findViewById(R.id.tv_not_found_message);
        mLlNoFavoriteTheaters = (LinearLayout) view.findViewById(R.id.ll_no_favorite_theaters);
        mSeeMoreFavSearchTextView = (TextView) view.findViewById(R.id.see_more_from_home);

        mRvSearchList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity.getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvSearchList.setLayoutManager(layoutManager);
        // Infinite scroll: when the last adapter item becomes visible, the next page is requested.
        // For example, with 20 items and item 19 visible, loadData runs with mPage + 1. Setting
        // the flag first stops repeated onScrolled calls from firing duplicate requests before the
        // response arrives.
        mRvSearchList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int item = layoutManager.findLastVisibleItemPosition();
                int total = layoutManager.getItemCount();
                // The favourite theater list is read whole from local storage, so it is never
                // paged.
                if (!mIsLoadingMoreResults && mSearchType != MY_THEATERS_SEARCH) {
                    if (item == total - 1) {
                        mIsLoadingMoreResults = true;
                        loadData(mQuery, mSearchType, mPage + 1, mSort);
                    }
                }
            }
        });

        return view;
    }

    /**
     * First load, always on page mPage (initially 1) with no sort key.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        mQuery = bundle.getString(QUERY_SEARCH);
        mSearchType = bundle.getInt(SEARCH_TYPE);

        loadData(mQuery, mSearchType, mPage, "");
    }

    /**
     * Casts the host activity; a host that does not implement OnSearchFinished fails here with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbackMenu = (OnSearchFinished) activity;
    }

    /**
     * Resets the status views, records the request state for later paging and sorting, then
     * dispatches on searchType. Location counts as usable only when both the system check and the
     * stored location preference are true.
     */
    public void loadData(final String query, final int searchType, final int page, String sortedBy) {
        boolean isLocationEnabled = checkIfLocationAreEnabled() && mPreferences.getLocationStatus();

        hideNotFoundView();
        hideNoFavoriteTheaters();

        mSearchType = searchType;
        mPage = page;
        showProgressBar();
        mQuery = query;
        mSort = sortedBy;

        if (isLocationEnabled) {
            mSeeMoreFavSearchTextView.setText(getString(R.string.view_theaters_near_me));
        }

        // The click target is re-evaluated at click time: with location usable it opens the
        // theaters screen, otherwise the location picker. It is reassigned on every call.
        mLlNoFavoriteTheaters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkIfLocationAreEnabled() && mPreferences.getLocationStatus()) {
                    Intent intent = new Intent(mActivity, TheatersActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivity, MyLocationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        // Type is checked before the query, so the null query passed by onResume for
        // MY_THEATERS_SEARCH is never dereferenced here. A query made only of digits and exactly
        // five characters long, such as "90210", becomes a theater lookup by zip code; "9021" or
        // "9021a" becomes a keyword search. An empty normal query falls through to the not-found
        // view.
        if (searchType == NORMAL_SEARCH && !query.isEmpty()) {
            if (isZipCodeSearch(query) && query.length() == 5) {
                loadTheatersNearMeByZipCode(query, page, searchType);
            } else
                loadNormalSearch(query, sortedBy);
        } else if (searchType == TOP_BOX_OFFICE_SEARCH) {
            // Box office always loads page 1; the loader also closes the paging gate.
            loadDataBoxOffice(1, sortedBy);
        } else if (searchType == NOW_PLAYING_SEARCH) {
            loadListPopMovies(searchType, page, sortedBy);
        } else if (searchType == COMING_SOON_SEARCH) {
            loadListPopMovies(searchType, page, sortedBy);
        } else if (searchType == THEATERS_NEAR_SEARCH) {
            // For nearby theaters, location is checked before connectivity; for playing-near-me
            // below, connectivity is checked first. Each case shows a different message.
            if (isLocationEnabled) {
                if (((MoviefoneApplication) mActivity.getApplication()).isNetworkConnected()) {
                    loadTheatersNearMe(mLatitude, mLongitude, page, searchType);
                } else {
                    showNotFoundView();
                }
            } else {
                showLocationDisabledView();
                hideRecyclerView();
            }
        } else if (searchType == MY_THEATERS_SEARCH) {
            loadMyTheaters(isLocationEnabled);
        } else if (searchType == PLAYING_NOW_NEAR_ME) {
            if (((MoviefoneApplication) mActivity.getApplication()).isNetworkConnected()) {
                if (isLocationEnabled) {
                    // Requests pages of 25 theaters starting from page 1; loadPlayingNowNearMe
                    // follows further pages on its own.
                    loadPlayingNowNearMe(mLatitude, mLongitude, 25, 1);
                } else {
                    showLocationDisabledView();
                    hideRecyclerView();
                }
            } else {
                showNotFoundView();
            }
        } else {
            showNotFoundView();
        }
    }

    /**
     * Tells the host before the request starts, then on success shows the returned theaters with
     * adapter tag 4. The failure branch separates Retrofit's NETWORK error kind, which gets the
     * no-network text, from all other errors, which get the not-found text.
     */
    private void loadTheatersNearMeByZipCode(final String query, final int page, final int searchType) {
        mCallbackMenu.onCompleteLoadTheatersSearch();
        MoviefoneRestAdapter.getRestService().getTheatersNearMeByZipCode(query, "30", "20", page, new Callback<Theaters>() {
            @Override
            public void success(Theaters theaters, Response response) {
                hideProgressBar();
                boolean isLocationEnabled = checkIfLocationAreEnabled() && mPreferences.getLocationStatus();
                setTheatersToList(theaters.getTheaters(), 4, isLocationEnabled);
            }
            @Override
            public void failure(RetrofitError error) {
                hideProgressBar();
                if (error.getKind().toString().equals("NETWORK")) {
                    showNoNetworkMessage();
                }
                else
                showNotFoundView();
            }
        });
    }

    /**
     * Fetches theaters showing movies on today's date near the coordinates, following pages until
     * one comes back short. For example, 60 theaters with count 25 arrive as 25, 25 and 10, and
     * the 10-item page ends the chain with all 60 collected. With exactly 50, a third empty page
     * ends it. The progress bar stays visible until the list is shown or a request fails.
     */
    private void loadPlayingNowNearMe(final double latitude, final double longitude, final int count, final int page) {
        if (page == 1) {
            mAllTheaters.clear();
        }
        String lat = Double.toString(latitude);
        String lng = Double.toString(longitude);

        MoviefoneRestAdapter.getRestService().getPlayingNearMe(getDate(), lat, lng, "30", Integer.toString(count), page, new Callback<Theaters>() {
            @Override
            public void success(Theaters theaters, Response response) {
                int theaterTotal = theaters.getNumTheaters();
                // A full page means more theaters may follow, so keep fetching
                if (theaters.getTheaters().size() == count) {
                    mAllTheaters.addAll(theaters.getTheaters());
                    loadPlayingNowNearMe(latitude, longitude, count, (page + 1));
                } else if (theaters.getTheaters().size() == 0) {
                    processMoviesPlayingNearMe(mAllTheaters);
                } else {
                    mAllTheaters.addAll(theaters.getTheaters());
                    processMoviesPlayingNearMe(mAllTheaters);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressBar();
                if (error.getKind().toString().equals("NETWORK")) {
                    showNoNetworkMessage();
                }
                else
                    showNotFoundView();
            }
        });
    }

    /**
     * Fetches 20 theaters per page near the coordinates. The adapter tag is 2 when called for
     * THEATERS_NEAR_SEARCH and 4 otherwise; setTheatersToList decides whether the page is appended
     * or replaces the list.
     */
    private void loadTheatersNearMe(double latitude, double longitude, int page, final int from) {
        MoviefoneRestAdapter.getRestService().getTheatersNearMeWithPage(Double.toString(latitude), Double.toString(longitude), "30", "20", page, new Callback<Theaters>() {
            @Override
            public void success(Theaters theaters, Response response) {
                hideProgressBar();
                mCallbackMenu.onCompleteLoadTheaters();
                int tagFrom = (from == SearchResultFragment.THEATERS_NEAR_SEARCH) ? 2 : 4;
                boolean isLocationEnabled = checkIfLocationAreEnabled() && mPreferences.getLocationStatus();
                setTheatersToList(theaters.getTheaters(), tagFrom, isLocationEnabled);
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressBar();
                if (error.getKind().toString().equals("NETWORK")) {
                    showNoNetworkMessage();
                }
                else
                showNotFoundView();
            }
        });
    }

    /**
     * Reads every saved theater synchronously from local storage, closing the data source before
     * building the list. A null result is turned into an empty list with the no-favourites view
     * shown. The constant PLAYING_NOW_NEAR_ME (3) is passed as the adapter tag.
     */
    private void loadMyTheaters(boolean islocationEnabled) {
        hideNotFoundView();
        hideNoFavoriteTheaters();
        hideProgressBar();

        MyTheatersDataSource myTheatersDataSource = new MyTheatersDataSource(mActivity);
        myTheatersDataSource.open();
        List<Theater> theaters;
        theaters = myTheatersDataSource.getMyTheaters(MyTheatersDataSource.ALL_MY_THEATERS);
        myTheatersDataSource.close();

        if (theaters == null) {
            theaters = new ArrayList<>();
            showNoFavoriteTheaters();
        }

        mCallbackMenu.onCompleteLoadTheaters();
        setTheatersToList(theaters, PLAYING_NOW_NEAR_ME, islocationEnabled);
    }

    /**
     * Appends only when an adapter already exists and a later page is being loaded; an empty later
     * page closes the paging gate so scrolling stops asking for more. Otherwise a new adapter
     * replaces the list. The isAdded check skips adapter creation when an asynchronous response
     * arrives after the fragment has been detached.
     */
    private void setTheatersToList(List<Theater> theaters, int TAG_FROM, boolean isLocationEnabled) {
        mRvSearchList.setVisibility(View.VISIBLE);
        if (mSearchTheaterAdapter != null && mPage > 1) {
            if (theaters.size() > 0) {
                mSearchTheaterAdapter.addMoreTheaters(theaters);
                mIsLoadingMoreResults = false;
            } else {
                mIsLoadingMoreResults = true;
            }
        } else {
            if (theaters.size() == 0) {
                theaters = new ArrayList<>();
            }

            if (isAdded()) {
                mSearchTheaterAdapter = new SearchTheaterListAdapter(theaters, mActivity, TAG_FROM, isLocationEnabled);
                mRvSearchList.setAdapter(mSearchTheaterAdapter);
            }
        }
    }

    /**
     * Keyword search returns a single result set, so the list is always replaced. With zero movies
     * the not-found view is shown and an empty adapter is still installed; the host is notified
     * only while the fragment is attached.
     */
    private void loadNormalSearch(String query, String sortBy) {
        MoviefoneRestAdapter.getRestService().getSearchQuery(query, sortBy, new Callback<Search>() {
            @Override
            public void success(Search search, Response response) {
                List<Movie> movies;
                if (search.getMovies().size() > 0) {
                    movies = search.getMovies();
                } else {
                    movies = new ArrayList<>();
                    showNotFoundView();
                }

                if (isAdded()) {
                    mSearchAdapter = new SearchResultListAdapter(movies, mActivity, NORMAL_SEARCH);
                    mRvSearchList.setAdapter(mSearchAdapter);
                    mCallbackMenu.onNormalSearchFinished();
                    hideProgressBar();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressBar();
                if (error.getKind().toString().equals("NETWORK")) {
                    showNoNetworkMessage();
                }
                else
                showNotFoundView();
            }
        });
    }

    /**
     * Returns true when every character is a digit, stopping at the first non-digit. For an empty
     * string the loop never runs and the result is true, but loadData excludes empty queries
     * before calling it.
     */
    private boolean isZipCodeSearch(String query) {
        boolean valid = true;
        for (int i = 0; i < query.length(); i++) {
            if (Character.isDigit(query.charAt(i))) {
                valid = true;
            } else {
                valid = false;
                break;
            }
        }
        return valid;
    }

    /**
     * Closes the paging gate up front, so scrolling never loads a second box office page. An empty
     * adapter is installed first, and onNext then adds each item's movie to whichever adapter the
     * RecyclerView holds at that moment.
     */
    private void loadDataBoxOffice(final int page, String sortBy) {
        mIsLoadingMoreResults = true;
        String pageString = Integer.toString(page);
        List<Movie> movies = new ArrayList<>();
        if (isAdded()) {
            mSearchAdapter = new SearchResultListAdapter(movies, mActivity, TOP_BOX_OFFICE_SEARCH);
            mRvSearchList.setAdapter(mSearchAdapter);
        }
        final Subscriber<TopBoxOffice> subscriberBoxOffice = new Subscriber<TopBoxOffice>() {
            @Override
            public void onCompleted() {
                hideProgressBar();
                mCallbackMenu.onSearchFinished();
                mCallbackMenu.onTopBoxLoaded();
            }

            @Override
            public void onError(Throwable e) {
                hideProgressBar();
                showNoNetworkMessage();
            }

            @Override
            public void onNext(TopBoxOffice topBoxOffice) {
                ((SearchResultListAdapter) mRvSearchList.getAdapter()).addData(topBoxOffice.getMovie());
            }
        };

        // bindFragment ties delivery to this fragment's lifecycle on the main thread. flatMap
        // turns the returned list into one emission per entry, up to the 100 requested, and cache
        // shares a single request among subscribers. The subscription is kept in the field
        // inherited from the base fragment.
        Observable<TopBoxOffice> boxOfficeObservable = AppObservable.bindFragment(
                this,
                MoviefoneRestAdapter.getRestService().getBoxOfficeWithSort(sortBy, pageString, "100")
        )
                .flatMap(new Func1<List<TopBoxOffice>, Observable<TopBoxOffice>>() {
                    @Override
                    public Observable<TopBoxOffice> call(List<TopBoxOffice> topBoxOffices) {
                        return Observable.from(topBoxOffices);
                    }
                })
                .cache();

        subscription = boxOfficeObservable.subscribe(subscriberBoxOffice);
    }

    /**
     * Page 1, or a missing adapter, starts a fresh list; later pages reuse the existing adapter so
     * onNext appends to it.
     */
    private void loadListPopMovies(final int type, final int page, String sortedBy) {
        List<Movie> movies = new ArrayList<>();
        if (mSearchAdapter == null || page == 1) {
            if (isAdded()) {
                mSearchAdapter = new SearchResultListAdapter(movies, mActivity, type);
                mRvSearchList.setAdapter(mSearchAdapter);
            }
        }

        Subscriber<Movie> subscriber = new Subscriber<Movie>() {
            @Override
            public void onCompleted() {
                hideProgressBar();
                if (type == COMING_SOON_SEARCH) {
                    mCallbackMenu.onSearchFinished();
                } else {
                    mCallbackMenu.onSearchFinished();
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgressBar();
                showNoNetworkMessage();
            }

            @Override
            public void onNext(Movie movie) {
                ((SearchResultListAdapter) mRvSearchList.getAdapter()).addData(movie);
            }
        };

        // The flatMap both splits the page into single movies and sets the paging gate: a
        // non-empty page reopens it for the next scroll, and an empty page keeps it closed because
        // no more results exist.
        Observable<Movie> movieObservable = AppObservable.bindFragment(
                this,
                getObservableMovie(type, page, sortedBy)
        )
                .flatMap(new Func1<Movies, Observable<Movie>>() {

                    @Override
                    public Observable<Movie> call(Movies movies) {
                        if (movies.getMovies().size() > 0) {
                            mIsLoadingMoreResults = false;
                            return Observable.from(movies.getMovies());
                        }
                        // No more pages to load
                        mIsLoadingMoreResults = true;
                        return Observable.empty();
                    }
                })
                .cache();

        subscription = movieObservable.subscribe(subscriber);
    }

    /**
     * Records the page in mPage so the next scroll requests the page after it. Only the coming
     * soon and now playing types produce a request, each asking for 100 movies with the given sort
     * key.
     */
    private Observable<Movies> getObservableMovie(int type, int page, String sortedBy) {
        mPage = page;
        String pageString = Integer.toString(page);

        if (type == COMING_SOON_SEARCH) {
            return MoviefoneRestAdapter.getRestService().getComingSoonMoviesWithSort(sortedBy, pageString, "100");
        }
        if (type == NOW_PLAYING_SEARCH) {
            return MoviefoneRestAdapter.getRestService().getInTheatersWithSort(sortedBy, pageString, "100");
        }
        return null;
    }

    /**
     * Sorting restarts at page 1 with the title key. Only a normal search keeps its query, since
     * the other types ignore the query text.
     */
    public void sortByTitle() {
        if (mSearchType == NORMAL_SEARCH) {
            loadData(mQuery, mSearchType, 1, SORT_BY_TITLE_TEXT);
        } else {
            loadData("", mSearchType, 1, SORT_BY_TITLE_TEXT);
        }
    }

    /**
     * Same as sortByTitle but with the MPAA rating key.
     */
    public void sortByMPAA() {
        if (mSearchType == NORMAL_SEARCH) {
            loadData(mQuery, mSearchType, 1, SORT_BY_MPAA_TEXT);
        } else {
            loadData("", mSearchType, 1, SORT_BY_MPAA_TEXT);
        }
    }

    private void hideProgressBar() {
        mPgLoading.setVisibility(View.GONE);
    }

    private void showProgressBar() {
        mPgLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the adapter so old results disappear behind the message, and clears the location
     * flag so a tap on this shared layout does nothing.
     */
    private void showNotFoundView() {
        hideProgressBar();
        mRvSearchList.setAdapter(null);
        isLocationdisabledShowing = false;
        mTvNotFoundMessage.setText(getString(R.string.search_not_found));
        mLlSearchNotFound.setVisibility(View.VISIBLE);
    }

    /**
     * Shares the not-found layout but shows the no-network text; callers hide the progress bar
     * themselves before calling it.
     */
    private void showNoNetworkMessage() {
        mRvSearchList.setAdapter(null);
        isLocationdisabledShowing = false;
        mTvNotFoundMessage.setText(getString(R.string.no_network_search));
        mLlSearchNotFound.setVisibility(View.VISIBLE);
    }

    private void showNoFavoriteTheaters() {
        isLocationdisabledShowing = false;
        mLlNoFavoriteTheaters.setVisibility(View.VISIBLE);
    }

    private void hideNoFavoriteTheaters() {
        mLlNoFavoriteTheaters.setVisibility(View.GONE);
    }

    /**
     * Reuses the not-found layout for the location message. Its tap opens the location picker only
     * if location is still unusable and this message is still the one displayed.
     */
    private void showLocationDisabledView() {
        hideProgressBar();
        isLocationdisabledShowing = true;
        mTvNotFoundMessage.setText(getString(R.string.turn_on_location));
        mLlSearchNotFound.setVisibility(View.VISIBLE);
        mLlSearchNotFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkIfLocationAreEnabled() && isLocationdisabledShowing) {
                    openMyLocationActivity();
                }
            }
        });
    }

    /**
     * Removing the listener stops a later not-found or no-network message from inheriting the
     * location tap action.
     */
    private void hideNotFoundView() {
        mLlSearchNotFound.setVisibility(View.GONE);
        mLlSearchNotFound.setOnClickListener(null);
    }

    private void showRecyclerView() {
        mRvSearchList.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the list's layout space, unlike GONE.
     */
    private void hideRecyclerView() {
        mRvSearchList.setVisibility(View.INVISIBLE);
    }

    /**
     * Host callbacks fired after loads finish: onNormalSearchFinished after keyword search,
     * onCompleteLoadTheatersSearch when a zip lookup starts, onCompleteLoadTheaters after theater
     * lists, onTopBoxLoaded after box office, and onSearchFinished after the movie lists.
     * onComingSoonLoaded is not called from this class.
     */
    public interface OnSearchFinished {
        void onSearchFinished();

        void onNormalSearchFinished();

        void onTopBoxLoaded();

        void onComingSoonLoaded();

        void onCompleteLoadTheaters();

        void onCompleteLoadTheatersSearch();
    }

    /**
     * Hands all collected theaters to ProcessPlayingNearMeMovies for sorting into PlayingNearMe
     * entries, then displays both the entries and the theaters.
     */
    private void processMoviesPlayingNearMe(List<Theater> theaters) {
        ProcessPlayingNearMeMovies processMovies = new ProcessPlayingNearMeMovies();
        List<PlayingNearMe> playingNearMe = processMovies.getMoviesSorted(theaters);
        showMoviesPlayingNearMe(playingNearMe, theaters);
    }

    /**
     * Closes the paging gate because the whole result was already collected page by page. The
     * theaters are wrapped in a Theaters model for the adapter, which gets this fragment as its
     * title click listener and the tag 2.
     */
    private void showMoviesPlayingNearMe(List<PlayingNearMe> playingNearMe, List<Theater> theaters) {
        mIsLoadingMoreResults = true;
        int count = playingNearMe.size();
        Theaters theatersModel = new Theaters();
        theatersModel.setTheaters(theaters);

        if (isAdded()) {
            showRecyclerView();
            PlayingNearMeAdapter adapter = new PlayingNearMeAdapter(mActivity, theatersModel, playingNearMe, count, this, 2);
            mRvSearchList.setAdapter(adapter);
            hideProgressBar();
            mCallbackMenu.onCompleteLoadTheaters();
        }
    }

    /**
     * Fetches the movie by id and opens the detail screen with it as the "movie" extra, with
     * "fromthumbnail" set to false. Any failure only shows a toast.
     */
    public void loadMovieDetailsById(String movieid) {
        MoviefoneRestAdapter.getRestService().getMovieInfo(movieid, new Callback<Movie>() {
            @Override
            public void success(Movie movie, Response response) {
                Intent intent = new Intent(getActivity(), MovieDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("fromthumbnail", false);
                intent.putExtra("movie", movie);
                getActivity().startActivity(intent);
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getActivity(), "No movie information available", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * With current location selected, location is usable if the network or GPS provider is on.
     * With a manually chosen location, it is usable whenever a stored location is non-null,
     * whatever the device settings.
     */
    public boolean checkIfLocationAreEnabled() {
        boolean locationEnabled = false;
        if (mPreferences.getIsCurrentLocationSelected()) {
            LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationEnabled = true;
            }
        } else {
            if (mPreferences.getMyLocation() != null) {
                locationEnabled = true;
            }
        }

        return locationEnabled;
    }

    private void openMyLocationActivity() {
        Intent intent = new Intent(mActivity, com.garrobex.mobile.moviefone.activities.MyLocationActivity.class);
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Clears the adapter's click flag when returning to the screen; a null adapter or one of
     * another class throws, and the empty catch ignores it. Favourite theaters are reloaded from
     * storage on every resume so the list matches what is currently saved.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mSearchType == TOP_BOX_OFFICE_SEARCH || mSearchType == COMING_SOON_SEARCH || mSearchType == NOW_PLAYING_SEARCH || mSearchType == NORMAL_SEARCH) {
            try {
                mSearchAdapter.mIsViewClicked = false;
            } catch (Exception e) {

            }
        } else if (mSearchType == PLAYING_NOW_NEAR_ME) {
            try {
                PlayingNearMeAdapter adapter = (PlayingNearMeAdapter) mRvSearchList.getAdapter();
                adapter.mIsViewClicked = false;
            } catch (Exception e) {

            }
        } else if (mSearchType == MY_THEATERS_SEARCH) {
            loadData(null, MY_THEATERS_SEARCH, 1, "");
        }
    }

    /**
     * Eight-digit year, month, day string in the device's default time zone, used as the showtime
     * date for playing-near-me.
     */
    private String getDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar c = Calendar.getInstance();
        return df.format(c.getTime());
    }

    /**
     * Bus handler: only location-based types reload, from page 1 with freshly read coordinates and
     * the last sort key; other types ignore the event.
     */
    @Subscribe
    public void getZipCodeChanged(ZipCodeChanged zipCodeChanged) {
        if (mSearchType == THEATERS_NEAR_SEARCH || mSearchType == PLAYING_NOW_NEAR_ME) {
            mLatitude = mPreferences.getLatitude();
            mLongitude = mPreferences.getLongitude();
            loadData(mQuery, mSearchType, 1, mSort);
        }
    }

    /**
     * Unregisters from the bus registered in onCreate so events stop reaching a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onMovieTitleClicked(String movId) {
        loadMovieDetailsById(movId);
    }
}
