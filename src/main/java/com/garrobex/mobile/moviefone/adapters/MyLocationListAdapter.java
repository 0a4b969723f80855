/*
 * Lists saved locations in a RecyclerView and, when a usable row is tapped, writes it to
 * Preferences, posts a ZipCodeChanged event and closes the activity through onBackPressed. A row
 * whose ZipCode has a null zip code stands for the device's current position. Tapping it checks
 * that GPS or network location is enabled and builds a GoogleApiClient. On connection, onConnected
 * reads the last known Location, disconnects and sends the coordinates to the zip code search
 * service. extractZipCode builds the zip, city and state from the response and follows the same
 * saveToPreferences path. mLocation and mZipCodeFromCoordinate carry state between these
 * callbacks, so the lookup depends on onConnected having set mLocation first.
 */
package com.garrobex.mobile.moviefone.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.MyLocationActivity;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.ZipCodeChanged;
import com.garrobex.mobile.moviefone.models.AddressComponent;
import com.garrobex.mobile.moviefone.models.ResultZipcodeSearch;
import com.garrobex.mobile.moviefone.models.ZipCode;
import com.garrobex.mobile.moviefone.models.ZipcodeSearch;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyLocationListAdapter extends RecyclerView.Adapter<MyLocationListAdapter.ViewHolder> implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{


    /**
     * Replaced on each current-location tap; buildGoogleApiClient disconnects any earlier client
     * before building a new one.
     */
    GoogleApiClient mGoogleApiClient;
    List<ZipCode> mZipcode;
    MyLocationActivity mMyLocationActivity;
     /**
      * Last known fix read in onConnected; when the fused provider has none it is null and
      * getZipCodeFromGoogleApi then does nothing.
      */
     Location mLocation;
    String addressNameFromCoordinates;
    /**
     * Set only in extractZipCode and never reset, so a response without a postal_code result
     * leaves the zip from an earlier lookup, or null on the first one.
     */
    String mZipCodeFromCoordinate;

    public MyLocationListAdapter(MyLocationActivity activity, List<ZipCode> zipcode){

        this.mMyLocationActivity = activity;
        this.mZipcode = zipcode;

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivLocation;
        TextView tvZipcodeName;
        LinearLayout llZipCodeContainer;

        public ViewHolder(View view) {
            super(view);
            ivLocation = (ImageView) view.findViewById(R.id.iv_location);
            tvZipcodeName = (TextView) view.findViewById(R.id.tv_zip_code_name);
            llZipCodeContainer = (LinearLayout) view.findViewById(R.id.ll_zip_code_container);

        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the layout_ attributes on the row's root element are not
        // applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_location, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // Row values are captured as finals so the click listener created below uses this
        // position's data.
        final String addressName = mZipcode.get(i).getAddress();
        final String zipCode = mZipcode.get(i).getZipCode();
        final double latitude = mZipcode.get(i).getLatitude();
        final double longitude = mZipcode.get(i).getLongitude();
        viewHolder.tvZipcodeName.setText(addressName);
        // A null zip code marks the current-location entry, the only kind of row that shows the
        // location icon.
        if(zipCode == null){
            viewHolder.ivLocation.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivLocation.setVisibility(View.GONE);
        }

        viewHolder.llZipCodeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saved entries are stored directly with their own coordinates, after clearing the
                // current-location flag.
                if(zipCode != null){
                    setCurrentLocationSelected(false);
                    saveToPreferences(zipCode, addressName, latitude, longitude);
                } else {
                    // The flag is set to true before the asynchronous lookup starts, so it stays
                    // true even if the lookup later fails. With both providers off, a dialog with
                    // a no-op OK button is shown and nothing is saved.
                    if(isLocationServiceOn()){
                        setCurrentLocationSelected(true);
                        buildGoogleApiClient();
                    } else {
                        new AlertDialog.Builder(mMyLocationActivity)
                                .setTitle("Location Services")
                                .setMessage("Sorry, location services is disabled. Please go to device settings and enable.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }

                }

            }
        });
    }

    /**
     * Strips a ", USA" suffix; for example "Austin, TX, USA" becomes "Austin, TX". A null input
     * makes replace throw, and the catch returns the input unchanged.
     */
    private String removeCountryWord(String addressName) {
        String address;
        try {
            address = addressName.replace(", USA", "");
        } catch (Exception e) {
            address = addressName;
        }
        return address;
    }

    private void setCurrentLocationSelected(boolean b) {
        Preferences preferences = new Preferences(mMyLocationActivity.getApplicationContext());
        preferences.setIsCurrentLocationSelected(b);
    }

    /**
     * Formats the fix as "lat,lng", so 30.26 and -97.74 give "30.26,-97.74". The callback either
     * passes the response to extractZipCode or shows a toast, and in the toast case nothing is
     * saved.
     */
    private void getZipCodeFromGoogleApi() {

        if (mLocation != null) {

            String latitude = Double.toString(mLocation.getLatitude());
            String longitude = Double.toString(mLocation.getLongitude());
            String latlng = latitude + "," + longitude;

            MoviefoneRestAdapter.getZipCodeSearchService().getZipcodeByGeoLocation(latlng, true, new Callback<ZipcodeSearch>() {
                @Override
                public void success(ZipcodeSearch zipcodeSearch, Response response) {
                    extractZipCode(zipcodeSearch);
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(mMyLocationActivity, "Unable to find your zip code. Please try again.", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Scans every result's type list. A postal_code result supplies the zip, locality the city and
     * administrative_area_level_1 the state's short name, each from that result's first address
     * component. Later matches overwrite earlier ones, and the coordinates are always those of the
     * first result.
     */
    private void extractZipCode(ZipcodeSearch zipCodeSearch) {
        String zipcode = "";
        String state = "";
        String city = "";
        double lat = 0.0;
        double lng = 0.0;

        for (int i = 0; i < zipCodeSearch.getResults().size(); i++) {
            lat = zipCodeSearch.getResults().get(0).getGeometry().getLocation().getLat();
            lng = zipCodeSearch.getResults().get(0).getGeometry().getLocation().getLng();
            List<String> temp = zipCodeSearch.getResults().get(i).getTypes();
            for (int j = 0; j < temp.size(); j++) {

                if (temp.get(j).equals("postal_code")) {
                    mZipCodeFromCoordinate = zipCodeSearch.getResults().get(i).getAddressComponents().get(0).getLongName();
                    zipcode = zipCodeSearch.getResults().get(i).getAddressComponents().get(0).getLongName();
                } else if (temp.get(j).equals("locality")) {
                    city = zipCodeSearch.getResults().get(i).getAddressComponents().get(0).getLongName();
                } else if (temp.get(j).equals("administrative_area_level_1")) {
                    state = zipCodeSearch.getResults().get(i).getAddressComponents().get(0).getShortName();
                }
            }

        }

        // Builds the label "zip - city, state", for example "78701 - Austin, TX". Missing parts
        // stay empty, so an empty result list gives " - , " with lat and lng at 0.0.
        addressNameFromCoordinates = zipcode + " - " + city + ", " + state;
        // Stores the field mZipCodeFromCoordinate rather than the local zipcode, so with no
        // postal_code match it saves whatever that field already held.
        saveToPreferences(mZipCodeFromCoordinate, addressNameFromCoordinates, lat, lng);

    }

    /**
     * Listeners are notified only after every value is written, and the screen is closed last.
     */
    private void saveToPreferences(String zipcode, String addressName, double lat, double lng) {

        Preferences preferences = new Preferences(mMyLocationActivity.getApplicationContext());
        preferences.setLocationStatus(true);
        preferences.setMyLocation(zipcode);
        preferences.setMyLocationAddress(addressName);
        preferences.setLatitude(lat);
        preferences.setLongitude(lng);
        // Stored in seconds rather than milliseconds; for example 5,250 ms becomes 5.
        preferences.setLastTimeLocationSaved(System.currentTimeMillis() / 1000L);
        refreshNeededScreens();
        mMyLocationActivity.onBackPressed();
    }

    private void refreshNeededScreens() {
        // Registers this adapter on the shared bus, then posts ZipCodeChanged for other
        // subscribers.
        BusProvider.getInstance().register(this);
        ZipCodeChanged zipCodeChanged = new ZipCodeChanged();
        BusProvider.getInstance().post(zipCodeChanged);
    }

    @Override
    public int getItemCount() {
        return mZipcode.size();
    }


    /**
     * A client is built only when Google Play services report SUCCESS; otherwise a toast is shown
     * and no location is read. Results come back through this adapter's own connection callbacks.
     */
    protected synchronized void buildGoogleApiClient() {
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMyLocationActivity);
        if (errorCode == ConnectionResult.SUCCESS) {
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = new GoogleApiClient.Builder(mMyLocationActivity.getApplicationContext())
                    .addApi(LocationServices.API)
                    .addOnConnectionFailedListener(this)
                    .addConnectionCallbacks(this)
                    .build();
            mGoogleApiClient.connect();
        } else {
            Toast.makeText(mMyLocationActivity, "Install Google Play Services", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

            // Reads a single cached fix and disconnects at once. No updates are requested, so the
            // result depends on a fix the fused provider already holds.
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            getZipCodeFromGoogleApi();
    }

    /**
     * Suspension is ignored, so no location is saved and the user gets no message.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A failed connection is ignored in the same way, leaving the current-location flag as it was
     * set.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Returns true when either the GPS or the network provider is enabled.
     */
    public boolean isLocationServiceOn() {

        LocationManager service = (LocationManager) mMyLocationActivity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER) ||  service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return enabled;
    }

}
