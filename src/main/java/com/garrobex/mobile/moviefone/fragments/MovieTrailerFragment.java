/*
 * Fetches a movie's videos from the REST service, shows them in a horizontal RecyclerView and
 * reports the outcome on the event bus. onCreateView reads the id and name from the arguments,
 * builds the adapter around an empty Videos and calls loadData. A ReloadDataInMovieDetail event
 * runs loadData again, but only between onResume and onPause while the fragment is registered.
 * Each result clears the adapter, posts TrailerInsetEmpty on error or when there are no trailers
 * and no clips, and otherwise posts the first playable URL before handing the videos to the
 * adapter. Trailer plays reported by the adapter are relayed as StartPlayingTrailerfromList
 * events.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.adapters.MovieTrailerAdapter;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.ReloadDataInMovieDetail;
import com.garrobex.mobile.moviefone.eventbus.SpacesItemDecoration;
import com.garrobex.mobile.moviefone.eventbus.StartPlayingTrailerfromList;
import com.garrobex.mobile.moviefone.eventbus.TrailerInsetEmpty;
import com.garrobex.mobile.moviefone.eventbus.TrailerObjectFromMovieImage;
import com.garrobex.mobile.moviefone.models.MovieVideos;
import com.garrobex.mobile.moviefone.models.Videos;
import com.squareup.otto.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.functions.Func1;

public class MovieTrailerFragment extends MoviefoneBaseFragment implements MovieTrailerAdapter.OnTrailerPlayedListener {

    private RecyclerView mTrailerListView;
    /**
     * Gives the adapter a non-null, empty dataset before the first response arrives.
     */
    private Videos mVideos = new Videos();
    private MovieTrailerAdapter mMovieTrailerAdapter;
    private String mMovieId;
    private String mMovieName;

    /**
     * The "movie_id" and "movie_name" keys must match the reads in onCreateView.
     */
    public static MovieTrailerFragment getInstance(String movieId, String movieName) {
        MovieTrailerFragment trailerMovieFragment = new MovieTrailerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("movie_id", movieId);
        bundle.putString("movie_name", movieName);
        trailerMovieFragment.setArguments(bundle);
        return trailerMovieFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.trailercastinset, container, false);
        mMovieId = getArguments().getString("movie_id");
        mMovieName = getArguments().getString("movie_name");
        mTrailerListView = (RecyclerView) v.findViewById(R.id.horizontal_trailer_listview);
        // Puts 24 units of spacing between trailer items through the decoration.
        mTrailerListView.addItemDecoration(new SpacesItemDecoration(24));
        // The fragment passes itself as the listener, so plays come back through onTrailerPlayed.
        mMovieTrailerAdapter = new MovieTrailerAdapter(mVideos, getActivity(), mMovieName, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTrailerListView.setLayoutManager(layoutManager);
        mTrailerListView.setAdapter(mMovieTrailerAdapter);
        // A request starts each time the view is created, not just once per fragment.
        loadData(mMovieId);
        return v;
    }

    @Subscribe
    public void reloadFragmentOnNetworkConnection(ReloadDataInMovieDetail reloadDataInMovieDetail) {
        loadData(mMovieId);
    }

    public void loadData(String movieID) {
        Subscriber<Videos> subscriber = new Subscriber<Videos>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed request is reported the same way as an empty result.
                BusProvider.getInstance().post(new TrailerInsetEmpty());
            }

            @Override
            public void onNext(Videos videos) {
                // Cleared first so old items go even when the new result is empty; setDataset at
                // the end runs in both branches.
                mMovieTrailerAdapter.emptyDataset();
                if (videos.getClips().isEmpty() && videos.getTrailers().isEmpty()) {
                    BusProvider.getInstance().post(new TrailerInsetEmpty());

                } else {
                    String url = null;
                    // the first trailer wins; a clip is used only when there are no trailers
                    if (!videos.getTrailers().isEmpty()) {
                        try {
                            // Takes the first rendition of the first trailer; an empty rendition
                            // list throws, and the catch skips posting a URL.
                            url = videos.getTrailers().get(0).getRenditions().get(0).getUrl();
                            BusProvider.getInstance().post(new TrailerObjectFromMovieImage(url));
                        } catch (Exception e) {
                        }
                    } else if (!videos.getClips().isEmpty()) {
                        try {
                            url = videos.getClips().get(0).getRenditions().get(0).getUrl();
                            BusProvider.getInstance().post(new TrailerObjectFromMovieImage(url));
                        } catch (Exception e) {
                        }
                    }
                }
                mMovieTrailerAdapter.setDataset(videos);
            }
        };


        // bindFragment delivers on the main thread and drops emissions once the fragment is no
        // longer added; map then unwraps the Videos from the response.
        Observable<Videos> movieObservable = AppObservable.bindFragment(this, getObservableData(movieID))
                .map(new Func1<MovieVideos, Videos>() {
                    @Override
                    public Videos call(MovieVideos movieVideos) {
                        return movieVideos.getVideos();
                    }
                }).cache();
        // Each load replaces the subscription field kept by the base fragment.
        subscription = movieObservable.subscribe(subscriber);
    }

    private Observable<MovieVideos> getObservableData(String movieID) {
        // The request starts only when the returned observable is subscribed.
        return MoviefoneRestAdapter.getRestService().getTrailersForMovie(movieID);
    }

    @Override
    public void onResume() {
        super.onResume();

        BusProvider.getInstance().register(this);

    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();

    }

    public void captureAnalytics(int trailerPlayed) {
        // The event carries the adapter position of the trailer that was played.
        BusProvider.getInstance().post(new StartPlayingTrailerfromList(trailerPlayed));
    }

    @Override
    public void onTrailerPlayed(int pos) {
        captureAnalytics(pos);
    }

    private float getPxFromDp(float dp) {
        float pixels;
        try {
            pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dp, getActivity().getResources().getDisplayMetrics());

        } catch (Exception ex) {
            pixels = 10.0f;
        }
        return pixels;
    }
}
