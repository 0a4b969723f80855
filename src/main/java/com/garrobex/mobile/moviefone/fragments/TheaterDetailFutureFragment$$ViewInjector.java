/*
 * Binds the showtimes fragment's RecyclerView, loading ProgressBar and empty-state layout by id,
 * failing through ButterKnife if any of them is missing or of the wrong type; reset nulls the
 * three fields again.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

public class TheaterDetailFutureFragment$$ViewInjector<T extends TheaterDetailFutureFragment> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // All three must be bound before onViewCreated and loadMovies touch them.
    view = (View) finder.findRequiredView(source, R.id.rv_showtimes_theater_detail, "field 'mRvList'");
    target.mRvList = (RecyclerView) finder.castView(view, R.id.rv_showtimes_theater_detail, "field 'mRvList'");
    view = (View) finder.findRequiredView(source, R.id.pg_loading, "field 'pgLoading'");
    target.pgLoading = (ProgressBar) finder.castView(view, R.id.pg_loading, "field 'pgLoading'");
    view = (View) finder.findRequiredView(source, R.id.ll_no_showtimes, "field 'mLlNoShowtimesFound'");
    target.mLlNoShowtimesFound = (LinearLayout) finder.castView(view, R.id.ll_no_showtimes, "field 'mLlNoShowtimesFound'");
  }

  @Override
  public void reset(T target) {
    target.mRvList = null;
    target.pgLoading = null;
    target.mLlNoShowtimesFound = null;
  }
}
