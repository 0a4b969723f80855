/*
 * Binds LegalWebViewActivity's web view, back button and title fields by id from the given source,
 * casting each to its field type, and reset sets all three back to null. A missing id makes
 * findRequiredView fail with the quoted field description.
 */
package com.garrobex.mobile.moviefone.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garrobex.mobile.moviefone.R;

public class LegalWebViewActivity$$ViewInjector<T extends com.garrobex.mobile.moviefone.activities.LegalWebViewActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.backbutton, "field 'mIvBack'");
    target.mIvBack = finder.castView(view, R.id.backbutton, "field 'mIvBack'");
    view = finder.findRequiredView(source, R.id.action_bar_title, "field 'mToolbarTitle'");
    target.mToolbarTitle = finder.castView(view, R.id.action_bar_title, "field 'mToolbarTitle'");
  }

  @Override public void reset(T target) {
    target.mWebView = null;
    target.mIvBack = null;
    target.mToolbarTitle = null;
  }
}
