/*
 * Binds the showtimes fragment's three view fields to views found by id in the inflated layout,
 * and clears them again. ButterKnife.inject calls inject after inflating, and reset drops the
 * references so the fragment no longer holds the old views.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

public class TheaterDetailMoviesShowtimesFragment$$ViewInjector<T extends TheaterDetailMoviesShowtimesFragment>
        implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // Each view is looked up as required and then cast to its field's type; the quoted field
        // name labels the error if a lookup fails.
        View view;
        view = finder.findRequiredView(source, R.id.rv_showtimes_theater_detail, "field 'mRvList'");
        target.mRvList = finder.castView(view, R.id.rv_showtimes_theater_detail, "field 'mRvList'");
        view = finder.findRequiredView(source, R.id.pg_loading, "field 'mPbLoaging'");
        target.mPbLoaging = finder.castView(view, R.id.pg_loading, "field 'mPbLoaging'");
        view = finder.findRequiredView(source, R.id.ll_no_showtimes, "field 'mLlNoShowtimes'");
        target.mLlNoShowtimes = finder.castView(view, R.id.ll_no_showtimes, "field 'mLlNoShowtimes'");
    }

    @Override
    public void reset(T target) {
        target.mRvList = null;
        target.mPbLoaging = null;
        target.mLlNoShowtimes = null;
    }
}
