/*
 * Shows all critic reviews for one movie by fetching pages of 20 from the REST service and
 * appending each page to the adapter. loadData requests one page. Its onNext derives the page
 * count from the reported total and, while pages remain, increments mCurrentPage and calls
 * loadData again, so pages arrive in order one after another. The movie id comes from the
 * getInstance arguments, and a ReloadDataInCriticFragment bus event restarts the chain.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.adapters.MovieCriticAdapter;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.ReloadDataInCriticFragment;
import com.garrobex.mobile.moviefone.models.CriticReviews;
import com.garrobex.mobile.moviefone.models.Review;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;

public class MovieCriticFragment extends MoviefoneBaseFragment
{

  private RecyclerView mCriticListView;
  private MovieCriticAdapter mAdapter;

  private String mMovieId;
  
  /**
   * Pages are 1-based. This is advanced in onNext and never reset, so a reload starts from the
   * last page reached.
   */
  private int mCurrentPage = 1;// initial page

  public static MovieCriticFragment getInstance(String movieid)
  {
    MovieCriticFragment mCriticFragment = new MovieCriticFragment();
    Bundle mArgs = new Bundle();
    mArgs.putString("movie_id", movieid);
    mCriticFragment.setArguments(mArgs);
    return mCriticFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {

    View mView = inflater.inflate(R.layout.moviecriticfragment_layout, container, false);
    mCriticListView = (RecyclerView) mView.findViewById(R.id.moviecriticlistview);

    mMovieId = getArguments().getString("movie_id");

    mAdapter = new MovieCriticAdapter(new ArrayList<Review>(), getActivity());
    mCriticListView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mCriticListView.setAdapter(mAdapter);

    loadData(mMovieId,mCurrentPage);
    
    return mView;
  }

  /**
   * If network not available when the Fragment is launched
   * the fragment data is loaded again when the network reconnection occurs
   * 
   * @param mReloadDataInMovieDetail
   */
  @Subscribe
  public void reloadFragmentOnNetworkConnection(ReloadDataInCriticFragment mReloadDataInMovieDetail)
  {
    loadData(mMovieId,mCurrentPage);
  }

  public void loadData(String movieid, int pageNumber)
  {

    // Only the newest page request stays subscribed.
    if (subscription != null)
      subscription.unsubscribe();

    Subscriber<CriticReviews> subscriber = new Subscriber<CriticReviews>()
    {

      @Override
      public void onCompleted()
      {
      }

      // A failed page is ignored and no further pages are requested.
      @Override
      public void onError(Throwable e)
      {
      }

      @Override
      public void onNext(CriticReviews c)
      {
        
        List<Review> mReviewList = c.getReviews();
        int mTotalCriticReviews = c.getNumReviews().intValue();
        int mTotalPages = 0;
        // At 20 per page, 45 reviews give ceil(2.25) = 3 pages, 40 give 2, and 0 give 0.
        mTotalPages = Double.valueOf(Math.ceil(mTotalCriticReviews / 20.0)).intValue();
        
        mAdapter.addToDataset(mReviewList);

        // With 3 pages, page 1 loads and 1 < 3, so page 2 is fetched, then page 3. At page 3 the
        // test fails and the chain ends.
        if (mCurrentPage < mTotalPages)
        {
          mCurrentPage++;
          loadData(mMovieId, mCurrentPage);
        }
      }

    };

    
    Observable<CriticReviews> movieObservable = AppObservable.bindFragment(this, getObservableData(movieid, pageNumber)).cache();
    subscription = movieObservable.subscribe(subscriber);

  }

  /**
   * 
   * @param movieid
   * @param pageNumber
   * @return Observable
   */

  private Observable<CriticReviews> getObservableData(String movieid, int pageNumber)
  {
    // The page size 20 must match the divisor used in onNext, or the page count will not fit the
    // pages returned.
    return MoviefoneRestAdapter.getRestService().getCriticForMovie(movieid, pageNumber, 20);
  }

 

  
}
