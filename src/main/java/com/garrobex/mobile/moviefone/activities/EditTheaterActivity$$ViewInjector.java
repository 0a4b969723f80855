/*
 * Binds four views of an EditTheaterActivity: inject finds each id with findRequiredView and casts
 * it to the field's type. reset sets the same four fields back to null so the target stops holding
 * the views.
 */
package com.garrobex.mobile.moviefone.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrobex.adtechhelper.view.AOLBannerView;
import com.garrobex.mobile.moviefone.R;

public class EditTheaterActivity$$ViewInjector<T extends com.garrobex.mobile.moviefone.activities.EditTheaterActivity> implements ButterKnife.Injector<T> {

  /**
   * Each view is looked up in source by id. The quoted field name goes to the finder so it can
   * name the field if a required view is missing or has the wrong type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top, "field 'mTop'");
    target.mTop = (AOLBannerView) finder.castView(view, R.id.top, "field 'mTop'");
    view = finder.findRequiredView(source, R.id.the_toolbar, "field 'mToolBar'");
    target.mToolBar = (Toolbar) finder.castView(view, R.id.the_toolbar, "field 'mToolBar'");
    view = finder.findRequiredView(source, R.id.action_bar_title, "field 'mActionBartitle'");
    target.mActionBartitle = (TextView) finder.castView(view, R.id.action_bar_title, "field 'mActionBartitle'");
    view = finder.findRequiredView(source, R.id.backbutton, "field 'mIvBack'");
    target.mIvBack = (ImageView) finder.castView(view, R.id.backbutton, "field 'mIvBack'");
  }

  /**
   * Clears exactly the fields that inject assigns, so a binding added to inject needs a matching
   * null assignment here.
   */
  @Override public void reset(T target) {
    target.mTop = null;
    target.mToolBar = null;
    target.mActionBartitle = null;
    target.mIvBack = null;
  }
}
