/*
 * Delivers one device location to a caller-supplied listener. requestCurrentLocation first tries a
 * cached fix no older than ten minutes, GPS before network. Failing that, it registers a single
 * internal listener with the best enabled coarse, low-power provider, replacing any earlier one.
 * The first update unregisters that listener and reports the fix. When no provider is enabled or a
 * step throws, the caller gets OnLocationDetected with null; OnLocationDetectionFailed is sent
 * only when a provider reports itself unavailable, and the request then stays registered.
 */
package com.garrobex.mobile.core.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

public class LocationDetector
{
	private static final long	LOCATION_EXPIRATION = 600000; // 10 minutes

	private Context mContext = null;
	private LocationManager mLocationManager = null;
	/**
	 * The only active update request, held so stopLocationDetection can unregister it; the field
	 * is cleared once that is done.
	 */
	private MyLocationListener mCurrentLocationListener = null;
	
	public static interface OnLocationDetectedListener
	{
		/*
		 * Notifies the listener that the device's current location was detected.
		 * 
		 * @param location
		 * @see android.location.LocationListener#onLocationChanged(Location)
		 */
		public void OnLocationDetected(Location location);
		
		/*
		 * Notifies the listener that the attempt to get the device's current location was not successful.
		 */
		public void OnLocationDetectionFailed();
	}	
	
	
	public LocationDetector(Context context)
	{
		mContext = context;
		// The context must be non-null; the manager is fetched once and reused for every request.
		mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
	}
	

	public void requestCurrentLocation(OnLocationDetectedListener listener)
	{
		try
		{
			// Check if there is a cached location available.
			Location location = getLastKnownLocation(true);
			if (location == null)
			{
				String provider = getBestLocationProvider();
				if (!StringUtil.isNullOrEmpty(provider))
				{
					stopLocationDetection(); // Cancel any location detection in progress.
					mCurrentLocationListener = new MyLocationListener(listener);
					// Sets a minimum interval of 360000 ms and a minimum distance of 10000 m
					// between updates; only the first update is used, because onLocationChanged
					// stops detection.
					mLocationManager.requestLocationUpdates(provider, 360000, 10000, mCurrentLocationListener);
				}
				else
				{
					// There is no location provider enabled.
					fireLocationDetected(listener, null);
				}
			}
			else
			{
				// We have a known location.
				fireLocationDetected(listener, location);
			}
		}
		catch (Exception e)
		{
			// Errors such as a missing location permission are reported as a null location, not
			// through OnLocationDetectionFailed.
			fireLocationDetected(listener, null);
		}
	}

	
	public void stopLocationDetection()
	{ 
		if (mCurrentLocationListener != null)
		{
			mLocationManager.removeUpdates(mCurrentLocationListener);
			mCurrentLocationListener = null;
		}
	}

	public Location getLastKnownLocation(boolean checkExpiration)
	{
		long currentTime = System.currentTimeMillis();
		
		// First get GPS location.
		Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// With checkExpiration false, any GPS fix is returned however old it is, and the network
		// provider is not consulted.
		if (location != null && checkExpiration)
		{
			// Make sure that we have not expired.
			long locationTime = location.getTime();
			// Age is measured against the device clock: a GPS fix 660000 ms old exceeds 600000 and
			// is dropped, which lets a fresher network fix through.
			if (currentTime - locationTime > LOCATION_EXPIRATION)
			{
				location = null;
			}
		}

		if (location == null)
		{
			// Next get Network location.
			location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null && checkExpiration)
			{
				// Make sure that we have not expired.
				long locationTime = location.getTime();
				if (currentTime - locationTime > LOCATION_EXPIRATION)
				{
					location = null;
				}
			}
		}
		
		return location;
	}
	
	
	private void locationDetectionFailed(OnLocationDetectedListener listener)
	{
		if (listener != null)
		{
			listener.OnLocationDetectionFailed();
		}
	}

	
	private void fireLocationDetected(OnLocationDetectedListener listener, Location location)
	{
		if (listener != null)
		{
			listener.OnLocationDetected(location);
		}
		
	}
	
	
	private String getBestLocationProvider()
	{
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// The true argument limits the choice to enabled providers; when none qualifies the result
		// is null, which requestCurrentLocation treats as no provider.
		return mLocationManager.getBestProvider(criteria, true);
	}
	
	
	
	private class MyLocationListener implements LocationListener
	{
		private OnLocationDetectedListener mListener;
		
		public MyLocationListener(OnLocationDetectedListener listener)
		{
			mListener = listener;
		}
		
		

		@Override
		public void onLocationChanged(Location location)
		{
			// Stopping first removes this listener and clears the field, so a new request made
			// from inside the callback is not cancelled afterward.
			stopLocationDetection();
			fireLocationDetected(mListener, location);
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			switch (status)
			{
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
				case LocationProvider.OUT_OF_SERVICE:
					// Failure is reported without removing updates, so a later fix can still call
					// OnLocationDetected.
					locationDetectionFailed(mListener);
					break;
					
				case LocationProvider.AVAILABLE:
					break;
			}
		}
	}


}
