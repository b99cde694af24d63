/*
 * Requests positions from the enabled network and GPS providers between startRequesting and
 * stopRequesting, and hands out the last one as the position of the current radio cell.
 */
package com.obronia.wifijumper.alarm.misc;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.obronia.wifijumper.bean.WifiLocationPosition;

public class MyLocationManager implements LocationListener {

	private static Logger log = new Logger(MyLocationManager.class);
	private static final String[] PROVIDERS = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};

	private LocationManager locationManager;
	private Location lastLocation;

	public MyLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void startRequesting() {
		try {
			for (String provider : PROVIDERS) {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, 60000, 0, this);
				}
			}
		} catch (SecurityException e) {
			log.e("Keine Berechtigung fuer Standortabfrage", e);
		}
	}

	public void stopRequesting() {
		locationManager.removeUpdates(this);
	}

	/**
	 * The last position received, else the last known one of the providers; null when there is
	 * none.
	 */
	public WifiLocationPosition getCellIdLocation() {
		Location location = lastLocation;
		for (int i = 0; location == null && i < PROVIDERS.length; i++) {
			location = locationManager.getLastKnownLocation(PROVIDERS[i]);
		}
		return location == null ? null : new WifiLocationPosition(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;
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
}
