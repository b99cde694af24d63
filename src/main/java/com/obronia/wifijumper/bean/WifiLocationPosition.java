/*
 * The map position of a wifi zone, latitude and longitude in degrees, serializable so that it is
 * stored together with its WifiLocation.
 */
package com.obronia.wifijumper.bean;

import java.io.Serializable;

public class WifiLocationPosition implements Serializable {

	private static final long serialVersionUID = 1L;

	private double latitude;
	private double longitude;

	public WifiLocationPosition(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public String toString() {
		return "WifiLocationPosition [" + latitude + ", " + longitude + "]";
	}
}
