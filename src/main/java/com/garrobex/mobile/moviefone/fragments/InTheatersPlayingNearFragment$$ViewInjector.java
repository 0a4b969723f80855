/*
 * Binds the six views that InTheatersPlayingNearFragment marks with @InjectView to their ids in a
 * view tree, and clears them again. inject looks up each id with findRequiredView, which fails
 * with the quoted field description if the view is absent. It then casts the view to the field's
 * declared type. reset nulls the same six fields so the fragment keeps no views after teardown.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

public class InTheatersPlayingNearFragment$$ViewInjector<T extends com.garrobex.mobile.moviefone.fragments.InTheatersPlayingNearFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_grid_movies, "field 'mRvList'");
    target.mRvList = finder.castView(view, R.id.rv_grid_movies, "field 'mRvList'");
    view = finder.findRequiredView(source, R.id.tv_card_title, "field 'mTvCardTitle'");
    target.mTvCardTitle = finder.castView(view, R.id.tv_card_title, "field 'mTvCardTitle'");
    view = finder.findRequiredView(source, R.id.see_more_from_home, "field 'mTvSeeMore'");
    target.mTvSeeMore = finder.castView(view, R.id.see_more_from_home, "field 'mTvSeeMore'");
    view = finder.findRequiredView(source, R.id.ll_no_location_enable, "field 'mLlLocationEnabled'");
    target.mLlLocationEnabled = finder.castView(view, R.id.ll_no_location_enable, "field 'mLlLocationEnabled'");
    view = finder.findRequiredView(source, R.id.pb_loading, "field 'mPbLoading'");
    target.mPbLoading = finder.castView(view, R.id.pb_loading, "field 'mPbLoading'");
    view = finder.findRequiredView(source, R.id.tv_text, "field 'mTvLocationMessage'");
    target.mTvLocationMessage = finder.castView(view, R.id.tv_text, "field 'mTvLocationMessage'");
  }

  /**
   * Sets to null every field that inject filled; a new field added to inject must be added here
   * too.
   */
  @Override public void reset(T target) {
    target.mRvList = null;
    target.mTvCardTitle = null;
    target.mTvSeeMore = null;
    target.mLlLocationEnabled = null;
    target.mPbLoading = null;
    target.mTvLocationMessage = null;
  }
}
