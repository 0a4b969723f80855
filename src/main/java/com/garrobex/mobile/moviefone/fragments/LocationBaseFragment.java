/*
 * Supplies an abstract fragment that gets the device location through the Play Services fused
 * location API and forwards GPS status changes to subclasses. When the view is created, it builds
 * and connects a GoogleApiClient only if preferences select the current location, no recent fix is
 * saved, and the network is up. The GPS status listener is registered either way. Updates start on
 * connection only if setIsNeedMakeLocationRequest(true) was called beforehand, and the base
 * onLocationChanged removes them after the first fix. onStart and onStop reconnect and release the
 * client and listener to follow the fragment's visible lifetime.
 */
package com.garrobex.mobile.moviefone.fragments;

import android.app.Activity;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.garrobex.mobile.moviefone.MoviefoneApplication;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public abstract class LocationBaseFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener

{

  /** GoogleApiClient */
  private GoogleApiClient        mGoogleApiClient;
  /** Location manager */
  private LocationManager        mLocationManager;
  /** Gps listener */
  private android.location.GpsStatus.Listener
                                 mGpsStatusListener;
  /** Activity reference */
  public Activity                mActivity;
  /** Parameters of the fused location request */
  protected LocationRequest      mLocationRequest;

  /** App preferences */
  private Preferences            mPreferences;
  private boolean                mGPSStatusFlag             = true;
  /** Whether location updates are requested once the client connects */
  private boolean                isNeedMakeLocationRequest  = false;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    // mActivity and mPreferences are first set here, so the public checks below can only be called
    // after the view exists.
    mActivity = getActivity();
    mPreferences = new Preferences(mActivity.getApplicationContext());


    // A latitude of 0 counts as no saved fix. If any condition fails, mGoogleApiClient stays null
    // and every later client call is skipped by its null check.
    if (mPreferences.getIsCurrentLocationSelected() && (mPreferences.getLatitude() == 0 || isLastUpdateLocationOld())
        && ((MoviefoneApplication) ((MoviefoneApplication) getActivity().getApplication())).isNetworkConnected())

      buildGoogleApiClient();
    // This runs outside the condition above, so subclasses get GPS status events even when no
    // client was built.
    setGPSListener();
  }

  /** Initialize the google client api */
  protected synchronized void buildGoogleApiClient()
  {
    // Without usable Play Services, only a toast is shown and no client exists.
    int success = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
    if (success == ConnectionResult.SUCCESS)
    {
      mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext()).addApi(LocationServices.API).addOnConnectionFailedListener(this).addConnectionCallbacks(this)
          .build();
      mGoogleApiClient.connect();
    }
    else
    {
      Toast.makeText(getActivity(), "Install Google Play Services", Toast.LENGTH_SHORT).show();
    }
  }

  /** Sets whether location updates must be requested once the client connects */
  public void setIsNeedMakeLocationRequest(boolean isNeedMakeLocationRequest)
  {
    this.isNeedMakeLocationRequest = isNeedMakeLocationRequest;
  }

  /** Tells whether location updates must be requested once the client connects */
  private boolean getIsNeedMakeLocationRequest()
  {
    return isNeedMakeLocationRequest;
  }

  /** Create the location request */
  public void createLocationRequest()
  {
    mLocationRequest = new LocationRequest();
    mLocationRequest.setInterval(30000);
    mLocationRequest.setFastestInterval(15000);
    mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
    // Before the connection, this only builds the request object; onConnected calls the method
    // again to register the request once connected.
    if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
    {
      LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }
  }

  /** Remove the location request */
  public void removeLocationRequest()
  {
    // The guard lets onStop and onLocationChanged call this whether or not a client was ever
    // built.
    if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
    {
      LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }
  }

  /** Check if the location services are enabled */
  public boolean checkIfLocationAreEnabled()
  {
    boolean result = false;
    // With current location selected, true means the network or GPS provider is on. Otherwise,
    // true means a location is stored in preferences.
    if (isCurrentLocationSelected())
    {
      LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
      if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
      {
        result = true;
      }
    }
    else
    {
      if (mPreferences.getMyLocation() != null)
      {
        result = true;
      }
    }
    return result;
  }

  /** Checks if the current location is selected */
  public boolean isCurrentLocationSelected()
  {
    return mPreferences.getIsCurrentLocationSelected();
  }

  /** Add a listener on the location status */
  private void setGPSListener()
  {
    // The manager and listener are kept in fields so onStop and onStart can remove and re-add the
    // same listener instance.
    mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
    mGpsStatusListener = new GpsStatus.Listener()
    {
      @Override
      public void onGpsStatusChanged(int event)
      {
        onLocationStateChanged(event);
      }
    };

    mLocationManager.addGpsStatusListener(mGpsStatusListener);

  }

  /** Must be implemented by subclasses */
  public abstract void onLocationStateChanged(int event);

  /** Checks if the current saved location obtained is older than one hour */
  public boolean isLastUpdateLocationOld()
  {
    // Both sides are in seconds. A saved time of 1000000 with now at 1003599 gives 3599, so the
    // fix is still fresh. At 1003600 the difference reaches 3600 and the fix counts as old.
    long lastLocationTimestamp = mPreferences.getLastTimeLocationSaved();
    long currentTimestamp = System.currentTimeMillis() / 1000;

    if (currentTimestamp - lastLocationTimestamp < 3600)
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Restores what onStop released; both calls do nothing if already connected or registered.
    if (mGoogleApiClient != null)
    {
      mGoogleApiClient.connect();
    }
    if (mLocationManager != null && mGpsStatusListener != null)
    {
      mLocationManager.addGpsStatusListener(mGpsStatusListener);
    }
  }

  @Override
  public void onStop()
  {
    super.onStop();
    try
    {
      // Updates are removed before disconnecting because removal only runs on a connected client.
      removeLocationRequest();
      if (mGoogleApiClient != null)
      {
        mGoogleApiClient.disconnect();
      }
      mLocationManager.removeGpsStatusListener(mGpsStatusListener);

    }
    catch (Exception e)
    {
    }

  }

  @Override
  public void onConnected(Bundle bundle)
  {
    // Connecting alone requests nothing; the flag must be set before the connection completes.
    if (getIsNeedMakeLocationRequest())
    {
      createLocationRequest();
    }
  }

  @Override
  public void onConnectionSuspended(int i)
  {
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult)
  {
  }

  @Override
  public void onLocationChanged(Location location)
  {
    // This makes each request one-shot, unless a subclass overrides it without calling super.
    removeLocationRequest();

  }

}
