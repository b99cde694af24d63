/*
 * Keeps the list of WiFi locations in shared preferences and mirrors each successful write into
 * the singleton's parameters. Reads go through InitParamDao.getWifiZones. Each mutator loads the
 * whole list, changes it in memory and rewrites the whole list through saveAll. Failures are
 * logged and turned into false, null or an empty list instead of being thrown.
 */
package com.obronia.wifijumper.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obronia.wifijumper.WifiJumperApplicationImpl;
import com.obronia.wifijumper.WifiJumperSingleton;
import com.obronia.wifijumper.alarm.misc.Logger;
import com.obronia.wifijumper.bean.WifiLocation;

import java.util.ArrayList;
import java.util.List;

public class WifiLocationDao extends AbstractDao {
	private static Logger log = new Logger(WifiLocationDao.class);

	public WifiLocationDao(Context context) {
		super(context);
	}

	/**
	 * Returns a fresh empty list both when nothing is stored and when reading fails, so callers
	 * can index or add to the result without a null check.
	 */
	public synchronized List<WifiLocation> getElements() {
		try {
			List<WifiLocation> prefs_list_wifi_zones = InitParamDao
					.getWifiZones(context);
			if (prefs_list_wifi_zones == null) {
				prefs_list_wifi_zones = new ArrayList<WifiLocation>();
			}
			return prefs_list_wifi_zones;
		} catch (Exception e) {
			log.e(Log.getStackTraceString(e), e);
			return new ArrayList<WifiLocation>();
		}
	}

	public boolean reset() {
		try {
			return saveAll(new ArrayList<WifiLocation>());
		} catch (Exception e) {
			log.e(Log.getStackTraceString(e), e);
		}
		return false;
	}

	/**
	 * An index outside the list throws inside the try, so nothing is written and false is
	 * returned.
	 */
	public boolean set(int index, WifiLocation element) {
		try {
			List<WifiLocation> elements = getElements();
			elements.set(index, element);
			return saveAll(elements);
		} catch (Exception e) {
			log.e(Log.getStackTraceString(e), e);
			return false;
		}
	}

	public boolean remove(int index) {
		try {
			List<WifiLocation> elements = getElements();
			elements.remove(index);
			return saveAll(elements);
		} catch (Exception e) {
			log.e(Log.getStackTraceString(e), e);
			return false;
		}
	}

	/**
	 * Returns null for an index outside the list or when reading fails.
	 */
	public WifiLocation getElement(int index) {
		try {
			List<WifiLocation> elements = getElements();
			return elements.get(index);
		} catch (Exception e) {
			log.e(Log.getStackTraceString(e), e);
		}

		return null;
	}

	public boolean hasElement() {
		try {
			List<WifiLocation> elements = getElements();
			return elements != null && elements.size() > 0;
		} catch (Exception e) {
			log.e(Log.getStackTraceString(e), e);
			return false;
		}

	}

	public boolean addElement(WifiLocation element) {
		try {
			List<WifiLocation> elements = getElements();
			elements.add(element);
			return saveAll(elements);
		} catch (Exception e) {
			log.e(Log.getStackTraceString(e), e);
			return false;
		}
	}

	private synchronized boolean saveAll(List<WifiLocation> list) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				WifiJumperApplicationImpl.PREFS_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPref.edit();

		// If the serialized list is null or empty, no key is put and the old stored value stays as
		// it is. The commit still runs, and its result decides the return value.
		String objectAsString = objectToString(list);
		if (objectAsString != null && objectAsString.length() > 0) {
			editor.putString(PREFS_LIST_WIFI_ZONES, objectAsString);
		}

		// The singleton's in-memory list is replaced only after the commit succeeds, so a true
		// return means storage and memory agree.
		if (editor.commit()) {
			log.i("Initparams werden geschrieben");
			WifiJumperSingleton.getInstance().getParams()
					.setPrefs_list_wifi_zones(list);
			return true;
		}
		return false;
	}
}
