/*
 * Holds process-wide state for the app in one lazily built instance: a MyWifiManager, the system
 * TelephonyManager, the InitParams loaded from InitParamDao, and a cached logging flag. The
 * constructor reads the static context, so setMyContext must run before the first getInstance
 * call, as the application class does. The setters replace single fields. setInstance swaps or
 * clears the whole instance.
 */
package com.obronia.wifijumper;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obronia.wifijumper.alarm.misc.MyWifiManager;
import com.obronia.wifijumper.bean.InitParams;
import com.obronia.wifijumper.dao.InitParamDao;

/**
 * Singleton to maintain global data for WiFiJumper.
 */
public class WifiJumperSingleton {

	/**
	 * Static and set apart from the instance, so it can be supplied before the singleton exists.
	 */
	private static Context context;
	private MyWifiManager myWifiManager = null;
	private TelephonyManager telephonyManager = null;
	private InitParams params = null;
	/**
	 * Copied from params once, at construction. Calling setParams later leaves this flag
	 * unchanged, so use setLogEnabled to change it.
	 */
	private boolean logEnabled = false;

	private static WifiJumperSingleton instance = null;

	private WifiJumperSingleton() {

		this.myWifiManager = new MyWifiManager(context);

		this.telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Params are loaded from storage exactly once, here. The flag on the next line depends on
		// this result.
		params = InitParamDao.loadAll();

		this.logEnabled = params.isPrefs_logging_enabled();
	}

	public static WifiJumperSingleton getInstance() {
		// There is no synchronisation, so the first call should happen on one thread, such as from
		// Application.onCreate.
		if (instance == null) {
			instance = new WifiJumperSingleton();
		}
		return instance;
	}

	public MyWifiManager getMyWifiManager() {
		return myWifiManager;
	}

	public void setMyWifiManager(MyWifiManager myWifiManager) {
		this.myWifiManager = myWifiManager;
	}

	public TelephonyManager getTelephonyManager() {
		return telephonyManager;
	}

	public void setTelephonyManager(TelephonyManager telephonyManager) {
		this.telephonyManager = telephonyManager;
	}
	
	public InitParams getParams() {
		return params;
	}

	public void setParams(InitParams params) {
		this.params = params;
	}

	public boolean isLogEnabled() {
		return logEnabled;
	}

	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
	}

	public static void setInstance(WifiJumperSingleton instance) {
		WifiJumperSingleton.instance = instance;
	}

	public static Context getMyContext() {
		return context;
	}

	public static void setMyContext(Context context) {
		WifiJumperSingleton.context = context;
	}

}
