/*
 * Binds six views of a MyTheatersActivitySettings by resource id: the back image, the title, the
 * theater list, the no-favorites panel, the see-more container and its label. inject looks up each
 * view as required and casts it into the target's package-visible field. reset sets all six fields
 * back to null.
 */
package com.garrobex.mobile.moviefone.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

public class MyTheatersActivitySettings$$ViewInjector<T extends com.garrobex.mobile.moviefone.activities.MyTheatersActivitySettings> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup gives the id together with a field description, so a view missing from the
    // layout is reported under that field's name.
    view = finder.findRequiredView(source, R.id.backbutton, "field 'mIvBack'");
    target.mIvBack = finder.castView(view, R.id.backbutton, "field 'mIvBack'");
    view = finder.findRequiredView(source, R.id.action_bar_title, "field 'mToolbarTitle'");
    target.mToolbarTitle = finder.castView(view, R.id.action_bar_title, "field 'mToolbarTitle'");
    view = finder.findRequiredView(source, R.id.rv_my_theaters, "field 'mRvMyTheaters'");
    target.mRvMyTheaters = finder.castView(view, R.id.rv_my_theaters, "field 'mRvMyTheaters'");
    view = finder.findRequiredView(source, R.id.ll_no_favorite_theaters, "field 'mLlNFavoriteTheaters'");
    target.mLlNFavoriteTheaters = finder.castView(view, R.id.ll_no_favorite_theaters, "field 'mLlNFavoriteTheaters'");
    view = finder.findRequiredView(source, R.id.ll_see_more_container, "field 'mLlSeeMoreTheaters'");
    target.mLlSeeMoreTheaters = finder.castView(view, R.id.ll_see_more_container, "field 'mLlSeeMoreTheaters'");
    view = finder.findRequiredView(source, R.id.see_more_from_home, "field 'mSeeMore'");
    target.mSeeMore = finder.castView(view, R.id.see_more_from_home, "field 'mSeeMore'");
  }

  @Override public void reset(T target) {
    target.mIvBack = null;
    target.mToolbarTitle = null;
    target.mRvMyTheaters = null;
    target.mLlNFavoriteTheaters = null;
    target.mLlSeeMoreTheaters = null;
    target.mSeeMore = null;
  }
}
