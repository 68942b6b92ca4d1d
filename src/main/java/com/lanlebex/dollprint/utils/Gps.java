/*
 * Keeps the latest device location for callers to poll. The constructor seeds it from the last
 * known fix of the best fine-accuracy provider and registers a listener for GPS updates. The
 * listener stores each non-null fix, refreshes the fix when a provider is enabled and clears it
 * when one is disabled. getLocation returns whatever is stored, possibly null, and closeLocation
 * stops the updates.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class Gps {
	private Location location = null;
	private LocationManager locationManager = null;
	private Context context = null;
	private LocationManager gpsLocationManager = null;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location l) {
            if (l != null) {
            	location = l;
            }
        }
		@Override
		public void onProviderDisabled(String provider) {
			// After this, getLocation returns null until a new fix or an enable event arrives.
			location = null;
		}

		@Override
		public void onProviderEnabled(String provider) {
			Location l = locationManager.getLastKnownLocation(provider);
            if (l != null) {
            	location = l;
            }
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Android support following states: OUT_OF_SERVICE,
			// TEMPORARILY_UNAVAILABLE, AVAILABLE

		}
	};

	public Gps(Context ctx) {
		this.context = ctx;

		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		gpsLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
		// If the service is unavailable, location stays null and no updates are requested.
		if(locationManager != null && gpsLocationManager != null){
	        location = locationManager.getLastKnownLocation(getProvider());
	        // Updates arrive at most every 2000 ms and only after a move of at least 10 m; without
	        // location permission the platform throws SecurityException.
	        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, locationListener);
		}
	}

	private String getProvider() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// Passing true limits the choice to enabled providers, so this can be null when none of
		// them fits.
		String provider = locationManager.getBestProvider(criteria, true);

		return provider;
	}

	/**
	 * 
	 * @return gps data
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * close gps
	 */
	public void closeLocation() {
		if (locationManager != null) {
			if (locationListener != null) {
				locationManager.removeUpdates(locationListener);
				// Both references are cleared, so a second call does nothing.
				locationListener = null;
			}

			locationManager = null;
		}
	}
}
