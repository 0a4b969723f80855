/*
 * Shows up to three of the user's saved theaters in a card, with a "see more" link whose text and
 * click target follow the location state. onViewCreated creates the preferences and data source,
 * wires the listeners, sizes the list and calls loadMyTheaters, which reads theaters from
 * MyTheatersDataSource, sets the adapter and picks a list height by item count. Location callbacks
 * from the base class and bus events for an added theater, a changed zip code or location disabled
 * at launch either reload the list or switch to the location-disabled panel. Bus registration
 * spans onCreate to onDestroy rather than the resumed period.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.MyLocationActivity;
import com.garrobex.mobile.moviefone.activities.TheatersActivity;
import com.garrobex.mobile.moviefone.adapters.SearchTheaterListAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.LocationDisabledOnLaunch;
import com.garrobex.mobile.moviefone.eventbus.MyTheaterAdded;
import com.garrobex.mobile.moviefone.eventbus.ViewMoreMyTheatersClicked;
import com.garrobex.mobile.moviefone.eventbus.ZipCodeChanged;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.garrobex.mobile.moviefone.views.DividerItemDecorator;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the base class for mActivity and for the location checks used throughout.
 */
public class InTheatersMyTheaterFragment extends LocationBaseFragment{

    @InjectView(R.id.rv_grid_movies) RecyclerView mRvMyTheatersList;
    @InjectView(R.id.tv_card_title) TextView mTvCardTitle;
    @InjectView(R.id.see_more_from_home) TextView mTvSeeMore;
    @InjectView(R.id.ll_see_more_container)LinearLayout mLlSeeMoreContainer;
    @InjectView(R.id.ll_no_location_enable)LinearLayout mLlLocationDisabled;
    @InjectView(R.id.ll_no_favorites_theaters)LinearLayout mLlNoTheatersFound;
    @InjectView(R.id.ll_bottom_line)LinearLayout mLlBottomLine;


    private boolean mLocationEnabledFlag = Boolean.TRUE;

    /**
     * Opened and closed around every query and update here, never left open between calls.
     */
    MyTheatersDataSource mDataSource;

    /**
     * Created in onViewCreated; the show and hide helpers and recalculateDistanceOnTheaters read
     * it, so they cannot run before the view has been created.
     */
    private Preferences mPreferences;

