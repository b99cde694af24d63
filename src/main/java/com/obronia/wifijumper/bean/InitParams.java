/*
 * Gathers start-up settings into one mutable holder: flags, repeater mode values, scan interval
 * and threshold in both text and Integer forms, plain int values, and lists of strings, Integers,
 * wifi zones and schedules. Every accessor reads or writes a field directly, except
 * isCellIdInLocation, which searches the wifi zone list for a zone holding a given cell id. Lists
 * are stored and returned by reference, so callers share them with this object.
 */
package com.obronia.wifijumper.bean;

import java.util.Collections;
import java.util.List;

public class InitParams {
	
	/**
	 * The String and Integer forms of icon set, scan interval and threshold are separate fields;
	 * no method derives one from the other, so a caller updating one must set its partner too.
	 */
	private String prefs_icon_set;
	private Integer prefs_icon_set_int;
	
	/**
	 * All four list fields start null; only the wifi zone list gets a null guard, inside
	 * isCellIdInLocation.
	 */
	private List<String> prefs_list_unsec_ssid;

	private boolean prefs_connect2freeap;
	
	private boolean prefs_keep_wifi_lock;
	private boolean prefs_scan_while_call;
	private boolean prefs_consider_wifi_zones;
	private boolean prefs_logging_enabled;
	
	private boolean prefs_autostart;
	private boolean prefs_force_update;
	private boolean prefs_autoscan;
	private boolean prefs_start_foreground;
	/**
	 * Repeater mode and repeater mode list are plain ints with no range check in their setters.
	 */
	private int prefs_repeater_mode;
	private int prefs_repeater_mode_list;

	private String prefs_scan_interval;
	private Integer prefs_scan_interval_int;

	private String prefs_threshold;
	private Integer prefs_threshold_int;

	private int prefs_lic_failed;

	private List<Integer> prefs_list_unsec_ap;
	private List<WifiLocation> prefs_list_wifi_zones;
	private List<APMSchedule> prefs_list_apm_schedules;
 	
	private int prefs_versionCode;
	
	public String getPrefs_icon_set() {
		return prefs_icon_set;
	}

	public List<String> getPrefs_list_unsec_ssid() {
		return prefs_list_unsec_ssid;
	}

	public void setPrefs_list_unsec_ssid(List<String> prefs_list_unsec_ssid) {
		this.prefs_list_unsec_ssid = prefs_list_unsec_ssid;
	}

	public boolean isPrefs_connect2freeap() {
		return prefs_connect2freeap;
	}

	public void setPrefs_connect2freeap(boolean prefs_connect2freeap) {
		this.prefs_connect2freeap = prefs_connect2freeap;
	}

	public boolean isPrefs_keep_wifi_lock() {
		return prefs_keep_wifi_lock;
	}

	public void setPrefs_keep_wifi_lock(boolean prefs_keep_wifi_lock) {
		this.prefs_keep_wifi_lock = prefs_keep_wifi_lock;
	}

	public boolean isPrefs_scan_while_call() {
		return prefs_scan_while_call;
	}

	public void setPrefs_scan_while_call(boolean prefs_scan_while_call) {
		this.prefs_scan_while_call = prefs_scan_while_call;
	}

	public boolean isPrefs_consider_wifi_zones() {
		return prefs_consider_wifi_zones;
	}

	public void setPrefs_consider_wifi_zones(boolean prefs_consider_wifi_zones) {
		this.prefs_consider_wifi_zones = prefs_consider_wifi_zones;
	}

	public boolean isPrefs_logging_enabled() {
		return prefs_logging_enabled;
	}

	public void setPrefs_logging_enabled(boolean prefs_logging_enabled) {
		this.prefs_logging_enabled = prefs_logging_enabled;
	}

	public boolean isPrefs_autostart() {
		return prefs_autostart;
	}

	public void setPrefs_autostart(boolean prefs_autostart) {
		this.prefs_autostart = prefs_autostart;
	}

	public boolean isPrefs_force_update() {
		return prefs_force_update;
	}

	public void setPrefs_force_update(boolean prefs_force_update) {
		this.prefs_force_update = prefs_force_update;
	}

	public boolean isPrefs_autoscan() {
		return prefs_autoscan;
	}

	public void setPrefs_autoscan(boolean prefs_autoscan) {
		this.prefs_autoscan = prefs_autoscan;
	}

	public int getPrefs_repeater_mode() {
		return prefs_repeater_mode;
	}

