/*
 * Inflates the movie info layout and fills synopsis, release date and showtimes from a Movie; the
 * synopsis and release-date rows are shown or hidden depending on whether each value is present.
 * Showtimes can also be replaced later on their own through setShowtimes.
 */
package com.garrobex.mobile.moviefone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.utils.Utils;

public class MovieInfoView extends LinearLayout {
  private TextView mSynopsis;
  private TextView mReleaseDate;
  private TextView mShowTimes;
  private LinearLayout mReleaseDateContainer;
  private LinearLayout mSynopsisContainer;

  public MovieInfoView(Context context) {
    super(context);
    init(context);
  }

  /**
   * Constructor used when the view is inflated from a layout file
   */
  public MovieInfoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    inflater.inflate(R.layout.movie_info, this);
    mSynopsis = (TextView) findViewById(R.id.synopsis);
    mReleaseDate = (TextView) findViewById(R.id.releaseDate);
    mShowTimes = (TextView) findViewById(R.id.showtimeContent);
    mReleaseDateContainer = (LinearLayout) findViewById(R.id.releaseDateContainer);
    mSynopsisContainer = (LinearLayout) findViewById(R.id.synopsisContainer);
  }

  /**
   * Visibility is set in both branches, so calling this again for another movie hides rows the new
   * movie lacks; a null movie changes nothing.
   */
  public void setFields(Movie movie) {
    if (movie != null) {
      if (!StringUtil.isNullOrEmpty(movie.mSynopsis)) {
        mSynopsis.setText(movie.mSynopsis);
        mSynopsisContainer.setVisibility(View.VISIBLE);
      }
      else {
        mSynopsisContainer.setVisibility(View.GONE);
      }

      // Unlike the synopsis, only null is checked here, so an empty date string still shows the
      // row.
      if (movie.mOpeningDate != null) {
        mReleaseDate.setText(Utils.formatOpeningDate(movie.mOpeningDate));
        mReleaseDateContainer.setVisibility(View.VISIBLE);
      }
      else {
        mReleaseDateContainer.setVisibility(View.GONE);
      }
      // Showtimes are always set for a non-null movie, with no row hidden, unlike synopsis and
      // release date.
      mShowTimes.setText(Utils.formatShowTime(movie.mAllShowTimes));
    }
  }

  /**
   * Overwrites the showtimes text from setFields, using the same Utils.formatShowTime formatting.
   */
  public void setShowtimes(String showtimes) {
    mShowTimes.setText(Utils.formatShowTime(showtimes));
  }

}
