/*
 * Lists the user's saved theaters from the local database, with a panel shown when the database
 * returns none. A see-more link below leads either to nearby theaters or to the location picker,
 * depending on location state. onCreate binds the views, builds the list, then creates Preferences
 * and picks the link label. The click handler checks again at click time. When a MyTheaterAdded
 * event is delivered to theaterAdded, the list is rebuilt from the database.
 */
package com.garrobex.mobile.moviefone.activities;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.adapters.SearchTheaterListAdapter;
import com.garrobex.mobile.moviefone.eventbus.MyTheaterAdded;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MyTheatersActivitySettings extends SettingsBaseActivity {
    
    private SearchTheaterListAdapter mAdapter;
    private MyTheatersDataSource mDataBaseSource;
    private Preferences mPreferences;
    @InjectView(R.id.action_bar_title) TextView mToolbarTitle;
    @InjectView(R.id.backbutton) ImageView mIvBack;
    @InjectView(R.id.rv_my_theaters) RecyclerView mRvMyTheaters;
    @InjectView(R.id.ll_no_favorite_theaters) LinearLayout mLlNFavoriteTheaters;
    @InjectView(R.id.ll_see_more_container) LinearLayout mLlSeeMoreTheaters;
    @InjectView(R.id.see_more_from_home) TextView mSeeMore;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_theaters_settings);
        ButterKnife.inject(this);
        mDataBaseSource = new MyTheatersDataSource(this);
        setToolbar();
        setRecycler();
        // Must exist before checkIfLocationAreEnabled runs on the next line, because that method
        // reads it. setRecycler above does not use it.
        mPreferences = new Preferences(this);
        // Needs both a usable location source and the stored location status. If either is
        // missing, the label asks the user to turn location on.
        if(checkIfLocationAreEnabled() && mPreferences.getLocationStatus()){
            mSeeMore.setText(getString(R.string.view_theaters_near_me));
        } else {
            mSeeMore.setText(getString(R.string.turn_on_location));
        }
        
        mLlSeeMoreTheaters.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on each click, so the screen opened follows the current state even
                // if it changed after the label was set.
                if(checkIfLocationAreEnabled() && mPreferences.getLocationStatus()){
                    Intent intent = new Intent(MyTheatersActivitySettings.this, TheatersActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyTheatersActivitySettings.this.startActivity(intent);
                } else {
                    Intent intent = new Intent(MyTheatersActivitySettings.this, MyLocationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyTheatersActivitySettings.this.startActivity(intent);
                }
            }
        });
    }
    
    private void setToolbar() {
        mToolbarTitle.setText(getString(R.string.my_theaters).toUpperCase());
        
        mIvBack.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();                
            }
        });
    }
    
    private void setRecycler(){
        mRvMyTheaters.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);   // METHOD THAT DEFINE TYPE OF LIST
        mRvMyTheaters.setLayoutManager(lm);
        List<Theater> myTheaters = getMyTheaters();
        // Only a null result shows the panel. An empty non-null list shows an empty list with no
        // panel.
        if(myTheaters == null) {
            myTheaters = new ArrayList<Theater>();
            showNoFavoriteTheaters();
        }
        // The first build passes true as the last argument, while refreshMyTheaters passes false.
        mAdapter = new SearchTheaterListAdapter(myTheaters, this, 3, true);
        mRvMyTheaters.setAdapter(mAdapter);
    }
    
    private List<Theater> getMyTheaters (){
        mDataBaseSource.open();
        List<Theater> mMyTheaters = mDataBaseSource.getMyTheaters(MyTheatersDataSource.ALL_MY_THEATERS);
        mDataBaseSource.close();        
        return mMyTheaters;
    }
    
    private void showNoFavoriteTheaters(){
        mLlNFavoriteTheaters.setVisibility(View.VISIBLE);
    }
    
    private void hideNoFavoriteTheaters(){
        mLlNFavoriteTheaters.setVisibility(View.GONE);
    }
    
    private void openTheatersActivity(){
        Intent intent = new Intent(MyTheatersActivitySettings.this, TheatersActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyTheatersActivitySettings.this.startActivity(intent);
    }
    
    /**
     * Reloads from the database. A null result shows the empty panel over an empty list.
     */
    private void refreshMyTheaters(){
        // Does nothing until setRecycler has created the first adapter. After that, each call
        // builds a new adapter rather than updating the old one.
        if(mAdapter != null){
            List<Theater> myTheaters = getMyTheaters();
            if(myTheaters == null){
                showNoFavoriteTheaters();
                myTheaters = new ArrayList<Theater>();
            } else {
                hideNoFavoriteTheaters();
            }
            mAdapter = new SearchTheaterListAdapter(myTheaters, this, 3, false);
            mRvMyTheaters.setAdapter(mAdapter);
        }
    }
    
    @Subscribe public void theaterAdded(MyTheaterAdded theaters){
        refreshMyTheaters();
    }
    
    /**
     * When current location is selected, returns true if the network or GPS provider is enabled.
     * Otherwise returns true if a stored location exists. Needs mPreferences to be set first.
     */
    public boolean checkIfLocationAreEnabled(){
        boolean flag = false;
        if(mPreferences.getIsCurrentLocationSelected()){
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                flag = true;
            }
        } else {
            if(mPreferences.getMyLocation() != null){
                flag = true;
            }
        }        
        return flag;
    }
    
}
