/*
 * Shows one legal document in a WebView, chosen by the legal_info extra. A value of 1 selects the
 * license URL and title; any other value, including an absent extra that defaults to 0, selects
 * the privacy policy.
 */
package com.garrobex.mobile.moviefone.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.mobile.moviefone.R;

public class LegalWebViewActivity extends MoviefoneBaseActivity  {

    @InjectView(R.id.webView)
    WebView mWebView;
    @InjectView(R.id.backbutton)
    ImageView mIvBack;
    @InjectView(R.id.action_bar_title)
    TextView mToolbarTitle;

    int legalType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_webview);
        ButterKnife.inject(this);
        legalType = getIntent().getIntExtra("legal_info", 0);
        // legalType has to be read before this call because setToolbar picks the title from it.
        setToolbar();
        String url;
        if (legalType == 1) {
            url = getString(R.string.license_agreement_url);
        } else {
            url = getString(R.string.privacy_policy_url);
        }

        // Overview mode with a wide viewport scales the page out to fit the screen width, and zoom
        // support with built-in controls lets the user pinch back in.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        mWebView.loadUrl(url);

    }

    private void setToolbar() {
            if (legalType == 1) {
                mToolbarTitle.setText(getString(R.string.user_license).toUpperCase());
            }else {
                mToolbarTitle.setText(getString(R.string.privacy_policy).toUpperCase());
            }
            // The cast requires the title's parent to be a Toolbar; the title is centered with a
            // left margin of showtimes_margin.
            Toolbar.LayoutParams params = (Toolbar.LayoutParams) mToolbarTitle.getLayoutParams();
            params.gravity = Gravity.CENTER;
            params.setMargins(getResources().getDimensionPixelOffset(R.dimen.showtimes_margin), 0, 0, 0);
            mToolbarTitle.setLayoutParams(params);
            mIvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
    }
}
