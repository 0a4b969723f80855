/*
 * Binds the theaters container fragment's four view fields to views found by id and nulls them on
 * reset: the change-view button, its icon, its label and the container that slides. The fragment's
 * click handler and slide animations rely on these fields being set before onViewCreated runs.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

public class TheatersContainerFragment$$ViewInjector<T extends TheatersContainerFragment>
        implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup is required and cast to the field's declared type; the quoted field name
        // identifies which binding failed.
        View view;
        view = finder.findRequiredView(source, R.id.rl_change_view_container, "field 'mButtonFloat'");
        target.mButtonFloat = finder.castView(view, R.id.rl_change_view_container, "field 'mButtonFloat'");
        view = finder.findRequiredView(source, R.id.iv_view_icon, "field 'mIvChangeView'");
        target.mIvChangeView = finder.castView(view, R.id.iv_view_icon, "field 'mIvChangeView'");
        view = finder.findRequiredView(source, R.id.tv_view_text, "field 'mTvChangeViewTitle'");
        target.mTvChangeViewTitle = finder.castView(view, R.id.tv_view_text, "field 'mTvChangeViewTitle'");
        view = finder.findRequiredView(source, R.id.linearLayout2, "field 'mLlChanveViewContainer'");
        target.mLlChanveViewContainer = finder.castView(view, R.id.linearLayout2, "field 'mLlChanveViewContainer'");
    }

    @Override
    public void reset(T target) {
        target.mButtonFloat = null;
        target.mIvChangeView = null;
        target.mTvChangeViewTitle = null;
        target.mLlChanveViewContainer = null;
    }
}
