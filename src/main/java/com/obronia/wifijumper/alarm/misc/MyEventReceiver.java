/*
 * Reacts to WIFI, screen and connectivity broadcasts, and first refreshes the notification-bar
 * icon from the current WIFI connection via handleNotification on every event. A scan-results
 * event first requires WIFI to be on and coarse location permission to be granted. It then clears
 * the flag marking a scan started by WifiJumper and runs MyWifiManager's switch logic in the
 * variant chosen by the repeater mode setting. Screen-off and screen-on both store an RSSI of
 * -200, and screen-on also re-registers the scan alarm and runs MyWifiManager. getIntentFilter
 * lists the actions this receiver expects to be registered for.
 */
package com.obronia.wifijumper.alarm.misc;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.obronia.wifijumper.WifiJumperSingleton;
import com.obronia.wifijumper.alarm.R;
import com.obronia.wifijumper.bean.InitParams;
import com.obronia.wifijumper.dao.FluentParamDao;

/**
 * Fängt die vom Android System abgesandten WIFI- und Bildschirm-Events ab.
 */

public class MyEventReceiver extends BroadcastReceiver {
    private Logger log = new Logger(getClass());

    /**
     * Static, so it is shared by all instances of this receiver and set lazily from the singleton
     * on the first event.
     */
    public static MyWifiManager myWifiManager = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Parameters are read once per event from the shared singleton.
        InitParams initParams = WifiJumperSingleton.getInstance().getParams();

        // Initialisiere Wifi Manager, um die Wifi-Rohdaten abzufragen
        if (myWifiManager == null) {
            myWifiManager = WifiJumperSingleton.getInstance().getMyWifiManager();
        }

        // Runs for every received action before the branches below, including actions that none of
        // them handle.
        handleNotification(intent, context);

        try {
            // A null action would throw here and be caught by the handler at the end, which only
            // logs the stack trace.
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

                //
                // Scanergebnisse wurden zugestellt - darauf wird mit einem Schaltvorgang reagiert.
                //
                if (!myWifiManager.getWifiManager().isWifiEnabled()) {
                    // With WIFI off, a scan-results event changes nothing beyond the icon update
                    // above.
                    log.info("Wir empfangen einen Event, aber Wifi ist aus. Wir machen nix!");
                    return;
                }

                TelephonyManager tm = WifiJumperSingleton.getInstance().getTelephonyManager();

                // Permission zum Zugriff auf den Standort - testen, ob Zugriff erlaubt ist
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission, a toast is shown and processing stops before any
                    // switching, since the cell lookup below uses location-protected telephony
                    // calls.
                    Toast.makeText(context, R.string.app_permission_revoked, Toast.LENGTH_LONG).show();
                    log.warn("Keine Brechtigung, auf den Standort zuzugreifen!");
                    return;
                }

                // Hole Cell ID; ohne Funkzelle bei aktiven WIFI Zones Konflikt melden
                if (MyWifiHelper.getCellId(tm.getAllCellInfo(), tm.getCellLocation()) == null && initParams.isPrefs_consider_wifi_zones()) {
                    // Processing does not stop here; the conflict notice is shown and the switch
                    // below still runs.
                    myWifiManager.setNotification(intent.getAction(), context.getString(R.string.app_status_conflict));
                    log.warn("WIFI Zones aktiv, aber keine Funkzelle ermittelbar. Wifi bleibt an!");
                }

                // Kennzeichen zuruecksetzen, dass der Scan von WifiJumper ausgeloest wurde
                FluentParamDao.setScanTriggeredByWJ(context, false);

                // Führe Logik zum Umschalten aus
                log.d("Wähle Umschaltvariante " + initParams.getPrefs_repeater_mode_list());
                // Repeater mode 0 selects doSwitch; any other value is passed to doSwitchClassic
                // as the variant.
                if (initParams.getPrefs_repeater_mode_list() != 0)
                    myWifiManager.doSwitchClassic(initParams.getPrefs_repeater_mode_list());
                else
                    myWifiManager.doSwitch();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                log.d("ACTION_SCREEN_OFF: Bildschirm ist ausgegangen!");

                // The same value is stored on screen on, so both screen transitions leave the same
                // stored RSSI.
                FluentParamDao.setRSSI(context, -200);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                log.d("ACTION_SCREEN_ON: Bildschirm ist angegangen!");

                // After the RSSI reset, the scan alarm is re-registered with the configured
                // interval (tripled inside a WIFI zone) before MyWifiManager runs.
                FluentParamDao.setRSSI(context, -200);

                // Scan-Alarm wieder registrieren
                MyAlarmManager.getInstance(context).setScanAlarm();

