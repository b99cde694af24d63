/*
 * Reads and writes the persistent WifiJumperPrefs file. loadAll reads every key into a new
 * InitParams, applying a default for each absent key. It decodes the three stored lists (WiFi
 * zones, unsecured SSIDs, APM schedules) with AbstractDao's Base64 serialization. The list getters
 * here read from WifiJumperSingleton's params rather than the file. Setters put one key and commit
 * it; setCurrentVersion, setForegroundMode, setScanInterval and addUnsecuredNetworks then also
 * update the matching singleton field, so memory follows the file. setLicenceFailedCount,
 * setLogging and cleanupUnsecuredNetworks change only the file.
 */
package com.obronia.wifijumper.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.obronia.wifijumper.WifiJumperApplicationImpl;
import com.obronia.wifijumper.WifiJumperSingleton;
import com.obronia.wifijumper.alarm.misc.Logger;
import com.obronia.wifijumper.bean.APMSchedule;
import com.obronia.wifijumper.bean.InitParams;
import com.obronia.wifijumper.bean.WifiLocation;

import java.util.ArrayList;
import java.util.List;

public class InitParamDao extends AbstractDao {

	private static Logger log = new Logger(InitParamDao.class);

	public InitParamDao(Context context) {
		super(context);
	}

	/**
	 * Same file name and mode that ApmScheduleDao.saveApmScheduleList uses, so both classes see
	 * the same entries.
	 */
	@SuppressLint("InlinedApi")
	private static synchronized SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(WifiJumperApplicationImpl.PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
	}

	private static synchronized SharedPreferences.Editor getEditor(Context context) {
		return getSharedPreferences(context).edit();
	}

	/**
	 * Returns 0 until a count has been stored.
	 */
	public synchronized static int getLicenceFailedCount(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getInt(PREFS_LIC_FAILED, 0);
	}

	/**
	 * Served from the singleton params rather than the file, so it reflects the last load plus
	 * later saves; never null.
	 */
	public synchronized static List<APMSchedule> getApmScheduleList(Context context) {
		List<APMSchedule> schedules = WifiJumperSingleton.getInstance().getParams().getPrefs_list_apm_schedules();
		if (schedules != null) {
			return schedules;
		} else {
			return new ArrayList<APMSchedule>();
		}
	}

	/**
	 * Same pattern as getApmScheduleList: read from the singleton params, with an empty list in
	 * place of null.
	 */
	public synchronized static List<String> getUnsecuredNetworks(Context context) {
		List<String> unsecuredSSID = WifiJumperSingleton.getInstance().getParams().getPrefs_list_unsec_ssid();
		if (unsecuredSSID != null) {
			return unsecuredSSID;
		} else {
			return new ArrayList<String>();
		}
	}

	public synchronized static List<WifiLocation> getWifiZones(Context context) {
		List<WifiLocation> wifiZones = WifiJumperSingleton.getInstance().getParams().getPrefs_list_wifi_zones();
		if (wifiZones != null) {
			return wifiZones;
		} else {
			return new ArrayList<WifiLocation>();
		}
	}

