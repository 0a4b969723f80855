/*
 * Builds a three-column grid for one card type and fills it from the REST service through RxJava
 * when the network is up. Type 0 reads the top box office list and unwraps each entry's movie; the
 * other types read a Movies result and split it into single movies. Both streams stop after six
 * items and feed the adapter one item at a time, hiding the progress bar when they finish or fail.
 * A ReloadMainActivity bus event received while the fragment is resumed repeats the load.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.MovieGridActivity;
import com.garrobex.mobile.moviefone.adapters.HomeGridMoviesAdapter;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.ReloadMainActivity;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.Movies;
import com.garrobex.mobile.moviefone.models.TopBoxOffice;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.functions.Func1;

/**
 * Fragment that shows the first six movies of a card type: top box office (0), now playing (1)
 * or coming soon (2). Clicking the title or "see more" opens the full movie grid.
 */
public class InTheatersGridFragment extends MoviefoneBaseFragment {

    /**
     * Filled by ButterKnife.inject in onCreateView, which must run before any of these fields are
     * used.
     */
    @InjectView(R.id.rv_grid_movies)
    RecyclerView mRvMoviesGrid;

    @InjectView(R.id.tv_card_title)
    TextView mTvCardTitle;

    @InjectView(R.id.see_more_from_home)
    TextView mSeeMore;

    @InjectView(R.id.pb_loading)
    ProgressBar mPbLoading;

    @InjectView(R.id.ll_see_more_container)
    LinearLayout mLlSeeMoreContainer;

    /**
     * Starts empty and grows through addData as stream items arrive; onResume also clears its
     * mViewClicked flag.
     */
    private HomeGridMoviesAdapter mMovieGridAdapter;

    /**
     * 0 = top box office, 1 = now playing, 2 = coming soon; this value picks the title, the "see
     * more" text, the data source and the extra passed on to MovieGridActivity.
     */
    private int mCardType;

    /**
     * Stores the card type under "type_card", the same key that onCreateView reads and
     * openMovieGridActivity passes on.
     */
    public static InTheatersGridFragment getInstance(int type){
        InTheatersGridFragment inTheatersGridFragment = new InTheatersGridFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type_card",type);
        inTheatersGridFragment.setArguments(bundle);
        return inTheatersGridFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_in_theaters_grid, container, false);
        ButterKnife.inject(this, view);

        mCardType = getArguments().getInt("type_card");
        mRvMoviesGrid.setHasFixedSize(true);
        // Three spans, so the six items the streams deliver fill two rows.
        mRvMoviesGrid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        List<Movie> listMovies = new ArrayList<Movie>();
        mMovieGridAdapter = new HomeGridMoviesAdapter(listMovies, getActivity(),mCardType);
        mRvMoviesGrid.setAdapter(mMovieGridAdapter);


        // Looks up the same view the injector already bound to this field.
        mSeeMore = (TextView)view.findViewById(R.id.see_more_from_home);

        // Any type other than 0 or 2, including 1, gets the now playing text.
        if(mCardType == 0)
            mSeeMore.setText(getString(R.string.see_more_topboxoffice));
        else if(mCardType == 2)
            mSeeMore.setText(getString(R.string.see_more_comingsoon));
        else
            mSeeMore.setText(getString(R.string.see_more_nowplaying));

        mLlSeeMoreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMovieGridActivity();
            }
        });
        return view;
    }

    /**
     * overridePendingTransition is called right after startActivity so that the slide animations
     * apply to this transition.
     */
    private void openMovieGridActivity(){
        Intent intent= new Intent(getActivity(),MovieGridActivity.class);
        intent.putExtra("type_card",mCardType);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slideinnewactivity, R.anim.slideoutexistingactivity);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCardTitle();
        // When offline, nothing is requested and the spinner is hidden; a later ReloadMainActivity
        // event starts the load instead.
        if(((MoviefoneApplication) getActivity().getApplication()).isNetworkConnected()) {
            if (mCardType == 0)
                loadDataBoxOffice();
            else
                loadData();
        }
        else
            mPbLoading.setVisibility(View.GONE);
    }


    /**
     * Delivered only between onResume and onPause, while the fragment is registered with the bus.
     */
    @Subscribe
    public void reloadOnNetWorkEnabled(ReloadMainActivity reloadMainActivity) {
        if(mCardType == 0)
            loadDataBoxOffice();
        else
            loadData();
    }

    private void loadData(){
        Subscriber<Movie> subscriber = new Subscriber<Movie>() {
            @Override
            public void onCompleted() {
                mPbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                mPbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onNext(Movie data) {
                HomeGridMoviesAdapter homeGridMoviesAdapterAdapter = (HomeGridMoviesAdapter) mRvMoviesGrid.getAdapter();
                homeGridMoviesAdapterAdapter.addData(data);

            }
        };

        // flatMap turns one Movies result into a stream of single movies, take(6) stops after six,
        // and cache replays the items it has received to any later subscriber. bindFragment
        // delivers the results on the main thread, where the adapter is updated.
        Observable<Movie> movieObservable = AppObservable.bindFragment(this, getObservableData())
                .flatMap(new Func1<Movies, Observable<Movie>>() {
                    @Override
                    public Observable<Movie> call(Movies movies) {
                        return Observable.from(movies.getMovies());
                    }
                }).take(6).cache();
        // The previous request is cancelled before the new one is stored, so only the latest load
        // keeps feeding the adapter.
        if (subscription != null)
            subscription.unsubscribe();
        subscription = movieObservable.subscribe(subscriber);
    }

    private void loadDataBoxOffice(){
        Subscriber<TopBoxOffice> subscriberBoxOffice = new Subscriber<TopBoxOffice>() {
            @Override
            public void onCompleted() {
                mPbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                mPbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onNext(TopBoxOffice data) {
                HomeGridMoviesAdapter homeGridMoviesAdapterAdapter = (HomeGridMoviesAdapter) mRvMoviesGrid.getAdapter();
                // Each TopBoxOffice entry wraps its movie, so only that inner movie is added to
                // the grid.
                homeGridMoviesAdapterAdapter.addData(data.getMovie());
            }
        };

        Observable<TopBoxOffice> boxOfficeObservable = AppObservable.bindFragment(this, getObservableBoxOffice())
                .flatMap(new Func1<List<TopBoxOffice>, Observable<TopBoxOffice>>() {
                    @Override
                    public Observable<TopBoxOffice> call(List<TopBoxOffice> boxOffices) {
                        return Observable.from(boxOffices);
                    }
                }).take(6).cache();
        if (subscription != null)
            subscription.unsubscribe();
        subscription = boxOfficeObservable.subscribe(subscriberBoxOffice);
    }

    /**
     * Titles are upper-cased; a type outside 0 to 2 leaves the title text unchanged but still
     * makes it clickable.
     */
    private void setCardTitle(){
        if(mCardType == 0){
            mTvCardTitle.setText(getString(R.string.top_box_office).toUpperCase());
        }else if(mCardType == 2){
            mTvCardTitle.setText(getString(R.string.coming_soon).toUpperCase());
        }else if(mCardType == 1){
            mTvCardTitle.setText(getString(R.string.now_playing).toUpperCase());
        }

        mTvCardTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMovieGridActivity();
            }
        });
    }


    /**
     * Card type 2 maps to coming soon and 1 to in theaters, both called with true; any other type
     * gives null.
     */
    private Observable<Movies> getObservableData(){
        return  mCardType == 2 ? MoviefoneRestAdapter.getRestService().getComingSoonMovies(true)
                : (mCardType == 1 ? MoviefoneRestAdapter.getRestService().getInTheaters(true) : null);
    }

    private Observable<List<TopBoxOffice>> getObservableBoxOffice(){
        return MoviefoneRestAdapter.getRestService().getTopBoxOffice();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Registration pairs with the unregistration in onPause. The adapter's mViewClicked flag is
     * cleared on every resume, including when the user comes back from MovieGridActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        mMovieGridAdapter.mViewClicked = false;
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
