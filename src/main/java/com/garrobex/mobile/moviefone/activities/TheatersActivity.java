/*
 * Runs the theaters screen: a toolbar with a menu, a zip code search field, a popup of recent
 * searches, a top banner ad, and a container fragment that receives queries over the event bus. A
 * search reaches sendZipCodeQueryToFragments in one of three ways: typed and confirmed with Done,
 * picked from the popup, or resolved from the device's last known location through a geocoding
 * request. That location comes from a Google API client that onCreate builds and connects, onStart
 * reconnects and onStop disconnects; onConnected stores it in mLocation. isActive is set in
 * onResume and cleared in onPause, and it keeps the delayed popup from appearing on a paused
 * screen.
 */
package com.garrobex.mobile.moviefone.activities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.garrobex.mobile.moviefone.adapters.RecentZipCodeSearchAdapter;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.HideChangeViewTheatersButton;
import com.garrobex.mobile.moviefone.eventbus.MapEventClicked;
import com.garrobex.mobile.moviefone.eventbus.ShowChangeViewTheatersButton;
import com.garrobex.mobile.moviefone.eventbus.ZipCodeSearchSubmited;
import com.garrobex.mobile.moviefone.fragments.TheatersContainerFragment;
import com.garrobex.mobile.moviefone.models.ZipCode;
import com.garrobex.mobile.moviefone.models.ZipcodeSearch;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.sessionm.api.SessionM;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TheatersActivity extends MoviefoneBaseActivity {

    private static final String TAG = "TheatersActivity";

    /**
     * Built in onCreate around the mTop banner and driven by onResume and onStop.
     */
    private AOLAdLoader adLoader;

    private FrameLayout contentView;

    /**
     * Not private because the generated injector assigns these fields directly from another class.
     */
    @InjectView(R.id.top)
    AOLBannerView mTop;

    @InjectView(R.id.the_toolbar)
    Toolbar mToolBar;

    @InjectView(R.id.action_bar_title)
    TextView mActionBartitle;

    @InjectView(R.id.backbutton)
    ImageView mIvBack;

    @InjectView(R.id.search_zip_edit_theater)
    EditText mEtSearchView;

    /**
     * Store of recent zip searches; it is opened and closed within each getZipCodesSearched call.
     */
    private MyTheatersDataSource mDataSource;

    /**
     * Created once in setUpListPopUpWindow and anchored to the toolbar.
     */
    ListPopupWindow mListPopupWindow;

    SearchView mSearchView;

    RecentZipCodeSearchAdapter mZipCodeAdapter;

    /**
     * The list that the popup's click handler indexes by position. It is reloaded together with
     * the adapter, so positions match the rows shown.
     */
    List<ZipCode> mZipCodes;

    private Preferences mPreferences;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Set in onConnected. While it is null, getZipCodeFromGoogleApi does nothing.
     */
    private Location mLocation;

    /**
     * True from onResume until onPause; checked by the delayed runnable in showListPopUpWindow.
     */
    boolean isActive = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theaters);
        // Has to follow setContentView, because the views are looked up in the inflated layout.
        ButterKnife.inject(this);

        // Both helpers must exist before the next calls: setSearchEditTextElements reads
        // mPreferences and setUpListPopUpWindow reads mDataSource.
        mDataSource = new MyTheatersDataSource(this);
        mPreferences = new Preferences(this);

        buildGoogleApiClient();
        setSearchEditTextElements();
        setUpListPopUpWindow();

        // init has to come before getInstance.
        AOLManifestProvider.init(this);
        AOLManifestProvider.getInstance().loadManifest(null);
        if(mTop!=null){
            mTop.setPlacement(Placement.TOP);
        }
        // The loader is bound to the banner and identified by this class's simple name.
        adLoader = new AOLAdLoader(this, getClass().getSimpleName(), mTop, null, null, null);
        adLoader.setBannerPlacementType(0);

        // A recreated screen keeps the container fragment restored with its state.
        if(savedInstanceState == null){
            setTheatersFragment();
        }

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Menu ids that match no case fall through with nothing done, and the handler returns
        // false for every item.
        mToolBar.inflateMenu(R.menu.menu_edittheater);
        mToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                switch (id){
                    case R.id.action_my_location:
                        openMyLocationActivity();
                        break;
                    case R.id.action_my_theaters:
                        openTheatersActivity();
                        break;
                    case R.id.action_m_points:
                        // Opens the points portal activity.
                        SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);
                        break;
                    case R.id.action_settings:
                        openSettingsActivity();
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Wires the focus, click and editor-action listeners of the search field, then fills in the
     * saved location if there is one.
     */
    private void setSearchEditTextElements(){

        final String zipCode = mPreferences.getMyLocation();

        mEtSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the popup and posts an event to show the change-view button
                // again. A click does the reverse.
                if(!hasFocus){
                    hideListPopWindow();
                    BusProvider.getInstance().post(new ShowChangeViewTheatersButton());
                }
            }
        });

        // The cursor stays hidden until the field is tapped.
        mEtSearchView.setCursorVisible(false);

        mEtSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtSearchView.setCursorVisible(true);
                showListPopUpWindow();
                BusProvider.getInstance().post(new HideChangeViewTheatersButton());
            }
        });

        mEtSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done submits the query. Other actions return false, so their default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mListPopupWindow.dismiss();
                    sendZipCodeQueryToFragments(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // A null saved location leaves the field as it is.
        if(zipCode!=null){
            mEtSearchView.setText(zipCode);
        }
    }

    /**
     * replace keeps a single fragment in the container, and the tag lets it be looked up later.
     */
    private void setTheatersFragment(){
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.gridcontainer, TheatersContainerFragment.getInstance(), "theaters_container_fragment")
                .commit();
    }

    /**
     * Reloads the list, refreshes the adapter and shows the popup 700 ms later. If onPause runs
     * within those 700 ms, isActive is false and the popup stays hidden.
     */
    private void showListPopUpWindow(){

        // Reassigned before the adapter refresh, so a clicked position indexes the same list the
        // adapter shows.
        mZipCodes = getZipCodesSearched();
        if(mZipCodeAdapter!=null) mZipCodeAdapter.refreshZipCodes(mZipCodes);

        // The handler is created on the calling thread, the UI thread here, so the runnable runs
        // there too.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isActive) {
                    mListPopupWindow.show();
                }
            }
        }, 700);
    }

    private void hideListPopWindow(){
        mListPopupWindow.dismiss();
    }

    private void setUpListPopUpWindow(){

        mListPopupWindow = new ListPopupWindow(this);
        mZipCodes = getZipCodesSearched();

        mZipCodeAdapter = new RecentZipCodeSearchAdapter(this, mZipCodes);

        mListPopupWindow.setAdapter(mZipCodeAdapter);
        // Anchored to the toolbar, so the popup drops down below it.
        mListPopupWindow.setAnchorView(mToolBar);
        mListPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mListPopupWindow.dismiss();

                hideKeyboard();
                // A null zip code marks the current-location row added in getZipCodesSearched.
                // That row needs location services, otherwise a toast is shown.
                if(mZipCodes.get(position).getZipCode()!=null){
                    sendZipCodeQueryToFragments(mZipCodes.get(position).getZipCode());
                }
                else if(isLocationServiceOn()){
                        getZipCodeFromGoogleApi();
                }
                else{
                    Toast.makeText(getApplicationContext(),"Turn on your location",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Either the network provider or the GPS provider being enabled is enough to return true.
     */
    public boolean isLocationServiceOn(){
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns recent searches from the store, with a current-location entry in front when location
     * services are on. A store result of [A, B] with GPS on gives [Current, A, B]; with location
     * off it gives [A, B]. A null result becomes an empty list, so the popup still works with no
     * history.
     */
    private List<ZipCode> getZipCodesSearched(){

        mDataSource.open();
        List<ZipCode> zipCodes =  mDataSource.getLastestZipcodesSearch();

        // An entry without a zip code stands for the current location
        ZipCode zipCode = new ZipCode();
        zipCode.setAddress(getString(R.string.current_location));
        zipCode.setZipCode(null);

        if(zipCodes==null){
            zipCodes = new ArrayList<ZipCode>();
        }

        if(isLocationServiceOn()) {
            zipCodes.add(0, zipCode);
        }

        mDataSource.close();

        return zipCodes;
    }

    /**
     * Puts the query into the field, hides the keyboard and posts it on the bus for subscribed
     * fragments. A null from extractZipCode is passed on as it is.
     */
    private void sendZipCodeQueryToFragments(String zipCode){

        mEtSearchView.setText(zipCode);

        hideKeyboard();

        BusProvider.getInstance().post(new ZipCodeSearchSubmited(zipCode));
    }

    private void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the search field's window; flag 0 asks for no special hide
        // behaviour.
        inputManager.hideSoftInputFromWindow(mEtSearchView.getWindowToken(), 0);
    }

    /**
     * Builds the client only when Play Services reports SUCCESS. Otherwise mGoogleApiClient stays
     * null, onStart and onStop skip it, and a toast is shown.
     */
    protected synchronized void buildGoogleApiClient(){

        int googlePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if(googlePlayServices==ConnectionResult.SUCCESS) {

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {

                        }
                    })
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            // Stores the fused provider's last known location, which can be null.
                            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                        }
                    })
                    .build();

            mGoogleApiClient.connect();
        }
        else{
            Toast.makeText(this,"Install Google Play Services",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Joins the coordinates as "lat,lng", for example 40.7 and -74.0 give "40.7,-74.0". The
     * request runs asynchronously: success goes to extractZipCode and failure shows a toast.
     */
    private void getZipCodeFromGoogleApi(){
        if(mLocation !=null){

            String latitude = Double.toString(mLocation.getLatitude());
            String longitud = Double.toString(mLocation.getLongitude());
            String latlng = latitude+","+ longitud;


            MoviefoneRestAdapter.getZipCodeSearchService()
                    .getZipcodeByGeoLocation(latlng, true, new Callback<ZipcodeSearch>() {
                        @Override
                        public void success(ZipcodeSearch zipcodeSearch, Response response) {

                            extractZipCode(zipcodeSearch);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(TheatersActivity.this, "Unable to find your current location zip code", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Scans the results in order for the first one whose types include "postal_code" and takes the
     * long name of its first address component. With results [{types:[route]},
     * {types:[postal_code], first component "10001"}] it yields "10001"; if nothing matches, it
     * yields null.
     */
    private void extractZipCode(ZipcodeSearch zipCodeSearch){

        String zipCode = null;

        for(int i=0;i<zipCodeSearch.getResults().size();i++){

            List<String> types = zipCodeSearch.getResults().get(i).getTypes();

            for(int j=0;j<types.size();j++){
                if(types.get(j).equals("postal_code")) {
                    zipCode = zipCodeSearch.getResults().get(i).getAddressComponents().get(0).getLongName();
                    // This break leaves only the types loop; the check below it ends the results
                    // loop.
                    break;
                }
            }
            if(zipCode!=null) break;
        }

        sendZipCodeQueryToFragments(zipCode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the disconnect in onStop.
        if(mGoogleApiClient!=null){
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // Start and resume are both signalled here, since onStart does not signal the ad loader.
        // onStop sends the matching stop.
        adLoader.onControllerStarted();
        adLoader.onControllerResumed();

        // Any exception from the configuration cast through to load is caught and ignored.
        try{
            GenericAdConfiguration gcf = (GenericAdConfiguration)mTop.getAdConfiguration();
            gcf.setHideAfterRefreshInterval(true);

            // Success shows the banner; suspend and failure hide it.
            mTop.setViewCallback(new GarvevoBannerViewCallback() {
                @Override
                public void onAdSuccessWithSignal(int... ints) {
                    super.onAdSuccessWithSignal(ints);
                    // post runs the visibility change on the thread that owns the view.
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

            // Called after the callback is set, so the load results reach it.
            mTop.load();
        }
        catch (Exception e){

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        // Stops the banner while paused; onResume sets it up and loads it again.
        mTop.stop();

    }

    @Override
    protected void onStop() {
        super.onStop();
        adLoader.onControlledStopped();
        if(mGoogleApiClient!=null){
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Otto calls this when a MapEventClicked is posted. It records a map pageview tagged with the
     * device id.
     */
    @Subscribe
    public void captureAnalytics_MapClicked(MapEventClicked e) {

        Map<String, String> events = new HashMap<String, String>();
        events.put("amc.deviceId" , MoviefoneApplication.getAndroidId());
        mMetrics.pageview("theatersNearbyMapView",events);
    }
}