	/**
	 * Only the file changes; the singleton params keep their value.
	 */
	public synchronized static void setLicenceFailedCount(Context context,
			int failedCount) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(PREFS_LIC_FAILED, failedCount);
		if (editor.commit()) {
			log.i("Initparams werden geschrieben");
		}
	}

	/**
	 * The stored flag reaches Logger.isLogEnabled and the params only when load runs again.
	 */
	public synchronized static void setLogging(Context context,
			boolean enabledLogging) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(PREFS_LOGGING_ENABLED, enabledLogging);

		if (editor.commit()) {
			log.i("Initparams werden geschrieben");
		}
	}

	/**
	 * The singleton's version code is updated only when commit returns true.
	 */
	public synchronized static void setCurrentVersion(Context context,
			int currentVersion) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(PREFS_VERSION_CODE, currentVersion);
		if (editor.commit()) {
			log.i("Initparams werden geschrieben");
			WifiJumperSingleton.getInstance().getParams()
					.setPrefs_versionCode(currentVersion);
		}
	}

	public synchronized static void setForegroundMode(Context context,
			boolean startForegroundFlag) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(PREFS_START_FOREGROUND, startForegroundFlag);
		if (editor.commit()) {
			log.i("Initparams werden geschrieben");
			WifiJumperSingleton.getInstance().getParams()
					.setPrefs_start_foreground(startForegroundFlag);
		}
	}
	
	/**
	 * Stored as a string because load reads it with getString and parses it. E.g. 90 is saved as
	 * "90", and the params then hold "90" and 90.
	 */
	public synchronized static boolean setScanInterval(Context context, int seconds) {
		SharedPreferences.Editor editor = getEditor(context);
		String scanInterval = String.valueOf(seconds);
		editor.putString(PREFS_SCAN_INTERVAL, scanInterval);
		if (editor.commit()) {
			log.i("Initparams werden geschrieben");
			WifiJumperSingleton.getInstance().getParams().setPrefs_scan_interval_int(seconds);
			WifiJumperSingleton.getInstance().getParams().setPrefs_scan_interval(scanInterval);
			return true;
		}
		return false;
	}

	/**
	 * There is no duplicate check, so adding the same SSID twice stores it twice. Returns false
	 * when serialization yields null or the commit fails.
	 */
	public synchronized static boolean addUnsecuredNetworks(Context context, String ssid) {

		List<String> ssids = getUnsecuredNetworks(context);
		ssids.add(ssid);
		SharedPreferences.Editor editor = getEditor(context);
		final String objectAsString = objectToString(ssids);
		if (objectAsString != null) {
			editor.putString(PREFS_LIST_UNSEC_SSID, objectAsString);
			if (editor.commit()) {
				log.i("Initparams werden geschrieben");
				WifiJumperSingleton.getInstance().getParams().setPrefs_list_unsec_ssid(ssids);
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes both the SSID list and the PREFS_LIST_UNSEC_AP key. The SSID list in the singleton
	 * params stays as it is until the next load.
	 */
	public synchronized static void cleanupUnsecuredNetworks(Context context) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.remove(PREFS_LIST_UNSEC_AP);
		editor.remove(PREFS_LIST_UNSEC_SSID);
		editor.commit();
		log.i("Initparams werden geschrieben");
	}

	/**
	 * Logs the in-memory singleton params, not the file contents, then adds the non-persistent
	 * values through FluentParamDao.toLog.
	 */
	public synchronized static void toLog(Context context) {
		InitParams params = WifiJumperSingleton.getInstance().getParams();
		if (params.isPrefs_logging_enabled()) {
			log.verbose(PREFS_AUTOSTART + ": " + params.isPrefs_autostart());
			log.verbose(PREFS_CONNECT2FREEAP + ": "	+ params.isPrefs_connect2freeap());
			log.verbose(PREFS_KEEP_WIFI_LOCK + ": "	+ params.isPrefs_keep_wifi_lock());
			log.verbose(PREFS_SCAN_WHILE_CALL + ": " + params.isPrefs_scan_while_call());
			log.verbose(PREFS_CONSIDER_WIFI_ZONES + ": " + params.isPrefs_consider_wifi_zones());
			log.verbose(PREFS_LOGGING_ENABLED + ": " + params.isPrefs_logging_enabled());
			log.verbose(PREFS_FORCE_UPDATE + ": " + params.isPrefs_force_update());
			log.verbose(PREFS_AUTOSCAN + ": " + params.isPrefs_autoscan());
			log.verbose(PREFS_REPEATER_MODE_LIST + ": " + params.getPrefs_repeater_mode());
			log.verbose(PREFS_ICON_SET + ": " + params.getPrefs_icon_set());
			log.verbose(PREFS_SCAN_INTERVAL + ": " + params.getPrefs_scan_interval());
			log.verbose(PREFS_THRESHOLD + ": " + params.getPrefs_threshold());
			log.verbose(PREFS_VERSION_CODE + ": " + params.getPrefs_versionCode());
			log.verbose(PREFS_START_FOREGROUND + ": " + params.isPrefs_start_foreground());
			for (WifiLocation wifiZone : params.getPrefs_list_wifi_zones()) {
				log.verbose(PREFS_LIST_WIFI_ZONES + ": " + wifiZone);
			}
			for (APMSchedule schedule : params.getPrefs_list_apm_schedules()) {
				log.verbose(PREFS_LIST_APM_SCHEDULES + ": " + schedule);
			}
			log.verbose(PREFS_LIST_UNSEC_SSID + ": " + params.getPrefs_list_unsec_ssid());
			
			FluentParamDao.toLog(context);
		}
	}

	/**
	 * Uses the context held by WifiJumperSingleton and returns a new InitParams on each call.
	 */
	public static InitParams loadAll() {
		return load(WifiJumperSingleton.getMyContext());
	}
	
	private synchronized static InitParams load(Context context) {

		InitParams params = new InitParams();

		SharedPreferences sharedPreferences = getSharedPreferences(context);

		params.setPrefs_logging_enabled(sharedPreferences.getBoolean(
				PREFS_LOGGING_ENABLED, false));
		// Set on every load, so a value saved by setLogging takes effect here.
		Logger.isLogEnabled = params.isPrefs_logging_enabled();
		params.setPrefs_autoscan(sharedPreferences.getBoolean(PREFS_AUTOSCAN,
				false));
		
		// Autostart defaults to true; the other boolean flags default to false.
		params.setPrefs_autostart(sharedPreferences.getBoolean(PREFS_AUTOSTART,
				true));
		params.setPrefs_connect2freeap(sharedPreferences.getBoolean(
				PREFS_CONNECT2FREEAP, false));
		params.setPrefs_consider_wifi_zones(sharedPreferences.getBoolean(
				PREFS_CONSIDER_WIFI_ZONES, false));
		params.setPrefs_keep_wifi_lock(sharedPreferences.getBoolean(
				PREFS_KEEP_WIFI_LOCK, false));
		params.setPrefs_scan_while_call(sharedPreferences.getBoolean(
				PREFS_SCAN_WHILE_CALL, false));
		params.setPrefs_force_update(sharedPreferences.getBoolean(PREFS_FORCE_UPDATE, false));

		// These four values are stored as strings and parsed to int, with defaults 99, 2, 60 and
		// 20. A stored value that is not a whole number makes parseInt or valueOf throw
		// NumberFormatException, which load does not catch.
		params.setPrefs_repeater_mode_list(Integer
				.parseInt(sharedPreferences.getString(PREFS_REPEATER_MODE_LIST, "99")));
		params.setPrefs_icon_set(sharedPreferences.getString(PREFS_ICON_SET, "2"));
		params.setPrefs_icon_set_int(Integer.valueOf(params
				.getPrefs_icon_set()));
		params.setPrefs_scan_interval(sharedPreferences.getString(PREFS_SCAN_INTERVAL,
				"60"));
		params.setPrefs_scan_interval_int(Integer.valueOf(params
				.getPrefs_scan_interval()));
		params.setPrefs_threshold(sharedPreferences.getString(PREFS_THRESHOLD,
				"20"));

		params.setPrefs_threshold_int(Integer.valueOf(params.getPrefs_threshold()));

		params.setPrefs_versionCode(sharedPreferences.getInt(PREFS_VERSION_CODE, 0));

		params.setPrefs_start_foreground(sharedPreferences.getBoolean(
				PREFS_START_FOREGROUND, false));

		{
			// Each list is decoded with the one-argument stringToObject, so a missing key or
			// unreadable data gives null and is replaced by an empty list. The cast checks only
			// that the object is a List; element types are not checked at this point.
			List<WifiLocation> wifiZones = (List<WifiLocation>) stringToObject(
					sharedPreferences.getString(PREFS_LIST_WIFI_ZONES, null));
			if (wifiZones == null) {
				wifiZones = new ArrayList<WifiLocation>();
			}
			params.setPrefs_list_wifi_zones(wifiZones);
		}

		{
			List<String> listUnsecuredSSIDs = (List<String>) stringToObject(
					sharedPreferences.getString(PREFS_LIST_UNSEC_SSID, null));
			if (listUnsecuredSSIDs == null) {
				listUnsecuredSSIDs = new ArrayList<String>();
			}
			params.setPrefs_list_unsec_ssid(listUnsecuredSSIDs);
		}
		{
			List<APMSchedule> schedules = (List<APMSchedule>) stringToObject(
					sharedPreferences.getString(PREFS_LIST_APM_SCHEDULES, null));
			if (schedules == null) {
				schedules = new ArrayList<APMSchedule>();
			}
			params.setPrefs_list_apm_schedules(schedules);
		}
		log.i("Initparams wurden geladen");
		return params;
	}

	/**
	 * Dumps every raw entry of the file, including the Base64 text of the stored lists.
	 */
	public static String toString(Context context) {
		return getSharedPreferences(context).getAll().toString();
	}
}
