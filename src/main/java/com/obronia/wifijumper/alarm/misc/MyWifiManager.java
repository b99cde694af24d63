package com.obronia.wifijumper.alarm.misc;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.obronia.wifijumper.WifiJumperApplicationImpl;
import com.obronia.wifijumper.WifiJumperSingleton;
import com.obronia.wifijumper.alarm.R;
import com.obronia.wifijumper.bean.InitParams;
import com.obronia.wifijumper.bean.RadioCell;
import com.obronia.wifijumper.bean.WifiLocation;
import com.obronia.wifijumper.dao.AbstractDao;
import com.obronia.wifijumper.dao.FluentParamDao;
import com.obronia.wifijumper.dao.InitParamDao;
import com.obronia.wifijumper.dao.WifiLocationDao;
import com.obronia.wifijumper.bean.AccessPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to provide Utilities to handle the Wifi
 * 
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class MyWifiManager {

    /**
     * Static, so it is shared by every instance and by the static getConnectedAP; each constructor
     * call overwrites it, and it stays null until the first instance is created.
     */
    private static Context context;
    private static Logger log = new Logger(MyWifiManager.class);


    private static MyWifiManager instance = null;

    private WifiManager wifiManager = null;
    /**
     * Lock created by createWifiLock; it stays null until that call, which is why releaseLock and
     * finalize check it before releasing.
     */
    private WifiManager.WifiLock myLock = null;
    private ConnectivityManager connectivityManager;
    private WifiLocationDao wifiLocationDao;

    /**
     * Keeps only the application context, not the passed one, in the static field; the service
     * handles and the zone DAO are created once per instance and reused by every method below.
     */
    public MyWifiManager(final Context context) {
        MyWifiManager.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) MyWifiManager.context.getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager) MyWifiManager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wifiLocationDao = new WifiLocationDao(MyWifiManager.context);
    }

    /**
     * Registriert einen nicht referenzgezählten WifiLock, damit das WLAN-Modul
     * nicht selbsttätig in Stop geht.
     */
    public void createWifiLock() {
        log.verbose("WifiLock wird registriert.");
        myLock = wifiManager.createWifiLock("Obronia");
        // Because the lock is not reference counted, a single release frees it no matter how often
        // acquire has run.
        myLock.setReferenceCounted(false);
        myLock.acquire();
    }

    /**
     * Gibt den WifiLock wieder frei, sofern er gehalten wird.
     */
    public void releaseLock() {
        // myLock is null when createWifiLock was never called, and the isHeld check avoids
        // releasing a lock that is not currently held.
        if (myLock != null) {
            if (myLock.isHeld()) {
                log.verbose("WifiLock wird aufgehoben");
                myLock.release();
            }
        }
    }

    /**
     * Main switching routine: it runs only while Wi-Fi reports CONNECTED, picks the strongest
     * allowed network from one snapshot of scan results and configurations, then pins a repeater
     * BSSID, moves to a different configured SSID, or adds and joins an open network. Nothing
     * happens when the best network already carries the connected SSID and is not a repeater; user
     * feedback goes through toast, which only shows when live info is enabled.
     */
    public void doSwitch() {
        // isConnecting returns true for every state other than CONNECTED and when no Wi-Fi
        // NetworkInfo exists, so a device that is disconnected or still associating is never
        // switched by this method.
        if (isConnecting()) return;

        final InitParams prefs = WifiJumperSingleton.getInstance().getParams();
        // The cast depends on getScanResults returning an ArrayList, which repeatercheck and
        // isBestScanResultMultiple require by their parameter type.
        ArrayList<ScanResult> scanResultList = (ArrayList<ScanResult>) wifiManager.getScanResults();
        // Fetched once and passed to both calculateBestAllowedAP and repeatercheck, so the choice
        // of network and the repeater lookup see the same configuration snapshot.
        List<WifiConfiguration> configurationList = wifiManager.getConfiguredNetworks();

        if (configurationList == null) {
            /*
             * Etwas stimmt nicht mit der Konfiguration im Smartphone
             */
            log.i("Keine WifiConfigurations gefunden. Nix zu tun ...");
            return;
        }

        // Diagnostic dump of every configured network, written only when logging is enabled in the
        // params.
        if (prefs.isPrefs_logging_enabled()) {
            List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
            if (wifiConfigurationList != null) {
                for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
                    log.v(wifiConfiguration2String(wifiConfiguration));
                }
            }
        }

        /*
         * Bestes gefundenes Netz auslesen, zur Verfügung stehende Netze werden vom
         * System berücksichtigt.
         */
        final ScanResult bestScanResult = calculateBestAllowedAP(scanResultList, configurationList);
        // bestScanResult is null when no scanned network is configured or, with free networks
        // allowed, open; in that case only the no-network toast is shown.
        if (bestScanResult != null) {
            /*
             * Unbedingt die aktuelle Connection holen, weil das objekt connectivityManager die sich geänderte
             * Situation conectionInfo nicht kennt!!!
             */
            final WifiInfo currentConnectedAP = getConnectedAP(wifiManager);
            // Null when the active network is not Wi-Fi or not CONNECTED; checkNetworkStrength
            // then accepts any candidate without comparing signals.
            if (currentConnectedAP != null) {
                log.w("Aktuelle Verbindung mit "
                        + wifiInfo2String(currentConnectedAP));
            }

            /*
             * Ermitteln, ob das beste Netzwerk durch mehrere Hotspots gebildet wird.
             */
            // A configuration is only pinned to the best BSSID when the branch below switches to it.
            boolean switchToBest = (currentConnectedAP == null || !TextUtils.equals(currentConnectedAP.getBSSID(), bestScanResult.BSSID))
                    && checkNetworkStrength(bestScanResult, currentConnectedAP, prefs.getPrefs_threshold_int());
            int networkId = repeatercheck(bestScanResult, scanResultList, configurationList, switchToBest);
            // repeatercheck returns a network id only when the best SSID appears on more than one
            // scanned BSSID and at least one configuration has that SSID; -1 sends control to the
            // SSID comparison in the else branch.
            if (networkId > -1) {
                /*
                 * Wechsel auf einen Repeater.
                 * Schaltregel: Relativer Unterschied der Signalstärke
                 * muss mindestens "prefs_threshold" sein.
                 * Wenn verbundener Hotspot identisch mit bestem Hotspot
                 * wollen wir nicht wechseln
                 */
                if (currentConnectedAP != null && currentConnectedAP.getBSSID().equals(bestScanResult.BSSID)) {
                    toast(context.getString(R.string.toast_best_hotspot_already_connected, bestScanResult.SSID, bestScanResult.BSSID));
                } else {
                    // The threshold compares the stored RSSI of the current link with the
                    // candidate's scan level as a percentage; see checkNetworkStrength for the
                    // formula and a worked example.
                    if (!checkNetworkStrength(bestScanResult, currentConnectedAP, prefs.getPrefs_threshold_int())) {
                        toast(context.getString(R.string.toast_best_hotspot_threshold_not_reached, String.valueOf(prefs.getPrefs_threshold_int()), bestScanResult.BSSID));
                    } else {
                        // enableNetwork with attemptConnect true disables all other configured
                        // networks, so the pinned repeater configuration becomes the only
                        // candidate; a false return is only logged and no toast is shown.
                        if(!wifiManager.enableNetwork(networkId, true)){
                            log.debug("Verbindung zu Hotspot " + bestScanResult.SSID + "/" + bestScanResult.BSSID + " fehlgeschlagen.");
                        } else {
                            toast(context.getString(R.string.toast_best_hotspot_connected, bestScanResult.SSID, bestScanResult.BSSID));
                        }
                    }
                }
            } else if (!isConnectedSSID(bestScanResult, currentConnectedAP)) {
                /*
                 * SSID des besten Netzes stimmt nicht mit dem aktuell
                 * konnektierten Netz überein. Neue Verbindung herstellen.
                 */
                if (!checkNetworkStrength(bestScanResult, currentConnectedAP, prefs.getPrefs_threshold_int())) {
                    toast(context.getString(R.string.toast_best_network_threshold_not_reached, String.valueOf(prefs.getPrefs_threshold_int()), bestScanResult.SSID));
                } else {
                    // checkUnsecure true matches by SSID alone, so any configuration of the same
                    // network name is reused whatever BSSID it carries.
                    WifiConfiguration wifiConfiguration = isConfigured(bestScanResult, true);
                    if (wifiConfiguration != null) {
                        toast(context.getString(R.string.toast_best_network_configured, wifiConfiguration.SSID));
                        // Disconnecting first, then enabling exclusively and reconnecting, drops
                        // the current AP and associates with the chosen configuration; the result
                        // of reconnect only decides which log line is written.
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(wifiConfiguration.networkId, true);
                        if (wifiManager.reconnect()) {
                            log.d("Verbindung erfolgreich");
                        } else {
                            log.w("Verbindung fehlgeschlagen");
                        }
                    } else {
                        // Only results with none of the security markers tested in
                        // hasScanResultSecurity reach the open-network path, and only when the
                        // connect-to-free-AP setting is on.
                        log.warn("Bestes Netz ist nicht konfiguriert.");
                        /*
                         * Bestes Netz ist nicht konfiguriert, unbekanntes könnte offen/ungesichert sein.
                         * Und ein freies Netz soll dann vom WifiJumper auch genutzt werden (Zusatz-Setting)
                         * dann wären wir hier richtig.
                         */
                        if (!hasScanResultSecurity(bestScanResult)) {
                            log.debug("Bestes Netz ist ungesichert.");
                            if (prefs.isPrefs_connect2freeap()) {
                                log.debug("Ungesicherte Netze dürfen genutzt werden. Füge hinzu...");
                                /*
                                 * Offenes Netz hinzufügen und die SSID merken, damit es
                                 * später wieder entfernt werden kann.
                                 */
                                Integer networkId2 = addNetwork(bestScanResult);
                                // addNetwork returns -1 when the platform rejects the
                                // configuration; then nothing is recorded and no connection is
                                // attempted.
                                if (networkId2.intValue() > -1) {
                                    String networkSSID = bestScanResult.SSID;
                                    // The SSID is recorded before connecting so removeUnsecuredAP
                                    // can later find and delete this temporary configuration; if
                                    // recording fails the network stays added but is not joined.
                                    if (InitParamDao.addUnsecuredNetworks(context, networkSSID)) {
                                        log.debug("Ungesichertes Netz mit SSID " + networkSSID + " und netId " + networkId2 + " hinzugefuegt.");
                                        toast(context.getString(R.string.toast_open_network_added, networkSSID));
                                        wifiManager.disconnect();
                                        wifiManager.enableNetwork(networkId2, true);
                                        if (wifiManager.reconnect()) {
                                            log.d("Verbindung erfolgreich");
                                        } else {
                                            log.w("Verbindung fehlgeschlagen");
                                        }
                                    } else {
                                        log.debug("Hinzufuegen von Netz mit SSID " + networkSSID + " und ID " + networkId2 + " fehlgeschlagen. Starte keinen Verbindungsversuch!");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            toast(context.getString(R.string.toast_no_network_found));
        }
    }

    /**
     * Enables every configured network without disabling the others, then disconnects so the
     * supplicant chooses again among all of them; the return value is the result of disconnect. It
     * expects getConfiguredNetworks to return a list.
     */
    public boolean repeaterApproachOne() {
        /*
         * Alle konfigurierten Netze aktivieren, dann trennen
         */
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration config : configs) {
            wifiManager.enableNetwork(config.networkId, false);
        }
        return wifiManager.disconnect();
    }

    /**
     *
     * @param currentConnectedAP
     * @param bestScanResult
     * @param bestScanResultId
     * @return true, wenn auf den Hotspot gewechselt wurde
     */
    public boolean repeaterApproachTwo(WifiInfo currentConnectedAP, ScanResult bestScanResult, int bestScanResultId) {
        /*
         * Guck mal ob der Wunsch-Repeater nicht sowieso bereits verbunden ist
         */
        if (currentConnectedAP.getBSSID().equals(bestScanResult.BSSID)) {
            toast(context.getString(R.string.toast_best_hotspot_already_connected, bestScanResult.SSID, bestScanResult.BSSID));
            return false;
        } else {
            InitParams prefs =  WifiJumperSingleton.getInstance().getParams();
            if (!checkNetworkStrength(bestScanResult, currentConnectedAP, prefs.getPrefs_threshold_int())) {
                toast(context.getString(R.string.toast_best_hotspot_threshold_not_reached, String.valueOf(prefs.getPrefs_threshold_int()), bestScanResult.BSSID));
                return false;
            } else {
                // enableNetwork with true disables every other network, and reassociate then asks
                // the supplicant to associate again so the pinned BSSID takes effect; only this
                // path returns true.
                if (wifiManager.enableNetwork(bestScanResultId, true)) {
                    wifiManager.reassociate();
                    toast(context.getString(R.string.toast_best_hotspot_connected, bestScanResult.SSID, bestScanResult.BSSID));
                    return true;
                } else {
                    log.debug("Verbindung zu Hotspot " + bestScanResult.SSID + "/" + bestScanResult.BSSID + " fehlgeschlagen.");
                    return false;
                }
            }
        }
    }

    /**
     * Alternativer Ansatz ohne Vorbereitung der Repeater-Konfigurationen.
     * Bei einem möglichen Repeater wird getrennt und der Hintergrund-Thread gestartet.
     */
    public void doSwitchAlternative() {
        if (isConnecting()) return;

        InitParams prefs = WifiJumperSingleton.getInstance().getParams();
        // No configuration list is passed, so isConfigured fetches the configured networks from
        // the system for each scan result it examines.
        final ScanResult bestScanResult = calculateBestAllowedAP(wifiManager.getScanResults());
        WifiInfo connectedAP = getConnectedAP(wifiManager);
        if (bestScanResult != null) {
            // A different SSID leads to joining or adding the best network; the same SSID is
            // treated as a possible repeater in the else branch.
            if (!isConnectedSSID(bestScanResult, connectedAP)) {

                if (!checkNetworkStrength(bestScanResult, connectedAP, prefs.getPrefs_threshold_int())) {
                    log.verbose("Besseres gefundenes Netz nicht mindestens "
                            + prefs.getPrefs_threshold_int()
                            + "% staerker! Nicht umschalten");
                } else {
                    WifiConfiguration wifiConfiguration = isConfigured(bestScanResult, true);
                    if (wifiConfiguration != null) {
                        log.debug("Bestes Netz " + wifiConfiguration.SSID + "/"
                                + wifiConfiguration.BSSID + " bereits konfiguriert. Verbinde ...");
                        // No disconnect precedes enableNetwork here, unlike doSwitch; the
                        // exclusive enable alone is relied on to move the connection.
                        if (wifiManager.enableNetwork(wifiConfiguration.networkId, true)) {
                            log.d("Verbindung erfolgreich");
                        } else {
                            log.w("Verbindung fehlgeschlagen");
                        }
                    } else {
                        log.warn("Bestes Netz ist nicht konfiguriert.");
                        /*
                         * Bestes Netz ist nicht konfiguriert, unbekanntes könnte offen/ungesichert sein.
                         * Und ein freies Netz soll dann vom WifiJumper auch genutzt werden (Zusatz-Setting)
                         * dann wären wir hier richtig.
                         */
                        if (!hasScanResultSecurity(bestScanResult)) {
                            log.debug("Bestes Netz ist ungesichert.");
                            if (prefs.isPrefs_connect2freeap()) {
                                log.debug("Ungesicherte Netze dürfen genutzt werden. Füge hinzu...");
                                Integer networkId = addNetwork(bestScanResult);
                                if (networkId.intValue() > -1) {
                                    String networkSSID = bestScanResult.SSID;
                                    if (InitParamDao.addUnsecuredNetworks(context, networkSSID)) {
                                        log.debug("Ungesichertes Netz mit SSID " + networkSSID + " und netId " + networkId + " hinzugefuegt.");
                                        if (wifiManager.enableNetwork(networkId, true)) {
                                            log.d("Verbindung erfolgreich");
                                        } else {
                                            log.w("Verbindung fehlgeschlagen");
                                        }
                                    } else {
                                        log.debug("Hinzufuegen von Netz mit SSID " + networkSSID + " und ID " + networkId + " fehlgeschlagen. Starte keinen Verbindungsversuch!");
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Same SSID and the stored RSSI is beaten by the threshold: the link is dropped
                // and the background thread is started, which may change the Wi-Fi power state and
                // start a new scan.
                if (checkNetworkStrength(bestScanResult, connectedAP, prefs.getPrefs_threshold_int())) {
                    log.verbose("Moeglichen Repeater gefunden, versuche zu wechseln");
                    if (wifiManager.disconnect()) {
                        run();
                    }
                }
            }
        } else {
            log.warn("Keine Netzwerke gefunden!");
        }
    }

    /**
     * Klassischer Ansatz; bei einem möglichen Repeater bestimmt mode (1-9)
     * die Strategie für den Wechsel.
     */
    public void doSwitchClassic(int mode) {

        if (isConnecting()) return;

        InitParams prefs = WifiJumperSingleton.getInstance().getParams();
        final ScanResult bestScanResult = calculateBestAllowedAP(wifiManager.getScanResults());
        if (bestScanResult != null) {
            WifiInfo connectedAP = getConnectedAP(wifiManager);
            // ssidOnly true compares only SSIDs, so another BSSID of the connected network goes to
            // the repeater branch below instead of this one.
            if (!isConnected(bestScanResult, connectedAP, true)) {

                if (!checkNetworkStrength(bestScanResult, connectedAP, prefs.getPrefs_threshold_int())) {
                    log.verbose("Besseres gefundenes Netz nicht mindestens "
                            + prefs.getPrefs_threshold()
                            + "% staerker! Nicht umschalten");
                } else {
                    WifiConfiguration wifiConfiguration = isConfigured(bestScanResult, true);
                    if (wifiConfiguration != null) {
                        log.debug("Bestes Netz " + bestScanResult.SSID + " bereits konfiguriert. Verbinde ...");
                        // Same disconnect, exclusive enable and reconnect sequence as in doSwitch;
                        // the toast only appears when reconnect reports success.
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(wifiConfiguration.networkId, true);
                        if (wifiManager.reconnect()) {
                            log.d("Verbindung erfolgreich");
                            toast(context.getString(R.string.toast_best_hotspot_connected, bestScanResult.SSID, bestScanResult.BSSID));
                        } else {
                            // On a failed reconnect, reassociate is tried as a second attempt
                            // before the failure is logged.
                            wifiManager.reassociate();
                            log.w("Verbindung fehlgeschlagen");
                        }
                    } else {
                        log.warn("Bestes Netz ist nicht konfiguriert.");
                        /*
                        * Bestes Netz ist nicht konfiguriert, unbekanntes könnte offen/ungesichert sein.
                        * Und ein freies Netz soll dann vom WifiJumper auch genutzt werden (Zusatz-Setting)
                        * dann wären wir hier richtig.
                        */
                        if (!hasScanResultSecurity(bestScanResult)) {
                            log.debug("Bestes Netz ist ungesichert.");
                            if (prefs.isPrefs_connect2freeap()) {
                                log.debug("Ungesicherte Netze dürfen genutzt werden. Füge hinzu...");
                                Integer networkId = addNetwork(bestScanResult);
                                if (networkId.intValue() > -1) {
                                    String networkSSID = bestScanResult.SSID;
                                    if (InitParamDao.addUnsecuredNetworks(context, networkSSID)) {
                                        log.debug("Ungesichertes Netz mit SSID " + networkSSID + " und netId " + networkId + " hinzugefuegt.");
                                        wifiManager.disconnect();
                                        wifiManager.enableNetwork(networkId, true);
                                        if (wifiManager.reconnect()) {
                                            log.d("Verbindung erfolgreich");
                                        } else {
                                            log.w("Verbindung fehlgeschlagen");
                                        }
                                    } else {
                                        log.debug("Hinzufuegen von Netz mit SSID " + networkSSID + " und ID " + networkId + " fehlgeschlagen. Starte keinen Verbindungsversuch!");
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // When the threshold is missed for the same SSID, the else branch shows the
                // already-connected toast even if the connected BSSID differs from the best one.
                if (checkNetworkStrength(bestScanResult, connectedAP, prefs.getPrefs_threshold_int())) {
                    log.verbose("Moeglichen Repeater gefunden, versuche zu wechseln");
                    // ssidOnly false also compares BSSIDs ignoring case, and a missing BSSID on
                    // either side counts as a match, so a strategy only runs when both BSSIDs are
                    // known and differ.
                    if (!isConnected(bestScanResult, connectedAP, false)) {
                    // mode selects the switching strategy; values outside 1 to 9 reach default and
                    // change nothing after the checks above.
                    switch (mode) {
                        case 1:
                            // bestes Netz erhält die höchste Priorität
                            if (wifiManager.disconnect()) {
                                // Worked example: configs [A, Best, C] get A=1, Best=1000, C=2, so
                                // every configuration with the best SSID outranks the rest as long
                                // as fewer than 1000 other networks are configured.
                                int priorityCount = 1; // Prioritäten beginnen bei 1
                                for (WifiConfiguration i : wifiManager.getConfiguredNetworks()) {
                                    if (removeQuotationsInCurrentSSIDForJellyBean(i.SSID).equals(bestScanResult.SSID)) {
                                        log.v(wifiConfiguration2String(i));
                                        i.priority = 1000;
                                    } else {
                                        i.priority = priorityCount;
                                        priorityCount++;
                                    }
                                    // updateNetwork writes the new priority back; the list is
                                    // fetched again below so the second loop works on the updated
                                    // entries.
                                    wifiManager.updateNetwork(i);
                                }
                                for (WifiConfiguration i : wifiManager.getConfiguredNetworks()) {
                                    if (removeQuotationsInCurrentSSIDForJellyBean(i.SSID).equals(bestScanResult.SSID)) {
                                        log.v(wifiConfiguration2String(i));
                                        wifiManager.disconnect();
                                        // Each matching configuration is enabled exclusively and
                                        // reconnected, then this class's startScan sets the
                                        // scan-triggered flag before scanning; with several
                                        // configurations of the best SSID this repeats and the
                                        // last one stays enabled.
                                        wifiManager.enableNetwork(i.networkId, true);
                                        wifiManager.reconnect();
                                        startScan();
                                    }
                                }
                            }
                            break;
                        case 2:
                            // Mode 2 is a plain disconnect and reconnect, leaving the choice of AP
                            // to the supplicant and the existing priorities.
                            wifiManager.disconnect();
                            wifiManager.reconnect();
                            break;
                        case 3:
                            // Mode 3 calls wifiManager.startScan directly rather than this class's
                            // startScan, so the scan-triggered flag in FluentParamDao is not set
                            // for this scan.
                            if (wifiManager.disconnect()) {
                                /*
                                 * disconnect, dann scan starten; das Ergebnis wird im
                                 * Broadcastreceiver onScanResultsAvailable ausgewertet.
                                 */
                                wifiManager.startScan();
                            }
                            break;
                        case 4:
                            if (wifiManager.disconnect()) {
                                // Mode 4 matches the repeater path of doSwitchAlternative: after a
                                // successful disconnect the background thread takes over.
                                run();
                            }
                            break;
                        case 5:
                            if (wifiManager.disconnect()) {
                                // alle konfigurierten Netze wieder aktivieren
                                for (WifiConfiguration i : wifiManager.getConfiguredNetworks()) {
                                    // Modes 5, 6 and 7 first re-enable all configured networks
                                    // without exclusivity and differ only in the final call:
                                    // reconnect, a direct scan without the flag, or reassociate.
                                    wifiManager.enableNetwork(i.networkId, false);
                                }
                                wifiManager.reconnect();
                            }
                            break;
                        case 6:
                            if (wifiManager.disconnect()) {
                                // alle konfigurierten Netze wieder aktivieren
                                for (WifiConfiguration i : wifiManager.getConfiguredNetworks()) {
                                    wifiManager.enableNetwork(i.networkId, false);
                                }
                                wifiManager.startScan();
                            }
                            break;
                        case 7:
                            if (wifiManager.disconnect()) {
                                // alle konfigurierten Netze wieder aktivieren
                                for (WifiConfiguration i : wifiManager.getConfiguredNetworks()) {
                                    wifiManager.enableNetwork(i.networkId, false);
                                }
                                wifiManager.reassociate();
                            }
                            break;
                        case 8:
                            // bestes Netz erhält die höchste Priorität
                            if (wifiManager.disconnect()) {
                                int priorityCount=1; // Prioritäten beginnen bei 1
                                // Mode 8 assigns the same priorities as mode 1, but re-enables
                                // every network non-exclusively and lets one reassociate call
                                // choose by priority.
                                for (WifiConfiguration i : wifiManager.getConfiguredNetworks()) {
                                    if (removeQuotationsInCurrentSSIDForJellyBean(i.SSID).equals(bestScanResult.SSID)) {
                                        i.priority = 1000;
                                    } else {
                                        i.priority = priorityCount;
                                        priorityCount++;
                                    }
                                    wifiManager.updateNetwork(i);
                                    wifiManager.enableNetwork(i.networkId, false);
                                }
                                wifiManager.reassociate();
                            }
                            break;
                        case 9:
                            // bestes Netz erhält die höchste Priorität
                            if (wifiManager.disconnect()) {
                                int priorityCount=1; // Prioritäten beginnen bei 1
                                for (WifiConfiguration i : wifiManager.getConfiguredNetworks()) {
                                    if (removeQuotationsInCurrentSSIDForJellyBean(i.SSID).equals(bestScanResult.SSID)) {
                                        log.v(wifiConfiguration2String(i));
                                        i.priority = 1000;
                                    } else {
                                        i.priority = priorityCount;
                                        priorityCount++;
                                    }
                                    wifiManager.updateNetwork(i);
                                    // Mode 9 re-reads the list after each priority update, and for
                                    // every entry j with the best SSID enables that configuration
                                    // exclusively and calls reassociate, so these calls can repeat
                                    // many times within one pass.
                                    for (WifiConfiguration j : wifiManager.getConfiguredNetworks()) {
                                        if (removeQuotationsInCurrentSSIDForJellyBean(j.SSID).equals(bestScanResult.SSID)) {
                                            log.v(wifiConfiguration2String(j));
                                            wifiManager.enableNetwork(j.networkId, true);
                                            wifiManager.reassociate();
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    } else {
                        log.info("Der moegliche Repeater ist identisch mit dem besten Netz. Wir tun nix!");
                    }
                } else {
                    toast(context.getString(R.string.toast_best_hotspot_already_connected, bestScanResult.SSID, bestScanResult.BSSID));
                }
            }
        } else {
            log.warn("Keine Netzwerke gefunden!");
        }
    }

    /**
     * Wie doSwitchAlternative, läuft aber nur, wenn das WLAN verbunden oder
     * getrennt ist; bei einem möglichen Repeater wird nur getrennt.
     */
    public void doSwitchAlternative2() {
        // Gated differently from the other doSwitch methods: it reads the Wi-Fi NetworkInfo itself
        // instead of calling isConnecting.
        NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (activeNetworkInfo != null) {
            // Only the steady CONNECTED and DISCONNECTED states proceed; transitional states such
            // as CONNECTING are logged and skipped, whereas isConnecting also rejects
            // DISCONNECTED.
            if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED || activeNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                InitParams prefs = WifiJumperSingleton.getInstance().getParams();
                final ScanResult bestScanResult = calculateBestAllowedAP(wifiManager.getScanResults());
                if (bestScanResult != null) {
                    WifiInfo connectedAP = getConnectedAP(wifiManager);
                    if (!isConnectedSSID(bestScanResult, connectedAP)) {

                        if (!checkNetworkStrength(bestScanResult, connectedAP, prefs.getPrefs_threshold_int())) {
                            log.verbose("Besseres gefundenes Netz nicht mindestens "
                                    + prefs.getPrefs_threshold()
                                    + "% staerker! Nicht umschalten");
                        } else {
                            WifiConfiguration wifiConfiguration = isConfigured(bestScanResult, true);
                            if (wifiConfiguration != null) {
                                log.debug("Bestes Netz " + bestScanResult.SSID + " bereits konfiguriert. Verbinde ...");
                                if (wifiManager.enableNetwork(wifiConfiguration.networkId, true)) {
                                    log.d("Verbindung erfolgreich");
                                } else {
                                    log.w("Verbindung fehlgeschlagen");
                                }
                            } else {
                                log.warn("Bestes Netz ist nicht konfiguriert.");
                        /*
                         * Bestes Netz ist nicht konfiguriert, unbekanntes könnte offen/ungesichert sein.
                         * Und ein freies Netz soll dann vom WifiJumper auch genutzt werden (Zusatz-Setting)
                         * dann wären wir hier richtig.
                         */
                                if (!hasScanResultSecurity(bestScanResult)) {
                                    log.debug("Bestes Netz ist ungesichert.");
                                    if (prefs.isPrefs_connect2freeap()) {
                                        log.debug("Ungesicherte Netze dürfen genutzt werden. Füge hinzu...");
                                        Integer networkId = addNetwork(bestScanResult);
                                        if (networkId.intValue() > -1) {
                                            String networkSSID = bestScanResult.SSID;
                                            if (InitParamDao.addUnsecuredNetworks(context, networkSSID)) {
                                                log.debug("Ungesichertes Netz mit SSID " + networkSSID + " und netId " + networkId + " hinzugefuegt.");
                                                if (wifiManager.enableNetwork(networkId, true)) {
                                                    log.d("Verbindung erfolgreich");
                                                } else {
                                                    log.w("Verbindung fehlgeschlagen");
                                                }
                                            } else {
                                                log.debug("Hinzufuegen von Netz mit SSID " + networkSSID + " und ID " + networkId + " fehlgeschlagen. Starte keinen Verbindungsversuch!");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (checkNetworkStrength(bestScanResult, connectedAP, prefs.getPrefs_threshold_int())) {
                            log.verbose("Moeglichen Repeater gefunden, versuche zu wechseln");
                            // In this variant the repeater case only disconnects; reconnection is
                            // left to the system and the background thread is not started.
                            wifiManager.disconnect();
                        } else {
                            log.verbose("Moeglichen Repeater gefunden, Umschaltwert aber nicht erreicht");
                        }
                    }
                } else {
                    log.warn("Keine Netzwerke gefunden!");
                }
            } else {
                log.warn("Laufender Verbindungsversuch ist noch nicht beendet, Aktueller Status: " + activeNetworkInfo.getDetailedState().toString());
            }
        } else {
            log.warn("Keine Netzwerkverbindung! Abbruch des Verbindungsversuchs.");
        }
    }

    /**
     * Returns false only when a Wi-Fi NetworkInfo exists and reports CONNECTED; any other state,
     * including DISCONNECTED, and a missing NetworkInfo return true so the calling switch aborts.
     */
    private boolean isConnecting() {
        NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (activeNetworkInfo != null) {
            log.verbose("isConnectiong = " + activeNetworkInfo.getState().toString());
            if (activeNetworkInfo.getState() != NetworkInfo.State.CONNECTED) {
                log.warn("Laufender Verbindungsversuch ist noch nicht beendet, Aktueller Status: " + activeNetworkInfo.getDetailedState().toString());
                return true;
            }
            return false;
        } else {
            log.warn("Keine Netzwerkverbindung! Abbruch des Verbindungsversuchs.");
            return true;
        }
    }

    /**
     * Prüft, ob das ausgewählte Netzwerk ein Repeater-Netz ist, indem es
     * durch mehrere Accesspoints realisiert wird.
     *
     * @return Netzwerk-ID der passenden Konfiguration; -1, wenn keine
     */
    private int repeatercheck(ScanResult bestScanResult, ArrayList<ScanResult> scanResultList, List<WifiConfiguration> configurationList, boolean pinBssid) {
        // -1 means no repeater handling, and doSwitch then falls back to the plain SSID
        // comparison.
        int bestScanResultId = -1;
        // SSIDs are compared ignoring case here but exactly, after quote stripping, in
        // matchingConfigsForSsid, so a difference only in case yields a repeater list with no
        // matching configurations.
        List<ScanResult> bestScanResultList = isBestScanResultMultiple(bestScanResult, scanResultList);
        // Example: scan [Home/bssid1, Home/bssid2, Other/bssid3] with best Home/bssid1 gives a
        // list of two, so Home is handled as a repeater network; a single AP gives a list of one
        // and no handling.
        if (bestScanResultList.size() > 1) {
            log.v("SSID des bestes ScanResults mehrfach vorhanden. Repeater gefunden! Ergreife Maßnahmen");

            List<WifiConfiguration> matchingConfigs = matchingConfigsForSsid(bestScanResult, configurationList);
            if (matchingConfigs.size() != 0) {
                log.v("Eine oder mehrere passende Configurations für SSID  " + bestScanResult.SSID + " gefunden");
                bestScanResultId = getRepeaterConfig(bestScanResultList, matchingConfigs, bestScanResult, pinBssid);
            } else {
                log.v("Keine passende Configuration für SSID  " + bestScanResult.SSID + " gefunden");
            }
        } else {
            log.v("Keine Repeater gefunden. Tue nix dergleichen");
        }
        return bestScanResultId;
    }

    /**
     * Liefert eine Netzwerk-ID für die nachfolgende Konnektierung bei einem Repeater-Netz
     * zurück, indem eine Netzwerk-Config auf ein spezielles Netz des
     * "allgemeinen" (SSID)Netzwerk eingeschränkt wird
     *
     * @param bestScanResultList
     * @param config
     * @return Netzwerk-ID; -1 bei Fehler
     */
    private int getRepeaterConfig(List<ScanResult> bestScanResultList, List<WifiConfiguration> config, ScanResult bestScanResult, boolean pinBssid) {

        // First pass: reuse a configuration already pinned to the best BSSID; configurations or
        // scan results without a BSSID are skipped here.
        for (WifiConfiguration i : config) {
            if (i.BSSID != null && bestScanResult.BSSID != null) {
                if (i.BSSID.equals(bestScanResult.BSSID)) {
                    log.v("Passende Config für BSSID " + bestScanResult.BSSID + " des besten Netzes gefunden.");
                    return i.networkId;
                }
            }
        }

        /*
         * Keine Config mit passender BSSID: erste Config auf die BSSID einschränken
         */
        if (bestScanResult.BSSID != null) {
            // With no switch to make, the configuration is left as it is; its id still marks the
            // repeater network.
            if (!pinBssid) {
                return config.get(0).networkId;
            }

            // config is non-empty because repeatercheck only calls this after
            // matchingConfigsForSsid found an entry; the first match is pinned in place, so that
            // configuration keeps this BSSID afterwards.
            WifiConfiguration wifiConfiguration = config.get(0);
            wifiConfiguration.BSSID = bestScanResult.BSSID;
            // updateNetwork returns -1 on failure, and that value is returned unchanged below,
            // which doSwitch reads as no repeater configuration.
            int networkID = wifiManager.updateNetwork(wifiConfiguration);
            if (networkID > -1) {

                // After a successful save the list is re-read and every configuration whose BSSID
                // equals the best BSSID, ignoring case, is enabled without disabling others;
                // networkID ends as the id of the last such entry. If saving fails, the id from
                // updateNetwork is returned.
                if (wifiManager.saveConfiguration()) {
                    /*
                     * ID der angepassten Konfiguration suchen und aktivieren
                     */
                    for (WifiConfiguration i : wifiManager.getConfiguredNetworks()) {
                        if (i.BSSID != null) {
                            if (i.BSSID.equalsIgnoreCase(bestScanResult.BSSID)) {
                                networkID = i.networkId;
                                if (wifiManager.enableNetwork(networkID, false)) {
                                    log.v("Passende Config für BSSID " + bestScanResult.BSSID + " erstellt.");
                                } else {
                                    log.w("Passende Config für BSSID " + bestScanResult.BSSID + " wurde nicht erstellt.");
                                }
                            }
                        }
                    }
                } else {
                    log.v("Speichern der neuen Konfiguration fehlgeschlagen");
                }
            }
            return networkID;
        } else {
            log.v("Passende Config konnte nicht erstellt werden, da bestes Scanresult keine BSSID enthält.");
            return -1;
        }
    }

    /**
     * finds all WifiConfigurations that match the SSID of a ScanResult
     *
     * @param scanResult
     * @param currentWifiConfigList
     */
    private List<WifiConfiguration> matchingConfigsForSsid(ScanResult scanResult, List<WifiConfiguration> currentWifiConfigList) {
        // Every double quote is removed from the configured SSID, not only the surrounding pair,
        // and the result is trimmed before an exact comparison with the scan SSID; no match gives
        // an empty list.
        List<WifiConfiguration> matchingConfigs = new ArrayList<WifiConfiguration>();

        for (WifiConfiguration i : currentWifiConfigList) {
            String configuredSsid = i.SSID.replace("\"", "").trim();
            if (configuredSsid.equals(scanResult.SSID)) {
                matchingConfigs.add(i);
            }
        }
        return matchingConfigs;
    }

    /*
     * gefundenes bestes Netz ist möglicherweise ein Repeater-Netz:
     * alle ScanResults mit derselben SSID
     */

    private List<ScanResult> isBestScanResultMultiple(ScanResult bestScanResult, ArrayList<ScanResult> aktuelleScan) {
        // The list includes the best result itself, so a size of 1 means no second AP broadcasts
        // this SSID.
        ArrayList<ScanResult> alleApsInSSID = new ArrayList<ScanResult>();
        for (ScanResult i : aktuelleScan) {
            if (i.SSID.equalsIgnoreCase(bestScanResult.SSID)) {
                alleApsInSSID.add(i);
            }
        }
        return alleApsInSSID;
    }

    /**
     * Überprüfe, ob Besseres Netz mindestens prefs_threshold % besser ist als das aktuelle
     *
     * @param gefundenRemote Bestes gefundenes Netz
     * @param connectedAP    Daten zum konnektierten AP
     * @param prefs_threshold_int Umschaltschwelle in Prozent
     */
    private boolean checkNetworkStrength(ScanResult gefundenRemote, WifiInfo connectedAP, final int prefs_threshold_int) {
        // Without a current Wi-Fi connection any candidate counts as strong enough.
        if (connectedAP == null) {
            return true;
        } else {
            // The RSSI of the current link comes from FluentParamDao, not from connectedAP; a
            // stored value of 200, negated to -200, is the case logged as no current RSSI
            // available.
            int derzeitigRssi = FluentParamDao.getRSSI(context) *-1;
            if (derzeitigRssi != -200) {
                int absoluteDiff = FluentParamDao.getRSSI(context)- gefundenRemote.level;
                // Worked example: stored -80 dBm and candidate -60 dBm give (-80 - -60) * 100 /
                // -80 = 25, so a threshold of 20 passes; stored -80 and candidate -70 give 12,
                // because integer division truncates 12.5.
                int percentDiff =(FluentParamDao.getRSSI(context)- gefundenRemote.level) *100 / FluentParamDao.getRSSI(context);
                // A weaker candidate yields a negative percentage and fails any threshold of zero
                // or more.
                if (percentDiff >= prefs_threshold_int) {
                    log.verbose("Signalstärke des besten gefundenen Netzes "
                            + percentDiff + " Prozent besser als derzeit konnektiertes Netz." + absoluteDiff);
                    return true;
                }
            } else {
                log.verbose("Keine aktuelle RSSI verfügbar.");
            }
        }
        return false;
    }

    // anderer Ansatz zur Berechnung ohne Prüfung des verbundenen AP
    private boolean checkNetworkStrength(ScanResult gefundenRemote, final int prefs_threshold_int) {

            // Works on negated, positive values: stored -80 and candidate -60 become 80 and 60, a
            // difference of 20, and percentDiff = 80 * 20 / 100 = 16 is then compared with the
            // threshold.
            int derzeitigRssi = FluentParamDao.getRSSI(context) *-1;
            if (derzeitigRssi != -200) {
                int gefundenRssi = gefundenRemote.level*-1;
                log.verbose(derzeitigRssi + " - " + gefundenRssi);
                int absoluteDiff = derzeitigRssi-gefundenRssi;
                log.verbose("Diff: " + absoluteDiff);
                int percentDiff = derzeitigRssi*absoluteDiff/100;
                log.verbose("PercDiff: " + percentDiff + "(Umschaltschwelle " + prefs_threshold_int +")");
                if (percentDiff >= prefs_threshold_int) {
                    log.verbose("Signalstärke des besten gefundenen Netzes "
                            + percentDiff + " Prozent besser als derzeit konnektiertes Netz." + absoluteDiff);
                    return true;
                }
            } else {
                log.verbose("Keine aktuelle RSSI verfügbar.");
            }
        return false;
    }

    /**
     * Prüft, ob ein Anruf läuft bzw. ein eingehender Anruf vorliegt. Hierbei wird auch geprüft, ob
     * ein Scannen eines Netzwerks per Voreinstellung erlaubt ist, während ein Anruf läuft.
     *
     * @return true, wenn wenn ein Anruf läuft oder der Anruf eingeht, und die
     * Einstellung zum Scannen während eines Anrufs ist deaktiviert
     */
    public boolean activeCallInProgress() {
        // When scanning during calls is allowed this returns false without consulting telephony;
        // otherwise an OFFHOOK or RINGING call state counts as a call in progress.
        boolean prefs_scan_while_call = WifiJumperSingleton.getInstance().getParams().isPrefs_scan_while_call();
        if (prefs_scan_while_call) {
            return false;
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
                    || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Prüft, ob der Anruf per Telefon beendet ist.
     *
     * @return <code>false</code>, wenn ein Anruf läuft oder der Anruf eingeht, andernfalls true
     */
    public boolean isCallStateIdle() {
        // Ignores the scan-during-call preference; any call state other than OFFHOOK or RINGING
        // gives true.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
                || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Prüft anhand der SSID, ob das verbundene Netz das beste Netz ist.
     *
     * @param bestScanResult
     * @param connectedAP
     * @return true, wenn mit dem besten Netz verbunden
     */
    private boolean isConnectedSSID(ScanResult bestScanResult, WifiInfo connectedAP) {
        if (connectedAP == null) {
            return false;
        }
        // Compares the scan SSID exactly with the connected SSID after one pair of surrounding
        // quotes is removed; BSSIDs are not looked at, so any AP of the same network counts as
        // connected.
        if (bestScanResult.SSID.equals(removeQuotationsInCurrentSSIDForJellyBean(connectedAP.getSSID()))) {
            log.verbose("Bereits verbunden mit bestem Netz: " + wifiInfo2String(connectedAP));
            return true;
        }
        log.debug("Verbindung zum besten Netz besteht noch nicht.");
        return false;
    }

    /**
     * Prüft, ob mit dem besten Netz verbunden ist.
     *
     * @param ssidOnly true: nur die SSID vergleichen; false: zusätzlich die BSSID
     */
    private boolean isConnected(ScanResult bestScanResult, WifiInfo connectedAP, boolean ssidOnly) {
        if (connectedAP == null) {
            log.debug("Es besteht noch gar keine Verbindung zu einem WLAN.");
            return false;
        }
        if (bestScanResult.SSID.equals(removeQuotationsInCurrentSSIDForJellyBean(connectedAP.getSSID()))) {
            log.verbose("Bereits verbunden mit bestem Netz: " + wifiInfo2String(connectedAP));
            // A missing BSSID on either side is treated as a match, so the BSSID comparison only
            // decides when both values are known.
            if (ssidOnly
                    || (connectedAP.getBSSID() == null)
                    || (bestScanResult.BSSID == null)) {
                return true;
            } else {
                if (bestScanResult.BSSID.equalsIgnoreCase(connectedAP.getBSSID())) {
                    return true;
                } else {
                    log.verbose("BSSID stimmen aber nicht überein (BUG?). Scan: " + bestScanResult.BSSID + "; current: " + connectedAP.getBSSID());
                    return false;
                }
            }
        }
        log.debug("Verbindung zum besten Netz besteht noch nicht.");
        return false;
    }

    /**
     * Prüft, ob ein bestimmter Accesspoint bereits konfiguriert ist.
     *
     * @param ap            Zu vergleichender Accesspoint
     * @param checkUnsecure true: nur die SSID prüfen, nicht die BSSID
     * @return Netzwerkkonfiguration; null, wenn nicht konfiguriert
     */
    public WifiConfiguration isConfigured(ScanResult ap, boolean checkUnsecure) {
        // Passing null makes the main overload fetch the configured networks from the system
        // itself.
        return isConfigured(ap, null, checkUnsecure);
    }


    /**
     * Prüft, ob ein bestimmter Accesspoint in übergebener Liste bereits konfiguriert ist.
     *
     * @param ap            Zu vergleichender Accesspoint
     * @param currentWifiConfigList Liste von konfigurierten Netzen; null: vom System abrufen
     * @param checkUnsecure true: nur die SSID prüfen, nicht die BSSID
     * @return Netzwerkkonfiguration; null, wenn nicht konfiguriert
     */
    public WifiConfiguration isConfigured(ScanResult ap, List<WifiConfiguration> currentWifiConfigList, boolean checkUnsecure) {
        try {
            if (currentWifiConfigList == null) {
                currentWifiConfigList = wifiManager.getConfiguredNetworks();
            }
            if (currentWifiConfigList != null) {
                // With checkUnsecure false an exact BSSID match wins first; either way the SSID
                // pass below follows and returns the first configuration whose quote-stripped SSID
                // equals the scan SSID.
                if (!checkUnsecure) {
                    for (WifiConfiguration i : currentWifiConfigList) {
                        if (i.BSSID != null && ap.BSSID != null) {
                            if (i.BSSID.equals(ap.BSSID)) {
                                log.verbose("BSSID passt. Netz " + wifiConfiguration2String(i) + " bereits konfiguriert");
                                return i;
                            }
                        }
                    }
                }

                /*
                 * Wenn BSSID nicht passt, dann noch die SSID vergleichen.
                 */

                for (WifiConfiguration i : currentWifiConfigList) {
                    // All double quotes are removed, not only the surrounding pair, and the string
                    // is trimmed before the exact comparison.
                    String configuredSsid = i.SSID.replace("\"", "").trim();
                    if (configuredSsid.equals(ap.SSID)) {
                        log.verbose("SSID passt. Netz " + wifiConfiguration2String(i) + " bereits konfiguriert");
                        return i;
                    }
                }
            } else {
                log.error("Konnte keine konfigurierten Netze vom System abrufen. Fehler in Android?");
            }
            return null;
        } catch (Exception e) {
            // Any exception during the lookup is logged and reported to the caller as not
            // configured.
            log.error("Fehler", e);
            return null;
        }
    }

    /**
     * Ermittelt anhand der Signalstärken der APs den stärksten.
     *
     * @param results
     * @return stärkster ScanResult
     */
    public ScanResult calculateBestAP(final List<ScanResult> results) {
        // Returns null for an empty list; on equal levels the earlier result is kept, because only
        // a strictly stronger level replaces the current best.
        ScanResult beststrength = null;
        for (ScanResult hotspot : results) {
            if ((beststrength == null)
                    || (WifiManager.compareSignalLevel(beststrength.level, hotspot.level) < 0)) {
                beststrength = hotspot;
            }
        }
        return beststrength;
    }


    /**
     * Ermittelt anhand der Signalstärken das stärkste erlaubte Netz: entweder
     * bereits konfiguriert oder ungesichert, wenn freie Netze genutzt werden dürfen.
     *
     * @param results
     * @return bester erlaubter ScanResult
     */
    public ScanResult calculateBestAllowedAP(final List<ScanResult> results) {
        return calculateBestAllowedAP(results, null);
    }

    /**
     * Ermittelt anhand der Signalstärken das stärkste erlaubte Netz: entweder
     * bereits konfiguriert oder ungesichert, wenn freie Netze genutzt werden dürfen.
     *
     * @param results
     * @param currentWifiConfigList
     * @return bester erlaubter ScanResult
     */
    public ScanResult calculateBestAllowedAP(final List<ScanResult> results, List<WifiConfiguration> currentWifiConfigList) {
        // Stays null when no scanned network passes the allowed test, which the doSwitch methods
        // treat as no network found.
        ScanResult bestallowedstrength = null;
        for (ScanResult res : results) {
            log.verbose(scanResult2String(res));
            // The allowed test only runs for a result stronger than the current best; a disallowed
            // one never becomes best, so the result is the strongest result that is allowed.
            if ((bestallowedstrength == null)
                    || (WifiManager.compareSignalLevel(bestallowedstrength.level, res.level) < 0)) {
                // Allowed means open with free networks enabled, or configured; isConfigured runs
                // with checkUnsecure false, and with a null list it queries the system once per
                // candidate.
                if ((WifiJumperSingleton.getInstance().getParams().isPrefs_connect2freeap() && !hasScanResultSecurity(res))
                        || isConfigured(res, currentWifiConfigList, false) != null) {
                    bestallowedstrength = res;
                }
            }
        }
        if (bestallowedstrength != null) {
            log.debug("Bestes Netz: " + scanResult2String(bestallowedstrength));
        } else {
            log.debug("Kein bestes Netz gefunden!");
        }
        return bestallowedstrength;
    }

    /**
     * Helfer, ob Security in ScanResult "mit drin" steckt
     *
     * @param result
     * @return true, wenn Security (WEP, WPA, WPA2, IBSS) existiert
     */
    public static boolean hasScanResultSecurity(ScanResult result) {
        String capabilities = result.capabilities;
        String[] securityModes = {"WEP", "WPA", "WPA2", "[IBSS]"};

        // Any single substring match returns true, so the loop order does not affect the result; a
        // capabilities string such as "[ESS]" alone returns false.
        for (int i = securityModes.length - 1; i >= 0; i--) {
            if (capabilities.contains(securityModes[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hinzufügen eines offenen Netzes als WifiConfiguration
     *
     * @param bestScanResult Objekt, aus dem BSSID und SSID entnommen werden
     * @return NetworkId des generierten Netzes. -1 bei Fehler.
     */
    private Integer addNetwork(ScanResult bestScanResult) {
        // Passing null makes the overload take the SSID from the scan result.
        return addNetwork(bestScanResult, null);
    }


    /**
     * Hinzufügen eines offenen Netzes als WifiConfiguration
     *
     * @param bestScanResult Objekt, aus dem BSSID und SSID entnommen werden
     * @param essid abweichende SSID; null: SSID des ScanResults
     * @return NetworkId des generierten Netzes. -1 bei Fehler.
     */
    private Integer addNetwork(ScanResult bestScanResult, String essid) {

        // The SSID is wrapped in double quotes as WifiConfiguration expects for text names, the
        // BSSID is pinned to the scanned AP, and the configuration allows no key management, only
        // open authentication.
        WifiConfiguration config = new WifiConfiguration();
        config.BSSID = bestScanResult.BSSID;
        if (essid != null) {
            config.SSID = "\"" + essid + "\"";
        } else {
            config.SSID = "\"" + bestScanResult.SSID + "\"";
        }

            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.status = WifiConfiguration.Status.ENABLED;
            config.hiddenSSID = true;

        // Returns the id from WifiManager.addNetwork, which is -1 when the platform rejects the
        // configuration, boxed into an Integer.
        return wifiManager.addNetwork(config);
    }

    /**
     * Hinzufügen eines WifiConfiguration Objektes mit dem gespeicherten Schlüssel
     *
     * @param bestScanResult  Objekt, aus dem die Sicherheitsdaten entnommen werden
     * @param configuredNetwork gespeichertes Netzwerk
     * @return NetworkId des generierten Netzes. -1 bei Fehler.
     */
    private Integer addConfiguredNetwork(ScanResult bestScanResult, WifiConfiguration configuredNetwork) {
        WifiConfiguration config = configuredNetwork;
        try {

            SharedPreferences settings = context.getSharedPreferences(WifiJumperApplicationImpl.PREFS_NAME, Context.MODE_MULTI_PROCESS);
            // The stored key is read from the shared preferences, decrypted and merged into the
            // configuration by getConfig; on any exception the passed configuration is added
            // unchanged.
            String myKey = SimpleCrypto.decrypt("android_id", settings.getString(AbstractDao.PREFS_PSK_ENC, ""));
            config = getConfig(configuredNetwork, bestScanResult, myKey);
        } catch (Exception e) {
            log.e(e.getMessage(), e);
        }
        return wifiManager.addNetwork(config);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Zentrale Funktion zum Starten eines Scans; merkt sich, dass der Scan
     * vom WifiJumper ausgelöst wurde.
     */
    public boolean startScan() {
        log.verbose("startScan() aufgerufen");
        // The flag is set before the scan so a listener for scan results can tell scans started
        // here from others; it is set even when startScan then returns false.
        FluentParamDao.setScanTriggeredByWJ(context, true);
        return wifiManager.startScan();
    }

    /**
     * Deletes the temporary open networks recorded by the doSwitch methods; with remove false it
     * only acts when free networks are no longer allowed.
     */
    public void removeUnsecuredAP(boolean remove) {

        List<String> ssids = InitParamDao.getUnsecuredNetworks(context);

        if (ssids == null || ssids.size() == 0) {
            log.debug("Nothing to remove");
            return;
        }
        // Deletion runs when free networks are disabled in the params or the caller forces it with
        // remove true; otherwise the recorded networks stay configured.
        if (!WifiJumperSingleton.getInstance().getParams().isPrefs_connect2freeap() || remove) {
            log.debug("Due to settings or service termination, delete unsecured Networks ...");
            boolean deleteSuccessful = true;
            List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
            // Without a configured-network list nothing is removed and the recorded SSIDs are kept
            // for a later call.
            if (configList == null) {
                return;
            }

            // nicht gefundene SSIDs sammeln, um eine ConcurrentModificationException zu vermeiden
            List<String> disproved = new ArrayList<String>();

            for (String ssid : ssids) {
                // getNetId returns the first configuration with that quote-stripped SSID, so only
                // one configuration per recorded SSID is removed per call.
                int netId = getNetId(ssid, configList);

                if (netId >= 0) {
                    if (wifiManager.removeNetwork(netId)) {
                        log.debug("Temporary unsecured Wifi with NetId " + netId + " successfully removed");
                    } else {
                        log.error("Temporary unsecured Wifi with NetId " + netId + " could not be removed");
                        // One failed removal keeps deleteSuccessful false for the rest of the
                        // loop, so the stored list is not cleaned up below.
                        deleteSuccessful = false;
                    }
                } else {
                    log.error("Temporary unsecured Wifi with ssid " + ssid + " could not be found in list of configured networks and therefore not be removed. Try to remove from temporary list ...");

                    try {
                        disproved.add(ssid);
                    } catch (Exception e) {
                        log.e("Fehler: ", e);
                    }
                }
            }
            // SSIDs that had no configuration are dropped from the list returned by InitParamDao
            // once the loop has finished iterating it.
            ssids.removeAll(disproved);
            // The stored list is cleared only when every found configuration was removed; SSIDs
            // that were not found do not prevent this cleanup.
            if (deleteSuccessful) {
                InitParamDao.cleanupUnsecuredNetworks(context);
            }
        }
    }

    /**
     * ID des Netzes in den Configs, das mit dem Namen übereinstimmt
     *
     * @param ssid
     * @param wifiConfigList
     * @return netID; -1, wenn nicht gefunden
     */
    private int getNetId(String ssid, List<WifiConfiguration> wifiConfigList) {
        // A null or empty list, or no matching SSID, gives -1.
        if (wifiConfigList != null && wifiConfigList.size() != 0) {
            for (WifiConfiguration i : wifiConfigList) {
                String configuredSsid = i.SSID.replace("\"", "").trim();
                if (configuredSsid.equals(ssid)) {
                    return i.networkId;
                }
            }
        }
        return -1;
    }

    /**
     * Hauptroutine, startet den Hintergrund-Thread
     */
    public synchronized void run() {
        // Each call creates and starts a new thread; synchronized only serializes creating it, not
        // the runner bodies, so runs started in quick succession can overlap.
        Threadrunner runner = new Threadrunner(context);
        Thread t = new Thread(null, runner, "Background");
        t.start();
    }

    // Hintergrund-Thread: prüft WLAN-Bereiche, schaltet das WLAN-Modul und startet den Scan
    class Threadrunner implements Runnable {

        /**
         * Context passed at creation; used for the permission check and for storing the zone,
         * while other calls use the outer static context.
         */
        Context ctx;

        public Threadrunner(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public void run() {
            log.verbose("aufgerufen");
            InitParamDao.toLog(context);

            // When airplane mode also switches Wi-Fi off, the runner returns before touching the
            // Wi-Fi power state or scanning.
            if (isAirplaneModeEnabledWifi()) {
                log.debug("Flugmodus aktiviert. Scannen ausgesetzt.");
                return;
            }
            log.verbose("APM inaktiv, bzw. aktiv, aber nicht fuer WIFI");

            // mustScan decides both whether the Wi-Fi module is powered on or off, when zones are
            // enabled, and whether a scan starts at the end.
            boolean mustScan = true;
            boolean prefs_consider_wifi_zones = WifiJumperSingleton.getInstance().getParams().isPrefs_consider_wifi_zones();

            if (prefs_consider_wifi_zones) {
                log.verbose("WLAN-Bereiche werden aufgrund Settings beruecksichtigt!");

                TelephonyManager telephonyManager = WifiJumperSingleton.getInstance().getTelephonyManager();

                // Without coarse location permission the runner returns before any power change or
                // scan.
                if (ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {

                    log.warn("Keine Berechtigung, auf den Standort zuzugreifen!");
                    return;
                }

                // The current cell is derived by MyWifiHelper from both the cell-info list and the
                // cell location of the telephony manager.
                RadioCell currentCell = MyWifiHelper.getCellId(telephonyManager.getAllCellInfo(), telephonyManager.getCellLocation());
                // An unknown cell or an id of 0 or less skips the zone logic and leaves mustScan
                // true, so Wi-Fi is switched on and a scan runs.
                if (currentCell != null && currentCell.getMyCellId() > 0) {

                    log.verbose("Aktuelle Zelle: " + currentCell.toString());
                    WifiLocation currentWifiZone = WifiJumperSingleton.getInstance().getParams().isCellIdInLocation(currentCell);
                    // A known cell starts as no scan; the branches below set it back to true only
                    // when the cell lies in a saved zone or Wi-Fi is still connected.
                    mustScan = false;
                    if (currentWifiZone != null) {
                        log.debug("WLAN-Bereich gefunden");
                        log.debug("Speichere aktuelle Location in Params.");
                        FluentParamDao.setCurrentWifiZone(ctx, currentWifiZone);
                        mustScan = true;
                    } else {
                        log.debug("Kein WLAN-Bereich gefunden");
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        // No active Wi-Fi network: mustScan stays false, so wifiStatusAendern
                        // below turns the module off.
                        if (activeNetworkInfo == null || activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                            log.debug("Kein WLAN-Bereich gefunden und auch kein Netz mehr verbunden. WIFI wird abgeschaltet");
                        } else if (!activeNetworkInfo.isConnected()) {
                            // Wi-Fi is the active type but not connected: the saved zone is
                            // cleared and mustScan stays false, so Wi-Fi is switched off.
                            log.debug("Kein WLAN-Bereich gefunden");
                            FluentParamDao.cleanupCurrentWifiZone(context);
                        } else {
                            // If connectionInfo is null here, mustScan also stays false.
                            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                            if (connectionInfo != null) {
                                log.error("Kein WLAN-Bereich gefunden. Aber WLAN " + removeQuotationsInCurrentSSIDForJellyBean(connectionInfo.getSSID()) + " ist noch verbunden. WIFI bleibt an!!!");

                                /*
                                 * Aktuelle Funkzelle dem zuletzt gespeicherten Bereich hinzufügen,
                                 * sofern dieser nicht gesperrt ist.
                                 */
                                WifiLocation savedWifiZone = FluentParamDao.getCurrentWifiZone(context);
                                if (savedWifiZone != null) {

                                    List<WifiLocation> elements = wifiLocationDao.getElements();

                                    // The current cell is appended to every stored zone whose name
                                    // equals the saved zone and that is not locked, then written
                                    // back by index, so the zone learns the cells in which its
                                    // Wi-Fi is still reachable.
                                    for (int k = 0; k < elements.size(); k++) {
                                        if (elements.get(k).getName().equals(savedWifiZone.getName())) {
                                            if (!elements.get(k).isLocked()) {
                                                elements.get(k).getCellIdList().add(currentCell);
                                                wifiLocationDao.set(k, elements.get(k));
                                                log.info("Aktuelle Funkzelle wurde dem Bereich " + elements.get(k).getName() + " hinzugefuegt.");

                                            } else {
                                                log.info("Aktuelle Funkzelle wurde dem Bereich " + elements.get(k).getName() + " nicht hinzugefuegt. Die Zone ist gesperrt");

                                            }
                                        }
                                    }
                                }
                                mustScan = true;
                            }
                        }
                    }
                } else {
                    log.error("Aktuelle Funkzelle konnte nicht ermittelt werden. Evtl. wurde gerade Flugmodus deaktiviert oder kein GSM verfuegbar (Pad?)");
                }

                // Runs only with zones enabled; without zones the power state of the module is
                // left untouched.
                wifiStatusAendern(mustScan);

            } else {

                log.debug("WLAN Bereiche sollen lt. Params ignoriert werden. WIFI Steuerung aktiv");

            }
            // With zones disabled mustScan is still true, so in that case a scan always starts.
            if (mustScan) {
                startScan();            // Löst onScanResultsAvailable aus
            }
        }
    }

    /**
     * Setzt mit Fehlerprüfung das WLAN Modul auf die gewünschte Funktion Start
     * oder Stop
     *
     * @param start : true => Start, false => Stop
     */
    private void wifiStatusAendern(boolean start) {
        // setWifiEnabled is only called when the current or pending state differs from the
        // request; an unknown state is only logged.
        switch (wifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_DISABLING:
                if (start) {
                    log.debug("Start angefordert aber WLAN-Modul wird gerade beendet. Sende Start Request");
                    wifiManager.setWifiEnabled(start);
                } else {
                    log.debug("Stop angefordert aber WLAN-Modul wird bereits beendet.");
                }
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                if (start) {
                    log.debug("Start angefordert aber WLAN-Modul ist deaktiviert. Sende Start Request");
                    wifiManager.setWifiEnabled(start);
                } else {
                    log.debug("Stop angefordert aber WLAN-Modul ist bereits beendet.");
                }
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                if (start) {
                    log.debug("Start angefordert aber WLAN-Modul wird bereits gestartet.");
                } else {
                    log.debug("Stop angefordert aber WLAN-Modul wird gerade gestartet. Sende Stop-Request");
                    wifiManager.setWifiEnabled(start);
                }
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                if (start) {
                    log.debug("Start angefordert aber WLAN-Modul ist bereits gestartet.");
                } else {
                    log.debug("Stop angefordert aber WLAN-Modul ist gestartet. Sende Stop-Request");
                    wifiManager.setWifiEnabled(start);
                }
                break;
            default:
                log.error("WLAN-Modul Zustand unbekannt. Wahrscheinlich Fehler.");
                break;
        }
    }

    /**
     * Liefert den Status des "Flugmodus" ("Airplane Mode") zurück.
     *
     * @return true, wenn der Flugmodus aktiviert ist; sonst false
     */
    public boolean isAirplaneModeEnabled() {
        // Reads the global setting with default 0, so a missing setting counts as airplane mode
        // off.
        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prüft, ob der Flugmodus aktiviert ist und dabei auch das WLAN abschaltet.
     *
     * @return true, wenn der Flugmodus aktiviert ist und "wifi" zu den abgeschalteten Funkmodulen gehört
     */
    public boolean isAirplaneModeEnabledWifi() {
        if (isAirplaneModeEnabled()) {
            // The radios setting is a comma-separated list of module names, and a substring test
            // for wifi decides the result.
            String APMRadios = Settings.Global.getString(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_RADIOS);
            if (APMRadios.contains("wifi")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Schaltet den Flugmodus ("Airplane Mode") ein oder aus und setzt die dabei
     * abzuschaltenden Funkmodule.
     *
     * @param apModeOn           gewünschter Zustand des Flugmodus
     * @param wifiBleibtAn       WLAN bleibt im Flugmodus aktiv
     * @param bluetoothBleibtAn  Bluetooth bleibt im Flugmodus aktiv
     */
    public void setAirplaneMode(boolean apModeOn, boolean wifiBleibtAn, boolean bluetoothBleibtAn) {
        boolean currentAPMEnabled = isAirplaneModeEnabled();

        // Requests that match the current state return immediately without writing settings or
        // broadcasting.
        if (currentAPMEnabled && apModeOn) {
            // APM bereits aktiv ==> ignorieren
            return; // Abbruch
        } else if (!currentAPMEnabled && !apModeOn) {
            // APM bleibt aus; ignorieren
            return; // Abbruch
        } else if (currentAPMEnabled && !apModeOn) {
            // APM Aktiv  und anschließend Aus
            StringBuffer APMRadios = new StringBuffer();
            // Switching off writes the radios list back to cell, bluetooth and wifi before
            // clearing the airplane flag.
            APMRadios.append("cell").append(",").append("bluetooth").append(",").append("wifi");
            Settings.Global.putString(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_RADIOS,
                    APMRadios.toString());

            Settings.Global.putInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON,
                    0);

            /*
             * Intent informieren
             */
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            // The broadcast carries the new state so receivers of ACTION_AIRPLANE_MODE_CHANGED
            // learn of the change.
            intent.putExtra("state", 0);

            context.sendBroadcast(intent);
        } else if (!currentAPMEnabled && apModeOn) {
            /*
             * Bluetooth bzw. WiFi nur abschalten, wenn sie nicht aktiv bleiben dürfen
             */
            StringBuilder APMRadios = new StringBuilder();
            // Worked example: wifiBleibtAn true and bluetoothBleibtAn false produce
            // "cell,bluetooth", so Wi-Fi stays powered while airplane mode is on.
            APMRadios.append("cell");
            if (!bluetoothBleibtAn) {
                log.v("Bluetooth bleibt nicht aktiv.");
                APMRadios.append(",");
                APMRadios.append("bluetooth");
            }
            if (!wifiBleibtAn) {
                log.v("Wifi bleibt nicht aktiv.");
                APMRadios.append(",");
                APMRadios.append("wifi");
            }
            Settings.Global.putString(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_RADIOS,
                    APMRadios.toString());

            Settings.Global.putInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON,
                    1);

            /*
             * Intent informieren
             */
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", 1);

            context.sendBroadcast(intent);
        }
    }

    /**
     * @param wifiManager WifiManager, um das aktuelle Wifi ermitteln zu können
     * @return <code>WifiInfo</code> mit den Daten des konnektierten Access Points;
     * null, wenn kein WLAN verbunden ist
     */
    public static WifiInfo getConnectedAP(final WifiManager wifiManager) {

        // Uses the static context set by the constructor, so an instance must exist before this
        // static method is called; connection info is returned only when the active network is
        // Wi-Fi and CONNECTED.
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo aktuellesNetz = conMan.getActiveNetworkInfo();
        if (aktuellesNetz != null && aktuellesNetz.getType() == ConnectivityManager.TYPE_WIFI
                && aktuellesNetz.getState().equals(NetworkInfo.State.CONNECTED)) {

            return wifiManager.getConnectionInfo();

        } else {
            return null;
        }
    }

    public WifiManager getWifiManager() {
        return this.wifiManager;
    }

    /**
     * finalize only runs when the garbage collector collects the instance, at no fixed time, so
     * callers that need the lock freed at a known point call releaseLock themselves.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        releaseLock();
    }

    /**
     * Observe current WIFI state and update notification icon
     * @param method   Creator of this notfications, used for logging/debugging purposes (method name)
     * @param roaming  passed on to the notification
     */
    public void setNotification(final String method, String roaming) {
        // With Wi-Fi ENABLED a connected link shows its SSID icon, a disconnected one the
        // disconnected icon and other states only log; any other Wi-Fi state, including ENABLING,
        // shows the down icon.
        int wifiState = wifiManager.getWifiState();
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            log.verbose("WIFI_STATE_ENABLED. Source: " + method);
            NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    WifiInfo connectedAP = wifiManager.getConnectionInfo();
                    if (connectedAP != null) {
                        log.v(wifiInfo2String(connectedAP));
                    }
                    if (connectedAP != null && connectedAP.getSSID() != null) {

                        log.verbose("CONNECTED");
                        String name = removeQuotationsInCurrentSSIDForJellyBean(connectedAP.getSSID());
                        MyNotificationManager.getInstance(context).showIconConnected(name, roaming);
                    } else {
                        log.verbose("CONNECTED fehlgeschlagen, da connectedAP == NULL");
                    }
                } else {
                    if (activeNetworkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                        log.verbose("DISCONNECTED");
                        MyNotificationManager.getInstance(context).showIconDisconnected(roaming);
                    } else {
                        log.verbose("Something else ..." + activeNetworkInfo.getState());
                    }
                }
            }
        } else {
            MyNotificationManager.getInstance(context).showIconDown(roaming);
        }
    }

    /**
     * Passes null as the roaming value to the notification.
     */
    public void setNotification(final String method) {
        setNotification(method, null);
    }

    /**
     * Mutates and returns the passed configuration after pinning the BSSID and setting hiddenSSID;
     * it returns null for the EAP code 3 and for any unknown security value from AccessPoint.
     */
    private WifiConfiguration getConfig(WifiConfiguration configuredNetwork, ScanResult approved, String preSharedKey) {
        AccessPoint ap = new AccessPoint(context, approved);
        /*
         * hiddenSSID muss gesetzt werden, damit das Netz auch explizit gesucht wird
         */
        configuredNetwork.hiddenSSID = true;
        configuredNetwork.BSSID = approved.BSSID;

        switch (ap.security) {
            case 0: // keine Sicherheit
                configuredNetwork.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;

            case 1: // WEP
                configuredNetwork.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuredNetwork.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                configuredNetwork.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                // Worked example: a 26-character key made only of hex digits is stored as is,
                // while a key of another length or with other characters is wrapped in quotes; an
                // empty key leaves wepKeys untouched.
                if (preSharedKey.length() != 0) {
                    int length = preSharedKey.length();
                    // WEP-40, WEP-104, and 256-bit WEP (WEP-232?)
                    if ((length == 10 || length == 26 || length == 58) &&
                            preSharedKey.matches("[0-9A-Fa-f]*")) {
                        configuredNetwork.wepKeys[0] = preSharedKey;
                    } else {
                        configuredNetwork.wepKeys[0] = '"' + preSharedKey + '"';
                    }
                }
                break;

            case 2: // PSK
                configuredNetwork.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                if (preSharedKey.length() != 0) {
                    // Exactly 64 hex characters are taken as a raw PSK; any other non-empty key is
                    // quoted as a passphrase.
                    if (preSharedKey.matches("[0-9A-Fa-f]{64}")) {
                        configuredNetwork.preSharedKey = preSharedKey;
                    } else {
                        configuredNetwork.preSharedKey = '"' + preSharedKey + '"';
                    }
                }
                break;

            case 3: // EAP
                return null;
            default:
                return null;
        }
        return configuredNetwork;
    }


    /* Funktionen zur vereinheitlichten Ausgabe im Log */
    private String wifiInfo2String(WifiInfo wifiInfo) {
        // Builds one log line from the connection's fields, with the SSID shown without its
        // surrounding quotes.
        String bssid = "BSSID: " + wifiInfo.getBSSID() + "; ";
        String ssid = "SSID: " + removeQuotationsInCurrentSSIDForJellyBean(wifiInfo.getSSID()) + "; ";
        String netID = "NetworkId: " + wifiInfo.getNetworkId() + "; ";
        String macAddress = "MacAddress: " + wifiInfo.getBSSID() + "; ";
        String ipAddress = "IpAddress: " + wifiInfo.getIpAddress() + "; ";
        String rssi = "Rssi: " + wifiInfo.getRssi() + "; ";
        String linkSpeed = "LinkSpeed: " + wifiInfo.getLinkSpeed() + "; ";
        String supplicantState = "getSupplicantState: " + wifiInfo.getSupplicantState().toString() + "; ";

        return "### WifiInfo[" + bssid + ssid + netID + macAddress + ipAddress + rssi + linkSpeed + supplicantState + "]";
    }

    /**
     * Builds one log line from the scan result's address, name, frequency, level and capabilities.
     */
    private String scanResult2String(ScanResult scanResult) {
        String bssid = "BSSID: " + scanResult.BSSID + "; ";
        String ssid = "SSID: " + scanResult.SSID + "; ";
        String frequency = "frequency: " + scanResult.frequency + "; ";
        String level = "level: " + scanResult.level + "; ";
        String capabilities = "capabilities: " + scanResult.capabilities + "; ";

        return "### ScanResult[" + bssid + ssid + frequency + level + capabilities + "]";
    }

    /**
     * Builds one log line including priority and status, which the priority modes of
     * doSwitchClassic rely on for tracing.
     */
    private String wifiConfiguration2String(WifiConfiguration i) {
        String bssid = "BSSID: " + i.BSSID + "; ";
        String ssid = "SSID: " + i.SSID + "; ";
        String netId = "ID: " + i.networkId + "; ";
        String priority = "Priority: " + i.priority + "; ";
        String status = "Status: " + i.status + "; ";
        String hiddenSSID = "hiddenSSID: " + i.hiddenSSID + "; ";

        return "### WifiConfiguration[" + bssid + ssid + netId + priority + status + hiddenSSID + "]";
    }

    private void toast(String toastcontent) {
        // Every message is logged; the toast itself only appears when live info is enabled in
        // FluentParamDao.
        log.verbose(toastcontent);
        if (FluentParamDao.getShowLiveInfo(context)) {
            Toast.makeText(context, toastcontent, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Entfernt die Anführungszeichen, die Android um die SSID setzt.
     *
     * @param aktuelSSID SSID, ggf. in Anführungszeichen
     * @return SSID ohne umschließende Anführungszeichen
     */
    public static String removeQuotationsInCurrentSSIDForJellyBean(String aktuelSSID) {
        // Worked example: "\"Home\"" becomes Home, while Home and "\"Home" come back unchanged
        // because both ends must carry a quote.
        if (aktuelSSID.startsWith("\"") && aktuelSSID.endsWith("\"")){
            aktuelSSID = aktuelSSID.substring(1, aktuelSSID.length()-1);
        }
        return aktuelSSID;
    }
}
