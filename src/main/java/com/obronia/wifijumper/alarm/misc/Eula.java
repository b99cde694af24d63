/*
 * Entry activity that logs the installed version and then sends the user on. If the stored version
 * code is older than the installed one it opens the changelog, otherwise the main screen, and then
 * finishes itself. isExpired returns false, so the routing branch is the one taken. Checking the
 * version also stores the current version code and, when upgrading past code 13, converts the
 * stored scan interval.
 */
package com.obronia.wifijumper.alarm.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obronia.wifijumper.WifiJumperSingleton;
import com.obronia.wifijumper.activity.WifiJumperChangeLog;
import com.obronia.wifijumper.activity.WifiJumperMain;
import com.obronia.wifijumper.alarm.R;
import com.obronia.wifijumper.bean.InitParams;
import com.obronia.wifijumper.dao.InitParamDao;

public class Eula extends Activity {

    private Logger log = new Logger(Eula.class);
    public static final String PREFERENCES_EULA = "eula2";
    public static SharedPreferences preferences;
    Class<WifiJumperMain> MAINCLASS = WifiJumperMain.class;
    Class<WifiJumperChangeLog> CHANGELOG = WifiJumperChangeLog.class;
    /**
     * Set by isNewerVersion when the stored version code is 0, which marks a first start with no
     * stored version.
     */
    private boolean isFreshInstall = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goForward();
    }

    public void goForward() {
        log.info("Starting versionCode " + MyWifiHelper.getVersionCode(
                getApplicationContext()));
        log.info("Starting versionName " + MyWifiHelper.getVersionName(
                getApplicationContext()));

        if (isExpired()) {
            log.v("Version expired, show dialog");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.app_name));
            // Not cancelable, so the only way out is the accept button, which finishes the
            // activity.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.accept, new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            builder.setMessage(getString(R.string.expired));
            builder.create().show();
        } else {
            if (isNewerVersion()) {
                // Wenn neuere Version, dann erstmal Changelog
                // anzeigen
                startActivity(new Intent(this,
                        CHANGELOG));
            } else {
                startActivity(new Intent(this, MAINCLASS));
            }

            // Finishing after starting the next screen means Back from that screen does not return
            // to this one.
            finish();

        }
    }

    /**
     * Compares the installed version code with the stored one and has side effects as well. For
     * example, stored 13 and current 15 returns true and turns an interval of 5 into 300. Stored 0
     * gives a fresh install, so no conversion is done. If an exception is caught, the method
     * returns whatever value was already computed, which is false if the failure came before the
     * comparison.
     */
    private boolean isNewerVersion() {
        InitParams iParam = WifiJumperSingleton.getInstance().getParams();
        boolean newVersion = false;

        try {
            int currentVersion = MyWifiHelper.getVersionCode(
                    this.getApplicationContext());
            int oldVersion = iParam.getPrefs_versionCode();

            if (oldVersion == 0) {
                isFreshInstall = true;
            }

            newVersion = oldVersion < currentVersion;

            if (!isFreshInstall && oldVersion < 14 && currentVersion > 13) {
                // erst ab Version 14 in Sekunden
                int std = iParam.getPrefs_scan_interval_int() * 60;
                InitParamDao.setScanInterval(this.getApplicationContext(), std);
            }

            // The stored code is updated on every start, so the changelog appears only once per
            // upgrade.
            InitParamDao.setCurrentVersion(this.getApplicationContext(),
                    currentVersion);
        } catch (Exception e) {
            log.error("Fehler", e);
        }

        return newVersion;
    }

    private boolean isExpired() {
        return false;
    }

}
