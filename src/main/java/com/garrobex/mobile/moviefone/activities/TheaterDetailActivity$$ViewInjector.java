/*
 * Binds the four views that TheaterDetailActivity marks with @InjectView to its fields, and clears
 * them again. inject finds each view by id in the given source, casts it to the field's type and
 * assigns it. reset sets the same fields back to null.
 */
package com.garrobex.mobile.moviefone.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrobex.adtechhelper.view.AOLBannerView;
import com.garrobex.mobile.moviefone.R;

public class TheaterDetailActivity$$ViewInjector<T extends com.garrobex.mobile.moviefone.activities.TheaterDetailActivity>
		implements ButterKnife.Injector<T> {
	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails if the id is not in the source, and the quoted field name is used
		// in the resulting error message. castView then checks the view against the field type.
		view = (View) finder.findRequiredView(source, R.id.the_toolbar, "field 'mToolbar'");
		target.mToolbar = (Toolbar) finder.castView(view, R.id.the_toolbar, "field 'mToolbar'");
		view = (View) finder.findRequiredView(source, R.id.top, "field 'mTop'");
		target.mTop = (AOLBannerView) finder.castView(view, R.id.top, "field 'mTop'");
		view = (View) finder.findRequiredView(source, R.id.backbutton, "field 'mIvBack'");
		target.mIvBack = (ImageView) finder.castView(view, R.id.backbutton, "field 'mIvBack'");
		view = (View) finder.findRequiredView(source, R.id.action_bar_title, "field 'mToolbarTitle'");
		target.mToolbarTitle = (TextView) finder.castView(view, R.id.action_bar_title, "field 'mToolbarTitle'");
	}

	@Override
	public void reset(T target) {
		// Nulling each field keeps the target from holding views after they are released.
		target.mToolbar = null;
		target.mTop = null;
		target.mIvBack = null;
		target.mToolbarTitle = null;
	}
}
