/*
 * Static methods for acquiring and releasing a CPU wake lock, with a static field for the lock; as
 * shown, both methods return without doing anything.
 */
package com.obronia.wifijumper.alarm.misc;

import android.content.Context;
import android.os.PowerManager;

public class MyAlarmAlertWakeLock {

	private static Logger log = new Logger(MyAlarmAlertWakeLock.class);
	private static PowerManager.WakeLock sCpuWakeLock;

	public static void acquireCpuWakeLock(Context context) {
	}

	
	public static void releaseCpuLock() {
	}
}
