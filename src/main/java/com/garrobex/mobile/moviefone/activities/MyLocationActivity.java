/*
 * Lets the user look up a US zip code and pick from the matching places. onCreate binds the views
 * and fills the list with a "current location" row followed by saved searches. It then expands the
 * search field in the toolbar. Submitting a query made only of digits stores it in mZipcode and
 * calls searchZipcode. That method's callback keeps only results in the US, replaces the list with
 * them and saves the first match. mZipcode is shared between the submit handler and the callback,
 * so the query must be set before the request starts.
 */
package com.garrobex.mobile.moviefone.activities;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.adapters.MyLocationListAdapter;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.models.AddressComponent;
import com.garrobex.mobile.moviefone.models.ResultZipcodeSearch;
import com.garrobex.mobile.moviefone.models.ZipCode;
import com.garrobex.mobile.moviefone.models.ZipcodeSearch;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.garrobex.mobile.moviefone.views.DividerItemDecorator;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyLocationActivity extends MoviefoneBaseActivity {
    /**
     * The callback reads this when the reply arrives, not when the request was sent, and writes it
     * into every result row.
     */
    private String mZipcode;
    private SearchView mSearchView;
    /**
     * Lets the anonymous callback pass the activity to the adapter, since inside the callback
     * `this` is the callback itself.
     */
    private MyLocationActivity mActvity;
    /**
     * Opened and closed around each single read or write, in setSavedZipCodes and in saveSearch.
     */
    private MyTheatersDataSource mDataSource;
    private EditText mEtSearchView;
    @InjectView(R.id.the_toolbar) Toolbar mToolbar;
    @InjectView(R.id.rv_my_location_search) RecyclerView mRvList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        // Must follow setContentView so the ids resolve in the inflated layout. setToolbar and
        // setSavedZipCodes below both need the injected fields.
        ButterKnife.inject(this);
        mActvity = this;
        mDataSource = new MyTheatersDataSource(this);
        setToolbar();
        // Sets the adapter before the layout manager is attached below. The list only lays out
        // rows once that manager is present.
        setSavedZipCodes();
        mRvList.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL); 	// METHOD THAT DEFINE TYPE OF LIST
        mRvList.setLayoutManager(lm);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecorator(this, 1);
        mRvList.addItemDecoration(itemDecoration);
    }
    
    private void setToolbar() {

        mToolbar.inflateMenu(R.menu.menu_my_location);
        MenuItem m = mToolbar.getMenu().findItem(R.id.action_search_my_location);
        // Opens the search field at once. Collapsing it later calls onBackPressed and leaves the
        // screen.
        m.expandActionView();
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        mSearchView =
                (SearchView) mToolbar.getMenu().findItem(R.id.action_search_my_location).getActionView();
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    
        mEtSearchView = ((EditText)mSearchView.findViewById(R.id.search_src_text));
        mEtSearchView.setTextColor(Color.WHITE);
        mEtSearchView.setHintTextColor(Color.WHITE);
        mSearchView.setQueryHint(getString(R.string.zip_code));
        
        MenuItemCompat.setOnActionExpandListener(mToolbar.getMenu().findItem(R.id.action_search_my_location), new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the only input on this screen is treated as going back.
                onBackPressed();
                return true;
            }
        });

        mSearchView.setOnQueryTextListener(new OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries with any non-digit are ignored without feedback. An empty query also
                // passes isZipCodeSearch.
                if(isZipCodeSearch(query)){
                    mZipcode = query;
                    searchZipcode();
                }
                // Returning false lets the SearchView carry out its default submit action as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String arg0) {
                return false;
            }

        });
    }
    
    
    
    public void searchZipcode() {
        MoviefoneRestAdapter.getZipCodeSearchService().getZipcodesSearch(mZipcode, false, new Callback<ZipcodeSearch>() {

            @Override
            public void success(ZipcodeSearch zipcodeSearch, Response response) {
                List<ZipCode> zipCodes = new ArrayList<ZipCode>();
                // Any exception thrown while reading the reply, such as a null result list or
                // geometry, falls through to the same toast that a network failure shows.
                try{
                for (int i = 0; i < zipcodeSearch.getResults().size(); i++) {
                    String country = null;
                    // The break only leaves the loop over types, so later components are still
                    // scanned. The last component typed "country" sets the value.
                    for (int j = 0; j < zipcodeSearch.getResults().get(i).getAddressComponents().size(); j++) {
                        for (int k = 0; k < zipcodeSearch.getResults().get(i).getAddressComponents().get(j).getTypes().size(); k++) {
                            if(zipcodeSearch.getResults().get(i).getAddressComponents().get(j).getTypes().get(k).equals("country")){
                                country = zipcodeSearch.getResults().get(i).getAddressComponents().get(j).getShortName(); 
                                break;
                            }
                        }
                    }
                    // If no component of a result is typed "country", country stays null and the
                    // result is skipped.
                    if("US".equals(country)){
                        ZipCode zipCode = new ZipCode();
                        // The address is built from result i.
                        zipCode.setAddress(getAddress(zipcodeSearch, i));
                        zipCode.setLatitude(zipcodeSearch.getResults().get(i).getGeometry().getLocation().getLat());
                        zipCode.setLongitude(zipcodeSearch.getResults().get(i).getGeometry().getLocation().getLng());
                        // Every row gets the raw query text, not the postal code found in the
                        // reply.
                        zipCode.setZipCode(mZipcode);
                        zipCodes.add(zipCode);                                       
                    }
                }
                    // Replaces the whole list, including the current-location row and the saved
                    // searches. A reply with no US result shows an empty list.
                    MyLocationListAdapter adapter = new MyLocationListAdapter(mActvity, zipCodes);
                    mRvList.setAdapter(adapter);
                    // Only the first row is stored.
                    saveSearch(zipCodes);
            }
            catch(Exception e){
                Toast.makeText(MyLocationActivity.this, "Invalid zip code. Please enter a valid zip code", Toast.LENGTH_LONG).show();
            }
        }

            @Override
            public void failure(RetrofitError arg0) {                
                // Every failure shows the invalid zip code message, whatever its cause.
                Toast.makeText(MyLocationActivity.this, "Invalid zip code. Please enter a valid zip code", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Puts a row with a null zip code at index 0 to mark current location apart from saved
     * searches. A null result from the data source becomes an empty list, so the list always holds
     * at least that row.
     */
    private void setSavedZipCodes() {
        mDataSource.open();
        List<ZipCode> zipCodes = mDataSource.getLastestZipcodesSearch();
        
        ZipCode zipCode = new ZipCode();
        zipCode.setAddress(getString(R.string.current_location));
        zipCode.setZipCode(null);
        if(zipCodes == null){
            zipCodes = new ArrayList<ZipCode>();
        }
        zipCodes.add(0, zipCode);
        mDataSource.close();
        if(zipCodes != null){
        MyLocationListAdapter adapter = new MyLocationListAdapter(this, zipCodes);
        mRvList.setAdapter(adapter);
        }
    }
    
    /**
     * Returns true if either the network or the GPS provider is enabled.
     */
    public boolean isLocationServiceOn() {

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }

        return false;
    }
    
    /**
     * Builds "postal - city, state" from the result at index, e.g. "10001 - New York, NY". Parts
     * that are not found stay empty, giving " - , " when none match.
     */
    private String getAddress(ZipcodeSearch zipCodeSearch, int index){
        String address;
        String zipCode = "";
        String state = "";
        String city = "";
        // A later component with a matching type overwrites the value from an earlier one.
        for (int i = 0; i < zipCodeSearch.getResults().get(index).getAddressComponents().size(); i++) {
            List<String> types = zipCodeSearch.getResults().get(index).getAddressComponents().get(i).getTypes();
            for (int j = 0; j < types.size(); j++) {
                if(types.get(j).equals("postal_code")){
                    zipCode = zipCodeSearch.getResults().get(index).getAddressComponents().get(i).getLongName();
                } else if(types.get(j).equals("locality")){
                    city = zipCodeSearch.getResults().get(index).getAddressComponents().get(i).getLongName();
                } else if(types.get(j).equals("administrative_area_level_1")){
                    state = zipCodeSearch.getResults().get(index).getAddressComponents().get(i).getShortName();
                }
            }
        }
         address = zipCode + " - " + city + ", " + state;
         return address;
    }
    
    private void saveSearch(List<ZipCode> zipCodes){
        // An empty result list saves nothing. Otherwise the zip code, address and coordinates of
        // row 0 go to the data source.
        if(zipCodes.size() > 0){
            String zipCode = zipCodes.get(0).getZipCode();
            String address = zipCodes.get(0).getAddress();
            double latitude = zipCodes.get(0).getLatitude();
            double longitude = zipCodes.get(0).getLongitude();
            mDataSource.open();
            mDataSource.saveZipCodeSearch(zipCode, address, latitude, longitude);
            mDataSource.close();
        }
    }
    
    /**
     * Returns true when every character passes Character.isDigit, so "" and "123456789" both pass.
     * Non-ASCII digits also pass, and there is no length check.
     */
    private boolean isZipCodeSearch(String query) {
        for(int i=0; i<query.length();i++){      
            if(!Character.isDigit(query.charAt(i))){
             return false;   
            }
        }
        return true;
        
    }
}
