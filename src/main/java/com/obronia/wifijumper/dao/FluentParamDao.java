/*
 * Keeps short-lived state in its own WifiJumperPrefsNonPersist preference file: the current WiFi
 * zone, the last signal strength, the scan-triggered-by-WJ flag and the live-info flag. Setters
 * put and commit one key each. Getters call load, which rebuilds the static params object from the
 * file on every call, then read one field from it. Every method except reset is static
 * synchronized, so they share the class lock and run one at a time within a process.
 * cleanupSharedPreferences clears the trigger and RSSI keys and drops params once the commit
 * succeeds.
 */
package com.obronia.wifijumper.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.os.Build;

import com.obronia.wifijumper.WifiJumperApplicationImpl;
import com.obronia.wifijumper.WifiJumperSingleton;
import com.obronia.wifijumper.alarm.misc.Logger;
import com.obronia.wifijumper.alarm.misc.MyWifiManager;
import com.obronia.wifijumper.bean.FluentParams;
import com.obronia.wifijumper.bean.WifiLocation;

public class FluentParamDao extends AbstractDao {

	private static Logger log = new Logger(FluentParamDao.class);

	/**
	 * Result of the last load: null before the first load and after reset. Getters call load
	 * first, so they do not return values from an earlier load.
	 */
	public static FluentParams params = null;

	public FluentParamDao(Context context) {
		super(context);
	}

	/**
	 * Not synchronized; the next load creates a new params object anyway.
	 */
	public static void reset() {
		params = null;
	}

    /**
     * MODE_MULTI_PROCESS exists only from Honeycomb (API 11) onward, so older versions open the
     * same file with MODE_PRIVATE alone.
     */
    @SuppressLint("InlinedApi")
	private static synchronized SharedPreferences getNonPersistentSharedPreferences(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return context.getSharedPreferences(WifiJumperApplicationImpl.PREFS_NAME_NONE_PERSIST,
					Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		} else {
			return context.getSharedPreferences(WifiJumperApplicationImpl.PREFS_NAME_NONE_PERSIST,
					Context.MODE_PRIVATE);
		}
	}

	private static synchronized SharedPreferences.Editor getNonPersistentEditor(
			Context context) {
		return getNonPersistentSharedPreferences(context).edit();
	}
	
	/**
	 * commit writes synchronously before returning; its result is not checked.
	 */
	public synchronized static void setRSSI(Context context, int signalInDbm) {
		SharedPreferences.Editor nonPersistentEditor = getNonPersistentEditor(context);
		nonPersistentEditor.putInt(PREFS_RSSI, signalInDbm);
		nonPersistentEditor.commit();
	}

	/**
	 * When MyWifiManager reports a connected AP, its live RSSI is stored and returned. Otherwise
	 * the stored value is returned, or -200 when nothing has been stored since the last cleanup.
	 */
	public synchronized static int getRSSI(Context context) {
		int retVal = 0;
		final WifiInfo connectedAP = MyWifiManager.getConnectedAP(WifiJumperSingleton.getInstance().getMyWifiManager().getWifiManager());
		if (connectedAP != null) {
			setRSSI(context, connectedAP.getRssi());
			retVal = connectedAP.getRssi();
		} else {
			load(context);			
			retVal = params.getPrefs_rssi();
		}
		return retVal;
	}

	public synchronized static void setScanTriggeredByWJ(Context context, boolean triggeredByWJ) {
		SharedPreferences.Editor nonPersistentEditor = getNonPersistentEditor(context);
		nonPersistentEditor.putBoolean(PREFS_TRIGGER, triggeredByWJ);
		nonPersistentEditor.commit();
	}
	
	public synchronized static void setShowLiveInfo(Context context, boolean show) {
		SharedPreferences.Editor nonPersistentEditor = getNonPersistentEditor(context);
		nonPersistentEditor.putBoolean(PREFS_SHOW_LIVE_INFO, show);
		nonPersistentEditor.commit();
	}
	
