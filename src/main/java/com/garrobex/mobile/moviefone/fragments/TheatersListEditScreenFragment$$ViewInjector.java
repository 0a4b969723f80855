/*
 * Binds the fragment's theater ListView and loading ProgressBar to its fields by resource id, and
 * sets both fields back to null on reset.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

public class TheatersListEditScreenFragment$$ViewInjector<T extends com.garrobex.mobile.moviefone.fragments.TheatersListEditScreenFragment>
    implements ButterKnife.Injector<T> {

  /**
   * Each view is looked up in source by id and cast to the field's type; the quoted field name is
   * the text ButterKnife puts in the error it raises when the view is absent.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, final Object source) {

    View view;
    // Lookup field 'mLvTheaters' [ListView]

    view = (View) finder.findRequiredView(source, R.id.lv_theaters_list, "field 'mLvTheaters'");
    target.mLvTheaters = (ListView) finder.castView(view, R.id.lv_theaters_list,
        "field 'mLvTheaters'");
    // Lookup field 'mPbLoading' [ProgressBar]

    view = (View) finder.findRequiredView(source, R.id.pg_loading_theaters, "field 'mPbLoading'");
    target.mPbLoading =
        (ProgressBar) finder.castView(view, R.id.pg_loading_theaters,
            "field 'mPbLoading'");
  }

  @Override public void reset(final T target) {
    target.mLvTheaters = null;
    target.mPbLoading = null;
  }
}
