package com.cydetia.mobile.android.framework.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.cydetia.mobile.android.base.cache.BaseApplication;

/**
 * Finds the device's position with the system LocationManager and keeps the last one, which
 * {@link #getLatitude()} and {@link #getLongitude()} give (0 until a position is known).
 */
public class LocationService {

	/**
	 * Made lazily under getInstance's class lock.
	 */
	private static LocationService instance;
	/**
	 * Written by the listener on the main looper and read from any thread. The two values are
	 * written one after the other, so a reader may see a new latitude with an old longitude.
	 */
	private static volatile double latitude = 0;
	private static volatile double longitude = 0;

	/**
	 * A later startLocation call changes this for updates that are already requested.
	 */
	private boolean once;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			keep(location);
			if (once) {
				// removeUpdates drops the listener from every provider, so with once the first
				// update from any provider ends all listening.
				stop();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private LocationService() {
	}

	public static synchronized LocationService getInstance() {
		if (instance == null) {
			instance = new LocationService();
		}
		return instance;
	}

	public static double getLatitude() {
		return latitude;
	}

	public static double getLongitude() {
		return longitude;
	}

	/**
	 * Takes the last known position at once and asks the network and GPS providers for updates;
	 * with once, listening stops at the first update. Without the location permission nothing
	 * changes.
	 */
	public void startLocation(boolean once) {
		this.once = once;
		LocationManager manager = manager();
		if (manager == null) {
			return;
		}
		try {
			// Only enabled providers; with none enabled no position is taken and nothing listens.
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					keep(last);
				}
				// Zero minimum time and distance deliver every update. The listener runs on the
				// main thread.
				manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// no location permission
		}
	}

	private void stop() {
		LocationManager manager = manager();
		if (manager != null) {
			manager.removeUpdates(listener);
		}
	}

	private static LocationManager manager() {
		BaseApplication app = BaseApplication.getInstance();
		// Null until the application exists; start and stop then do nothing.
		return app == null ? null : (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	private static void keep(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}
}
