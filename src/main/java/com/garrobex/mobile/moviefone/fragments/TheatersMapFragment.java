/*
 * Shows movie theaters as map markers: favorites read from the local database when the view is
 * created, and nearby theaters fetched from the REST service either by zip code (from the
 * arguments, the saved preference, or a zip search event on the bus) or by device location
 * updates. Each marker stores its list index in its title and its type in its snippet (0 favorite,
 * 1 nearby). The info window adapter and click listener parse these back to look up the theater in
 * mFavoritesTheaters or mTheatersNearMe, so those lists must stay as they were when the markers
 * were drawn. Favorite ids are collected before the map is set up so the first fetch can already
 * drop favorites. The location client reconnects in onStart and disconnects in onStop, and the bus
 * is registered only between onResume and onPause.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.TheaterDetailActivity;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.ZipCodeSearchSubmited;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.models.Theaters;
import com.garrobex.mobile.moviefone.utils.Constants;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TheatersMapFragment extends MoviefoneBaseFragment implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        LocationListener{


    public static final String TAG_THEATERS_MAP_FRAGMENT = "tag_theaters_map_fragment";
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Rebuilt by createLocationRequest each time onConnected runs.
     */
    LocationRequest mLocationRequest;
    /**
     * Nearby theaters with favorites filtered out; indexes here are the titles of type 1 markers.
     */
    private List<Theater> mTheatersNearMe = new ArrayList<>();
    /**
     * Loaded once in onViewCreated and may be null if the data source returns null; indexes are
     * the titles of type 0 markers.
     */
    private List<Theater> mFavoritesTheaters;
    /**
     * Used by removeFavsFromTotalTheaterList so a favorite is not drawn twice, once with each pin.
     */
    private List<Integer> mFavTheaterIds = new ArrayList<>();
    private MyTheatersDataSource mFavoritesDataSource;
    private Preferences mPreferences;
    /**
     * Null means theaters follow the device location; non-null means they are fetched by zip code
     * and location updates are ignored.
     */
    private String mZipCode = null;

    /**
     * The zip code goes into the arguments bundle so it is still there if the fragment is
     * recreated; a null zip is allowed and handled by the fallback in onCreateView.
     */
    public static TheatersMapFragment getInstance(String zipCode) {
        TheatersMapFragment fragment = new TheatersMapFragment();

        Bundle bundle = new Bundle();
        bundle.putString(Constants.CURRENT_ZIP_CODE, zipCode);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mPreferences = new Preferences(getActivity());
        // Expects the fragment to have been created through getInstance, which sets the arguments.
        mZipCode = getArguments().getString(Constants.CURRENT_ZIP_CODE);

        // Fall Back to get previous ZipCode if sent zip was null
        if (mZipCode == null) {
            // The saved preference can itself be null, leaving the fragment in location mode.
            mZipCode = mPreferences.getMyLocation();
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout
                .fragment_theater_map, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Open Database connection and get all favorites
        mFavoritesDataSource = new MyTheatersDataSource(this.getActivity());
        mFavoritesDataSource.open();
        mFavoritesTheaters = mFavoritesDataSource.getMyTheaters(MyTheatersDataSource.ALL_MY_THEATERS);

        // set favs to list of favorite ids
        if (mFavoritesTheaters != null) {

            // populate list with fav theater ids
            for (Theater t : mFavoritesTheaters) {
                mFavTheaterIds.add(t.getId());
            }
        }

        // Only the in-memory list and ids are used afterwards, so the connection is not held open.
        mFavoritesDataSource.close();

        // start the map
        setUpMapIfNeeded();
    }


    private void setUpMapIfNeeded() {
        if (mMap == null) {
            // If getMap returns null, neither the location client nor the first data load is
            // started.
            mMap = ((SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map)).getMap();

            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
                // The built-in button is hidden; the camera is moved by moveCamera instead.
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                buildGoogleApiClient();
                if (mZipCode != null) {
                    // With a zip code theaters load at once; without one, loading waits for the
                    // first onLocationChanged.
                    loadData(null,null);
                }
            }
        }
    }


    /**
     * Connecting here leads to onConnected, which starts the location updates.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }


    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Asks for updates about every 30 s, accepts them as often as every 15 s, at low-power
        // priority.
        mLocationRequest.setInterval(30000);
        mLocationRequest.setFastestInterval(15000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
    }

    /**
     * The coordinates are used only in location mode; in zip mode they are ignored.
     */
    private void loadData(String latitude, String longitude) {

        if (mZipCode == null) {
            getTheatersNearMe(latitude, longitude);
        } else {
            // Page 1 with count 5 is a probe request whose response reports the total number of
            // theaters.
            getTheatersNearMeByZipCode(1, false, 5);
        }
    }

    /**
     * Two-step fetch: for example, if the probe with count 5 reports 23 theaters, the method calls
     * itself with count 23, and that response takes the else branch because count is no longer 5.
     * If the total is exactly 5, the probe's own results are used.
     */
    private void getTheatersNearMeByZipCode(final int page, final boolean
            isFromSearchZipCode, final int count) {

        MoviefoneRestAdapter.getRestService().getTheatersNearMeByZipCode
                (mZipCode, "30", Integer.toString(count),page, new Callback<Theaters>() {
            @Override
            public void success(Theaters theaters, Response response) {
                int theatersNum = theaters.getNumTheaters();
                // first request only asks for the total, then fetch all of them
                if (count == 5 && theatersNum != count) {
                    getTheatersNearMeByZipCode(page,isFromSearchZipCode, theatersNum);
                } else {
                    // Appends rather than replaces, so getZipSubmited empties the list before a
                    // new search; this path also does not clear the map.
                    mTheatersNearMe.addAll(removeFavsFromTotalTheaterList(theaters.getTheaters()));
                    // Camera recenters on the first result only when the fetch came from a zip
                    // search.
                    setTheatersMarkers(mTheatersNearMe, 1,
                            isFromSearchZipCode);
                    if (mFavoritesTheaters != null && mFavoritesTheaters.size() > 0) {
                        // Favorites are drawn after the nearby theaters on every successful fetch,
                        // with heart pins.
                        setTheatersMarkers(mFavoritesTheaters, 0, false);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void getTheatersNearMe(String latitude, String longitude) {

        MoviefoneRestAdapter.getRestService().getTheatersNearMe(latitude,
                longitude, "30", "10", new Callback<Theaters>() {
            @Override
            public void success(Theaters theaters, Response response) {

                // remove any favorites from the list, then set markers
                mMap.clear();
                if (theaters.getTheaters().size() > 0) {
                    mTheatersNearMe = removeFavsFromTotalTheaterList(theaters
                            .getTheaters());
                    setTheatersMarkers(mTheatersNearMe, 1, false);
                }

                // add favorites to map
                if (mFavoritesTheaters != null && mFavoritesTheaters.size() > 0) {
                    setTheatersMarkers(mFavoritesTheaters, 0, false);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Returns a new list in the same order as the input, skipping any theater whose id is among
     * the favorites; the input list is not changed.
     */
    private List<Theater> removeFavsFromTotalTheaterList(List<Theater> theaterList) {
        List<Theater> theaterListMinusFavTheaters = new ArrayList<>();

        for (Theater t : theaterList){
            if (!mFavTheaterIds.contains(t.getId())) {
                theaterListMinusFavTheaters.add(t);
            }
        }

        return theaterListMinusFavTheaters;
    }


    private void setTheatersMarkers(List<Theater> theaters, final int theaterType, boolean
            isFromZipCodeSearch) {

        // When this flag is true the camera centres on the first theater of the list, if there
        // is one.
        if (isFromZipCodeSearch && !theaters.isEmpty()) {
            // The coordinates are turned into strings here and parsed back to doubles inside
            // moveCamera.
            moveCamera(theaters.get(0).getLatitude().toString(), theaters.get(0)
                    .getLongitude().toString());
        }

        for (int i=0; i<theaters.size();i++) {
            // Coordinates pass through float, so only about seven significant digits survive into
            // the marker position.
            double latitude = theaters.get(i).getLatitude().floatValue();
            double longitude = theaters.get(i).getLongitude().floatValue();
            // The loop index becomes the marker title, tying each marker to its position in the
            // list passed in.
            addTheaterMarker(i, theaterType, latitude, longitude);

        }

        // Adapter and listener are replaced on every call, but each reads the current fields, so
        // the last one set serves all markers.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {

                // title holds the list position, snippet the theater type
                int positionInArray = Integer.parseInt(marker.getTitle());
                int theaterType = Integer.parseInt(marker.getSnippet());

                // Returning a full view from getInfoWindow means the map does not call
                // getInfoContents for the window.
                return (theaterType == 0) ? getInfoWindowView(positionInArray,
                        mFavoritesTheaters) : getInfoWindowView(positionInArray, mTheatersNearMe);
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                int positionInArray = Integer.parseInt(marker.getTitle());
                int theaterType = Integer.parseInt(marker.getSnippet());
                Theater theater;

                // fav or theater near me
                if (theaterType == 0) {
                    // The index lookup is only correct while the list still matches the markers
                    // drawn from it.
                    theater = mFavoritesTheaters.get(positionInArray);
                } else {
                    theater = mTheatersNearMe.get(positionInArray);
                }

                Intent intent = new Intent(getActivity(), TheaterDetailActivity.class);
                // Starts the detail screen in a new task, passing the whole Theater object under
                // the "theater" extra.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("theater", theater);

                startActivity(intent);
            }
        });

    }


    private void addTheaterMarker(int position, int type, double latitude, double longitude) {
        int icon;

        if (type == 0) {
            icon = R.drawable.mf_android_phone_map_pin_heart;
        } else {
            icon = R.drawable.mf_android_phone_map_pin;
        }

        // Title and snippet carry index and type rather than display text; the custom info window
        // shows the readable details.
        mMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .snippet(Integer.toString(type))
                .icon(BitmapDescriptorFactory.fromResource(icon))
                .title(Integer.toString(position)));
    }


    private View getInfoWindowView(int position, List<Theater> theaters) {

        // Inflated with no parent because the map renders the returned view itself.
        View view = getActivity().getLayoutInflater().inflate(R.layout
                .theater_info_window_map, null, false);

        TextView tvTheaterName = (TextView) view.findViewById(R.id
                .tv_theater_name_info_window);
        TextView tvAddress = (TextView) view.findViewById(R.id
                .tv_theater_address_info_window);
        TextView tvMiles = (TextView) view.findViewById(R.id
                .tv_theater_miles_info_window);

        String theaterName = theaters.get(position).getName();
        String miles = getRoundedMiles(theaters.get(position)
                .getMiles()) + getString(R.string.miles);
        String street = theaters.get(position).getAddress().getStreet();
        String city = theaters.get(position).getAddress().getCity();
        String state = theaters.get(position).getAddress().getState();
        String postalCode = theaters.get(position).getAddress().getPostalCode();
        // Address is laid out as street on the first line, then city, state and postal code
        // separated by spaces.
        String address = street + getString(R.string.line_break) + city
                + " " + state + " " + postalCode;

        tvTheaterName.setText(theaterName);
        tvAddress.setText(address);
        tvMiles.setText(miles);

        return view;
    }


    /**
     * Any input that fails to parse, including null, is returned as given.
     */
    private String getRoundedMiles(String miles) {

        String milesRoundedString;

        // Dont throw if not a double
        try {

            Double milesDouble = Double.parseDouble(miles);

            // Rounds half up at one decimal place, so "3.46" becomes "3.5".
            Double roundedMiles = BigDecimal.valueOf(milesDouble).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Double.toString keeps a trailing ".0" for whole numbers, so "3" becomes "3.0".
            milesRoundedString = roundedMiles.toString();

        } catch (Exception e) {

            milesRoundedString = miles;
        }

        return milesRoundedString;

    }


    @Override
    public void onConnected(Bundle bundle) {

        // The last known location can be null, in which case the camera stays where it was until
        // some other call moves it.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location != null) {
            moveCamera(Double.toString(location.getLatitude()), Double
                    .toString(location.getLongitude()));
        }


        // request location updates
        createLocationRequest();
        // Updates are delivered to onLocationChanged on this fragment.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

    }

    /**
     * Zooms to level 10; a string that is not a number makes parseDouble throw.
     */
    private void moveCamera(String latitude, String longitude) {

        double latitudeD = Double.parseDouble(latitude);
        double longitudeD = Double.parseDouble(longitude);

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                latitudeD, longitudeD), 10));
    }



    @Override
    public void onConnectionSuspended(int i) {}


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}


    @Override
    public void onLocationChanged(Location location) {
        // without a zip code, load theaters around the new location
        if (mZipCode == null) {
            // Each update in location mode triggers a full new request and marker redraw.
            String latitude = Double.toString(location.getLatitude());
            String longitude = Double.toString(location.getLongitude());
            loadData(latitude,longitude);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Zip search events reach getZipSubmited only while the fragment is resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void getZipSubmited(ZipCodeSearchSubmited zipSubmited){
        // Setting the zip code switches the fragment to zip mode, so later location updates no
        // longer reload theaters.
        mZipCode = zipSubmited.getQuery();
        mMap.clear();
        // A fresh list is needed because the zip-code callback appends with addAll.
        mTheatersNearMe = new ArrayList<>();
        // Passing true makes the camera center on the first theater of the search result.
        getTheatersNearMeByZipCode(1, true, 5);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            // Reconnects the client after a stop; on the first start it is still null until
            // onViewCreated builds it.
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop (){
        super.onStop();
        // Disconnecting also ends the location updates requested in onConnected.
        mGoogleApiClient.disconnect();
    }

}
