/*
 * Shows the cast and directors of one movie as a horizontal list, loaded from the REST service
 * using the movie id passed through getInstance. onCreateView wires the RecyclerView to an adapter
 * over mCastList and starts loadData at once. A ReloadDataInMovieDetail bus event received while
 * the fragment is resumed runs the same load again. Each result replaces the list contents with
 * cast first, then directors. An empty cast or a failed request posts CastInsetEmpty.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.adapters.MovieCastAdapter;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.CastCrewViewDetailClicked;
import com.garrobex.mobile.moviefone.eventbus.CastInsetEmpty;
import com.garrobex.mobile.moviefone.eventbus.ReloadDataInMovieDetail;
import com.garrobex.mobile.moviefone.eventbus.SpacesItemDecoration;
import com.garrobex.mobile.moviefone.models.CastAndDirector;
import com.garrobex.mobile.moviefone.models.Movie;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;

public class MovieCastInsetFragment extends MoviefoneBaseFragment
{

  private String mMovieId;
  private RecyclerView mCastListView;
  private LinearLayout mContainer;
  private ProgressBar mProgBar;
  private MovieCastAdapter mMovieCastAdapter;

  /**
   * Backs the adapter; the list is cleared and refilled on each load instead of being replaced.
   */
  private ArrayList<CastAndDirector> mCastList = new ArrayList<>();

  /**
   * @param movieId
   * @return MovieCastInsetFragment
   */
  public static MovieCastInsetFragment getInstance(String movieId)
  {
    MovieCastInsetFragment mMovieCastInsetFragment = new MovieCastInsetFragment();
    Bundle bundle = new Bundle();
    bundle.putString("movie_id", movieId);
    mMovieCastInsetFragment.setArguments(bundle);
    return mMovieCastInsetFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    View v = inflater.inflate(R.layout.moviecastinset, container, false);

    // Relies on getInstance having stored this argument under the same key.
    mMovieId = getArguments().getString("movie_id");
    mCastListView = (RecyclerView) v.findViewById(R.id.horizontal_cast_listview);
    mProgBar = (ProgressBar) v.findViewById(R.id.castinset_progbar);
    mContainer = (LinearLayout) v.findViewById(R.id.castinset_container);

    mMovieCastAdapter = new MovieCastAdapter(mCastList, getActivity());
    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
    // Horizontal orientation lays the cast out as a single scrolling row.
    llm.setOrientation(LinearLayoutManager.HORIZONTAL);
    mCastListView.setLayoutManager(llm);
    mCastListView.addItemDecoration(new SpacesItemDecoration(10));

    mCastListView.setAdapter(mMovieCastAdapter);

    // Each newly created view triggers a fresh fetch.
    loadData(mMovieId);

    return v;
  }

  /**
   * If network not available when the Fragment is launched
   * the fragment data is loaded again when the network reconnection occurs
   * 
   * @param mReloadDataInMovieDetail
   */
  @Subscribe
  public void reloadFragmentOnNetworkConnection(ReloadDataInMovieDetail mReloadDataInMovieDetail)
  {
    // Reuses the id from onCreateView. Events arrive only between onResume and onPause, while the
    // fragment is registered with the bus.
    loadData(mMovieId);
  }

  public void loadData(String movieid)
  {
    Subscriber<Movie> subscriber = new Subscriber<Movie>()
    {

      @Override
      public void onCompleted()
      {
      }

      @Override
      public void onError(Throwable e)
      {
        BusProvider.getInstance().post(new CastInsetEmpty());
      }

      @Override
      public void onNext(final Movie m)
      {

        // Clearing first keeps a reload from duplicating entries.
        mMovieCastAdapter.emptyDataset();
        mCastList.clear();

        // Posting does not stop processing, so directors are still added even when there is no
        // cast.
        if (m.getCast().isEmpty())
          BusProvider.getInstance().post(new CastInsetEmpty());

        // Cast comes first and directors after: two actors and one director give three items, with
        // the director last.
        mCastList.addAll(m.getCast());
        mCastList.addAll(m.getDirectors());
        mMovieCastAdapter.setDataset(mCastList);
      }

    };

    // bindFragment delivers results on the main thread only while the fragment is attached, and
    // cache replays the single response to any later subscriber.
    Observable<Movie> movieObservable = AppObservable.bindFragment(this, getObservableData(movieid)).cache();
    subscription = movieObservable.subscribe(subscriber);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    BusProvider.getInstance().register(this); // Register
                                              // with
                                              // the
                                              // bus
  }

  @Override
  public void onPause()
  {
    BusProvider.getInstance().unregister(this); // Un-register
                                                // from
                                                // the
                                                // bus
    super.onPause();
  }

  /**
   * This method is invoked for initial / resume request of the cast list for particular movie_id
   * 
   * @param movieid
   * @return Observable<Movie>
   * */
  private Observable<Movie> getObservableData(String movieid)
  {
    return MoviefoneRestAdapter.getRestService().getMovieInfo(movieid);
  }

  public void viewCastDetailClicked()
  {

    // Posts an empty CastCrewViewDetailClicked event; what happens next depends on the bus
    // subscribers.
    BusProvider.getInstance().post(new CastCrewViewDetailClicked());

  }

  /**
   * Converts dp to pixels using the display density; for example, 10 dp at density 2.0 gives 20
   * px. If the conversion throws, it returns 10.
   */
  private float getPxFromDp(float margin)
  {
    // Convert the frameMargins into pixels as per the current device
    float margins = 10;
    try
    {
      margins = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, getActivity().getResources().getDisplayMetrics());
    }
    catch (Exception ex)
    {
    }
    return margins;
  }

}
