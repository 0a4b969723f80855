/*
 * Lets the user pick a zip code for the theater list. A zip field sits in the toolbar, and a popup
 * under it lists recent searches, with a "current location" row always first. A typed, picked or
 * geocoded zip is posted on the event bus as a ZipCodeSearchSubmitedFromEdit, while
 * TheatersListEditScreenFragment fills the grid container. onCreate injects views before it
 * touches the toolbar or banner. It also starts a Google API client whose onConnected callback
 * stores the last known location, which the current-location row later geocodes through the zip
 * code search service.
 */
package com.garrobex.mobile.moviefone.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garrobex.adtechhelper.view.AOLBannerView;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.adapters.RecentZipCodeSearchAdapter;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.ZipCodeSearchSubmitedFromEdit;
import com.garrobex.mobile.moviefone.fragments.TheatersListEditScreenFragment;
import com.garrobex.mobile.moviefone.models.ZipCode;
import com.garrobex.mobile.moviefone.models.ZipcodeSearch;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.sessionm.api.SessionM;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditTheaterActivity extends MoviefoneBaseActivity
{
	@InjectView(R.id.the_toolbar)
	Toolbar mToolBar;

	/**
	 * Zip field inside the toolbar. A popup pick or a geocoded zip is written here before being
	 * posted, while a typed zip is posted from the Done action.
	 */
	private EditText mSearchZip;

	private Preferences mPreferences;

	private ImageView mBackButton;
	
	private MyTheatersDataSource mDataSource;

    SearchView mSearchView;

    EditText mEtSearchView;

    ListPopupWindow mListPopupWindow;

    /**
     * Rows backing the popup: index 0 is the synthetic current-location entry, so the item-click
     * position indexes straight into this list.
     */
    List<ZipCode> mZipCodes;

    RecentZipCodeSearchAdapter mZipCodeAdapter;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Stays null until the API client connects and returns a last location; while null, choosing
     * the current-location row does nothing.
     */
    private Location mLocation;

    @InjectView(R.id.action_bar_title)
    TextView mActionBartitle;

    @InjectView(R.id.backbutton)
    ImageView mIvBack;

    @InjectView(R.id.top)
    AOLBannerView mTop;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edittheater);
		// Created before setUpListPopUpWindow, which reads recent zips through it.
		mDataSource = new MyTheatersDataSource(this);
	
	    // Must come before any use of mToolBar or mTop, which are null until injected.
	    ButterKnife.inject(EditTheaterActivity.this);	
		
		mPreferences = new Preferences(EditTheaterActivity.this);
                
        buildGoogleApiClient();

       setUpListPopUpWindow();

        String zipCode = mPreferences.getMyLocation();
        mToolBar.inflateMenu(R.menu.menu_edittheater);

        // Same backbutton id that ButterKnife binds to mIvBack, looked up within the toolbar.
        mBackButton = (ImageView) mToolBar.findViewById(R.id.backbutton);
        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        
        // The ad banner is hidden on this screen.
        mTop.setVisibility(View.GONE);
        
        mSearchZip = (EditText) mToolBar.findViewById(R.id.search_zip_edit_theater);
        // The cursor stays hidden until the field is tapped; the click listener below turns it
        // back on.
        mSearchZip.setCursorVisible(false);
        if (mSearchZip != null)
        {
            mSearchZip.setText(zipCode);
        }

        mSearchZip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSearchZip.setCursorVisible(true);
                showListPopUpWindow();
            }
        });

        // Only the Done action is handled: the typed text is posted unchanged, then the popup is
        // dismissed and the keyboard hidden. Returning true consumes Done, while other actions
        // return false and keep their default handling.
        mSearchZip.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    ZipCodeSearchSubmitedFromEdit event1 = new ZipCodeSearchSubmitedFromEdit(v.getText().toString());
                    BusProvider.getInstance().post(event1);
                    mListPopupWindow.dismiss();
                    hideKeyboard();
                    handled = true;
                }

                return handled;
            }
        });
        
        // Gaining focus also opens the recent-zip popup, not only a click.
        mSearchZip.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    showListPopUpWindow();
                }

            }
        });
        setTheaterListFragment();

		mToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
		{

			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// Item ids not listed here are ignored. The listener returns false even after
				// handling an item.
				switch (item.getItemId())
				{
					case R.id.action_my_location:
						openMyLocationActivity();
						break;

					case R.id.action_my_theaters:
						openTheatersActivity();
						break;
					case R.id.action_m_points:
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
     * Builds the recent-zip popup anchored under the toolbar, sized to its content, with an
     * adapter over mZipCodes.
     */
    private void setUpListPopUpWindow()
    {
        mListPopupWindow = new ListPopupWindow(this);
        mZipCodes = getZipCodesSearched();
        mZipCodeAdapter = new RecentZipCodeSearchAdapter(this, mZipCodes);
        mListPopupWindow.setAdapter(mZipCodeAdapter);
        mListPopupWindow.setAnchorView(mToolBar);
        mListPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                mListPopupWindow.dismiss();
                hideKeyboard();
                // Position 0 is the current-location row, which has a null zip. Any other row
                // posts its stored zip directly.
                if (position != 0)
                {
                    sendZipCodeQueryToFragments(mZipCodes.get(position).getZipCode());
                }
                else
                {
                    // The first entry is "current location"
                    if (isLocationServiceOn())
                    {
                        getZipCodeFromGoogleApi();
                    }
                    else
                    {
                        // Shown when neither GPS nor network location is enabled; its OK button
                        // only closes the dialog.
                        new AlertDialog.Builder(EditTheaterActivity.this).setTitle("Location Services")
                                .setMessage("Sorry, location services is disabled. Please go to device settings and enable.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                    }
                                }).show();
                    }

                }
            }
        });
    }

    private void showListPopUpWindow()
    {
        // Reloads the list from storage each time, so searches made since the last showing appear.
        // The adapter is refreshed with the new list.
        mZipCodes = getZipCodesSearched();

        if (mZipCodeAdapter != null)
            mZipCodeAdapter.refreshZipCodes(mZipCodes);
        // show is posted to run 700 ms later on this thread's looper rather than called
        // immediately.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                mListPopupWindow.show();
            }
        }, 700);
    }

    /**
     * True when either the GPS or the network provider is enabled. It does not check whether a fix
     * is available.
     */
    public boolean isLocationServiceOn()
    {
        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    /**
     * Opens the data source, reads the latest searched zips, puts a current-location entry with a
     * null zip at index 0, then closes the source. A null read becomes an empty list, so the
     * result always has at least one row. For example, two stored zips give three rows, with the
     * zips at positions 1 and 2.
     */
    private List<ZipCode> getZipCodesSearched()
    {
        mDataSource.open();
        List<ZipCode> zipCodes = mDataSource.getLastestZipcodesSearch();
        ZipCode zipCode = new ZipCode();
        zipCode.setAddress(getString(R.string.current_location));
        zipCode.setZipCode(null);
        if (zipCodes == null)
        {
            zipCodes = new ArrayList<ZipCode>();

        }
        zipCodes.add(0, zipCode);
        mDataSource.close();
        return zipCodes;
    }

   
    /**
     * Shows the zip in the field and posts it on the bus. When extractZipCode found no postal
     * code, null is passed to both.
     */
    private void sendZipCodeQueryToFragments(String zipCode)
    {
        mSearchZip.setText(zipCode);
        BusProvider.getInstance().post(new ZipCodeSearchSubmitedFromEdit(zipCode));
    }


	/**
	 * Sets up an expanded SearchView in the toolbar with white text, a zip-code hint and the saved
	 * zip as starting text. Collapsing it ends the activity with result code 2, and submitting
	 * posts the query on the bus.
	 */
	private void setToolbar()
	{
        String zipCode = mPreferences.getMyLocation();

        mToolBar.inflateMenu(R.menu.menu_my_location);

        MenuItem menuItem = mToolBar.getMenu().findItem(R.id.action_search_my_location);
        menuItem.expandActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView = (SearchView) mToolBar.getMenu().findItem(R.id.action_search_my_location).getActionView();

        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        mEtSearchView = (EditText) mSearchView.findViewById(R.id.search_src_text);
        mEtSearchView.setTextColor(Color.WHITE);
        mEtSearchView.setHintTextColor(Color.WHITE);
        mSearchView.setQueryHint(getString(R.string.zip_code));

        if (zipCode != null)
        {
            mEtSearchView.setText(zipCode);
        }

        MenuItemCompat.setOnActionExpandListener(mToolBar.getMenu().findItem(R.id.action_search_my_location), new MenuItemCompat.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                hideKeyboard();
                Intent i = new Intent();
                // Result code 2 with an empty intent is what the caller receives when the search
                // view collapses.
                setResult(2, i);
                finish();
                return true;
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                ZipCodeSearchSubmitedFromEdit event = new ZipCodeSearchSubmitedFromEdit(query);
                BusProvider.getInstance().post(event);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Returning false leaves text changes to the SearchView's default handling.
                return false;
            }
        });



	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// The client is null when Play Services was unavailable at build time, hence the check
		// before disconnecting.
		if (mGoogleApiClient != null)
		{
			mGoogleApiClient.disconnect();
		}
		super.onDestroy();
	}

	/**
	 * Replaces whatever is in the grid container with the fragment under the tag
	 * "tag_thaters_list_fragment".
	 */
	private void setTheaterListFragment()
	{
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.gridcontainer, TheatersListEditScreenFragment.getInstance(),
						"tag_thaters_list_fragment").commit();

	}

	private void hideKeyboard()
	{
		// The keyboard is hidden through the focused view's window token; with no focused view,
		// nothing happens.
		View view = EditTheaterActivity.this.getCurrentFocus();
		if (view != null)
		{
			InputMethodManager inputManager = (InputMethodManager) EditTheaterActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


    private void getZipCodeFromGoogleApi()
    {
        // Does nothing until onConnected has stored a location, so an early tap on the
        // current-location row is silently ignored.
        if (mLocation != null)
        {
            String lat = Double.toString(mLocation.getLatitude());
            String lon = Double.toString(mLocation.getLongitude());
            // Builds the "lat,lng" query. For example, latitude 40.5 and longitude -73.25 give
            // "40.5,-73.25".
            String latlng = lat + "," + lon;
            MoviefoneRestAdapter.getZipCodeSearchService().getZipcodeByGeoLocation(latlng, true, new Callback<ZipcodeSearch>()
            {
                @Override
                public void success(ZipcodeSearch zipcodeSearch, Response response)
                {
                    extractZipCode(zipcodeSearch);
                }

                @Override
                public void failure(RetrofitError error)
                {
                    Toast.makeText(EditTheaterActivity.this, "Unable to find your current location zip code", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Scans the results in order and takes the first one whose types include "postal_code". Its
     * first address component's long name is used as the zip. The inner break leaves the types
     * loop, and the null check then leaves the results loop. If no result matches, null is still
     * sent on.
     */
    private void extractZipCode(ZipcodeSearch zipCodeSearch)
    {
        String zipCode = null;
        for (int i = 0; i < zipCodeSearch.getResults().size(); i++)
        {
            List<String> types = zipCodeSearch.getResults().get(i).getTypes();
            for (int j = 0; j < types.size(); j++)
            {
                if (types.get(j).equals("postal_code"))
                {
                    // Assumes the postal code is the first address component of the matching
                    // result.
                    zipCode = zipCodeSearch.getResults().get(i).getAddressComponents().get(0).getLongName();
                    break;
                }

            }
            if (zipCode != null)
            {
                break;
            }
        }

        sendZipCodeQueryToFragments(zipCode);

    }


    protected synchronized void buildGoogleApiClient()
    {

        // Builds and connects the client only when Play Services reports SUCCESS. Otherwise a
        // toast is shown and mGoogleApiClient stays null.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS)
        {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener()
                    {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult)
                        {

                        }
                    })
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
                    {
                        @Override
                        public void onConnected(Bundle bundle)
                        {
                            // Runs once the asynchronous connect succeeds. The connection-failure
                            // and suspension handlers are empty, so on those paths mLocation keeps
                            // its previous value.
                            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        }

                        @Override
                        public void onConnectionSuspended(int i)
                        {

                        }

                    })
                    .build();

            mGoogleApiClient.connect();

        } else
        {
            Toast.makeText(this, "Install Google Play Services", Toast.LENGTH_SHORT).show();
        }

    }


}
