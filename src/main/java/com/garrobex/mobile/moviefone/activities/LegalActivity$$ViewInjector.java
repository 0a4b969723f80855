/*
 * Binds LegalActivity's four view fields. inject looks up each view by id in the given source,
 * casts it to the field's type and assigns it, and reset clears the same fields back to null.
 */
package com.garrobex.mobile.moviefone.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

public class LegalActivity$$ViewInjector<T extends com.garrobex.mobile.moviefone.activities.LegalActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so the
    // layout must contain all four views before inject runs.
    view = finder.findRequiredView(source, R.id.ll_privacy, "field 'mLlPrivacyContainer'");
    target.mLlPrivacyContainer = finder.castView(view, R.id.ll_privacy, "field 'mLlPrivacyContainer'");
    view = finder.findRequiredView(source, R.id.ll_user_license, "field 'mLlLicenseContainer'");
    target.mLlLicenseContainer = finder.castView(view, R.id.ll_user_license, "field 'mLlLicenseContainer'");
    view = finder.findRequiredView(source, R.id.backbutton, "field 'mIvBack'");
    target.mIvBack = finder.castView(view, R.id.backbutton, "field 'mIvBack'");
    view = finder.findRequiredView(source, R.id.action_bar_title, "field 'mToolbarTitle'");
    target.mToolbarTitle = finder.castView(view, R.id.action_bar_title, "field 'mToolbarTitle'");
  }

  @Override public void reset(T target) {
    target.mLlPrivacyContainer = null;
    target.mLlLicenseContainer = null;
    target.mIvBack = null;
    target.mToolbarTitle = null;
  }
}
