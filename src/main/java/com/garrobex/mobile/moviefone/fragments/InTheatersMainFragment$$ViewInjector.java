/*
 * Binds the rewards container field of InTheatersMainFragment to the view with id
 * rl_mobile_rewards_container in inject, using a required lookup followed by a checked cast, and
 * clears the field again in reset.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

public class InTheatersMainFragment$$ViewInjector<T extends com.garrobex.mobile.moviefone.fragments.InTheatersMainFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_mobile_rewards_container, "field 'mMpointsContainter'");
    target.mMpointsContainter = (RelativeLayout) finder.castView(view, R.id.rl_mobile_rewards_container, "field 'mMpointsContainter'");
  }

  /**
   * Nulls the field so the fragment holds no reference to a discarded view.
   */
  @Override public void reset(T target) {
    target.mMpointsContainter = null;
  }
}
