/*
 * Receives the WIFIJUMPER_SCAN alarm that MyAlarmManager.setScanAlarm arms. While the scan service
 * runs, it starts one scan cycle of MyWifiManager (zones, Wi-Fi on/off, scan) and arms the next
 * alarm with the configured interval; once the service is stopped the cycle ends.
 */
package com.obronia.wifijumper.alarm.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obronia.wifijumper.WifiJumperSingleton;

public class MyScanAlarmReceiver extends BroadcastReceiver {

	private static Logger log = new Logger(MyScanAlarmReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!MyAlarmManager.WIFIJUMPER_SCAN.equals(intent.getAction())) {
			return;
		}
		if (!MyWifiHelper.isServiceRunning(context)) {
			log.d("Scan-Alarm empfangen, aber Service ist beendet");
			return;
		}
		log.d("Scan-Alarm empfangen");
		WifiJumperSingleton.getInstance().getMyWifiManager().run();
		MyAlarmManager.getInstance(context).setScanAlarm();
	}
}
