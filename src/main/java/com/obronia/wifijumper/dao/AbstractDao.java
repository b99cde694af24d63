/*
 * Holds the preference key names shared by the DAO subclasses, the Context they use, and helpers
 * that turn serializable objects into text and back so that lists and beans can be kept as string
 * preferences. objectToString writes the object with Java serialization and Base64-encodes the
 * bytes through Base64Coder, and stringToObject reverses both steps. The one-argument helpers
 * return null when the input is null or when a caught exception occurs, after logging it. The
 * two-argument decoder returns a caller-supplied default in those cases instead.
 */
package com.obronia.wifijumper.dao;

import android.content.Context;

import com.obronia.wifijumper.alarm.misc.Logger;
import com.obronia.wifijumper.bean.Base64Coder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class AbstractDao {

	/**
	 * Key names under which values are stored in the preference files; the package-private ones
	 * can only be read by classes in this dao package.
	 */
	public static final String PREFS_THRESHOLD = "umschaltSchwelle";
	public static final String PREFS_SCAN_INTERVAL = "aktualisierungsFrequenzSec";
	static final String PREFS_ICON_SET = "iconSet";
	public static final String PREFS_REPEATER_MODE = "repeater_mode";
	public static final String PREFS_PSK = "psk";
	public static final String PREFS_PSK_ENC = "psk_enc";
	public static final String PREFS_REPEATER_MODE_LIST = "repeater_mode_list";
	static final String PREFS_AUTOSTART = "autostart";
	static final String PREFS_CONNECT2FREEAP = "connect2FreeAp";
	static final String PREFS_SCAN_WHILE_CALL = "scanDuringCalls";
	public static final String PREFS_CONSIDER_WIFI_ZONES = "considerCellIds";
	public static final String PREFS_LOGGING_ENABLED = "loggingOnOff";
	static final String PREFS_FORCE_UPDATE = "forceUpdate";
	static final String PREFS_KEEP_WIFI_LOCK = "keepWifiLock";
	static final String PREFS_AUTOSCAN = "autoscan";
	static final String PREFS_VERSION_CODE = "versionCode";
	public static final String PREFS_START_FOREGROUND = "startForeground";
	static final String PREFS_LIST_WIFI_ZONES = "wifiLocations";
	static final String PREFS_LIST_APM_SCHEDULES = "apmSchedules";
	static final String PREFS_LIC_FAILED = "licenceFailedCount";
	static final String PREFS_LIST_UNSEC_AP = "tempUnsecuredNetworks";
	static final String PREFS_LIST_UNSEC_SSID = "tempUnsecuredSSID";
	static final String PREFS_SHOW_LIVE_INFO = "liveinfo";
	static final String PREFS_TRIGGER = "TRIGGEREDBYWJ";
	public static final String PREFS_SHOW_NOTIFICATIONS = "showNotifications";
	static final String PREFS_RSSI = "RSSI_WJ";
	static final String PREFS_CURRENT_WIFI_ZONE = "currentZone";
	
	/**
	 * Set by each subclass constructor; instance methods such as those of ApmScheduleDao open
	 * their preference file through it.
	 */
	Context context;
	private static Logger log = new Logger(AbstractDao.class);
	
	AbstractDao(Context context) {
		this.context = context;
	}
	
	/**
	 * The object and everything it references must be serializable, or writeObject throws
	 * NotSerializableException; that is an IOException, so it is logged here and null is returned,
	 * the same result as for a null object.
	 */
	static String objectToString(Object object) {
		String encoded = null;
		if (object != null) {
			try {
				ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(arrayOutputStream);
				oos.writeObject(object);
				encoded = new String(Base64Coder.encode(arrayOutputStream.toByteArray()));
			} catch (IOException e) {
				log.error("Unknown error: ", e);
			}
		}
		return encoded;
	}

	/**
	 * Any exception while decoding or reading is logged and gives null, like a null input, so
	 * callers cannot tell a missing entry from an unreadable one and must cast the result
	 * themselves.
	 */
	static Object stringToObject(String stringObject) {
		Object result = null;
		if (stringObject != null) {
			try {
				ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(Base64Coder.decode(stringObject));
				ObjectInputStream ois = new ObjectInputStream(arrayInputStream);
				result = ois.readObject();
			} catch (IOException e) {
				log.error("Error reading object from stream", e);
			} catch (ClassNotFoundException e) {
				log.error("Error reading object from stream", e);
			} catch (Exception e) {
				log.error("Unknown error: ", e);
			}
		}
		return result;
	}
	
	/**
	 * Returns emptyDefault for a null string and when reading fails with an IOException or
	 * ClassNotFoundException; other exceptions are not caught here and reach the caller. The
	 * stream is closed only after a successful read.
	 */
	protected static Object stringToObject(final String stringObject, Object emptyDefault) {
		Object result;
		if (stringObject != null) {
			try {
				ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(Base64Coder.decode(stringObject));
				ObjectInputStream ois = new ObjectInputStream(arrayInputStream);
				result = ois.readObject();
				ois.close();
			} catch (IOException e) {
				log.error("Unknown error: ", e);
				result = emptyDefault;
			} catch (ClassNotFoundException e) {
				log.error("Unknown error: ", e);
				result = emptyDefault;
			}
		} else {
			result = emptyDefault;
		}
		return result;
	}

}
