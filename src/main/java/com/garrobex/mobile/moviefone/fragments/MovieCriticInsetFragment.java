/*
 * Shows a preview of up to two critic reviews for one movie. Each review has a colored score
 * badge, a heading built from critic name and publication, and a quote that opens the full review
 * when tapped. Data is requested from the REST service as page 1 with two reviews per page, once
 * in onCreateView and again on each ReloadDataInMovieDetail bus event received while the fragment
 * is resumed. An empty review list or a failed request posts CriticInsetEmpty, and a zero total
 * hides the title and the see-more link. That link opens MovieCriticActivity for the same movie id
 * when the network is connected.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.MovieCriticActivity;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.CriticInsetEmpty;
import com.garrobex.mobile.moviefone.eventbus.ReloadDataInMovieDetail;
import com.garrobex.mobile.moviefone.models.CriticReviews;
import com.garrobex.mobile.moviefone.models.Review;
import com.squareup.otto.Subscribe;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;

public class MovieCriticInsetFragment extends MoviefoneBaseFragment
{

  /**
   * The One and Two views belong to the first and second review. When only one review arrives, the
   * Two views keep their inflated contents.
   */
  private TextView mCriticScoreOne, mCriticScoreTwo, mCriticHeadingOne, mCriticHeadingTwo, mCriticDetailOne, mCriticDetailTwo, mSeeMore, mCriticReviewTitle;

  private String mMovieid;

  public static MovieCriticInsetFragment getInstance(String movieid)
  {
    MovieCriticInsetFragment mInsetFragment = new MovieCriticInsetFragment();
    Bundle mArgs = new Bundle();
    mArgs.putString("movie_id", movieid);
    mInsetFragment.setArguments(mArgs);
    return mInsetFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    View mView = inflater.inflate(R.layout.moviecriticinset, container, false);
    // Relies on getInstance having stored this argument.
    mMovieid = getArguments().getString("movie_id");

    mCriticScoreOne = (TextView) mView.findViewById(R.id.critic_score_one);
    mCriticScoreTwo = (TextView) mView.findViewById(R.id.critic_score_two);
    mCriticHeadingOne = (TextView) mView.findViewById(R.id.critic_heading_one);
    mCriticHeadingTwo = (TextView) mView.findViewById(R.id.critic_heading_two);
    mCriticDetailOne = (TextView) mView.findViewById(R.id.critic_desc_one);
    mCriticDetailTwo = (TextView) mView.findViewById(R.id.critic_desc_two);
    mCriticReviewTitle = (TextView) mView.findViewById(R.id.critic_reviews_title);
    mSeeMore = (TextView) mView.findViewById(R.id.see_more_reviews);
    mSeeMore.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        // The network is checked before opening the full list; when offline, only a toast is
        // shown.
        boolean isNetworkAvailable = ((MoviefoneApplication) (MoviefoneApplication) getActivity().getApplication()).isNetworkConnected();
        if (isNetworkAvailable)
        {
          Intent mIntent = new Intent(getActivity(), MovieCriticActivity.class);
          // Passes the id to the activity under the key "movie_id".
          mIntent.putExtra("movie_id", mMovieid);
          startActivity(mIntent);

          // Called right after startActivity so the slide animations apply to this transition.
          getActivity().overridePendingTransition(R.anim.slideinnewactivity, R.anim.slideoutexistingactivity);
        }
        else
          Toast.makeText(getActivity(), "Please make sure you are connected to the internet", Toast.LENGTH_LONG).show();
      }
    });

    loadData(mMovieid);

    return mView;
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
    // Reuses the id read in onCreateView.
    loadData(mMovieid);
  }

  public void loadData(String movieid)
  {
    Subscriber<CriticReviews> subscriber = new Subscriber<CriticReviews>()
    {

      @Override
      public void onCompleted()
      {
      }

      @Override
      public void onError(Throwable e)
      {
        BusProvider.getInstance().post(new CriticInsetEmpty());
      }

      @Override
      public void onNext(final CriticReviews c)
      {
        List<Review> mReviewList = c.getReviews();

        // Posting does not stop processing. Which branch runs below depends on getNumReviews, not
        // on the list.
        if (mReviewList == null || mReviewList.isEmpty())
          BusProvider.getInstance().post(new CriticInsetEmpty());

        // With a total of zero, the link and title are hidden and the review views keep their
        // inflated contents.
        if (c.getNumReviews().intValue() == 0)
        {
          mSeeMore.setVisibility(View.GONE);
          mCriticReviewTitle.setVisibility(View.GONE);
        }
        else
        {
          final Review review = mReviewList.get(0);
          String score = review.getScore();
          // The score bands are: 0 shows gray with the text NA, above 60 shows green, 40 to 60
          // inclusive shows yellow, and anything else shows red. For example, "60" is yellow, "61"
          // green and "39" red. The score must be an integer string, or parseInt throws.
          if (Integer.parseInt(review.getScore()) == 0)
          {
            mCriticScoreOne.setBackgroundColor(getResources().getColor(R.color.light_gray));
            score = "NA";
          }
          else if (Integer.parseInt(review.getScore()) > 60)
          {
            mCriticScoreOne.setBackgroundColor(getResources().getColor(R.color.list_green));
          }
          else if (Integer.parseInt(review.getScore()) >= 40 && Integer.parseInt(review.getScore()) <= 60)
          {
            mCriticScoreOne.setBackgroundColor(getResources().getColor(R.color.list_yellow));
          }
          else
          {
            mCriticScoreOne.setBackgroundColor(getResources().getColor(R.color.list_red));
          }

          mCriticScoreOne.setText(score);
          mCriticDetailOne.setText(review.getQuote());

          String criticName = review.getCritic();
          String publication = review.getPublication();

          // A missing name may come as null or as the text "null"; both become empty.
          if (criticName == null || "null".equals(criticName))
            criticName = "";
          if (publication == null || "null".equals(publication))
            publication = "";

          // Only a publication shows the publication, and only a critic shows the critic. Both
          // give "critic - publication", and neither leaves empty text.
          if (criticName.isEmpty())
            mCriticHeadingOne.setText(publication);
          if (publication.isEmpty())
            mCriticHeadingOne.setText(criticName);
          if (!criticName.isEmpty() && !publication.isEmpty())
            mCriticHeadingOne.setText(criticName + " - " + publication);

          // The second slot is filled only when at least two reviews came back. It uses the same
          // bands but shows N/A for a zero score.
          if (mReviewList.size() > 1)
          {
          final Review reviewTwo = mReviewList.get(1);
          String scoreTwo = reviewTwo.getScore();
          if (Integer.parseInt(reviewTwo.getScore()) == 0)
          {
            mCriticScoreTwo.setBackgroundColor(getResources().getColor(R.color.light_gray));
            scoreTwo = "N/A";
          }
          else if (Integer.parseInt(reviewTwo.getScore()) > 60)
          {
            mCriticScoreTwo.setBackgroundColor(getResources().getColor(R.color.list_green));
          }
          else if (Integer.parseInt(reviewTwo.getScore()) >= 40 && Integer.parseInt(reviewTwo.getScore()) <= 60)
          {
            mCriticScoreTwo.setBackgroundColor(getResources().getColor(R.color.list_yellow));
          }
          else
          {
            mCriticScoreTwo.setBackgroundColor(getResources().getColor(R.color.list_red));
          }

          mCriticScoreTwo.setText(scoreTwo);
          mCriticDetailTwo.setText(reviewTwo.getQuote());
          criticName = reviewTwo.getCritic();
          publication = reviewTwo.getPublication();

          if (criticName == null || "null".equals(criticName))
            criticName = "";
          if (publication == null || "null".equals(publication))
            publication = "";

          if (criticName.isEmpty())
            mCriticHeadingTwo.setText(publication);
          if (publication.isEmpty())
            mCriticHeadingTwo.setText(criticName);
          if (!criticName.isEmpty() && !publication.isEmpty())
            mCriticHeadingTwo.setText(criticName + " - " + publication);

          // Tapping a quote opens that review's URL through an ACTION_VIEW intent.
          mCriticDetailTwo.setOnClickListener(new View.OnClickListener()
          {

            @Override
            public void onClick(View v)
            {

              Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(reviewTwo.getUrl()));
              getActivity().startActivity(mIntent);

            }
          });
          }

          // Set after the second block so the first quote is clickable whenever any review is
          // shown.
          mCriticDetailOne.setOnClickListener(new View.OnClickListener()
          {

            @Override
            public void onClick(View v)
            {
              Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(review.getUrl()));
              getActivity().startActivity(mIntent);
            }
          });
        }

      }

    };

    // bindFragment delivers on the main thread only while the fragment is attached, and cache
    // replays the one response.
    Observable<CriticReviews> movieObservable = AppObservable.bindFragment(this, getObservableData(movieid)).cache();
    subscription = movieObservable.subscribe(subscriber);
  }

  private Observable<CriticReviews> getObservableData(String mMovieId)
  {
    // Page 1 with two reviews per page fetches only what the two slots can show.
    return MoviefoneRestAdapter.getRestService().getCriticForMovie(mMovieId, 1, 2);
  }

  /**
   * Registering here and unregistering in onPause limits reload events to the time the fragment is
   * resumed.
   */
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

}