                // Wifi-Manager ausfuehren
                myWifiManager.run();
            }
        } catch (Exception e) {
            // Any exception from the branches above is only logged; the broadcast is not handled
            // again.
            log.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Steuert das Status-Icon in der Notification Bar anhand der ermittelten WIFI-Zustände.
     *
     * @param intent
     * @param context
     */
    private void handleNotification(Intent intent, Context context) {

        // The WIFI state is read from the application context's WifiManager, not from the cached
        // myWifiManager.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        if (manager != null) {
            if (!manager.isWifiEnabled()) {
                MyNotificationManager.getInstance(context).showIconDown();
            } else {
                WifiInfo wifiInfo = manager.getConnectionInfo();

                if (wifiInfo != null) {
                    // A usable SSID is non-null, non-empty and differs from both placeholder
                    // strings checked; quotes are stripped before it is shown.
                    if (wifiInfo.getSSID() != null && !wifiInfo.getSSID().isEmpty() && !wifiInfo.getSSID().equals("<unknown ssid>") && !wifiInfo.getSSID().equals("0x")) {
                        log.verbose("CONNECTED");
                        String SSID = MyWifiManager.removeQuotationsInCurrentSSIDForJellyBean(wifiInfo.getSSID());
                        MyNotificationManager.getInstance(context).showIconConnected(SSID, null);
                    } else if (wifiInfo.getHiddenSSID() && !wifiInfo.getSSID().equals("<unknown ssid>") && !wifiInfo.getSSID().equals("0x")) {
                        // Verbindung mit versteckter SSID anzeigen
                        MyNotificationManager.getInstance(context).showIconConnected("HIDDEN SSID", "Verbindung steht mit Hidden SSID " + wifiInfo.getSSID());
                    } else {
                        // No usable SSID and no hidden flag shows the disconnected icon.
                        MyNotificationManager.getInstance(context).showIconDisconnected("Akuell keine Verbindung");
                    }
                } else {
                    MyNotificationManager.getInstance(context).showIconDisconnected("Akuell keine Verbindung");
                }
            }
        } else {
            // Without a WifiManager service, the WIFI-down icon is shown.
            MyNotificationManager.getInstance(context).showIconDown();
        }
    }

    /**
     * Per-action variant of the icon update that uses supplicant and network state from the
     * broadcast extras; it relies on the static myWifiManager already being set.
     */
    private void handleNotificationOld(Intent intent, Context context) {
        WifiManager manager = myWifiManager.getWifiManager();
        if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            if (!manager.isWifiEnabled()) {
                MyNotificationManager.getInstance(context).showIconDown();
            } else {
                // * ConnectedState: Verbundener AP und korrekte Passphrase bestimmen
                WifiInfo connectedAP = MyWifiManager.getConnectedAP(manager);

                // Only COMPLETED and DISCONNECTED change the icon; other supplicant states leave
                // it unchanged.
                if (connectedAP != null && connectedAP.getSupplicantState() != null) {
                    SupplicantState supState = connectedAP.getSupplicantState();
                    if (supState.equals(SupplicantState.COMPLETED)) {
                        // Hinweis an User in der Benachrichtigungsleiste:
                        if (connectedAP.getSSID() != null) {
                            log.verbose("CONNECTED");
                            String SSID = MyWifiManager.removeQuotationsInCurrentSSIDForJellyBean(connectedAP.getSSID());

                            MyNotificationManager.getInstance(context).showIconConnected(SSID, null);
                        } else {
                            log.verbose("CONNECTED fehlgeschlagen, da connectedAP == NULL");
                        }
                    } else if (supState.equals(SupplicantState.DISCONNECTED)) {
                        MyNotificationManager.getInstance(context).showIconDisconnected(null);
                    }
                } else {
                    MyNotificationManager.getInstance(context).showIconDisconnected(null);
                }
            }
        } else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            // The new supplicant state comes from the broadcast's EXTRA_NEW_STATE; if it is
            // missing, nothing changes.
            SupplicantState netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            if (netInfo != null) {
                if (netInfo.equals(SupplicantState.COMPLETED)) {
                    //
                    // Hinweis an User in der Benachrichtigungsleiste:
                    //
                    WifiInfo connectedAP = MyWifiManager.getConnectedAP(manager);
                    if (connectedAP != null && connectedAP.getSSID() != null) {
                        log.verbose("CONNECTED");
                        String SSID = MyWifiManager.removeQuotationsInCurrentSSIDForJellyBean(connectedAP.getSSID());
                        MyNotificationManager.getInstance(context).showIconConnected(SSID, null);
                    } else {
                        log.verbose("CONNECTED fehlgeschlagen, da connectedAP == NULL");
                    }
                } else if (netInfo.equals(SupplicantState.DISCONNECTED)) {
                    MyNotificationManager.getInstance(context).showIconDisconnected(null);
                }
            }
        } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (netInfo != null) {
                if (netInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    //
                    // Hinweis an User in der Benachrichtigungsleiste:
                    //
                    WifiInfo connectedAP = MyWifiManager.getConnectedAP(manager);
                    if (connectedAP != null && connectedAP.getSSID() != null) {
                        log.verbose("CONNECTED");
                        String SSID = MyWifiManager.removeQuotationsInCurrentSSIDForJellyBean(connectedAP.getSSID());
                        MyNotificationManager.getInstance(context).showIconConnected(SSID, null);
                    } else {
                        log.verbose("CONNECTED fehlgeschlagen, da connectedAP == NULL");
                    }
                } else if (netInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {

                    MyNotificationManager.getInstance(context).showIconDisconnected(null);
                }
            }
        } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // A missing state extra defaults to WIFI_STATE_UNKNOWN and so shows the down icon;
            // enabling and enabled leave the icon to the connection events.
            final int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            switch (state) {
                case WifiManager.WIFI_STATE_ENABLING:
                case WifiManager.WIFI_STATE_ENABLED:
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                case WifiManager.WIFI_STATE_DISABLING:
                case WifiManager.WIFI_STATE_UNKNOWN:
                default:
                    // Hinweis an User in der Benachrichtigungsleiste:
                    MyNotificationManager.getInstance(context).showIconDown();

                    break;
            }
        }
    }

    /**
     * Liefert alle zu beobachtenden Events zurück
     *
     * @return
     */
    public IntentFilter getIntentFilter() {
        // Screen on and off broadcasts reach only receivers registered at runtime, so this filter
        // is meant for registerReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // CONNECTIVITY_ACTION is added only when logging is enabled; onReceive has no branch for
        // it, so such events only refresh the icon.
        if (WifiJumperSingleton.getInstance().getParams().isPrefs_logging_enabled())
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        return intentFilter;
    }
}
