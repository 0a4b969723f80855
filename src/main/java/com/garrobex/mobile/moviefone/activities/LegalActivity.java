/*
 * Shows the legal menu and a toolbar whose back button acts like the system Back. Each of its two
 * rows opens LegalWebViewActivity, passing a legal_info extra of 0 for the privacy row and 1 for
 * the license row.
 */
package com.garrobex.mobile.moviefone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.mobile.moviefone.R;

public class LegalActivity extends MoviefoneBaseActivity {

    @InjectView(R.id.ll_privacy)
    LinearLayout mLlPrivacyContainer;
    @InjectView(R.id.ll_user_license)
    LinearLayout mLlLicenseContainer;
    @InjectView(R.id.backbutton)
    ImageView mIvBack;
    @InjectView(R.id.action_bar_title)
    TextView mToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        // Injection must follow setContentView, because the views are looked up in the inflated
        // layout; setToolbar and the listeners below use those fields.
        ButterKnife.inject(this);
        setToolbar();
        mLlPrivacyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LegalWebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // LegalWebViewActivity reads this value: 1 loads the license page, and any other
                // value loads the privacy page.
                intent.putExtra("legal_info", 0);
                startActivity(intent);
            }
        });
        mLlLicenseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LegalWebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("legal_info", 1);
                startActivity(intent);
            }
        });
    }

    private void setToolbar() {
            // The title is upper-cased, centered in the toolbar and offset from the left by the
            // showtimes_margin dimension; the cast requires the title's parent to be a Toolbar.
            mToolbarTitle.setText(getString(R.string.legal).toUpperCase());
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
