/*
 * Looks up ten views by id in the fragment's inflated layout and stores them in its
 * package-visible fields: five LinearLayout date tabs and the five TextView labels inside them.
 * ButterKnife.inject in the fragment's onCreateView runs inject before any of these fields are
 * read, and reset sets the same ten fields back to null.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

public class TheaterDetailFutureDateContainerFragment$$ViewInjector<T extends TheaterDetailFutureDateContainerFragment> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, T target, Object source) {
    // One local is reused for every lookup. findRequiredView fails with an error quoting the field
    // description if the id is absent, and castView does the same if the view is not of the
    // field's type, so a layout change shows up here rather than as a later null pointer.
    View view;
    view = (View) finder.findRequiredView(source, R.id.ll_date_container_1, "field 'mLLdateContainer1'");
    target.mLLdateContainer1 = (LinearLayout) finder.castView(view, R.id.ll_date_container_1, "field 'mLLdateContainer1'");
    view = (View) finder.findRequiredView(source, R.id.ll_date_container_2, "field 'mLLdateContainer2'");
    target.mLLdateContainer2 = (LinearLayout) finder.castView(view, R.id.ll_date_container_2, "field 'mLLdateContainer2'");
    view = (View) finder.findRequiredView(source, R.id.ll_date_container_3, "field 'mLLdateContainer3'");
    target.mLLdateContainer3 = (LinearLayout) finder.castView(view, R.id.ll_date_container_3, "field 'mLLdateContainer3'");
    view = (View) finder.findRequiredView(source, R.id.ll_date_container_4, "field 'mLLdateContainer4'");
    target.mLLdateContainer4 = (LinearLayout) finder.castView(view, R.id.ll_date_container_4, "field 'mLLdateContainer4'");
    view = (View) finder.findRequiredView(source, R.id.ll_date_container_5, "field 'mLLdateContainer5'");
    target.mLLdateContainer5 = (LinearLayout) finder.castView(view, R.id.ll_date_container_5, "field 'mLLdateContainer5'");
    view = (View) finder.findRequiredView(source, R.id.tv_date_1, "field 'mTvDate1'");
    target.mTvDate1 = (TextView) finder.castView(view, R.id.tv_date_1, "field 'mTvDate1'");
    view = (View) finder.findRequiredView(source, R.id.tv_date_2, "field 'mTvDate2'");
    target.mTvDate2 = (TextView) finder.castView(view, R.id.tv_date_2, "field 'mTvDate2'");
    view = (View) finder.findRequiredView(source, R.id.tv_date_3, "field 'mTvDate3'");
    target.mTvDate3 = (TextView) finder.castView(view, R.id.tv_date_3, "field 'mTvDate3'");
    view = (View) finder.findRequiredView(source, R.id.tv_date_4, "field 'mTvDate4'");
    target.mTvDate4 = (TextView) finder.castView(view, R.id.tv_date_4, "field 'mTvDate4'");
    view = (View) finder.findRequiredView(source, R.id.tv_date_5, "field 'mTvDate5'");
    target.mTvDate5 = (TextView) finder.castView(view, R.id.tv_date_5, "field 'mTvDate5'");
  }

  /**
   * Drops every view reference bound by inject, so the fragment keeps none of them; a field read
   * after this is null.
   */
  @Override
  public void reset(T target) {
    target.mLLdateContainer1 = null;
    target.mLLdateContainer2 = null;
    target.mLLdateContainer3 = null;
    target.mLLdateContainer4 = null;
    target.mLLdateContainer5 = null;
    target.mTvDate1 = null;
    target.mTvDate2 = null;
    target.mTvDate3 = null;
    target.mTvDate4 = null;
    target.mTvDate5 = null;
  }
}
