/*
 * Fills seven view fields of the my-theaters card from the inflated layout and clears them again.
 * inject handles each field in two steps, a required lookup by id followed by a cast to the
 * field's declared type, so a layout that lacks one of these ids, or holds a view of another type
 * under it, fails during inject rather than later. reset sets every field back to null, which lets
 * the fragment drop its view references.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

public class InTheatersMyTheaterFragment$$ViewInjector<T extends com.garrobex.mobile.moviefone.fragments.InTheatersMyTheaterFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string passed with each lookup names the target field, so a failed lookup or cast can
    // report which binding broke.
    view = finder.findRequiredView(source, R.id.rv_grid_movies, "field 'mRvMyTheatersList'");
    target.mRvMyTheatersList = (RecyclerView) finder.castView(view, R.id.rv_grid_movies, "field 'mRvMyTheatersList'");
    view = finder.findRequiredView(source, R.id.tv_card_title, "field 'mTvCardTitle'");
    target.mTvCardTitle = (TextView) finder.castView(view, R.id.tv_card_title, "field 'mTvCardTitle'");
    view = finder.findRequiredView(source, R.id.see_more_from_home, "field 'mTvSeeMore'");
    target.mTvSeeMore = (TextView) finder.castView(view, R.id.see_more_from_home, "field 'mTvSeeMore'");
    view = finder.findRequiredView(source, R.id.ll_no_favorites_theaters, "field 'mLlNoTheatersFound'");
    target.mLlNoTheatersFound = (LinearLayout) finder.castView(view, R.id.ll_no_favorites_theaters, "field 'mLlNoTheatersFound'");
    view = finder.findRequiredView(source, R.id.ll_see_more_container, "field 'mLlSeeMoreContainer'");
    target.mLlSeeMoreContainer = (LinearLayout) finder.castView(view, R.id.ll_see_more_container, "field 'mLlSeeMoreContainer'");
    view = finder.findRequiredView(source, R.id.ll_no_location_enable, "field 'mLlLocationDisabled'");
    target.mLlLocationDisabled = (LinearLayout) finder.castView(view, R.id.ll_no_location_enable, "field 'mLlLocationDisabled'");
    view = finder.findRequiredView(source, R.id.ll_bottom_line, "field 'mLlBottomLine'");
    target.mLlBottomLine = (LinearLayout) finder.castView(view, R.id.ll_bottom_line, "field 'mLlBottomLine'");
  }

  /**
   * Clears the same seven fields that inject sets; a field added to one method has to be added to
   * the other.
   */
  @Override public void reset(T target) {
    target.mRvMyTheatersList = null;
    target.mTvCardTitle = null;
    target.mTvSeeMore = null;
    target.mLlNoTheatersFound = null;
    target.mLlSeeMoreContainer = null;
    target.mLlLocationDisabled = null;
    target.mLlBottomLine = null;
  }
}
