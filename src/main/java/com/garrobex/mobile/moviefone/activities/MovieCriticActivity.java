/*
 * Shows the critic-reviews screen for one movie. onCreate sets up the toolbar, the top banner ad
 * and the offline notice, then puts a MovieCriticFragment, built from the "movie_id" extra, into
 * its frame. The lifecycle callbacks start, resume and stop the ad loader. The offline receiver is
 * registered only between onResume and onPause. When a local broadcast reports the connection is
 * back, the activity hides the notice and posts ReloadDataInCriticFragment on the event bus so the
 * fragment can load its data again.
 */
package com.garrobex.mobile.moviefone.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.adtechhelper.loader.AOLAdLoader;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.manifest.provider.AOLManifestProvider;
import com.garrobex.adtechhelper.view.AOLBannerView;
import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.ReloadDataInCriticFragment;
import com.garrobex.mobile.moviefone.fragments.MovieCriticFragment;
import com.sessionm.api.SessionM;

public class MovieCriticActivity extends MoviefoneBaseActivity {

    private FrameLayout contentView;

    private AOLAdLoader adLoader;

    private AOLBannerView mTop;

    private LinearLayout mNoNetworkContainer;

    private String TAG = "MovieCriticActivity";

    private TextView mActionBartitle;

    private Toolbar mToolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moviecriticlayout);
        // init must run before getInstance, and the manifest load is requested before the ad
        // loader below is built.
        AOLManifestProvider.init(this);
        AOLManifestProvider.getInstance().loadManifest(null);

        mNoNetworkContainer = (LinearLayout) findViewById(R.id.no_network_layout);

        mTop = (AOLBannerView) findViewById(R.id.top);
        // The banner view may be absent from the layout, so the placement is set only when it was
        // found; the loader still receives mTop either way.
        if (mTop != null) {
            mTop.setPlacement(Placement.TOP);
        }

        // Sets the offline notice once from the application's connectivity check; after that, only
        // mNoNetworkReceiver changes it.
        if (((MoviefoneApplication) getApplication()).isNetworkConnected()) {
            mNoNetworkContainer.setVisibility(View.GONE);
        } else {
            mNoNetworkContainer.setVisibility(View.VISIBLE);
       }

        // Code for loading ads
        adLoader = new AOLAdLoader(this, getClass().getSimpleName(), mTop, null, null, null);
        adLoader.setBannerPlacementType(0);


        mToolBar = (Toolbar) findViewById(R.id.the_toolbar);
        mToolBar.inflateMenu(R.menu.menu_non_home);
        // The back arrow is a custom view inside the toolbar; it goes through onBackPressed so the
        // reverse slide animation is applied.
        ImageView backbutton = (ImageView) mToolBar.findViewById(R.id.backbutton);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Ids not listed here fall through with no action, yet the method still returns
                // true, so every menu click counts as handled.
                switch (item.getItemId()) {
                    case R.id.action_my_location:
                        startMyLocationActivity();
                        break;

                    case R.id.action_my_theaters:
                        startMyTheaterActivity();
                        break;

                    // Opens the points portal screen.
                    case R.id.action_m_points:
                        SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);
                        break;

                    case R.id.action_settings:
                        Intent intent = new Intent(MovieCriticActivity.this, SettingsActivity.class);
                        // Settings and My Location start with FLAG_ACTIVITY_NEW_TASK, but the
                        // theaters screen does not.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                }
                return true;
            }
        });

        mActionBartitle = (TextView) mToolBar.findViewById(R.id.action_bar_title);
        mActionBartitle.setText("Critic Reviews");
        Intent intent = getIntent();
        // Null if the launching intent has no "movie_id" extra; the value goes to the fragment
        // unchanged.
        String mMovieId = intent.getStringExtra("movie_id");
        MovieCriticFragment criticFragment = MovieCriticFragment.getInstance(mMovieId);
        // replace rather than add, so any fragment already in the frame is swapped out instead of
        // stacked under the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_for_criticfragment,criticFragment)
                .commit();


    }

    @Override
    protected void onStart() {
        super.onStart();
        adLoader.onControllerStarted();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adLoader.onControllerResumed();
        // Pairs with the unregister in onPause, so connectivity broadcasts reach this screen only
        // while it is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNoNetworkReceiver,
                new IntentFilter("no_network_action"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNoNetworkReceiver);

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Matches onControllerStarted in onStart, so the loader runs only while the activity is
        // visible.
        adLoader.onControlledStopped();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide-out animation replaces the default exit transition.
        overridePendingTransition(R.anim.slideinprevactivity, R.anim.slideoutpresentactivity);
    }

    private BroadcastReceiver mNoNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to false, so such a broadcast is treated as offline and
            // shows the notice.
            boolean isAORecieved = intent.getBooleanExtra("internetconnection_exists", false);
            if (isAORecieved) {
                BusProvider.getInstance().post(new ReloadDataInCriticFragment());
                mNoNetworkContainer.setVisibility(View.GONE);
            } else {
                mNoNetworkContainer.setVisibility(View.VISIBLE);
            }

        }
    };

    private void startMyLocationActivity() {
        Intent intent = new Intent(this, MyLocationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void startMyTheaterActivity() {
        Intent intent = new Intent(this, TheatersActivity.class);
        startActivity(intent);
    }
}
