/*
 * On the boot-completed broadcast, and only when autostart is enabled, this receiver starts the
 * scan service, switches logging off, deletes old log files and schedules all alarms through
 * MyAlarmManager. Broadcasts with any other action are ignored.
 */
package com.obronia.wifijumper.alarm.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obronia.wifijumper.WifiJumperSingleton;
import com.obronia.wifijumper.bean.InitParams;
import com.obronia.wifijumper.dao.InitParamDao;
import com.obronia.wifijumper.services.ScanWifiServiceRemoteImpl;

public class BootUpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Guards against broadcasts with other actions.
		if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			return;
		}

		InitParams params = WifiJumperSingleton.getInstance().getParams();
		Logger log = new Logger(this.getClass());

		if (params.isPrefs_autostart()) {
			// Starte Wifijumper als Service
			Intent serviceIntent = new Intent(context, ScanWifiServiceRemoteImpl.class);

			// From API 26 a background start must use startForegroundService, and the platform
			// then expects the service to call startForeground soon after.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				context.startService(serviceIntent);
			} else {
				context.startForegroundService(serviceIntent);
			}

			// Log abschalten und Altlast beseitigen
			InitParamDao.setLogging(context, false);
			Logger.cleanUp();
			log.d("Boot vollst\u00e4ndig. Wifijumper wird gestartet!");
			MyAlarmManager.getInstance(context).setAll();
		}
	}
}
