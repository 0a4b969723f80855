/*
 * Shows the movie detail screen. onCreate takes the movie id from either a parcelable "movie"
 * extra or a plain "movie_id" extra, sets up the top banner and the offline notice, and puts a
 * MovieDetailFragment built from all of the intent extras into the grid container. Most other
 * behaviour runs on bus events. The @Subscribe methods send pageviews or events to mMetrics with
 * the device id and a movie id, change the background colour when an animation finishes, and start
 * the banner when LoadAds arrives. The ad loader is started in onStart but resumed and loaded only
 * by that LoadAds handler. Back presses and restored connectivity are forwarded as bus events
 * instead of being handled here.
 */
package com.garrobex.mobile.moviefone.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.configuration.GenericAdConfiguration;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerViewCallback;
import com.garrobex.adtechhelper.loader.AOLAdLoader;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.manifest.provider.AOLManifestProvider;
import com.garrobex.adtechhelper.view.AOLBannerView;
import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.eventbus.AnimationFinished;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.CastCrewViewDetailClicked;
import com.garrobex.mobile.moviefone.eventbus.EditTheaterClicked;
import com.garrobex.mobile.moviefone.eventbus.FavoriteTheaterSetFromMovieDetail;
import com.garrobex.mobile.moviefone.eventbus.LoadAds;
import com.garrobex.mobile.moviefone.eventbus.MovieDetailBackPressed;
import com.garrobex.mobile.moviefone.eventbus.MoviePosterClicked;
import com.garrobex.mobile.moviefone.eventbus.ReloadDataInMovieDetail;
import com.garrobex.mobile.moviefone.eventbus.SeeMoreClicked;
import com.garrobex.mobile.moviefone.eventbus.SeeMoreMovieSynopsis;
import com.garrobex.mobile.moviefone.eventbus.ShareClickedFromMovieDetail;
import com.garrobex.mobile.moviefone.eventbus.StartPlayingTrailerfromList;
import com.garrobex.mobile.moviefone.eventbus.StartPlayingTrailerfromPoster;
import com.garrobex.mobile.moviefone.fragments.MovieDetailFragment;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.utils.Constants;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.sessionm.api.SessionM;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class MovieDetailActivity extends MoviefoneBaseActivity  {

    private FrameLayout contentView;

    MovieDetailFragment mMovieDetailFragment;

    private AOLAdLoader adLoader;

    private AOLBannerView mTop;

    private LinearLayout mNoNetworkContainer;

    private String TAG = "MovieDetailActivity";

    private String mMovieId;

    private RelativeLayout mMainContainer;

    private boolean mMovieDataAvailable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moviedetail);
        Preferences preferences = new Preferences(this);

        // The visit is logged to the points service only when the user's points preference is on.
        if(preferences.getmPoints()) {
            SessionM.getInstance().logAction("VisitMovieDetails");
        }

        AOLManifestProvider.init(this);
        AOLManifestProvider.getInstance().loadManifest(null);

        mNoNetworkContainer = (LinearLayout) findViewById(R.id.no_network_layout);
        // Defaults to true, so an intent without this flag must carry a parcelable "movie" extra.
        mMovieDataAvailable = getIntent().getBooleanExtra(Constants.MOVIEDATA_AVAILABLE,true);
        mMainContainer = (RelativeLayout) findViewById(R.id.maincontainer);

        // For example, with the flag true the id comes from the Movie object's getId(); with the
        // flag false it comes from the "movie_id" string extra, which is null if that extra is
        // missing.
        if(mMovieDataAvailable) {
            mMovieId = ((Movie)getIntent().getParcelableExtra("movie")).getId();
        } else{
            mMovieId = getIntent().getStringExtra("movie_id");
        }

        // The banner is looked up and given its placement here, but the LoadAds handler below
        // decides when it loads and when it is shown.
        mTop = (AOLBannerView) findViewById(R.id.top);

        if (mTop != null) {
            mTop.setPlacement(Placement.TOP);
        }

        // Sets the initial offline notice; after this, only mNoNetworkReceiver changes it.
        if (((MoviefoneApplication) getApplication()).isNetworkConnected()) {
            mNoNetworkContainer.setVisibility(View.GONE);
        } else {
            mNoNetworkContainer.setVisibility(View.VISIBLE);
        }

        // Code for loading ads
        adLoader = new AOLAdLoader(this, getClass().getSimpleName(), mTop, null, null, null);
        adLoader.setBannerPlacementType(0);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment receives the whole extras bundle, so it sees the same "movie" or "movie_id"
        // extra and the availability flag that were read above.
        mMovieDetailFragment = MovieDetailFragment.newInstance(getIntent().getExtras());
        ft.replace(R.id.gridcontainer, mMovieDetailFragment);
        ft.commit();
        // Must run after mMovieId is assigned, because the pageview sends it as amc.contentId.
        captureAnalytics();

    }

    @Override
    protected void onStart() {
        super.onStart();
        adLoader.onControllerStarted();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only the receiver is registered here; the ad loader's resume call happens in
        // startLoadingAds when LoadAds is posted.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNoNetworkReceiver, new IntentFilter("no_network_action"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNoNetworkReceiver);
        // Stops the banner's ad activity while the screen is paused; the receiver is unregistered
        // first so no broadcast touches the notice during the pause.
        mTop.stop();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Matches onControllerStarted in onStart.
        adLoader.onControlledStopped();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so the activity does not finish here; the press is only posted as
        // MovieDetailBackPressed for a bus subscriber to handle.
        BusProvider.getInstance().post(new MovieDetailBackPressed());

    }

    private BroadcastReceiver mNoNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false, which shows the offline notice; true hides it and
            // asks the detail screen to reload through ReloadDataInMovieDetail.
            boolean isAORecieved = intent.getBooleanExtra("internetconnection_exists", false);
            if (isAORecieved) {
                BusProvider.getInstance().post(new ReloadDataInMovieDetail());
                mNoNetworkContainer.setVisibility(View.GONE);
            } else {
                mNoNetworkContainer.setVisibility(View.VISIBLE);
            }

        }
    };


    private void setViewsVisibility() {
        mMovieDetailFragment.listView.setVisibility(View.INVISIBLE);
        mMovieDetailFragment.mMovieTitleHolder.setVisibility(View.INVISIBLE);
        mMovieDetailFragment.mToolBar.setVisibility(View.INVISIBLE);

    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the default exit transition when the activity
        // closes.
        overridePendingTransition(0, 0);
    }

    // Analytics methods for MovieDetailActivity
    public void captureAnalytics(){
        // Page name "movieDetail" with the device id and this screen's movie id; the other
        // pageview handlers send the same two properties under different page names.
        Map<String,String> properties = new HashMap<>();
        properties.put("amc.deviceId",MoviefoneApplication.getAndroidId());
        properties.put("amc.contentId",mMovieId);
        mMetrics.pageview("movieDetail",properties);
    }

    @Subscribe
    public void changeBackgroundOfActivity(AnimationFinished animationFinished) {
        // An appearing animation makes the container black; a disappearing one makes it
        // transparent so whatever is behind shows through.
        if(animationFinished.isAppearing()) {
            mMainContainer.setBackgroundColor(getResources().getColor(R.color.black));
        } else {
            mMainContainer.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Subscribe
    public void captureAnalytics_seeMovieNews(SeeMoreClicked seeMoreClicked){
        Map<String,String> properties = new HashMap<>();
        properties.put("amc.deviceId",MoviefoneApplication.getAndroidId());
        properties.put("amc.contentId",mMovieId);
        mMetrics.pageview("moreDetailNews",properties);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to super; this activity does nothing with the result.
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Subscribe
    public void captureAnalytics_seeMoreMovieSynopsis(SeeMoreMovieSynopsis seeMoreClicked){
        Map<String,String> properties = new HashMap<>();
        properties.put("amc.deviceId",MoviefoneApplication.getAndroidId());
        properties.put("amc.contentId",mMovieId);
        mMetrics.pageview("moreSynopsis",properties);
    }

    @Subscribe
    public void captureAnalytics_seeCastCrewDetails(CastCrewViewDetailClicked seeMoreClicked){
        Map<String,String> properties = new HashMap<>();
        properties.put("amc.deviceId",MoviefoneApplication.getAndroidId());
        properties.put("amc.contentId",mMovieId);
        mMetrics.pageview("moreDetailReview",properties);
    }

    @Subscribe
    public void captureAnalytics_setFavTheater(FavoriteTheaterSetFromMovieDetail favoriteTheaterSetFromMovieDetail){
        Map<String,String> properties = new HashMap<>();
        properties.put("amc.pageType","movieDetail");
        properties.put("amc.deviceId",MoviefoneApplication.getAndroidId());
        properties.put("amc.contentId",favoriteTheaterSetFromMovieDetail.getMovieId());
        properties.put("amc.theaterId",favoriteTheaterSetFromMovieDetail.getTheaterId());
        mMetrics.event("favoriteTheater",properties);
    }



    @Subscribe
    public void captureAnalytics_editTheaterClicked(EditTheaterClicked editTheaterClicked){
        Map<String,String> properties = new HashMap<>();
        properties.put("amc.deviceId",MoviefoneApplication.getAndroidId());
        properties.put("amc.contentId",mMovieId);
        mMetrics.pageview("editTheater",properties);
    }

    @Subscribe
    public void captureAnalytics_moviePosterClicked(MoviePosterClicked moviePosterClicked){
        Map<String,String> properties = new HashMap<>();
        // The page type and position both come from the event, so they describe the screen where
        // the poster was clicked.
        properties.put("amc.pageType",moviePosterClicked.getFromScreenName());
        properties.put("amc.deviceId",MoviefoneApplication.getAndroidId());
        properties.put("amc.contentId",mMovieId);
        properties.put("amc.pageSubType",moviePosterClicked.getPosition());
        mMetrics.event("posterClick",properties);
    }

    @Subscribe
    public void startLoadingAds(LoadAds loadads) {
        // The loader is started again and then resumed here, which is the only place this activity
        // resumes it.
        adLoader.onControllerStarted();
        adLoader.onControllerResumed();
        try {

            ((GenericAdConfiguration) mTop.getAdConfiguration()).setHideAfterRefreshInterval(true);
            mTop.setViewCallback(new GarvevoBannerViewCallback() {
                @Override
                public void onAdSuccessWithSignal(int... signals) {
                    super.onAdSuccessWithSignal(signals);
                    // post queues the visibility change onto the view's UI thread, where view
                    // changes must happen; the banner appears only after an ad succeeds.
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
                    // A suspended ad removes the banner from the layout with GONE, not INVISIBLE,
                    // so it takes up no space.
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
                    // A failed ad is handled the same way as a suspended one: the banner is
                    // removed from the layout.
                    mTop.post(new Runnable() {
                        @Override
                        public void run() {
                            mTop.setVisibility(View.GONE);
                        }
                    });
                }

            });
            // Called last, so the callback is already attached when the first result arrives.
            mTop.load();
        } catch (Exception e) {

        }
    }

    @Subscribe
    public void captureAnalytics_TrailerPlayed_Fromposter(StartPlayingTrailerfromPoster startPlayingTrailerfromPoster){
       Map<String,String> properties = new HashMap<>();
       properties.put("amc.deviceId",MoviefoneApplication.getAndroidId());
       properties.put("amc.pageType","movieDetail");
       properties.put("amc.contentId",mMovieId);
       mMetrics.event("startTrailerTop",properties);
    }

    @Subscribe
    public void captureAnalytics_TrailerPlayed_FromList(StartPlayingTrailerfromList startPlayingTrailerfromList){
        Map<String,String> properties = new HashMap<>();
        properties.put("amc.deviceId",MoviefoneApplication.getAndroidId());
        properties.put("amc.pageType","movieDetail");
        // amc.numTrailers holds the event's mPosition value, not a count computed here.
        properties.put("amc.numTrailers",startPlayingTrailerfromList.mPosition);
        properties.put("amc.contentId",mMovieId);
        mMetrics.event("startTrailerTop",properties);
    }

    @Subscribe
    public void captureAnalytics_ShareButtonClicked(ShareClickedFromMovieDetail shareClickedFromMovieDetail) {
        Map<String,String> properties = new HashMap<>();
        properties.put("amc.deviceId",MoviefoneApplication.getAndroidId());
        properties.put("amc.pageType","movieDetail");
        properties.put("amc.contentId",mMovieId);
        mMetrics.event("shareStart",properties);
    }
}
