/*
 * Binds five views of the theaters screen onto the activity's fields and clears them again. inject
 * looks up each required view by id in source and casts it to the field's type; the quoted
 * description names the field in the error ButterKnife raises when a view is missing. reset nulls
 * the same fields, so the activity drops its view references.
 */
package com.garrobex.mobile.moviefone.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrobex.adtechhelper.view.AOLBannerView;
import com.garrobex.mobile.moviefone.R;

public class TheatersActivity$$ViewInjector<T extends TheatersActivity> implements ButterKnife.Injector<T> {
  /**
   * Each view is found first and then cast, one pair per field, in the same order as the fields in
   * reset.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top, "field 'mTop'");
    target.mTop = finder.castView(view, R.id.top, "field 'mTop'");
    view = finder.findRequiredView(source, R.id.the_toolbar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.the_toolbar, "field 'mToolBar'");
    view = finder.findRequiredView(source, R.id.action_bar_title, "field 'mActionBartitle'");
    target.mActionBartitle = finder.castView(view, R.id.action_bar_title, "field 'mActionBartitle'");
    view = finder.findRequiredView(source, R.id.backbutton, "field 'mIvBack'");
    target.mIvBack = finder.castView(view, R.id.backbutton, "field 'mIvBack'");
    view = finder.findRequiredView(source, R.id.search_zip_edit_theater, "field 'mEtSearchView'");
    target.mEtSearchView = finder.castView(view, R.id.search_zip_edit_theater, "field 'mEtSearchView'");
  }

  /**
   * Must clear exactly the fields that inject assigns.
   */
  @Override public void reset(T target) {
    target.mTop = null;
    target.mToolBar = null;
    target.mActionBartitle = null;
    target.mIvBack = null;
    target.mEtSearchView = null;
  }
}
