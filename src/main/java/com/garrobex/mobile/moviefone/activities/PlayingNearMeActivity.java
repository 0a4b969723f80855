/*
 * Shows the playing-near-me screen: a toolbar with a back button, a fragment grid, a top banner ad
 * and a no-network panel. onCreate inflates the layout, binds the views, sets up the ad manifest
 * and loader, and places the fragment. onResume then listens for network broadcasts, matches the
 * panel to the app's connectivity state and starts the banner, while onPause and onStop undo that
 * work. The broadcast receiver and onResume share mNoNetworkContainer, so it must be found in
 * onCreate before either runs.
 */
package com.garrobex.mobile.moviefone.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.configuration.GenericAdConfiguration;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerViewCallback;
import com.garrobex.adtechhelper.loader.AOLAdLoader;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.manifest.provider.AOLManifestProvider;
import com.garrobex.adtechhelper.view.AOLBannerView;
import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.fragments.PlayingNearMeFragment;

public class PlayingNearMeActivity extends MoviefoneBaseActivity {

    private static final String TAG = PlayingNearMeActivity.class.getSimpleName();
    @InjectView(R.id.the_toolbar)
    Toolbar mToolbar;

    @InjectView(R.id.action_bar_title)
    TextView mTvActionbarTitle;

    @InjectView(R.id.backbutton)
    ImageView mIvBack;

    @InjectView(R.id.top)
    AOLBannerView mTop;
    private FrameLayout contentView;
    private LinearLayout mNoNetworkContainer;
    /**
     * Local broadcasts on no_network_action toggle the offline panel. A missing extra reads as
     * false, so an intent without it shows the panel.
     */
    private BroadcastReceiver mNoNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connectionRecieved = intent.getBooleanExtra("internetconnection_exists", false);
            if (connectionRecieved) {
                mNoNetworkContainer.setVisibility(View.GONE);
            } else {
                mNoNetworkContainer.setVisibility(View.VISIBLE);
            }
        }
    };
    private AOLAdLoader adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.inject(this);
        mNoNetworkContainer = (LinearLayout) findViewById(R.id.no_network_layout);
        // The manifest provider is initialised before its singleton is fetched, and before the
        // banner and loader below are configured.
        AOLManifestProvider.init(this);
        AOLManifestProvider.getInstance().loadManifest(null);
        // mTop is looked up again after injection, and setPlacement is skipped when the id is not
        // found.
        mTop = (AOLBannerView) findViewById(R.id.top);
        if (mTop != null) {
            mTop.setPlacement(Placement.TOP);
        }

        this.adLoader = new AOLAdLoader(this, getClass().getSimpleName(),
              mTop, null, null, null);
        adLoader.setBannerPlacementType(0);

        // setToolbar relies on mTvActionbarTitle and mIvBack, which ButterKnife.inject has already
        // bound above.
        setToolbar();
        getSupportFragmentManager().beginTransaction()
              .replace(R.id.gridcontainer, PlayingNearMeFragment.getInstance(), "playing_near_me_fragment").commit();

    }

    private void setToolbar() {
        mTvActionbarTitle.setText(getString(R.string.playing_near_me).toUpperCase());
        // The cast assumes the title's parent is the Toolbar. Any other parent would throw
        // ClassCastException here.
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) mTvActionbarTitle.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.setMargins(getResources().getDimensionPixelOffset(R.dimen.showtimes_margin), 0, 0, 0);
        mTvActionbarTitle.setLayoutParams(params);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mNoNetworkReceiver,
              new IntentFilter("no_network_action"));
        // The panel is set from the current connectivity because any broadcast sent while the
        // activity was paused was not received.
        if (((MoviefoneApplication) getApplication()).isNetworkConnected()) {
            mNoNetworkContainer.setVisibility(View.GONE);
        } else {
            mNoNetworkContainer.setVisibility(View.VISIBLE);
        }
        // Calling start and then resume tells the loader about both lifecycle steps on each
        // resume.
        adLoader.onControllerStarted();
        adLoader.onControllerResumed();
        // Any exception from the configuration cast, the callback setup or load is swallowed, so
        // onResume still finishes.
        try {
            ((GenericAdConfiguration) mTop.getAdConfiguration()).setHideAfterRefreshInterval(true);
            mTop.setViewCallback(new GarvevoBannerViewCallback() {
                @Override
                public void onAdSuccessWithSignal(int... i) {
                    super.onAdSuccessWithSignal(i);
                    // Visibility changes are posted to the banner's UI-thread queue: the banner is
                    // shown on success and hidden on suspend or failure.
                    mTop.post(new Runnable() {
                        @Override
                        public void run() {
                            mTop.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onAdSuspend() {
                    super.onAdSuspend();
                    mTop.post(new Runnable() {
                        @Override
                        public void run() {
                            mTop.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onAdFailure(ErrorCause errorCause) {
                    super.onAdFailure(errorCause);
                    mTop.post(new Runnable() {
                        @Override
                        public void run() {
                            mTop.setVisibility(View.GONE);
                        }
                    });

                }
            });
            mTop.load();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The loader gets its stop signal in onStop, separately from the banner stop done in
        // onPause.
        adLoader.onControlledStopped();
    }

    @Override
    protected void onPause() {

        // Unregistering here pairs with the registration in onResume, so the receiver is
        // registered once per visible period, and the banner is stopped before super.onPause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNoNetworkReceiver);
        mTop.stop();
        super.onPause();
    }
}