	public void setPrefs_repeater_mode(int prefs_repeater_mode) {
		this.prefs_repeater_mode = prefs_repeater_mode;
	}

	public int getPrefs_repeater_mode_list() {
		return prefs_repeater_mode_list;
	}

	public void setPrefs_repeater_mode_list(int prefs_repeater_mode_list) {
		this.prefs_repeater_mode_list = prefs_repeater_mode_list;
	}

	public String getPrefs_scan_interval() {
		return prefs_scan_interval;
	}

	public void setPrefs_scan_interval(String prefs_scan_interval) {
		this.prefs_scan_interval = prefs_scan_interval;
	}

	public String getPrefs_threshold() {
		return prefs_threshold;
	}

	public void setPrefs_threshold(String prefs_threshold) {
		this.prefs_threshold = prefs_threshold;
	}

	public int getPrefs_lic_failed() {
		return prefs_lic_failed;
	}

	public void setPrefs_lic_failed(int prefs_lic_failed) {
		this.prefs_lic_failed = prefs_lic_failed;
	}

	public List<Integer> getPrefs_list_unsec_ap() {
		return prefs_list_unsec_ap;
	}

	public void setPrefs_list_unsec_ap(List<Integer> prefs_list_unsec_ap) {
		this.prefs_list_unsec_ap = prefs_list_unsec_ap;
	}
	
	public List<WifiLocation> getPrefs_list_wifi_zones() {
		return prefs_list_wifi_zones;
	}

	public void setPrefs_list_wifi_zones(List<WifiLocation> prefs_list_wifi_zones) {
		this.prefs_list_wifi_zones = prefs_list_wifi_zones;
	}

	public List<APMSchedule> getPrefs_list_apm_schedules() {
		return prefs_list_apm_schedules;
	}

	public void setPrefs_list_apm_schedules(
			List<APMSchedule> prefs_list_apm_schedules) {
		this.prefs_list_apm_schedules = prefs_list_apm_schedules;
	}

	public int getPrefs_versionCode() {
		return prefs_versionCode;
	}

	public void setPrefs_versionCode(int prefs_versionCode) {
		this.prefs_versionCode = prefs_versionCode;
	}

	/**
	 * @param rc the cell to look for
	 * @return the first wifi zone containing a cell with the same id, or null
	 */
	public WifiLocation isCellIdInLocation(RadioCell rc) {

		// Zones are scanned in list order and each zone's cells in order, so when two zones share
		// a cell id the earlier zone wins: zones A with cells 3 and 5 and B with cell 5, searched
		// for id 5, give A. Only the int ids are compared; each cell's dateAdded plays no part.
		for(WifiLocation wl : safeList(this.prefs_list_wifi_zones)){
			// Each zone in the list must have a non-null cell list, and rc must be non-null, or
			// the loop throws NullPointerException.
			for(RadioCell crc : wl.getCellIdList()){
				if(crc.getMyCellId()==rc.getMyCellId()){
					return wl;
				}
			}
		}
		
		return null;
	}
	
    /**
     * Maps a null list to an immutable empty one, so the search above returns null instead of
     * throwing.
     */
    private static List<WifiLocation> safeList(List<WifiLocation> other) {
        return other == null ? Collections.<WifiLocation>emptyList() : other;
    }

	public void setPrefs_icon_set(String prefs_icon_set) {
		this.prefs_icon_set = prefs_icon_set;
	}

	/**
	 * The Integer getters return null when the matching setter was never called, so unboxing the
	 * result into an int throws.
	 */
	public Integer getPrefs_threshold_int() {
		return prefs_threshold_int;
	}

	public void setPrefs_threshold_int(Integer prefs_threshold_int) {
		this.prefs_threshold_int = prefs_threshold_int;
	}

	public void setPrefs_icon_set_int(Integer prefs_icon_set_int) {
		this.prefs_icon_set_int = prefs_icon_set_int;
	}
	
	public Integer getPrefs_icon_set_int() {
		return prefs_icon_set_int;
	}
	
	public Integer getPrefs_scan_interval_int() {
		return prefs_scan_interval_int;
	}

	public void setPrefs_scan_interval_int(Integer prefs_scan_interval_int) {
		this.prefs_scan_interval_int = prefs_scan_interval_int;
	}

	public boolean isPrefs_start_foreground() {
		return prefs_start_foreground;
	}

	public void setPrefs_start_foreground(boolean prefs_start_foreground) {
		this.prefs_start_foreground = prefs_start_foreground;
	}
	

}
