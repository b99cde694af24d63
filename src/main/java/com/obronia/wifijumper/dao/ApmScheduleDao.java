/*
 * Manages the APM schedule list as one serialized value in the WifiJumperPrefs file. Each change
 * reads the current list through InitParamDao.getApmScheduleList, which serves it from
 * WifiJumperSingleton's params, changes it by position, and writes the whole list back. After a
 * successful commit the list is also stored back into the singleton params. Public methods catch
 * and log every exception and report failure as false, null or an empty list, so an out-of-range
 * position never throws to the caller.
 */
package com.obronia.wifijumper.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obronia.wifijumper.WifiJumperApplicationImpl;
import com.obronia.wifijumper.WifiJumperSingleton;
import com.obronia.wifijumper.alarm.misc.Logger;
import com.obronia.wifijumper.bean.APMSchedule;

import java.util.ArrayList;
import java.util.List;

public class ApmScheduleDao extends AbstractDao {

	private static Logger log = new Logger(ApmScheduleDao.class);
	
	public ApmScheduleDao(Context context) {
		super(context);
	}

	/**
	 * Never returns null: a null list or any exception gives a new empty list.
	 */
	public synchronized  List<APMSchedule> getApmSchedules() {
		try {
			List<APMSchedule> apmScheduleList = InitParamDao.getApmScheduleList(context);
			if (apmScheduleList == null) {
				apmScheduleList = new ArrayList<APMSchedule>();
			} 
			return apmScheduleList;
		} catch (Exception e) {
			log.e(Log.getStackTraceString(e), e);
			return new ArrayList<APMSchedule>();
		}
	}

	/**
	 * Overwrites the stored list with an empty one and returns whether the commit succeeded.
	 */
	public boolean resetApmSchedules() {
		try {
			return saveApmScheduleList(new ArrayList<APMSchedule>());
		} catch (Exception e) {
			log.e(Log.getStackTraceString(e), e);
			return false;
		}
	}

	/**
	 * A position outside 0..size-1 throws IndexOutOfBoundsException, which is logged and returns
	 * false without saving.
	 */
	public boolean setApmSchedule(int position, APMSchedule apmSchedule) {
		try {
			List<APMSchedule> apmSchedules = getApmSchedules();
			apmSchedules.set(position, apmSchedule);
			return saveApmScheduleList(apmSchedules);
		} catch (Exception e) {
			log.e(Log.getStackTraceString(e), e);
			return false;
		}
		 
	}

	/**
	 * Later schedules shift down one place: removing 1 from [a, b, c] saves [a, c], and c is then
	 * at position 1.
	 */
	public boolean removeApmSchedule(int position) {
		try {
			List<APMSchedule> apmSchedules = getApmSchedules();
			apmSchedules.remove(position);
			return saveApmScheduleList(apmSchedules);
		} catch (Exception e) {
			log.e(Log.getStackTraceString(e), e);
			return false;
		}
	}

	/**
	 * Returns null for a position outside the list.
	 */
	public APMSchedule getApmSchedule(int position) {
		try {
			List<APMSchedule> apmSchedules = getApmSchedules();
			return apmSchedules.get(position);
		} catch (Exception e) {
			log.e(Log.getStackTraceString(e), e);
			return null;
		}
	}

	/**
	 * True only when at least one schedule is stored.
	 */
	public boolean hasApmSchedules() {
		try {
			List<APMSchedule> apmSchedules = getApmSchedules();
			return (apmSchedules != null && apmSchedules.size() > 0);
		} catch (Exception e) {
			log.e(Log.getStackTraceString(e), e);
			return false;
		}
	}

	/**
	 * Appends at the end, so the new schedule's position is the old size; e.g. with two schedules
	 * it lands at 2.
	 */
	public boolean addApmSchedule(APMSchedule apmSchedule) {
		try {
			List<APMSchedule> apmSchedules = getApmSchedules();
			apmSchedules.add(apmSchedule);
			return saveApmScheduleList(apmSchedules);
		} catch (Exception e) {
			log.e(Log.getStackTraceString(e), e);
			return false;
		}
	}

	/**
	 * If serialization yields null or empty text nothing is put under the key, but commit still
	 * runs. The singleton params are only updated after commit returns true, so that the next
	 * getApmSchedules call sees the saved list.
	 */
	private synchronized boolean saveApmScheduleList(List<APMSchedule> schedules) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(WifiJumperApplicationImpl.PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		final String objectAsString = objectToString(schedules);
		if (objectAsString != null && objectAsString.length() > 0) {
			editor.putString(PREFS_LIST_APM_SCHEDULES, objectAsString);
		}
		if (editor.commit()) {
			log.i("Initparams wurden erfolgreich geschrieben");
			WifiJumperSingleton.getInstance().getParams().setPrefs_list_apm_schedules(schedules);
			return true;
		}
		return false;
	}

}
