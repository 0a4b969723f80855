/*
 * Shows a short list of movie theaters near the user's chosen place, or a message when location is
 * off or no theaters are found. On view creation it reads the saved zip code and coordinates from
 * Preferences, wires the list and click targets, then loads data. With a manual location it asks
 * the theaters service by the saved latitude and longitude; with the current location it first
 * reverse-geocodes the coordinates to a zip code. That lookup saves zip, address and coordinates
 * to Preferences and posts ZipCodeChanged on the Otto bus, which this fragment also receives and
 * answers by fetching theaters. Each response lands in setTheaters, while setLocationDisabledUI
 * and setNoTheatersNearUI swap in the message panel.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.LocationDisabledOnLaunch;
import com.garrobex.mobile.moviefone.eventbus.MyTheaterAdded;
import com.garrobex.mobile.moviefone.eventbus.ReloadMainActivity;
import com.garrobex.mobile.moviefone.eventbus.ZipCodeChanged;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.models.Theaters;
import com.garrobex.mobile.moviefone.models.ZipcodeSearch;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.garrobex.mobile.moviefone.views.DividerItemDecorator;
import com.squareup.otto.Subscribe;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InTheatersNearMeFragment extends LocationBaseFragment {


    /**
     * Filled by InTheatersNearMeFragment$$ViewInjector when onCreateView calls ButterKnife.inject.
     * The fields stay package-private because that injector assigns them directly.
     */
    @InjectView(R.id.tv_card_title)
    TextView mTvCardName;

    @InjectView(R.id.rv_grid_movies)
    RecyclerView mRvTheatersList;

    @InjectView(R.id.see_more_from_home)
    TextView mTvSeeMore;

    @InjectView(R.id.ll_no_location_enable)
    LinearLayout mLlLocationNotEnabled;

    @InjectView(R.id.pb_loading)
    ProgressBar mPbLoading;

    @InjectView(R.id.ll_see_more_container)
    LinearLayout mLlSeeMoreContainer;

    @InjectView(R.id.tv_zip_code)
    TextView mTvZipCode;

    @InjectView(R.id.tv_text)
    TextView mTvLocationMessage;

    /**
     * Zip shown in mTvZipCode by setTheaters. It is read from Preferences in onViewCreated and
     * getZipCodeChanged, and overwritten by extractZipCode, which leaves it null when no
     * postal_code result comes back.
     */
    String mZipCode = null;
    /**
     * Display label built by extractZipCode as "zip - locality, state" and saved together with the
     * zip.
     */
    String mAddressName = null;
    String mZipCodeLastestSaved = null;
    /**
     * Starts as a non-null fix, so the loaders can copy saved coordinates into it before any
     * location update arrives. onLocationChanged replaces the object with the received fix, and
     * later copies write into that one.
     */
    private Location mLocation = new Location("");

    Preferences mPreferences;
    SearchTheaterListAdapter mAdapter;


    public static InTheatersNearMeFragment getInstance() {
        return new InTheatersNearMeFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsNeedMakeLocationRequest(true);
        // Stays registered until onDestroy unregisters it, so the @Subscribe methods below receive
        // events for the whole life of this fragment instance.
        BusProvider.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_in_theaters_near_me, container, false);
        // Binds the @InjectView fields. onViewCreated and every UI helper below dereference them,
        // so this must run first.
        ButterKnife.inject(this, view);
        return view;
    }

    /**
     * On a ReloadMainActivity event it reloads through
     * loadTheatersNearMeByLocationOnNetWorkRestored. Unlike the first load, that path ignores the
     * age of the saved fix and never reverse-geocodes.
     */
    @Subscribe
    public void reloadDataOnNetworkConnected(ReloadMainActivity reloadMainActivity) {
        loadTheatersNearMeByLocationOnNetWorkRestored();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPreferences = new Preferences(mActivity);
        // The saved zip is what setTheaters shows until a reverse-geocode result replaces
        // mZipCode.
        mZipCode = mPreferences.getMyLocation();
        mZipCodeLastestSaved = mZipCode;
        mTvCardName.setText(mActivity.getString(R.string.theaters_near_me).toUpperCase());
        mRvTheatersList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvTheatersList.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecorator(mActivity, 1);
        mRvTheatersList.addItemDecoration(itemDecoration);
        // These are the initial click targets. The title opens the theaters screen only while
        // location is enabled, and See More falls back to the location screen. setTheaters and
        // setLocationDisabledUI later replace both listeners to match what is on screen.
        mTvCardName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkIfLocationAreEnabled()) {
                    openTheatersActivity();
                }
            }
        });

        mLlSeeMoreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkIfLocationAreEnabled()) {
                    openTheatersActivity();
                }
                else {
                    openMyLocationActivity();
                }
            }
        });

        // The zip label opens the location screen in every location state.
        mTvZipCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent myLocationIntent = new Intent(mActivity, MyLocationActivity.class);
                myLocationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myLocationIntent);
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRvTheatersList.getLayoutParams();
        // Runs last, after the listeners exist. It may call setLocationDisabledUI right away, and
        // the listener setup above would otherwise overwrite the listeners that method installs.
        loadTheatersNearMeByLocation();
    }

    /**
     * Opens the location screen with the same new-task flag used for every screen this fragment
     * starts.
     */
    private void openMyLocationActivity() {
        Intent myLocationIntent = new Intent(mActivity, MyLocationActivity.class);
        myLocationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myLocationIntent);
    }

    @Override
    public void onLocationStateChanged(int event) {
    }


    /**
     * Checks connectivity through the application and shows a long toast when offline. When
     * online, it opens the theaters list if location is enabled and the location screen otherwise.
     */
    private void openTheatersActivity() {
        boolean result = ((MoviefoneApplication) getActivity().getApplication()).isNetworkConnected();
        if (result) {
            boolean location_enable = checkIfLocationAreEnabled();
            if (location_enable) {
                Intent theatersIntent = new Intent(getActivity(), TheatersActivity.class);
                theatersIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(theatersIntent);
            }
            else {
                Intent locationIntent = new Intent(getActivity(), MyLocationActivity.class);
                locationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(locationIntent);
            }
        }
        else {
            Toast.makeText(getActivity(), mActivity.getString(R.string.check_network), Toast.LENGTH_LONG).show();
        }
    }


    private void loadTheatersNearMeByZipCode() {
        if (checkIfLocationAreEnabled()) {


            MoviefoneRestAdapter.getRestService().getTheatersNearMeByZipCode(mZipCode, "30", "3", 1, new Callback<Theaters>() {
                @Override
                public void success(Theaters theaters, Response response) {
                    setTheaters(theaters.getTheaters());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }


    }

    /**
     * Coordinates are sent as Double.toString text; for example, 40.75 and -73.99 become "40.75"
     * and "-73.99". The other two string arguments are passed as they are. A failed call leaves
     * the current UI unchanged.
     */
    private void getTheatersNearMeFromServer(Location location) {
        if (checkIfLocationAreEnabled()) {
            String latitude = Double.toString(location.getLatitude());
            String longitude = Double.toString(location.getLongitude());

            MoviefoneRestAdapter.getRestService().getTheatersNearMe(latitude, longitude, "30", "3", new Callback<Theaters>() {
                @Override
                public void success(Theaters theaters, Response response) {
                    setTheaters(theaters.getTheaters());
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }


    /**
     * First load after the view is created. With a manual location, it fetches theaters at the
     * saved coordinates. With the current location and a recent saved fix, it reverse-geocodes the
     * saved coordinates; the result flows through saveToPreferences and ZipCodeChanged to
     * getZipCodeChanged, which does the fetch. With the current location and an old fix, no
     * request is made here, and the next onLocationChanged does the lookup.
     */
    private void loadTheatersNearMeByLocation() {
        if (checkIfLocationAreEnabled()) {
            boolean isCurrentlyLocationSelected = isCurrentLocationSelected();
            if (!isCurrentlyLocationSelected) {
                mLocation.setLatitude(mPreferences.getLatitude());
                mLocation.setLongitude(mPreferences.getLongitude());
                getTheatersNearMeFromServer(mLocation);
            }
            else if (!isLastUpdateLocationOld()) {
                mLocation.setLatitude(mPreferences.getLatitude());
                mLocation.setLongitude(mPreferences.getLongitude());
                getZipCodeFromGoogleApi();
            }
        }
        else {
            setLocationDisabledUI();
        }


    }

    /**
     * Both branches fetch theaters at the saved coordinates. The current-location choice is still
     * read, but neither the age of the fix nor the zip lookup plays a part.
     */
    private void loadTheatersNearMeByLocationOnNetWorkRestored() {
        if (checkIfLocationAreEnabled()) {
            boolean isCurrentlyLocationSelected = isCurrentLocationSelected();
            if (!isCurrentlyLocationSelected) {
                mLocation.setLatitude(mPreferences.getLatitude());
                mLocation.setLongitude(mPreferences.getLongitude());
                getTheatersNearMeFromServer(mLocation);
            }
            else {
                mLocation.setLatitude(mPreferences.getLatitude());
                mLocation.setLongitude(mPreferences.getLongitude());
                getTheatersNearMeFromServer(mLocation);
            }
        }
        else {
            setLocationDisabledUI();
        }


    }


    /**
     * Applies the list only while location is enabled and the fragment is attached to its
     * activity. Otherwise it shows the location-disabled panel instead.
     */
    private void setTheaters(List<Theater> theatersList) {
        if (checkIfLocationAreEnabled() && isAdded()) {
            mTvZipCode.setText(mZipCode);
            mRvTheatersList.setVisibility(View.VISIBLE);
            mTvSeeMore.setVisibility(View.VISIBLE);
            mLlLocationNotEnabled.setVisibility(View.INVISIBLE);
            mTvSeeMore.setText(mActivity.getString(R.string.see_more_theaters_near_me).toLowerCase());
            mPbLoading.setVisibility(View.GONE);
            // A new adapter is built for every response, so getMyTheater's notifyDataSetChanged
            // acts on the latest list.
            mAdapter = new SearchTheaterListAdapter(theatersList, mActivity, 0, checkIfLocationAreEnabled());
            if (mAdapter != null && mRvTheatersList != null) {
                // An empty list switches to the no-theaters message after the visibility changes
                // above, so its INVISIBLE and GONE settings win. The empty adapter is still
                // attached.
                if (theatersList.size() == 0) {
                    setNoTheatersNearUI();
                }
                mRvTheatersList.setAdapter(mAdapter);

            }
            mTvCardName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkIfLocationAreEnabled()) {
                        openTheatersActivity();
                    }
                }
            });
            // Replaces the listener from onViewCreated, so once theaters are shown, See More no
            // longer falls back to the location screen.
            mLlSeeMoreContainer.setOnClickListener(null);
            mLlSeeMoreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkIfLocationAreEnabled()) {
                        openTheatersActivity();
                    }
                }
            });
        }
        else {
            setLocationDisabledUI();
        }

    }

    /**
     * Keeps the received fix. Only when the current location is selected is it reverse-geocoded,
     * which starts the chain that saves a new zip and refetches theaters. With a manual location,
     * the saved coordinates still drive the fetches, because the loaders copy them into mLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        mLocation = location;
        boolean currentlySelected = isCurrentLocationSelected();
        if (currentlySelected) {
            getZipCodeFromGoogleApi();

        }
    }

    private void saveLatAndLon(Location location) {
        if (location != null) {
            mPreferences.setLatitude(location.getLatitude());
            mPreferences.setLongitude(location.getLongitude());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Redraws the rows only after setTheaters has attached an adapter. Before that there is
     * nothing to refresh, and mAdapter has not been built yet.
     */
    @Subscribe
    public void getMyTheater(MyTheaterAdded action) {
        if (mRvTheatersList != null && mRvTheatersList.getAdapter() != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Answers every ZipCodeChanged, including the one this fragment posts from saveToPreferences.
     * It reloads the zip and coordinates from Preferences, then fetches theaters or shows the
     * disabled panel.
     */
    @Subscribe
    public void getZipCodeChanged(ZipCodeChanged zipCodeChanged) {
        mZipCode = mPreferences.getMyLocation();
        mLocation.setLatitude(mPreferences.getLatitude());
        mLocation.setLongitude(mPreferences.getLongitude());
        checkIfLocationAreEnabled();
        if (checkIfLocationAreEnabled()) {
            getTheatersNearMeFromServer(mLocation);
        }
        else {
            setLocationDisabledUI();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Sends the coordinates as one "lat,lng" string; for example, 40.75 and -73.99 give
     * "40.75,-73.99". A failed lookup changes nothing, so the zip label and the list keep their
     * previous state.
     */
    private void getZipCodeFromGoogleApi() {

        if (mLocation != null) {
            String latitude = Double.toString(mLocation.getLatitude());
            String longitude = Double.toString(mLocation.getLongitude());

            String latlng = latitude + "," + longitude;

            MoviefoneRestAdapter.getZipCodeSearchService().getZipcodeByGeoLocation(latlng, true, new Callback<ZipcodeSearch>() {
                @Override
                public void success(final ZipcodeSearch zipcodeSearch, final Response response) {

                    // Parsed on the UI thread, which owns the zip fields and the views
                    extractZipCode(zipcodeSearch);

                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }

    }

    /**
     * Scans every result and every type. Each match overwrites the previous one, so the last
     * postal_code, locality and administrative_area_level_1 results win, each read from that
     * result's first address component. The saved coordinates come from the first result only.
     */
    private void extractZipCode(ZipcodeSearch zipcodeSearch) {
        if (zipcodeSearch.getResults() == null || zipcodeSearch.getResults().isEmpty()) {
            return;
        }
        String zipCodeString = "";
        String stateString = "";
        String locality = "";
        double zipCodeLatitude = zipcodeSearch.getResults().get(0).getGeometry().getLocation().getLat();
        double zipCodeLongitude = zipcodeSearch.getResults().get(0).getGeometry().getLocation().getLng();
        // Cleared first, so a response without any postal_code leaves mZipCode null rather than
        // holding an older zip.
        mZipCode = null;
        for (int i = 0; i < zipcodeSearch.getResults().size(); i++) {
            List<String> types = zipcodeSearch.getResults().get(i).getTypes();
            for (int j = 0; j < types.size(); j++) {
                if (types.get(j).equals("postal_code")) {
                    mZipCode = zipcodeSearch.getResults().get(i).getAddressComponents().get(0).getLongName();
                    zipCodeString = zipcodeSearch.getResults().get(i).getAddressComponents().get(0).getLongName();
                }
                else if (types.get(j).equals("locality")) {
                    locality = zipcodeSearch.getResults().get(i).getAddressComponents().get(0).getLongName();
                }
                else if (types.get(j).equals("administrative_area_level_1")) {
                    stateString = zipcodeSearch.getResults().get(i).getAddressComponents().get(0).getShortName();
                }

            }

        }
        // For zip 12345, locality Springfield and state IL this gives "12345 - Springfield, IL".
        // Missing parts stay empty; with no postal code, for example, the result is " -
        // Springfield, IL".
        mAddressName = zipCodeString + " - " + locality + ", " + stateString;
        // The result is saved, and so broadcast, only while the current location is still
        // selected. A lookup that finishes after the user picked a manual place therefore does not
        // overwrite that place.
        boolean isCurrentlySelected = isCurrentLocationSelected();
        if (isCurrentlySelected) {
            saveToPreferences(mZipCode, mAddressName, zipCodeLatitude, zipCodeLongitude);
        }
    }

    /**
     * Shows the location-off panel, clears the zip label and rewires the click targets. The title
     * stops responding, and See More always opens the location screen.
     */
    private void setLocationDisabledUI() {
        mTvZipCode.setText("");
        mTvSeeMore.setVisibility(View.VISIBLE);
        mRvTheatersList.setVisibility(View.INVISIBLE);
        mLlLocationNotEnabled.setVisibility(View.VISIBLE);
        mTvSeeMore.setText(mActivity.getString(R.string.turn_on_location));
        mPbLoading.setVisibility(View.GONE);
        mTvLocationMessage.setText(mActivity.getString(R.string.no_location_enabled));
        mTvCardName.setOnClickListener(null);
        mLlSeeMoreContainer.setOnClickListener(null);
        mLlSeeMoreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMyLocationActivity();
            }
        });

    }

    /**
     * Reuses the location-disabled panel with a no-theaters message and hides See More. The click
     * listeners stay as setTheaters sets them.
     */
    private void setNoTheatersNearUI() {
        mRvTheatersList.setVisibility(View.INVISIBLE);
        mLlLocationNotEnabled.setVisibility(View.VISIBLE);
        mPbLoading.setVisibility(View.GONE);
        mTvLocationMessage.setText(mActivity.getString(R.string.no_theaters_near));
        mTvSeeMore.setVisibility(View.GONE);
    }

    /**
     * On LocationDisabledOnLaunch, shows the disabled panel and calls removeLocationRequest from
     * the base fragment.
     */
    @Subscribe
    public void getLocationStatus(LocationDisabledOnLaunch locationDisabledOnLaunch) {
        setLocationDisabledUI();
        removeLocationRequest();
    }

    /**
     * The save time is stored in whole seconds; for example, 1234567 ms is stored as 1234.
     * refreshNeededScreens then posts ZipCodeChanged, which Otto delivers to every registered
     * subscriber of that type, including getZipCodeChanged in this fragment.
     */
    private void saveToPreferences(String zipCode, String zipCodeName, double latitude, double longitude) {
        mPreferences.setMyLocation(zipCode);
        mPreferences.setMyLocationAddress(zipCodeName);
        mPreferences.setLatitude(latitude);
        mPreferences.setLongitude(longitude);
        mPreferences.setLastTimeLocationSaved(System.currentTimeMillis() / 1000);
        refreshNeededScreens();

    }

    private void refreshNeededScreens() {
        ZipCodeChanged zipCodeChanged = new ZipCodeChanged();
        BusProvider.getInstance().post(zipCodeChanged);
    }


}
