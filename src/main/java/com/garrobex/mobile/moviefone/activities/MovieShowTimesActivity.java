/*
 * Hosts the showtimes tabs fragment for one movie, built from the launching intent's extras, with
 * a toolbar, a top banner ad and a no-network panel. The panel's visibility is first set from the
 * application's connectivity check in onCreate. After that, local broadcasts with action
 * "no_network_action" update it, and they arrive only between onResume and onPause. A broadcast
 * that reports a connection posts ReloadShowTimeScreen on the event bus and hides the panel. The
 * ad loader is told of start in onStart, resume in onResume and stop in onStop. The @Subscribe
 * methods turn showtime-view, showtime-click and share events into metrics records tagged with the
 * movie id.
 */
package com.garrobex.mobile.moviefone.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.garrobex.mobile.moviefone.eventbus.ReloadShowTimeScreen;
import com.garrobex.mobile.moviefone.eventbus.ShareClickedFromMovieDetail;
import com.garrobex.mobile.moviefone.eventbus.ShowTimeClicked;
import com.garrobex.mobile.moviefone.eventbus.ShowTimesDetailsViewed;
import com.garrobex.mobile.moviefone.fragments.ShowTimesTabsFragment;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.sessionm.api.SessionM;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class MovieShowTimesActivity extends MoviefoneBaseActivity {

    private static final String TAG = "MovieShowtimesActivity";
    private TextView mActionBartitle;
    private Toolbar mToolBar;
    /**
     * Read from the "movie_id" extra in onCreate, and null if the extra is absent; it is sent as
     * the content id in every metrics record here.
     */
    private String mMovieId;
    private ShowTimesTabsFragment showtimesFragment;
    private AOLBannerView mTop;
    private AOLAdLoader adLoader;
    private FrameLayout contentView;
    private LinearLayout mNoNetworkContainer;


    /**
     * Registered only while the activity is resumed, so the panel changes only for broadcasts
     * received in the foreground.
     */
    private BroadcastReceiver mNoNetworkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag defaults to false, so a broadcast without the extra shows the no-network
            // panel.
            boolean connectionRecieved = intent.getBooleanExtra("internetconnection_exists", false);

            if (connectionRecieved) {
                BusProvider.getInstance().post(new ReloadShowTimeScreen());
                mNoNetworkContainer.setVisibility(View.GONE);
            } else {
                mNoNetworkContainer.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movieshowtimesactivitylayout);

        AOLManifestProvider.init(this);
        AOLManifestProvider.getInstance().loadManifest(null);
        // Looked up before the connectivity check below and before the receiver can fire, since
        // both change its visibility.
        mNoNetworkContainer = (LinearLayout) findViewById(R.id.no_network_layout);

        /** Get instances for top/bottom banners */
        mTop = (AOLBannerView) findViewById(R.id.top);
        if (mTop != null)
            mTop.setPlacement(Placement.TOP);

        // The receiver is not registered until onResume, so the starting state comes from the
        // application's own connectivity check.
        boolean isInternetexist = ((MoviefoneApplication) getApplication()).isNetworkConnected();
        if (isInternetexist) {
            mNoNetworkContainer.setVisibility(View.GONE);
        } else {
            mNoNetworkContainer.setVisibility(View.VISIBLE);
        }
        // The loader is given only the top banner; its three other view slots are null.
        adLoader = new AOLAdLoader(this, this.getClass().getSimpleName(), mTop, null, null, null);
        adLoader.setBannerPlacementType(0);

        mToolBar = (Toolbar) findViewById(R.id.the_toolbar);
        mToolBar.inflateMenu(R.menu.menu_non_home);
        // This layout uses its own back button id, backbutton_showtimes, and the button runs the
        // same path as the system back key.
        ImageView backButton = (ImageView) mToolBar.findViewById(R.id.backbutton_showtimes);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Send Report That User Visited Show Time Details Screen
        Preferences pref = new Preferences(this);
        // The visit is logged to SessionM only when the getmPoints preference returns true.
        if(pref.getmPoints()) {
            SessionM.getInstance().logAction("VisitShowtimeDetails");
        }


        mToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.action_my_location:
                        startMyLocationActivity();
                        break;
                    case R.id.action_my_theaters:
                        startMyTheaterActivity();
                        break;

                    case R.id.action_settings:
                        Intent intent = new Intent(MovieShowTimesActivity.this, SettingsActivity.class);
                        // Settings and location start in a new task, but the theaters screen does
                        // not.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    case R.id.action_m_points:
                        SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);
                        break;
                }
                // Returning true for every item, including unknown ids, reports the click as
                // handled.
                return true;
            }
        });

        // get movie Id
        mMovieId = getIntent().getStringExtra("movie_id");
        double lat = getIntent().getDoubleExtra("lat", 1.0);
        double lon = getIntent().getDoubleExtra("lon", 1.0);

        // The fragment receives all the intent extras, including movie_id.
        showtimesFragment = ShowTimesTabsFragment.getInstance(getIntent().getExtras());


        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes any fragment already in the container, such as one restored after
        // recreation, before adding the new tabs fragment.
        ft.replace(R.id.testcontainer, showtimesFragment).commit();

    }

    @Override
    protected void onStart() {
        super.onStart();


        // Runs after the base onStart has started metrics and SessionM for this activity.
        adLoader.onControllerStarted();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adLoader.onControllerResumed();

        // Pairs with the unregister in onPause, so each resume registers the receiver once.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNoNetworkReceiver, new IntentFilter("no_network_action"));

    }

    @Override
    protected void onStop() {
        super.onStop();

        adLoader.onControlledStopped();
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause so no broadcast reaches the panel once pausing begins.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNoNetworkReceiver);
        super.onPause();
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Applied after super.onBackPressed finishes the activity, so the slide animations replace
        // the default close transition.
        overridePendingTransition(R.anim.slideinprevactivity, R.anim.slideoutpresentactivity);
    }

    private void startMyLocationActivity() {
        Intent intent = new Intent(this, MyLocationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    private void startMyTheaterActivity() {
        Intent intent = new Intent(this, TheatersActivity.class);
        startActivity(intent);
    }

    @Subscribe

    // when number of theaters are updated
    public void captureAnalytics_showTimesViewed(ShowTimesDetailsViewed showTimesDetailsViewed) {

        Map<String, String> properties = new HashMap<String, String>();

        properties.put("amc.deviceId", MoviefoneApplication.getAndroidId());
        properties.put("amc.contentId", mMovieId);
        properties.put("amc.numTheaters", showTimesDetailsViewed.numberOfTheaters);

        // The pageview name comes from the event's screenName, and its theater count is sent as
        // amc.numTheaters alongside this activity's movie id.
        mMetrics.pageview(showTimesDetailsViewed.screenName, properties);

    }

    @Subscribe

    // when show time clicked
    public void captureAnalytics_showTimeClicked(ShowTimeClicked showTimeClicked) {

        Map<String, String> properties = new HashMap<String, String>();

        // The page type comes from the event, while the content id is always this activity's movie
        // id, not a value from the event.
        properties.put("amc.pageType", showTimeClicked.mScreenName);
        properties.put("amc.deviceId", MoviefoneApplication.getAndroidId());
        properties.put("amc.contentId", mMovieId);
        properties.put("amc.theaterId", showTimeClicked.mTheaterId);
        properties.put("amc.showtime", showTimeClicked.mShowtime_timestring);

        mMetrics.event("showtimeClick", properties);

    }

    @Subscribe
    // when user clicks on share button
    public void captureAnalytics_ShareButtonClicked(ShareClickedFromMovieDetail shareClickedFromMovieDetail) {

        Map<String, String> properties = new HashMap<String, String>();

        properties.put("amc.deviceId", MoviefoneApplication.getAndroidId());
        // The page type is fixed to "movieDetail" whichever screen posted the share event.
        properties.put("amc.pageType", "movieDetail");
        properties.put("amc.contentId", mMovieId);

        mMetrics.event("shareStart", properties);

    }
}
