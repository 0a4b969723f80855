/*
 * Shows a movie grid by hosting a MoviePagerFragment built from the launching intent's extras,
 * under a toolbar with a back button and an overflow menu, above a top banner ad. onCreate loads
 * the ad manifest, hands the banner to the ad loader, sets up the toolbar, records a pageview
 * whose name depends on the "type_card" extra, and then installs the fragment. onResume drives the
 * ad loader and loads the banner with a callback that shows it on success and hides it on suspend
 * or failure. onPause stops the banner. The two @Subscribe methods turn long-press events into
 * metrics events, and they receive events only while the base class keeps the activity registered
 * on the bus.
 */
package com.garrobex.mobile.moviefone.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.configuration.GenericAdConfiguration;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerViewCallback;
import com.garrobex.adtechhelper.loader.AOLAdLoader;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.manifest.provider.AOLManifestProvider;
import com.garrobex.adtechhelper.view.AOLBannerView;
import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.eventbus.LongPressClicked;
import com.garrobex.mobile.moviefone.eventbus.StartPlayingTrailerfromLongPress;
import com.garrobex.mobile.moviefone.fragments.MoviePagerFragment;
import com.sessionm.api.SessionM;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * Inherits metrics, event-bus registration and the upgrade check from the base activity, so every
 * lifecycle override here calls super first.
 */
public class MovieGridActivity extends MoviefoneBaseActivity

{

    private TextView mActionBartitle;
    private Toolbar mToolBar;
    private ImageView mBackButton;
    /**
     * Value of the "type_card" extra, or 0 when the extra is absent; it only selects the pageview
     * name.
     */
    private int mType;
    private FrameLayout contentView;
    private AOLBannerView mTop;
    private AOLAdLoader adLoader;
    private String TAG = MovieGridActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gridview);

        // The provider is initialised with this context before getInstance is used, and the
        // manifest load is started with a null argument.
        AOLManifestProvider.init(this);
        AOLManifestProvider.getInstance().loadManifest(null);

        /** Get instances for top/bottom banners */
        mTop = (AOLBannerView) findViewById(R.id.top);
        // The banner view may be missing from the layout, so the placement is set only when the
        // view was found.
        if (mTop != null)
            mTop.setPlacement(Placement.TOP);

        mType = getIntent().getIntExtra("type_card", 0);
        // The loader is given only the top banner; its three other view slots are null.
        adLoader = new AOLAdLoader(this, this.getClass().getSimpleName(), mTop, null, null, null);
        adLoader.setBannerPlacementType(0);

        mToolBar = (Toolbar) findViewById(R.id.the_toolbar);
        // The back button is looked up inside the toolbar, not the whole layout, and it runs the
        // same path as the system back key.
        mBackButton = (ImageView) mToolBar.findViewById(R.id.backbutton);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolBar.inflateMenu(R.menu.menu_non_home);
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
                        Intent intent = new Intent(MovieGridActivity.this, SettingsActivity.class);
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
        mActionBartitle = (TextView) (mToolBar.findViewById(R.id.action_bar_title));

        // The window transition setters exist only from Lollipop, hence this guard and the
        // @TargetApi on initTransition.
        if (MoviefoneApplication.isLollipop()) {
            this.initTransition();
        }
        String fromPage = "";
        // For example, type_card 0 gives "moreTopBoxOffice", 2 gives "moreComingSoon", and any
        // other value, such as 1, gives "moreInTheaters".
        if (mType == 0) {
            fromPage = "moreTopBoxOffice";
        } else if (mType == 2) {
            fromPage = "moreComingSoon";
        } else {
            fromPage = "moreInTheaters";
        }
        // mMetrics is already set because super.onCreate ran first.
        this.captureAnalytics(fromPage);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The fragment receives all the intent extras, so it also sees type_card.
        MoviePagerFragment revfrag = MoviePagerFragment.newInstance(getIntent().getExtras());
        // replace removes any fragment already in the container, such as one the system restored
        // after recreation, so only one pager is shown.
        ft.replace(R.id.gridcontainer, revfrag);
        ft.commit();
    }

    /**
     * Records a pageview named fromPage, carrying the device id as its only property.
     */
    public void captureAnalytics(String fromPage) {

        Map<String, String> properties = new HashMap<String, String>();

        properties.put("amc.deviceId", MoviefoneApplication.getAndroidId());
        mMetrics.pageview(fromPage, properties);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initTransition() {
        // With both transitions cleared, the window plays no exit or reenter transition when
        // another activity covers it or returns to it.
        getWindow().setExitTransition(null);
        getWindow().setReenterTransition(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both the start and resume notifications are sent on each resume, and the stop
        // notification is sent in onStop.
        adLoader.onControllerStarted();
        adLoader.onControllerResumed();

        // Any exception thrown while configuring or loading the banner is caught and ignored, so
        // an ad error never stops the resume.
        try {
            ((GenericAdConfiguration) mTop.getAdConfiguration()).setHideAfterRefreshInterval(true);
            // A fresh callback is set on each resume and replaces the one set before.
            mTop.setViewCallback(new GarvevoBannerViewCallback() {

                @Override
                public void onAdSuccessWithSignal(int... signals) {
                    super.onAdSuccessWithSignal(signals);
                    // Posting through the view queues the visibility change on the UI thread,
                    // whichever thread the callback arrives on.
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
                public void onAdFailure(ErrorCause cause) {
                    super.onAdFailure(cause);
                    mTop.post(new Runnable() {
                        @Override
                        public void run() {
                            mTop.setVisibility(View.GONE);
                        }
                    });
                }

            });

            mTop.load();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        adLoader.onControlledStopped();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner is stopped on every pause and loaded again by the next onResume.
        mTop.stop();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Applied after super.onBackPressed finishes the activity, so the slide animations replace
        // the default close transition.
        overridePendingTransition(R.anim.slideinprevactivity, R.anim.slideoutpresentactivity);
    }

    /**
     * Called by the event bus only between onResume and onPause, while the base class keeps this
     * activity registered.
     */
    @Subscribe
    public void captureAnalytics_LongPressed(LongPressClicked longPressClicked) {

        Map<String, String> properties = new HashMap<String, String>();

        properties.put("amc.pageType", longPressClicked.getFromScreenName());
        properties.put("amc.deviceId", MoviefoneApplication.getAndroidId());
        properties.put("amc.contentId", longPressClicked.getMovieId());
        // The poster position is sent as the page subtype.
        properties.put("amc.pageSubType", longPressClicked.getPosition());
        mMetrics.event("posterLongPress", properties);

    }

    @Subscribe
    // if user starts trailer from Long Press
    public void captureAnalytics_LongPress_TrailerPlayed(StartPlayingTrailerfromLongPress trailerfromLongPress) {

        Map<String, String> properties = new HashMap<String, String>();

        // Unlike the long-press event, this event carries no position.
        properties.put("amc.pageType", trailerfromLongPress.getFromScreenName());
        properties.put("amc.deviceId", MoviefoneApplication.getAndroidId());
        properties.put("amc.contentId", trailerfromLongPress.getMovieId());
        mMetrics.event("startTrailerLongPress", properties);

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
}
