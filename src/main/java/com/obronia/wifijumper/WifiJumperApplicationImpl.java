/*
 * Application subclass that runs once when the process starts. It first hands the application
 * context to WifiJumperSingleton and then builds the singleton, so every later caller finds the
 * shared state ready. The two name constants pick the SharedPreferences files that other classes
 * open.
 */
package com.obronia.wifijumper;

import android.app.Application;
import android.content.Context;

public class WifiJumperApplicationImpl extends Application {

	private static WifiJumperApplicationImpl instance;

	public static final String PREFS_NAME_NONE_PERSIST = "WifiJumperPrefsNonPersist";
	public static final String PREFS_NAME = "WifiJumperPrefs";

	@Override
	public void onCreate() {
		super.onCreate();

		// Set up static context
		WifiJumperSingleton.setMyContext(getApplicationContext());

		// Initialise the Singleton
		WifiJumperSingleton.getInstance();

		WifiJumperApplicationImpl.instance = new WifiJumperApplicationImpl();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

}
