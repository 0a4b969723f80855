/*
 * Shows an interstitial screen that closes when the user taps either the close icon or the overlay
 * image. The public request code and extra key are for other classes to use with this screen.
 */
package com.garrobex.mobile.moviefone.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garrobex.mobile.moviefone.R;

public class FandangoInterstitialActivity extends BaseActivity {

    public static final int REQUEST_FANDANGO_INTERSTITIAL = 1;
    public static final String FANDANGO_INTERSTITIAL_DISPLAYED = "fandango_interstitial_displayed";

    private ImageView mInterstitialImageView;
    private ImageView mCloseImageView;

    protected boolean mActive = true;
    protected int mDisplayTime = 3000;
    protected boolean mStarted = false;

    /**
     * One shared listener, so tapping either image finishes the activity the same way.
     */
    View.OnClickListener mCloseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fandango_interstitial);

        // Attach the onclick handlers to the overlay image and close button
        mCloseImageView = (ImageView) findViewById(R.id.interstitial_close_image);
        mCloseImageView.setOnClickListener(mCloseClickListener);
        mInterstitialImageView = (ImageView) findViewById(R.id.interstitial_text_overlay_image);
        mInterstitialImageView.setOnClickListener(mCloseClickListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
