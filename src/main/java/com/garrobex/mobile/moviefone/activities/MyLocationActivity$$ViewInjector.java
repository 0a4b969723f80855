/*
 * Binds the toolbar and the recycler view of a MyLocationActivity by resource id. inject finds
 * each view as required and casts it into the matching field of the target, and reset sets both
 * fields back to null.
 */
package com.garrobex.mobile.moviefone.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

public class MyLocationActivity$$ViewInjector<T extends com.garrobex.mobile.moviefone.activities.MyLocationActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field description goes with the id so that a missing view is reported under that field's
    // name. The cast that follows uses the same id.
    view = finder.findRequiredView(source, R.id.the_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.the_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.rv_my_location_search, "field 'mRvList'");
    target.mRvList = finder.castView(view, R.id.rv_my_location_search, "field 'mRvList'");
  }

  @Override public void reset(T target) {
    target.mToolbar = null;
    target.mRvList = null;
  }
}
