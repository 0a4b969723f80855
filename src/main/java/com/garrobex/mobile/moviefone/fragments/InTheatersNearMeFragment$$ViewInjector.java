/*
 * Binds the eight view fields of InTheatersNearMeFragment to views found in an inflated layout,
 * and clears them again. Butter Knife calls inject with a Finder and a source, which here is the
 * fragment's root view passed from onCreateView, and calls reset when the bindings are dropped.
 * Each id matches the @InjectView annotation on the field it fills.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

public class InTheatersNearMeFragment$$ViewInjector<T extends com.garrobex.mobile.moviefone.fragments.InTheatersNearMeFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each field takes two steps. findRequiredView looks the id up in source and fails, with
        // the quoted field description in its message, when no such view exists. castView then
        // casts the view to the field's declared type, so a view of another type in the layout
        // also fails here rather than later.
        view = finder.findRequiredView(source, R.id.tv_card_title, "field 'mTvCardName'");
        target.mTvCardName = finder.castView(view, R.id.tv_card_title, "field 'mTvCardName'");
        view = finder.findRequiredView(source, R.id.rv_grid_movies, "field 'mRvTheatersList'");
        target.mRvTheatersList = finder.castView(view, R.id.rv_grid_movies, "field 'mRvTheatersList'");
        view = finder.findRequiredView(source, R.id.see_more_from_home, "field 'mTvSeeMore'");
        target.mTvSeeMore = finder.castView(view, R.id.see_more_from_home, "field 'mTvSeeMore'");
        view = finder.findRequiredView(source, R.id.ll_no_location_enable, "field 'mLlLocationNotEnabled'");
        target.mLlLocationNotEnabled = finder.castView(view, R.id.ll_no_location_enable, "field 'mLlLocationNotEnabled'");
        view = finder.findRequiredView(source, R.id.pb_loading, "field 'mPbLoading'");
        target.mPbLoading = finder.castView(view, R.id.pb_loading, "field 'mPbLoading'");
        view = finder.findRequiredView(source, R.id.ll_see_more_container, "field 'mLlSeeMoreContainer'");
        target.mLlSeeMoreContainer = finder.castView(view, R.id.ll_see_more_container, "field 'mLlSeeMoreContainer'");
        view = finder.findRequiredView(source, R.id.tv_zip_code, "field 'mTvZipCode'");
        target.mTvZipCode = finder.castView(view, R.id.tv_zip_code, "field 'mTvZipCode'");
        view = finder.findRequiredView(source, R.id.tv_text, "field 'mTvLocationMessage'");
        target.mTvLocationMessage = finder.castView(view, R.id.tv_text, "field 'mTvLocationMessage'");
    }

    /**
     * Nulls every field that inject sets, so the fragment keeps no references to views of a
     * dropped layout. A field added to inject needs a matching line here.
     */
    @Override
    public void reset(T target) {
        target.mTvCardName = null;
        target.mRvTheatersList = null;
        target.mTvSeeMore = null;
        target.mLlLocationNotEnabled = null;
        target.mPbLoading = null;
        target.mLlSeeMoreContainer = null;
        target.mTvZipCode = null;
        target.mTvLocationMessage = null;
    }
}