	/**
	 * Writes into the non-persistent file; load does not read this key back. InitParamDao has its
	 * own setForegroundMode for the persistent file.
	 */
	public synchronized static void setForegroundMode(Context context, boolean foreground) {
		SharedPreferences.Editor nonPersistentEditor = getNonPersistentEditor(context);
		nonPersistentEditor.putBoolean(PREFS_START_FOREGROUND, foreground);
		nonPersistentEditor.commit();
	}
	
	/**
	 * load runs on each call, so the value is reread from the file every time.
	 */
	public synchronized static boolean getShowLiveInfo(Context context) {
		load(context);
		return params.isPrefs_show_live_info();
	}
	
	public synchronized static boolean getScanTriggeredByWJ(Context context) {
		load(context);
		return params.isPrefs_trigger();
	}
	
	public synchronized static WifiLocation getCurrentWifiZone(Context context) {
		load(context);
		return params.getPrefs_current_wifi_zone();
	}
	
	/**
	 * The current zone and the live-info flag are kept. Example: after a successful cleanup,
	 * getRSSI with no connected AP returns -200 and getScanTriggeredByWJ returns false.
	 */
	public synchronized static void cleanupSharedPreferences(Context context) {
		SharedPreferences.Editor nonPersistentEditor = getNonPersistentEditor(context);
		nonPersistentEditor.remove(PREFS_TRIGGER);
		nonPersistentEditor.remove(PREFS_RSSI);
		if (nonPersistentEditor.commit()) {
			FluentParamDao.reset();
		}
	}

	/**
	 * Afterwards getCurrentWifiZone returns null, because load decodes a missing key to null.
	 */
	public synchronized static void cleanupCurrentWifiZone(Context context) {
		SharedPreferences.Editor nonPersistentEditor = getNonPersistentEditor(context);
		nonPersistentEditor.remove(PREFS_CURRENT_WIFI_ZONE);
		nonPersistentEditor.commit();
	}
	
	/**
	 * A null zone, or one that fails to serialize, gives a null string; Editor.putString with null
	 * acts like remove, so the key is cleared.
	 */
	public synchronized static boolean setCurrentWifiZone(Context context, WifiLocation currentWifiZone) {
		SharedPreferences.Editor nonPersistentEditor = getNonPersistentEditor(context);
		nonPersistentEditor.putString(PREFS_CURRENT_WIFI_ZONE, objectToString(currentWifiZone));
		return nonPersistentEditor.commit();
	}

	/**
	 * The zone is decoded with the one-argument stringToObject, so a missing or unreadable entry
	 * becomes null. Defaults when a key is absent: RSSI -200, trigger and live-info false.
	 */
	public synchronized static FluentParams load(Context context) {
		params = new FluentParams();

		SharedPreferences sharedPreferences = getNonPersistentSharedPreferences(context);
		final String stringObject = sharedPreferences.getString(PREFS_CURRENT_WIFI_ZONE, null);
		WifiLocation wifiLocation = (WifiLocation) stringToObject(stringObject);
		params.setPrefs_current_wifi_zone(wifiLocation);
		params.setPrefs_rssi(sharedPreferences.getInt(PREFS_RSSI, -200));
		params.setPrefs_trigger(sharedPreferences.getBoolean(PREFS_TRIGGER, false));
		params.setPrefs_show_live_info(sharedPreferences.getBoolean(PREFS_SHOW_LIVE_INFO, false));

		return params;
	}
	
	/**
	 * Logs only when the singleton params have logging enabled, and reloads the file first so
	 * current values are written.
	 */
	public synchronized static void toLog(Context context) {
		if (WifiJumperSingleton.getInstance().getParams().isPrefs_logging_enabled()) {
			load(context);
			log.verbose(PREFS_CURRENT_WIFI_ZONE + ": " + params.getPrefs_current_wifi_zone());
			log.verbose(PREFS_RSSI + ": " + params.getPrefs_rssi());
			log.verbose(PREFS_TRIGGER + ": " + params.isPrefs_trigger());
			log.verbose(PREFS_SHOW_LIVE_INFO + ": " + params.isPrefs_show_live_info());
		}
	}


}
