/*
 * Runs the app's Wi-Fi monitoring as a started, unbound Android service. onCreate stores the
 * application context in WifiJumperSingleton, takes its wifi manager, registers two broadcast
 * receivers, sets every configured network to hidden SSID, schedules the scan and APM alarms and
 * may enter the foreground. Each start request calls myWifiManager.run(). onDestroy undoes the
 * setup: it unregisters the receivers, cancels the notification and the scan alarm, removes the
 * temporarily added unsecured networks, releases the lock and broadcasts "SERVICE_STOPPED".
 */
package com.obronia.wifijumper.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;

import com.obronia.wifijumper.WifiJumperSingleton;
import com.obronia.wifijumper.alarm.misc.Logger;
import com.obronia.wifijumper.alarm.misc.MyAlarmManager;
import com.obronia.wifijumper.alarm.misc.MyEventReceiver;
import com.obronia.wifijumper.alarm.misc.MyNotificationManager;
import com.obronia.wifijumper.alarm.misc.MyWifiHelper;
import com.obronia.wifijumper.alarm.misc.MyWifiManager;
import com.obronia.wifijumper.dao.FluentParamDao;
import com.obronia.wifijumper.dao.InitParamDao;
import com.obronia.wifijumper.receiver.RSSIChangeReceiver;

import java.util.List;

public class ScanWifiServiceRemoteImpl extends Service {
	private static Logger log = new Logger(ScanWifiServiceRemoteImpl.class);
	private MyWifiManager myWifiManager;
	private MyEventReceiver myEventReceiver;
	private RSSIChangeReceiver rssiChangeReceiver;
	private WifiManager wifiManager;

	@Override
    public void onCreate() {
    	super.onCreate();

		// The context is stored before the first getInstance() call in this method.
		WifiJumperSingleton.setMyContext(getApplicationContext());
		myWifiManager = WifiJumperSingleton.getInstance().getMyWifiManager();

		// The lock is only created when the preference is set, but onDestroy always calls
		// releaseLock().
		if (WifiJumperSingleton.getInstance().getParams().isPrefs_keep_wifi_lock()) {
			myWifiManager.createWifiLock();
		}

    	log.info("Service wird erstellt.");
		log.info("MobileFeatures: "+MyWifiHelper.isMobileNetworkAvailable(getApplicationContext()));
		log.info("Android Version: "+Build.VERSION.SDK_INT);
		log.info("WifiJumper Version: "+MyWifiHelper.getVersionCode(getApplicationContext()));

		// The same two cleanups run in onDestroy, so each service lifetime starts and ends with
		// these stored values cleared.
		FluentParamDao.cleanupSharedPreferences(getApplicationContext());
		FluentParamDao.cleanupCurrentWifiZone(getApplicationContext());

		// The receivers are kept in fields so onDestroy can unregister the same instances.
		myEventReceiver = new MyEventReceiver();
		registerReceiver(myEventReceiver, myEventReceiver.getIntentFilter());

		rssiChangeReceiver = new RSSIChangeReceiver();
		registerReceiver(rssiChangeReceiver, rssiChangeReceiver.getIntentFilter());

		enableConfiguredNetworksForHiddenSSID();
		MyAlarmManager.getInstance(getApplicationContext()).setScanAlarm();
		MyAlarmManager.getInstance(this).setAPMAlarmList( InitParamDao.getApmScheduleList(this) );

		// From API 26 on, foreground mode is written into the stored init parameters, while the
		// startForeground call below still depends only on prefs_start_foreground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			InitParamDao.setForegroundMode(getApplicationContext(), true);
		}

		if (WifiJumperSingleton.getInstance().getParams().isPrefs_start_foreground()) {
			startForeground(MyNotificationManager.NOTIFICATION_ID, MyNotificationManager.getInstance(getApplicationContext()).getNotification());
		}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	log.i("onStartCommand");
	log.info("Service Start angefordert");
	myWifiManager.run();
	// If the system kills the process, START_REDELIVER_INTENT has it restart the service and pass
	// the last intent to onStartCommand again.
	return START_REDELIVER_INTENT;
    }

	@Override
	public void onLowMemory() {
		log.i("onLowMemeory");
		super.onLowMemory();
	}

	@Override
    public void onDestroy() {
 	super.onDestroy();
 	
 	log.info("Service wird beendet.");
 	
 	
 	// unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered, and
 	// both messages are logged because the catch can't tell which call failed.
 	try {
 		unregisterReceiver(myEventReceiver);
 		unregisterReceiver(rssiChangeReceiver);
 	} catch (IllegalArgumentException e) {
 		log.e("myEventReceiver nicht registriert",e);
 		log.e("rssiChangeReceiver nicht registriert",e);
 	}
 	
	MyNotificationManager.getInstance(this).cancel();

	log.debug("Alarme werden geloescht");
 	MyAlarmManager.getInstance(this).removeScanAlarm();

	log.debug("Temporär konfigurierte Netze entfernen");
	myWifiManager.removeUnsecuredAP(true);

	myWifiManager.releaseLock();

	FluentParamDao.cleanupSharedPreferences(getApplicationContext());
	FluentParamDao.cleanupCurrentWifiZone(getApplicationContext());

	sendBroadcast(new Intent("SERVICE_STOPPED"));

	if (WifiJumperSingleton.getInstance().getParams().isPrefs_start_foreground()) {
		stopForeground(true);
	}
	stopSelf();
    }
    
    @Override
    public IBinder onBind(Intent i) {
    	// Returning null means clients can't bind; the service only runs through start requests.
    	return null;
    }

	/**
	 * getConfiguredNetworks can return null, for example while Wi-Fi is off, and then nothing is
	 * changed. Each network without hiddenSSID gets the flag and is written back with
	 * updateNetwork. If the returned id differs from networkId, including -1 on failure, it is
	 * only logged and not retried.
	 */
	private void enableConfiguredNetworksForHiddenSSID() {
		log.debug("Ermoegliche hidden SSID für bestehende Konfigurationen.");
		wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> configuredNetworks=wifiManager.getConfiguredNetworks();
		if (configuredNetworks!=null) {
			for(WifiConfiguration wc:configuredNetworks) {
				log.verbose("priority of "+wc.SSID+": "+wc.priority);
				if (!wc.hiddenSSID) {
					log.verbose("Netz "+wc.SSID+" noch nicht für hiddenSSID konfiguriert, versuche zu ändern.");
					wc.hiddenSSID=true;
					if (wifiManager.updateNetwork(wc)!=wc.networkId) {
						log.verbose("NetId von Netwerk "+wc.SSID+" hat sich geaendert.");
					}
				}
			}
		}
	}
}
