/*
 * Shows one category of movies in a RecyclerView that can switch between a three-column grid and a
 * single-column list. Arguments set by getInstance choose the category and the starting layout.
 * onCreateView builds an empty adapter, and onActivityCreated starts loadData, which streams Movie
 * objects from the REST service into that adapter one at a time. The floating button toggles the
 * layout and posts a GridSelected event on the shared bus. Every instance registered between
 * onResume and onPause applies the mode through swapLayoutManager, which also writes it back into
 * the arguments.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.adapters.MovieGridAdapter;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.GridSelected;
import com.garrobex.mobile.moviefone.models.Images;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.Movies;
import com.garrobex.mobile.moviefone.models.TopBoxOffice;
import com.gc.materialdesign.views.ButtonFloat;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.functions.Func1;

public class MovieGridFragment extends MoviefoneBaseFragment {
    /**
     * Category codes stored under TYPE; loadData and the two observable helpers switch on them.
     */
    public static final int BOX_OFFICE = 0;
    public static final int NOW_PLAYING = 1;

    public static final int COMING_SOON = 2;

    private static final String TYPE = "type";
    private static final String ISGRID = "isgrid";

    private ButtonFloat mButtonFloat;
    private RecyclerView mMovieGridView;

    private Movies mMovies;
    private int mType;
    private ProgressBar mProgBar;
    private MovieGridAdapter mGridAdapter;
    /**
     * mIsGrid is only the layout the arguments request; isListView records which layout manager is
     * actually installed, and swapLayoutManager and the button compare against it.
     */
    private boolean mIsGrid = false;
    private boolean isListView = false;

    /**
     * Arguments survive fragment recreation, so the category and layout are read back from them in
     * onCreateView rather than kept only in fields.
     */
    public static MovieGridFragment getInstance(int type, boolean isGrid) {
        MovieGridFragment movieGridFragment = new MovieGridFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        args.putBoolean(ISGRID, isGrid);
        movieGridFragment.setArguments(args);
        return movieGridFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so GridSelected events posted while this fragment is
        // paused are not applied to it.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onGridSelected(GridSelected gridSelected) {
        boolean gridSelect = gridSelected.isGridSelected();

        swapLayoutManager(gridSelect, false);
    }

    /**
     * Installs the layout manager for gridSelect unless it is already in place; onCreate forces
     * installation because the RecyclerView has no manager yet. Traced from onCreateView with
     * isListView false: gridSelect false takes the else branch and installs the list, while
     * gridSelect true takes the onCreate branch and installs the grid.
     */
    private void swapLayoutManager(boolean gridSelect, boolean onCreate) {
        // Writing the mode into the arguments lets a recreated fragment start in the last layout
        // chosen.
        getArguments().putBoolean(ISGRID, gridSelect);
        if (gridSelect) {
            if (isListView) {
                isListView = false;
                mMovieGridView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                mGridAdapter.setIsList(isListView);
                mMovieGridView.invalidate();
            } else if (onCreate && !isListView) {
                mMovieGridView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                mGridAdapter.setIsList(isListView);
                mMovieGridView.invalidate();
            }
        } else {
            if (!isListView) {
                isListView = true;
                mMovieGridView.setLayoutManager(new LinearLayoutManager(getActivity()));
                mGridAdapter.setIsList(isListView);
                mMovieGridView.invalidate();
            } else if (onCreate && isListView) {
                mMovieGridView.setLayoutManager(new LinearLayoutManager(getActivity()));
                mGridAdapter.setIsList(isListView);
                mMovieGridView.invalidate();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mType = getArguments().getInt(TYPE);
        mIsGrid = getArguments().getBoolean(ISGRID);

        View v = inflater.inflate(R.layout.moviegridlayout, container, false);
        mMovieGridView = (RecyclerView) v.findViewById(R.id.moviegrid);
        mMovieGridView.setHasFixedSize(true);
        List<Movie> dataSet = new ArrayList<>();
        mButtonFloat = (ButtonFloat) v.findViewById(R.id.buttonFloat);
        mProgBar = (ProgressBar) v.findViewById(R.id.progbar);
        // Starts empty and is filled by onNext. isListView is still false here, and
        // swapLayoutManager sets the adapter's mode right after.
        mGridAdapter = new MovieGridAdapter(dataSet, getActivity(), isListView, mType);
        mMovieGridView.setAdapter(mGridAdapter);

        AnimationSet set = new AnimationSet(true);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideintop);
        set.addAnimation(animation);

        // Items play the slideintop animation when the RecyclerView lays them out.
        LayoutAnimationController controller =
                new LayoutAnimationController(set);
        mMovieGridView.setLayoutAnimation(controller);

        swapLayoutManager(mIsGrid, true);

        mButtonFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles relative to the current layout. Because this fragment is registered, the
                // post also reaches it, but swapLayoutManager finds the mode already applied and
                // does nothing; other registered fragments switch to match.
                if (!isListView) {
                    swapLayoutManager(false, false);
                    BusProvider.getInstance().post(new GridSelected(false));
                } else {
                    swapLayoutManager(true, false);
                    BusProvider.getInstance().post(new GridSelected(true));
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bar stays visible until the stream emits its first movie, completes or fails.
        mProgBar.setVisibility(View.VISIBLE);
        loadData();
    }

    /**
     * Builds a stream of Movie objects for mType and subscribes the adapter-feeding subscriber to
     * it. A type other than the three constants matches no case, so nothing loads.
     */
    public void loadData() {
        Observable<Movie> movieOb = null;

        Subscriber<Movie> mSubscriber = new Subscriber<Movie>() {
            @Override
            public void onCompleted() {
                mProgBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                mProgBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Could not load movies", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Movie movie) {
                // Movies are appended one by one as they arrive, so the view fills progressively.
                MovieGridAdapter adapter = (MovieGridAdapter) mMovieGridView.getAdapter();
                adapter.addData(movie);

                try {
                    Images images = movie.getImages();
                    images.getMovieposter();
                } catch (Exception e) {

                }

                mProgBar.setVisibility(View.GONE);
            }
        };

        switch (mType) {
            case BOX_OFFICE: {
                // bindFragment ties the call to this fragment's lifecycle and delivers on the main
                // thread. The list of box-office entries is flattened into single entries, and
                // each is reduced to its Movie. cache replays emitted items to later subscribers
                // without repeating the request.
                movieOb = AppObservable.bindFragment(this, getObservableDataTopBoxOffice(mType)).flatMap(new Func1<List<TopBoxOffice>, Observable<TopBoxOffice>>() {
                            @Override
                            public Observable<TopBoxOffice> call(List<TopBoxOffice> movies) {
                                return Observable.from(movies);
                            }
                        }
                ).map(new Func1<TopBoxOffice, Movie>() {
                    @Override
                    public Movie call(TopBoxOffice topBoxOffice) {
                        return topBoxOffice.getMovie();
                    }
                }).cache();
                subscription = movieOb.subscribe(mSubscriber);
            }
            break;
            case COMING_SOON:
            case NOW_PLAYING: {
                // Coming soon and now playing share a path: the Movies wrapper is flattened into
                // its list of Movie items.
                movieOb = AppObservable.bindFragment(this, getObservableData(mType)).flatMap(new Func1<Movies, Observable<Movie>>() {
                            @Override
                            public Observable<Movie> call(Movies movies) {
                                return Observable.from(movies.getMovies());
                            }
                        }
                ).cache();
                subscription = movieOb.subscribe(mSubscriber);
            }
            break;
        }
    }

    /**
     * Selects the REST call that returns a Movies wrapper for the category; codes outside the
     * switch give null.
     */
    private Observable<Movies> getObservableData(int type) {
        switch (type) {
            case NOW_PLAYING:
                return MoviefoneRestAdapter.getRestService().getInTheaters(true);
            case COMING_SOON:
                return MoviefoneRestAdapter.getRestService().getComingSoonMovies(true);
            case BOX_OFFICE:
                return MoviefoneRestAdapter.getRestService().getComingSoonMovies(true);
        }
        return null;
    }

    /**
     * Only BOX_OFFICE has a call here, because top box office results arrive as a list of
     * TopBoxOffice rather than a Movies wrapper; other codes give null.
     */
    private Observable<List<TopBoxOffice>> getObservableDataTopBoxOffice(int type) {
        switch (type) {
            case BOX_OFFICE:
                return MoviefoneRestAdapter.getRestService().getTopBoxOffice();
        }
        return null;
    }
}
