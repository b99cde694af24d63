/*
 * Main screen of the app: it lets the user start and stop the background scan service, shows the
 * connected Wi-Fi network and the current mobile cell, and lists the latest scan results in a
 * table. onCreate binds the views and arms the scan alarm. onStart registers a broadcast receiver
 * and onStop unregisters it; while registered, the receiver redraws the Wi-Fi status, the buttons
 * and the scan table as system and service broadcasts arrive. Each time the window gains focus, a
 * scan is triggered and, once coarse location is granted, the cell and Wi-Fi views are refreshed.
 * A granted permission result registers a phone state listener that keeps the cell view current,
 * and the field currentBssid, set by the Wi-Fi view, decides which table row is highlighted.
 */
package com.obronia.wifijumper.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.obronia.wifijumper.R;
import com.obronia.wifijumper.WifiJumperSingleton;
import com.obronia.wifijumper.alarm.misc.Logger;
import com.obronia.wifijumper.alarm.misc.MyAlarmManager;
import com.obronia.wifijumper.alarm.misc.MyWifiHelper;
import com.obronia.wifijumper.alarm.misc.MyWifiManager;
import com.obronia.wifijumper.bean.WifiLocation;
import com.obronia.wifijumper.dao.FluentParamDao;
import com.obronia.wifijumper.dao.InitParamDao;
import com.obronia.wifijumper.services.ScanWifiServiceRemoteImpl;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class WifiJumperMain extends Activity {
    Logger log = new Logger(getClass());
    // Anzeigeelemente:
    private Button btnStartStop;
    private Button btnStartScan;
    private CheckBox swToast;
    private TextView tvStatus;
    private TextView tvStatusWifi;
    /**
     * The scan table of this instance; getMainView hands it out. It is null before onCreate.
     */
    private TableLayout tlScanResults;
    // Misc:
    private String currentBssid = null;
    /**
     * Per-instance flag, so the energy hint appears once per activity instance and again after the
     * activity is recreated.
     */
    private boolean energyNoteIsShown = false;
    /** Registered for cell location changes once coarse location is granted, until onDestroy. */
    private MyPhoneStateListener phoneStateListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is logged and the activity finishes, so a screen with unbound
        // views is never left running.
        try {
            log.debug("Gui wird erzeugt");
            // Grafische Oberflaeche auf main.xml setzen:
            setContentView(R.layout.main);

            // Anzeigeelemente mit Kontrollobjecten verbinden:
            btnStartStop = findViewById(R.id.ButtonStartStop);
            btnStartScan = findViewById(R.id.ButtonStartScan);
            swToast = findViewById(R.id.swToast);
            tvStatus = findViewById(R.id.TextViewStatus01);
            tvStatusWifi = findViewById(R.id.TextView02);
            tlScanResults = findViewById(R.id.TableLayout01);

            // Must run after the views are bound, because it writes to btnStartStop, btnStartScan
            // and swToast. The scan alarm is armed after it.
            refreshButtons();

            // Starte den Scan-Alarm:
            MyAlarmManager.getInstance(getApplicationContext()).setScanAlarm();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            finish();
        }
    }

    /**
     * Request code used by every permission request in this class, including the combined coarse
     * and fine requests, so all of their results arrive in the single case handled below.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 0;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Only request code 0 is handled. A result with any other code falls out of the switch and
        // is ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only grantResults[0] is checked. In every request made here that slot is
                    // coarse location, because coarse is always listed first. On a grant, the
                    // activity's MyPhoneStateListener starts receiving cell location changes; a
                    // further grant registers the same listener again.
                    if (phoneStateListener == null) {
                        phoneStateListener = new MyPhoneStateListener();
                    }
                    WifiJumperSingleton.getInstance().getTelephonyManager()
                            .listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION);
                }
                else {
                    log
                            .debug("onRequestPermissionsResult: Service wird beendet, da Permission für Standort nicht erteilt wurde!");
                    // A denial, or a cancelled request that arrives with an empty array, stops the
                    // scan service, because scanning needs the location permission.
                    stopService(new Intent(getApplicationContext(), ScanWifiServiceRemoteImpl.class));
                }
                return;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Returns the scan table of this instance, or null if onCreate has not run yet.
     */
    public View getMainView() {
        return tlScanResults;
    }

    @Override
    protected void onStart() {
        // Receiver registrieren:
        IntentFilter myFilter = new IntentFilter();
        // A plain custom action string rather than a system constant. The receiver matches it to
        // redraw the start/stop buttons after the service ends.
        myFilter.addAction("SERVICE_STOPPED");
        myFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        myFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        myFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // Registered here and unregistered in onStop, so the receiver only runs while the activity
        // is visible. These two calls must stay paired, or unregisterReceiver throws.
        registerReceiver(myScanResultReceiver, myFilter);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("MissingPermission") @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus does nothing. Gaining focus triggers a fresh scan, whose SCAN_RESULTS
        // broadcast later refills the table through the receiver.
        if (hasFocus) {
            // Scan starten und Auswahl-Buttons aktualisieren:
            WifiJumperSingleton.getInstance().getMyWifiManager().startScan();
            refreshButtons();

            // Aktualisiere Anzeigen:
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The request is only made when the system reports that no rationale is needed. If
                // a rationale would be shown, nothing is requested and the status views keep their
                // old text.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(this, new String[] {
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                            MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
                }
            }
            else {
                // Reached only with coarse location granted, since reading the cell location
                // depends on it.
                refreshCellStatusView(WifiJumperSingleton.getInstance().getTelephonyManager().getCellLocation());
                refreshWifiStatusView();
            }
        }
    }

    /**
     * Writes "label: SSID/BSSID" for the connected access point. Every other case (Wi-Fi off, no
     * connected AP, a null SSID, or the placeholder SSID) shows the no-Wi-Fi text and empties the
     * scan table. In those cases currentBssid is cleared, so no row stays highlighted.
     */
    private void refreshWifiStatusView() {
        currentBssid = null;
        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            final WifiInfo connectedAP = MyWifiManager.getConnectedAP(wifiManager);
            if (connectedAP != null) {
                if (connectedAP.getSSID() != null) {
                    // "<unknown ssid>" is the placeholder Android reports when the SSID cannot be
                    // read, for example without location permission, so it is treated as not
                    // connected.
                    if (!connectedAP.getSSID().equals("<unknown ssid>")) {
                        final StringBuilder tvBuf = new StringBuilder(
                                getApplicationContext().getString(R.string.tv_status_wifi)
                                        + ": "
                                        + MyWifiManager.removeQuotationsInCurrentSSIDForJellyBean(connectedAP
                                                .getSSID()));
                        // Aktuelle BSSID merken, um die Zeile in der Tabelle hervorzuheben:
                        if (connectedAP.getBSSID() != null) {
                            tvBuf.append("/" + connectedAP.getBSSID());
                            // Remembered so that createTableRow can give the row with this BSSID a
                            // dark grey background.
                            currentBssid = connectedAP.getBSSID();
                        }
                        else {
                            currentBssid = null;
                        }
                        tvStatusWifi.setText(tvBuf.toString());
                    }
                    else {
                        tvStatusWifi.setText(getApplicationContext().getString(R.string.tv_status_nowifi));
                        tlScanResults.removeAllViews();
                    }
                }
                else {
                    tvStatusWifi.setText(getApplicationContext().getString(R.string.tv_status_nowifi));
                    tlScanResults.removeAllViews();
                }
            }
            else {
                tvStatusWifi.setText(getApplicationContext().getString(R.string.tv_status_nowifi));
                tlScanResults.removeAllViews();
            }
        }
        else {
            tvStatusWifi.setText(getApplicationContext().getString(R.string.tv_status_nowifi));
            tlScanResults.removeAllViews();
        }
    }

    /**
     * Syncs the checkbox with the stored live-info setting, then styles the controls by service
     * state: a green start button with the scan button and checkbox hidden when the service is
     * off, and a red stop button with both shown when it is running.
     */
    private void refreshButtons() {
        // Label je nach Funktionsweise setzen (An/Aus):
        swToast.setChecked(FluentParamDao.getShowLiveInfo(getApplicationContext()));
        if (!MyWifiHelper.isServiceRunning(getApplicationContext())) {
            // Gruener Button: Dienst ist aus
            log.debug("refreshButtons: Service ist beendet");
            // Starten-Button
            btnStartStop.setBackgroundResource(R.drawable.custom_button_green);
            btnStartStop.setText(R.string.btn_start);
            // INVISIBLE, so the hidden controls keep their space in the layout.
            btnStartScan.setVisibility(View.INVISIBLE);
            swToast.setVisibility(View.INVISIBLE);
        }
        else {
            // Standort-Berechtigungen fuer das Scannen anfordern:
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // While the service runs, both location permissions are requested under the coarse
                // request code whenever either one is missing. This check repeats on every call,
                // including each focus gain.
                ActivityCompat.requestPermissions(this, new String[] {
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                },
                        MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            }
            log.debug("refreshButtons: Service ist gestartet");
            // Roter Button: Dienst ist an
            btnStartStop.setBackgroundResource(R.drawable.custom_button_red);
            // Stoppen-Button
            btnStartStop.setText(R.string.btn_stop);
            btnStartScan.setVisibility(View.VISIBLE);
            swToast.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Manual scan button. It calls run() of the shared wifi manager directly on the UI thread, and
     * does so only while the service is running.
     */
    public void btn_forceScan(View v) {
        if (MyWifiHelper.isServiceRunning(getApplicationContext())) {
            WifiJumperSingleton.getInstance().getMyWifiManager().run();
        }
    }

    /**
     * Toggles the scan service. Stopping it also removes the alarms set up by MyAlarmManager.
     * Starting it may show dialogs first, then starts the service only if location is enabled. The
     * buttons are redrawn in both cases.
     */
    public void btn_ServiceActive(View v) {
        // Starte/Stoppe Service:
        if (MyWifiHelper.isServiceRunning(getApplicationContext())) {
            // Beende Service:
            log.debug("btn_ServiceActive: Service wird beendet");
            stopService(new Intent(getApplicationContext(), ScanWifiServiceRemoteImpl.class));
            MyAlarmManager.getInstance(getApplicationContext()).removeAPMAlarmsBegin();
        }
        else {
            // Starte Service:
            log.debug("btn_ServiceActive: Service wird gestartet");
            // Ab Android 6.0 wird fuer die Netzwerksuche der Standortdienst benoetigt:
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android 6.0 on, Wi-Fi scans need location to be switched on. The dialog
                // does not block, so execution continues. Because location is still off at the
                // check further down, the service is not started by this tap, and the user must
                // tap again after enabling location.
                if (!MyWifiHelper.isLocationEnabled(getApplicationContext())) {
                    log.warn("Location Dienst ist nicht aktiv. Es kann nicht nach Netzwerken gesucht werden");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getApplicationContext().getString(R.string.gps_network_not_enabled));
                    builder.setPositiveButton(
                            getApplicationContext().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    WifiJumperMain.this.startActivity(intent);
                                }
                            });
                    builder.setNegativeButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                }
            }
            // The energy hint is shown only on the first start attempt of this activity instance,
            // whether or not the service actually starts.
            if (!energyNoteIsShown) {
                // Hinweis zum Energieverbrauch (nur einmal anzeigen):
                energyNoteIsShown = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getApplicationContext().getString(R.string.hint_energy_savings));
                builder.setNeutralButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
            // The service starts only when location is enabled, on every API level. With location
            // off, the tap only shows the dialogs and refreshes the buttons.
            if (MyWifiHelper.isLocationEnabled(getApplicationContext())) {
                // Below Android 8.0 a plain startService is used. From 8.0 on,
                // startForegroundService is required for a background start, and the service must
                // then call startForeground promptly. Both branches then switch logging off and
                // clean up the logger.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    this.startService(new Intent(getApplicationContext(), ScanWifiServiceRemoteImpl.class));
                    InitParamDao.setLogging(getApplicationContext(), false);
                    Logger.cleanUp();
                }
                else {
                    // Android 8.0 and above: Foreground Service
                    this.startForegroundService(new Intent(getApplicationContext(), ScanWifiServiceRemoteImpl.class));
                    InitParamDao.setLogging(getApplicationContext(), false);
                    Logger.cleanUp();
                }
            }
        }
        // Runs after both branches so the button colour and label follow the new service state.
        refreshButtons();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // BroadcastReceiver deregistrieren:
        unregisterReceiver(myScanResultReceiver);
        // Only logs whether the service outlives the activity. The service is not stopped here.
        if (MyWifiHelper.isServiceRunning(this)) {
            log.debug("onStop: MainActivity wird geschlossen. Service laeuft noch");
        }
        else {
            log.debug("onStop: MainActivity wird geschlossen. Service war bereits aus");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (phoneStateListener != null) {
            WifiJumperSingleton.getInstance().getTelephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Wenn kein Mobilfunknetz erkannt wurde, dann verstecke das MenuItem zu Netzwerken:
        // onPrepareOptionsMenu runs each time the menu is about to be shown, so the locations
        // entry is hidden whenever no mobile network is detected and shown again once one is.
        menu.findItem(R.id.opt_wifiLocationsNew).setVisible(MyWifiHelper.isMobileNetworkAvailable(getApplicationContext()));
        return super.onPrepareOptionsMenu(menu);
    }

    // Menueleiste erzeugen (vom Typ XML) :
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.hauptmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Wir schauen, ob id einem der Menueeintraege entspricht:
        switch (item.getItemId()) {
            // Hilfe anzeigen (Webseite):
            case R.id.opt_help:
                // The help page depends on the device language: "de" opens the German page, and
                // every other language opens the English one.
                Locale defaultLocale = Locale.getDefault();
                log.verbose(defaultLocale.getLanguage());
                Uri uri = Uri.parse("http://wifijumper.example/wp/en/wifijumper-manual/");
                if (defaultLocale.getLanguage().equals("de")) {
                    uri = Uri.parse("http://wifijumper.example/wp/wifijumper-anleitung/");
                }
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            // Einstellungen bearbeiten (andere Activity):
            case R.id.opt_einstellungenBearbeiten:
                startActivity(new Intent(this, WifiJumperPreferences.class));
                return true;
            case R.id.opt_einstellungenCredits:
                startActivity(new Intent(this, WifiJumperCredits.class));
                return true;
            case R.id.opt_wifiSettings:
                // WLAN-Einstellungen des Systems oeffnen:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                return true;
            case R.id.opt_wifiLocationsNew:
                // Starte, wenn genehmigt, andere Activity:
                if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        ) {
                    startActivity(new Intent(this, WifiJumperLocations.class));
                    return true;
                } 
                else {
                    // Berechtigungen anfordern:
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION },
                            MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
                    return false;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Persists the checkbox state through FluentParamDao and confirms it with a short toast.
     * refreshButtons later reads the same setting back into the checkbox.
     */
    public void sw_showLiveInfos(View v) {
        if (swToast.isChecked()) {
            Toast.makeText(getApplicationContext(), R.string.toast_active, Toast.LENGTH_SHORT).show();
            FluentParamDao.setShowLiveInfo(getApplicationContext(), true);
        }
        else {
            Toast.makeText(getApplicationContext(), R.string.toast_inactive, Toast.LENGTH_SHORT).show();
            FluentParamDao.setShowLiveInfo(getApplicationContext(), false);
        }
    }

    /**
     * Turns a null list into an empty one, so the for-each loop below runs zero times instead of
     * throwing.
     */
    private List<WifiLocation> safeList(List<WifiLocation> list) {
        return list == null ? Collections.<WifiLocation>emptyList() : list;
    }

    /**
     * Shows "label: cid (location name)" when the cell ID belongs to a stored Wi-Fi location,
     * "label: cid (unknown)" when it does not, a no-cell-ID text when no valid ID is available,
     * and an empty text without a mobile network.
     */
    private void refreshCellStatusView(CellLocation cellLocation) {
        if (MyWifiHelper.isMobileNetworkAvailable(getApplicationContext())) {
            // -1 marks "no cell ID". It stays -1 for a null location and for any CellLocation that
            // is neither GSM nor CDMA. GSM itself also reports -1 when the ID is unknown.
            int cid = -1;
            boolean found = false;
            // Ermittle die CellID:
            if (cellLocation instanceof GsmCellLocation) {
                cid = ((GsmCellLocation) cellLocation).getCid();
            }
            else if (cellLocation instanceof CdmaCellLocation) {
                cid = ((CdmaCellLocation) cellLocation).getBaseStationId();
            }
            // Gueltige CellID vorhanden:
            if (cid > -1) {
                // Lokalisiere Location von CellID:
                final StringBuilder tvBuf = new StringBuilder(getString(R.string.tv_status_cellid) + ": "
                        + String.valueOf(cid));
                String locationName = null;
                List<WifiLocation> locationslist = InitParamDao.getWifiZones(this);
                // The first stored location that contains the ID wins and ends the loop. For
                // example, cid 4711 stored in a location named Home gives "label: 4711 (Home)".
                for (WifiLocation wifiLocation : this.safeList(locationslist)) {
                    if (wifiLocation.containsCellId(cid)) {
                        log.verbose("refreshCellStatusView: CellId gefunden in Location:" + wifiLocation.getName());
                        found = true;
                        locationName = wifiLocation.getName();
                        break;
                    }
                }
                if (!found) {
                    tvBuf.append(" (" + getString(R.string.tv_status_unknowncellid) + ")");
                }
                else {
                    tvBuf.append(" (" + locationName + ")");
                }
                tvStatus.setText(tvBuf.toString());
            }
            else {
                tvStatus.setText(getString(R.string.tv_status_nocellid));
            }
        }
        else {
            tvStatus.setText("");
        }
    }

    private int getReadableLevel(int level) {
        // Maps the dBm value onto 0..99 through calculateSignalLevel.
        return calculateSignalLevel(level, 100);
    }

    /** ScanResultReceiver */
    BroadcastReceiver myScanResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.info(intent.getAction());
            // Runs for every action. It updates currentBssid before any table rows are built, so
            // the highlighted row matches the current connection.
            refreshWifiStatusView();
            // A state change is only logged, together with its detailed network state.
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                final NetworkInfo networkInfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    log.i(networkInfo.getDetailedState().toString());
                }
            }
            if (intent.getAction().equals("SERVICE_STOPPED")) {
                refreshButtons();
            }
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
                // scanResults- BSSID, SSID, level, frequency, capabilities.
                final List<ScanResult> wifiScanList = wifiManager.getScanResults();
                // When the list is null, the table from the previous scan stays as it is.
                if (wifiScanList != null) {
                    /*
                     * Tabelle der Scan-Ergebnisse aktualisieren:
                     */
                    final int rssi = FluentParamDao.getRSSI(context);
                    // Threshold from the stored settings. Only a value strictly between -200 and
                    // 200 fills the DIFF column. Outside that range the column is left blank.
                    boolean addDiff = (rssi > -200 && rssi < 200);
                    // The table is rebuilt from scratch for each scan: a header row first, then
                    // one row per result in order of signal strength.
                    tlScanResults.removeAllViews();
                    // Ueberschriften:
                    tlScanResults.addView(createTableRow(context, "BSSID", "LEVEL", "DIFF (%)", "SSID", null,
                            true));
                    /*
                     * Nach Level sortieren:
                     */
                    orderScanResults(wifiScanList);
                    /*
                     * Scan Results
                     */
                    for (ScanResult wifiScanResultItem : wifiScanList) {
                        if (rssi > -200 && rssi < 200) {
                            // Gives the percentage by which a network beats the threshold,
                            // truncated by integer division. Example with threshold -70: level -56
                            // gives (-14*100)/-70 = 20, and level -84 gives (14*100)/-70 = -20.
                            int diffRelative = (((rssi - wifiScanResultItem.level)) * 100) / rssi;
                            tlScanResults
                                    .addView(createTableRow(context, wifiScanResultItem.BSSID,
                                            String.valueOf(wifiScanResultItem.level),
                                            String.valueOf(diffRelative), wifiScanResultItem.SSID, null, addDiff));
                        }
                        else {
                            tlScanResults.addView(createTableRow(context, wifiScanResultItem.BSSID,
                                    String.valueOf(wifiScanResultItem.level), "",
                                    wifiScanResultItem.SSID, null, addDiff));
                        }
                    }
                }
            }
        }

        /** Nach Level sortieren */
        private void orderScanResults(List<ScanResult> wifiScanList) {
            // Sorts the list returned by getScanResults in place, strongest signal first.
            Collections.sort(wifiScanList, new ScanResultComparator());
        }
    };

    class ScanResultComparator implements Comparator<ScanResult> {
        /**
         * Absteigend nach Level
         */
        @Override
        public int compare(ScanResult a, ScanResult b) {
            // Returns 1 when a is weaker, so stronger levels sort first. For example, -40 dBm
            // comes before -70 dBm, and equal levels compare as 0.
            return (a.level < b.level ? 1 : (a.level == b.level ? 0 : -1));
        }
    }

    /**
     * <p>
     * Zeile mit den Spalten [ <br>
     * SSID Level Differenz ]
     * </p>
     */
    private TableRow createTableRow(Context context, String bssid, String level, String diff, String ssid,
            Integer color, boolean diffAdded) {
        // Builds one row with the columns ssid, level and diff. The bssid is not shown as a
        // column; it only appears in the toast when the row is tapped. The header row passes its
        // labels through the same parameters, so its first column reads SSID.
        TableRow tableRow = new TableRow(context);
        // Click listeners already run on the UI thread, so runOnUiThread executes the toast right
        // away.
        tableRow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                final class ShowBssidRunnable implements Runnable {
                    public ShowBssidRunnable() {}

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), bssid, Toast.LENGTH_SHORT).show();
                    }
                }
                runOnUiThread(new ShowBssidRunnable());
            }
        });
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams();
        rowParams.width = LayoutParams.FILL_PARENT;
        tableRow.setLayoutParams(rowParams);
        // Highlights the row of the connected access point, comparing BSSIDs without regard to
        // case.
        if (currentBssid != null && currentBssid.equalsIgnoreCase(bssid)) {
            tableRow.setBackgroundColor(Color.DKGRAY);
        }
        // An explicit colour would override the highlight, but every call in this class passes
        // null.
        if (color != null) {
            tableRow.setBackgroundColor(color);
        }
        // Size in sp, so the text scales with the user's font setting.
        float textSize = 13;
        // SSID:
        TextView t1 = new TextView(context);
        t1.setText(ssid);
        t1.setTypeface(Typeface.MONOSPACE);
        t1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tableRow.addView(t1);
        // LEVEL:
        TextView t2 = new TextView(context);
        t2.setText(level);
        t2.setTypeface(Typeface.MONOSPACE);
        t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tableRow.addView(t2);
        TextView t3 = new TextView(context);
        // When diffAdded is false the third column is blank, whatever diff holds.
        if (diffAdded) {
            t3.setText(diff);
        }
        else {
            t3.setText("");
        }
        t3.setTypeface(Typeface.MONOSPACE);
        t3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tableRow.addView(t3);
        return tableRow;
    }

    /**
     * Registered for cell location changes after coarse location is granted. Each change redraws
     * the cell status line.
     */
    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCellLocationChanged(CellLocation newCellLocation) {
            super.onCellLocationChanged(newCellLocation);
            refreshCellStatusView(newCellLocation);
        }
    }

    /**
     * Maps -100..0 dBm linearly onto 0..numLevels-1. For example, -55 with 100 levels gives
     * 45*100/100 = 45. Values at or below -100 give 0, and values at or above 0 give numLevels-1.
     */
    public static int calculateSignalLevel(int rssi, int numLevels) {
        if (rssi <= -100) {
            return 0;
        }
        else if (rssi >= 0) {
            return numLevels - 1;
        }
        else {
            float inputRange = (0 - (-100));
            float outputRange = numLevels;
            return (int) ((float) (rssi - -100) / inputRange * outputRange);
        }
    }
}
