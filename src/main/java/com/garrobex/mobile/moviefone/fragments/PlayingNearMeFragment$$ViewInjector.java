/*
 * Binds two views of PlayingNearMeFragment by id. inject finds the RecyclerView and the
 * ProgressBar in the source, fails through findRequiredView if either id is missing, and casts
 * them into the fragment's non-private fields. reset sets both fields back to null.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

public class PlayingNearMeFragment$$ViewInjector<T extends PlayingNearMeFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_playing_near, "field 'mRvList'");
    target.mRvList = finder.castView(view, R.id.rv_playing_near, "field 'mRvList'");
    view = finder.findRequiredView(source, R.id.pb_playing_near_me, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.pb_playing_near_me, "field 'mProgressBar'");
  }

  @Override public void reset(T target) {
    target.mRvList = null;
    target.mProgressBar = null;
  }
}
