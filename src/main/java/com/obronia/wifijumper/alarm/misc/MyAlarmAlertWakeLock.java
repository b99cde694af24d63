/*
 * Static methods for acquiring and releasing a partial CPU wake lock, held in a static field so
 * the receiver that takes it can release it after its work.
 */
package com.obronia.wifijumper.alarm.misc;

import android.content.Context;
import android.os.PowerManager;

public class MyAlarmAlertWakeLock {

	private static Logger log = new Logger(MyAlarmAlertWakeLock.class);
	private static PowerManager.WakeLock sCpuWakeLock;

	public static void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock != null) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Logger.LOG_TAG + ":apm");
		sCpuWakeLock.acquire();
		log.d("CPU-WakeLock geholt");
	}

	
	public static void releaseCpuLock() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
			log.d("CPU-WakeLock freigegeben");
		}
	}
}