    public static InTheatersMyTheaterFragment getInstance() {
        return new InTheatersMyTheaterFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsNeedMakeLocationRequest(false);
        // Registered here and unregistered in onDestroy, so subscribers stay registered while the
        // fragment is paused.
        BusProvider.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intheaters_my_theaters, container, false);
        // Fills the seven @InjectView fields through the view injector; everything in
        // onViewCreated depends on them.
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPreferences = new Preferences(mActivity);
        mDataSource = new MyTheatersDataSource(mActivity);
        mTvCardTitle.setText(getString(R.string.my_theaters).toUpperCase());
        mTvCardTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkIfLocationAreEnabled()) {
                    openTheatersActivity();
                }
            }
        });
        // Without a saved location the card starts in the location-disabled state;
        // showLocationDisabledView installs its own see-more listener, which the listener set
        // below then replaces.
        if(mPreferences.getMyLocation() !=null){
            mTvSeeMore.setText(getString(R.string.see_more_my_theaters).toLowerCase());
        }
        else{
            showLocationDisabledView();
        }

        mLlSeeMoreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkIfLocationAreEnabled()){
                    openTheatersActivity();
                }
                else {
                    openMyLocationActivity();
                }

            }
        });


        mRvMyTheatersList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRvMyTheatersList.setLayoutManager(mLayoutManager);

        RecyclerView.ItemDecoration itemDecorator = new DividerItemDecorator(mActivity, 1);
        mRvMyTheatersList.addItemDecoration(itemDecorator);

        // The cast assumes the list sits in a RelativeLayout; loadMyTheaters later overrides this
        // height when it gets one to three theaters or a null result.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRvMyTheatersList.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.theaters_near_me_recyclerview_height);
        mRvMyTheatersList.setLayoutParams(params);

        loadMyTheaters();
    }


    private void openMyLocationActivity() {
        Intent intent = new Intent(mActivity, MyLocationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    @Override
    public void onLocationStateChanged(int event) {
        Log.d("GPS STATUS", Integer.toString(event));
        // 2: location provider disabled, 1: location provider enabled
        if (event == 2) {
            // The panel is shown only when the current location is selected; otherwise the card is
            // left as it is.
            if (isCurrentLocationSelected()) {
                showLocationDisabledView();
            }
        } else if (event == 1) {
            // isAdded guards the reload, since this callback can arrive when the fragment is not
            // attached.
            if (checkIfLocationAreEnabled()&&isAdded()) {
                loadMyTheaters();
            }
        }
    }

    private void openTheatersActivity() {
        // Without a network connection the tap only shows a toast, and neither the event is posted
        // nor the activity started.
        if(((MoviefoneApplication)((MoviefoneApplication)mActivity.getApplication())).isNetworkConnected()) {

            BusProvider.getInstance().post(new ViewMoreMyTheatersClicked());
            Intent intent = new Intent(mActivity, TheatersActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else{
            Toast.makeText(mActivity, getString(R.string.check_network), Toast.LENGTH_LONG).show();
        }
    }
    @Subscribe
    public void getMyTheater(MyTheaterAdded theater) {

        // The event's theater is not used; the list is rebuilt from the data source.
        loadMyTheaters();
    }

    private void loadMyTheaters() {
        // Runs first so the panel is hidden and the listeners reset before the list is filled; it
        // re-shows the panel itself when no location is saved.
        hideLocationDisabledView();

        mDataSource.open();
        // Requests 3 theaters; the height branches below handle sizes 1, 2 and 3.
        final List<Theater> myTheaters = mDataSource.getMyTheaters(3);
        mDataSource.close();

        if (myTheaters != null) {

            SearchTheaterListAdapter mGridViewAdapter = new SearchTheaterListAdapter(myTheaters, mActivity,
                    1,checkIfLocationAreEnabled());
            mRvMyTheatersList.setAdapter(mGridViewAdapter);
            mLlNoTheatersFound.setVisibility(View.GONE);
            mLlBottomLine.setVisibility(View.GONE);
            int size = myTheaters.size();

            // Height follows the item count, e.g. two theaters give
            // two_item_my_theaters_card_height; a non-null empty list matches no branch, keeps the
            // previous height and leaves the no-theaters panel hidden.
            if(size == 1){
                mRvMyTheatersList.getLayoutParams().height = mActivity.getResources().getDimensionPixelSize(R.dimen.one_item_my_theaters_card_height);
            }
            else if( size == 2){
                mRvMyTheatersList.getLayoutParams().height = mActivity.getResources().getDimensionPixelSize(R.dimen.two_item_my_theaters_card_height);

            }
            else if(size == 3) {
                mRvMyTheatersList.getLayoutParams().height = mActivity.getResources().getDimensionPixelSize(R.dimen.three_item_my_theaters_card_height);

            }
                mTvSeeMore.setText(mActivity.getString(R.string.see_more_my_theaters).toLowerCase());
        } else {
            // A null result is shown as an empty adapter with the no-theaters panel and a one-item
            // height, and the link text points to theaters near me or to turning on location.
            List<Theater> myTheaters1 = new ArrayList<>();
            SearchTheaterListAdapter mGridViewAdapter = new SearchTheaterListAdapter(myTheaters1, mActivity,
                    1, checkIfLocationAreEnabled());
            mRvMyTheatersList.setAdapter(mGridViewAdapter);
            mLlNoTheatersFound.setVisibility(View.VISIBLE);
            mLlBottomLine.setVisibility(View.VISIBLE);
            mRvMyTheatersList.getLayoutParams().height = mActivity.getResources().getDimensionPixelSize(R.dimen.one_item_my_theaters_card_height);
            if (checkIfLocationAreEnabled()) {
                mTvSeeMore.setText(mActivity.getString(R.string.view_theaters_near_me).toLowerCase());
            } else {
                mTvSeeMore.setText(mActivity.getString(R.string.turn_on_location).toLowerCase());
            }
        }
    }

    private void showLocationDisabledView(){
        mLlLocationDisabled.setVisibility(View.VISIBLE);
        // Unlike the other link texts, this one is not lowercased.
        mTvSeeMore.setText(getString(R.string.turn_on_location));
        mLlSeeMoreContainer.setOnClickListener(null);
        mLlSeeMoreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMyLocationActivity();
            }
        });
        // Clearing the title listener makes taps on the title do nothing while the panel is shown.
        mTvCardTitle.setOnClickListener(null);

    }

    private void hideLocationDisabledView(){
        // Called from location callbacks and bus events as well as from onViewCreated, so it does
        // nothing once the fragment is detached.
        if(isAdded()) {
            mLlLocationDisabled.setVisibility(View.GONE);
            if(mPreferences.getMyLocation() !=null){
                mTvSeeMore.setText(mActivity.getString(R.string.see_more_my_theaters).toLowerCase());
            }
            else{
                // In this path the panel stays visible, but the listeners set below still replace
                // the ones showLocationDisabledView has just installed.
                showLocationDisabledView();
            }

            mLlSeeMoreContainer.setOnClickListener(null);
            mLlSeeMoreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkIfLocationAreEnabled()){
                        openTheatersActivity();
                    }
                    else {
                        openMyLocationActivity();
                    }

                }
            });

            mTvCardTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkIfLocationAreEnabled()){
                        openTheatersActivity();
                    }
                }
            });
        }

    }


    private void recalculateDistanceOnTheaters() {
        // Distances are measured from the coordinates saved in preferences, not from a live fix.
        double mSrcLatitude = mPreferences.getLatitude();
        double mSrcLongitude = mPreferences.getLongitude();
        Location mFromLocation = new Location("");
        mFromLocation.setLatitude(mSrcLatitude);
        mFromLocation.setLongitude(mSrcLongitude);

        mDataSource.open();
        List<Theater> theaterList = mDataSource.getMyTheaters(MyTheatersDataSource.ALL_MY_THEATERS);
        mDataSource.close();

        if (theaterList != null) {
            // For each saved theater the straight-line distance in meters is converted to miles
            // and written back by id, e.g. 1609.34 m times 0.000621371 gives about 1.0 mile.
            for (int i = 0; i < theaterList.size(); i++) {

                // floatValue narrows the stored coordinate to float precision before it is widened
                // back to double.
                double mTargetLatitude = theaterList.get(i).getLatitude().floatValue();
                double mTargetLongitude = theaterList.get(i).getLongitude().floatValue();

                Location mTargetLocation = new Location("");
                mTargetLocation.setLatitude(mTargetLatitude);
                mTargetLocation.setLongitude(mTargetLongitude);
                // meters to miles
                double mDistanceFromUser = 0.000621371 * mFromLocation.distanceTo(mTargetLocation);
                // The data source is reopened for each row, following the same open, use, close
                // pattern as the other queries.
                mDataSource.open();
                mDataSource.updateDistance(mDistanceFromUser, theaterList.get(i).getId());
                mDataSource.close();
            }
        }

        // Reloads so the card shows the updated distances.
        loadMyTheaters();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
    }

    @Subscribe
    public void onZipCodeChanged(ZipCodeChanged zipCodeChanged) {
        if (checkIfLocationAreEnabled()) {
            // Distances are recomputed only when location is enabled; otherwise the stored values
            // stay as they are.
            recalculateDistanceOnTheaters();
        }
    }

    @Subscribe
    public void getLocationStatus(LocationDisabledOnLaunch event){

        // Shows the disabled panel without checking the current location setting.
        showLocationDisabledView();
    }

}
