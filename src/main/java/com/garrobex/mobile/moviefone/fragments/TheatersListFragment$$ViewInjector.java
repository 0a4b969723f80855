/*
 * Binds the theater list fragment's list view and loading spinner from its layout by resource id,
 * and sets both fields back to null on reset.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

public class TheatersListFragment$$ViewInjector<T extends com.garrobex.mobile.moviefone.fragments.TheatersListFragment> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up and then cast. The quoted field name goes into the error raised when a
   * view is missing or has the wrong type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_theaters_list, "field 'mLvTheaters'");
    target.mLvTheaters = finder.castView(view, R.id.lv_theaters_list, "field 'mLvTheaters'");
    view = finder.findRequiredView(source, R.id.pg_loading_theaters, "field 'mPbLoading'");
    target.mPbLoading = finder.castView(view, R.id.pg_loading_theaters, "field 'mPbLoading'");
  }

  @Override public void reset(T target) {
    target.mLvTheaters = null;
    target.mPbLoading = null;
  }
}
