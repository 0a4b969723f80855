/*
 * Binds the five @InjectView fields of InTheatersGridFragment to views found in the source by id
 * and clears them again in reset, writing the fields directly, which is why they cannot be
 * private.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

public class InTheatersGridFragment$$ViewInjector<T extends InTheatersGridFragment>
  implements ButterKnife.Injector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    // findRequiredView throws when the id is absent, using the quoted field name in its message;
    // castView then checks that the view has the field's type.
    View view = (View) finder.findRequiredView(source, R.id.rv_grid_movies, "field 'mRvMoviesGrid'");
    target.mRvMoviesGrid = (RecyclerView) finder.castView(view, R.id.rv_grid_movies, "field 'mRvMoviesGrid'");
    View view1 = (View) finder.findRequiredView(source, R.id.tv_card_title, "field 'mTvCardTitle'");
    target.mTvCardTitle = (TextView) finder.castView(view1, R.id.tv_card_title, "field 'mTvCardTitle'");
    View view2 = (View) finder.findRequiredView(source, R.id.see_more_from_home, "field 'mSeeMore'");
    target.mSeeMore = (TextView) finder.castView(view2, R.id.see_more_from_home, "field 'mSeeMore'");
    View view3 = (View) finder.findRequiredView(source, R.id.pb_loading, "field 'mPbLoading'");
    target.mPbLoading = (ProgressBar) finder.castView(view3, R.id.pb_loading, "field 'mPbLoading'");
    View view4 = (View) finder.findRequiredView(source, R.id.ll_see_more_container, "field 'mLlSeeMoreContainer'");
    target.mLlSeeMoreContainer = (LinearLayout) finder.castView(view4, R.id.ll_see_more_container, "field 'mLlSeeMoreContainer'");
  }

  @Override
  public void reset(T target)
  {
    // After reset the fields are null, so any use of them fails until inject runs again.
    target.mRvMoviesGrid = null;
    target.mTvCardTitle = null;
    target.mSeeMore = null;
    target.mPbLoading = null;
    target.mLlSeeMoreContainer = null;
  }
}
