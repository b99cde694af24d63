/*
 * Carries four settings values, two boolean flags, an int and a current WifiLocation, through
 * plain getters and setters with no logic.
 */
package com.obronia.wifijumper.bean;

public class FluentParams {
	
	private boolean prefs_show_live_info;
	private boolean prefs_trigger;

	private int prefs_rssi;
	

	/**
	 * Null until setPrefs_current_wifi_zone is called; the booleans start false and the int starts
	 * at zero.
	 */
	private WifiLocation prefs_current_wifi_zone;
	

	public boolean isPrefs_show_live_info() {
		return prefs_show_live_info;
	}

	public void setPrefs_show_live_info(boolean prefs_show_live_info) {
		this.prefs_show_live_info = prefs_show_live_info;
	}

	public int getPrefs_rssi() {
		return prefs_rssi;
	}

	public void setPrefs_rssi(int prefs_rssi) {
		this.prefs_rssi = prefs_rssi;
	}

	public boolean isPrefs_trigger() {
		return prefs_trigger;
	}

	public void setPrefs_trigger(boolean prefs_trigger) {
		this.prefs_trigger = prefs_trigger;
	}

	public WifiLocation getPrefs_current_wifi_zone() {
		return prefs_current_wifi_zone;
	}

	public void setPrefs_current_wifi_zone(WifiLocation prefs_current_wifi_zone) {
		this.prefs_current_wifi_zone = prefs_current_wifi_zone;
	}

}
