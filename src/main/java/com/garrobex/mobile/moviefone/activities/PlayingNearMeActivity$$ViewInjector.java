/*
 * Binds four views of PlayingNearMeActivity's layout to its annotated fields, and clears them
 * again. inject looks up each id through the Finder, which fails with the quoted field name if a
 * view is absent, then casts the view to the field's type. reset nulls the same four fields so the
 * activity no longer references those views.
 */
package com.garrobex.mobile.moviefone.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrobex.adtechhelper.view.AOLBannerView;
import com.garrobex.mobile.moviefone.R;

public class PlayingNearMeActivity$$ViewInjector<T extends PlayingNearMeActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.the_toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.the_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.action_bar_title, "field 'mTvActionbarTitle'");
    target.mTvActionbarTitle = (TextView) finder.castView(view, R.id.action_bar_title, "field 'mTvActionbarTitle'");
    view = finder.findRequiredView(source, R.id.backbutton, "field 'mIvBack'");
    target.mIvBack = (ImageView) finder.castView(view, R.id.backbutton, "field 'mIvBack'");
    view = finder.findRequiredView(source, R.id.top, "field 'mTop'");
    target.mTop = (AOLBannerView) finder.castView(view, R.id.top, "field 'mTop'");
  }

  /**
   * Nulls exactly the fields that inject set, in the same order.
   */
  @Override public void reset(T target) {
    target.mToolbar = null;
    target.mTvActionbarTitle = null;
    target.mIvBack = null;
    target.mTop = null;
  }
}
