/*
 * Lets the user edit the app settings stored in the shared-preferences file "WifiJumperPrefs" and
 * keeps the running app in step with them. While the screen is open, every change reloads the
 * parameters into WifiJumperSingleton and marks the screen as changed. Some changes also refresh
 * preference titles, reschedule the scan alarm or delete log files. On pause, a running scan
 * service is stopped and started again if anything changed. Clicking the repeater-mode or
 * threshold entry first shows a help text from assets, chosen by language. Moving repeater mode
 * away from "0" also offers to open the system Wi-Fi settings.
 */
package com.obronia.wifijumper.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import com.obronia.wifijumper.R;
import com.obronia.wifijumper.WifiJumperApplicationImpl;
import com.obronia.wifijumper.WifiJumperSingleton;
import com.obronia.wifijumper.alarm.misc.Logger;
import com.obronia.wifijumper.alarm.misc.MyAlarmManager;
import com.obronia.wifijumper.alarm.misc.MyWifiHelper;
import com.obronia.wifijumper.dao.AbstractDao;
import com.obronia.wifijumper.dao.InitParamDao;
import com.obronia.wifijumper.services.ScanWifiServiceRemoteImpl;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class WifiJumperPreferences extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static Logger log = new Logger(WifiJumperPreferences.class);
    private static final String ASSET = "_help.txt";
    private static final String ASSET_DE = "_help_de.txt";

    /**
     * Set to true by every change callback and read in onPause to decide whether to restart the
     * service; nothing in this class sets it back to false.
     */
    private boolean hasChanged = false;
    /**
     * Snapshot of repeater_mode_list taken at each preference click, before the list editor opens,
     * so the change callback can tell whether the old value was "0".
     */
    private String repeater_mode_old = "0";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("Prefs aufgerufen");
        // Must run before addPreferencesFromResource so the inflated preferences read and write
        // this named file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(WifiJumperApplicationImpl.PREFS_NAME);
        addPreferencesFromResource(R.xml.preferences);
        PreferenceScreen ps = this.getPreferenceScreen();
        ps.getSharedPreferences().registerOnSharedPreferenceChangeListener(
                this);
        // Fills the two titles from the stored values so they show the current numbers before the
        // user changes anything.
        this.setScanInterval(getPreferenceManager().getSharedPreferences());
        this.setThreshold(getPreferenceManager().getSharedPreferences());

        // On API 26 and later the startForeground option is shown greyed out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activateForegroundPrefs(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Checked again each time the window regains focus, so the cell-ID option follows whether
        // a mobile network is currently available.
        if (hasFocus) {
            if (!MyWifiHelper.isMobileNetworkAvailable(getApplicationContext())) {
                activateLocationPrefs(false);
            } else {
                activateLocationPrefs(true);
            }
        }
    }

    /**
     * The key must exist in R.xml.preferences, because findPreference returns null for an unknown
     * key and setEnabled would then throw.
     */
    private void activateLocationPrefs(boolean enabled) {
        Preference pf = getPreferenceManager().findPreference(AbstractDao.PREFS_CONSIDER_WIFI_ZONES);

        if (!enabled) {
            pf.setEnabled(false);
        } else {
            pf.setEnabled(true);
        }
    }

    private void activateForegroundPrefs(boolean enabled) {
        Preference pf = getPreferenceManager().findPreference(AbstractDao.PREFS_START_FOREGROUND);

        if (!enabled) {
            pf.setEnabled(false);
        } else {
            pf.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause unregisters the listener, so it is registered again each time the screen returns.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    protected void onPause() {
        super.onPause();
        PreferenceScreen ps = this.getPreferenceScreen();

        ps.getSharedPreferences().unregisterOnSharedPreferenceChangeListener (this);
        // Stopping and then starting the service makes it pick up the new settings; nothing
        // happens if the service is not running or no preference changed.
        if (MyWifiHelper.isServiceRunning(getApplicationContext()) && hasChanged) {
            stopService(new Intent(getApplicationContext(), ScanWifiServiceRemoteImpl.class));
            startService(new Intent(getApplicationContext(), ScanWifiServiceRemoteImpl.class));
        }
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        log.i("Die Konfiguration wurde geaendert");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {

        if (key.equals(AbstractDao.PREFS_START_FOREGROUND)) {
            log.i("startForeground Changed");
        } else if (key.equals(AbstractDao.PREFS_CONSIDER_WIFI_ZONES)) {
            log.i("considerCellIds Changed");
        } else if (AbstractDao.PREFS_SCAN_INTERVAL.equals(key)) {
            log.i("aktualisierungsFrequenzSec changed");
            setScanInterval(sp);

            // The old scan alarm is removed before the new one is set, so the new interval
            // replaces the old one; with no running service no alarm is touched.
            if (MyWifiHelper.isServiceRunning(this)) {
                MyAlarmManager.getInstance(this).removeScanAlarm();
                MyAlarmManager.getInstance(this).setScanAlarm();
            }
        } else if (AbstractDao.PREFS_LOGGING_ENABLED.equals(key)) {
            log.i("Logging an-/abgeschaltet");
            boolean isLog = sp.getBoolean(key, false);

            // Switching logging off deletes the private log file and its external copy.
            if (!isLog) {
                Logger.cleanUp();
            }
        } else if (AbstractDao.PREFS_THRESHOLD.equals(key)) {
            log.i("Umschaltschwelle Changed");
            setThreshold(sp);
        } else if (AbstractDao.PREFS_REPEATER_MODE_LIST.equals(key)) {
            // "99" is used when no value is stored. The dialog appears only when leaving mode "0":
            // old "0" and new "1" shows it, while old "1" and new "2" does not.
            String myRepeaterMode = sp.getString(key, "99");

            if (!myRepeaterMode.equals("0") && repeater_mode_old.equals("0")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.hint);

                builder.setMessage(R.string.prefs_repeater_mode_help);

                builder.setPositiveButton(R.string.proceed,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent myIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(myIntent);
                            }
                        });
                builder.show();
            }
        }

        // Runs for every key, including keys not matched above, so the singleton always holds the
        // freshly loaded parameters.
        WifiJumperSingleton.getInstance().setParams(InitParamDao.loadAll());
        hasChanged = true;
    }

    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference pref) {
        repeater_mode_old = getPreferenceScreen().getSharedPreferences().getString(AbstractDao.PREFS_REPEATER_MODE_LIST, "99");

        // The preference key doubles as the asset name prefix; for example "umschaltSchwelle"
        // reads "umschaltSchwelle_help.txt".
        if ( pref.getKey().equals(AbstractDao.PREFS_REPEATER_MODE_LIST) || pref.getKey().equals(AbstractDao.PREFS_THRESHOLD) ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.hint);
            builder.setMessage(readAsset(pref.getKey()));

            builder.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.show();
        }

        // The superclass is still called, so the preference's own editor opens under the help
        // dialog.
        return super.onPreferenceTreeClick(preferenceScreen, pref);
    }

    /**
     * An empty stored string gives 1, and a missing value gives "60". For "300" the title is
     * formatted with "300". A non-numeric string makes parseInt throw NumberFormatException.
     */
    private void setScanInterval(SharedPreferences sharedPreferences) {
        int interval = 1;
        String sIntervall = sharedPreferences.getString(AbstractDao.PREFS_SCAN_INTERVAL, "60");

        if (sIntervall.length() > 0) {
            interval = Integer.parseInt(sIntervall);
        }

        getPreferenceManager().findPreference(AbstractDao.PREFS_SCAN_INTERVAL).setTitle(getString(R.string.prefs_interval_long, String.valueOf(interval)));
    }

    /**
     * Same rules as setScanInterval: an empty string gives 1, a missing value gives "20", and the
     * parsed number is put into the title text.
     */
    private void setThreshold(SharedPreferences sharedPreferences) {
        int threshold = 1;
        String sThreshold = sharedPreferences.getString(AbstractDao.PREFS_THRESHOLD, "20");

        if (sThreshold.length() > 0) {
            threshold = Integer.parseInt(sThreshold);
        }

        getPreferenceManager().findPreference(AbstractDao.PREFS_THRESHOLD).setTitle(getString(R.string.prefs_treshold_long, String.valueOf(threshold)));
    }


    // Liefert den Namen der Hilfedatei passend zur Sprache
    private String getAsset(String which) {

        try {

            String language = Locale.getDefault().getLanguage();

            // Only the language code is compared, so every German locale gets the _help_de.txt
            // variant and every other language gets _help.txt.
            if (language.equals("de")) {
                return which + ASSET_DE;
            } else {
                return which + ASSET;
            }

        } catch (Exception e) {
            log.error("Fehler: ", e);
            return which + ASSET;
        }
    }

    /**
     * Reads the asset as ISO-8859-1 line by line and ends each line with '\n'. A missing asset or
     * a read error gives an empty string. The stream is closed in finally on both paths.
     */
    private CharSequence readAsset(String which) {
        BufferedReader in = null;

        try {
            in = new BufferedReader(new InputStreamReader(getAssets().open(getAsset(which)), "ISO-8859-1" ));
            String line;
            StringBuilder buffer = new StringBuilder();

            while ((line = in.readLine()) != null) {
                buffer.append(line).append('\n');
            }

            return buffer;

        } catch (IOException e) {
            return "";
        } finally {
            closeStream(in);
        }
    }

    /**
     * A null stream is skipped, and an IOException from close is swallowed.
     */
    private void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }
}
