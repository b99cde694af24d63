/*
 * Stores every reported WiFi signal strength through FluentParamDao so other code can read the
 * latest value.
 */
package com.obronia.wifijumper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.obronia.wifijumper.alarm.misc.Logger;
import com.obronia.wifijumper.dao.FluentParamDao;

public class RSSIChangeReceiver extends BroadcastReceiver {
    private static Logger log = new Logger(RSSIChangeReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stores -200 when the broadcast carries no newRssi extra.
        int newRSSI = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200);
        FluentParamDao.setRSSI(context, newRSSI);
        log.verbose("Neue RSSI erhalten: " + newRSSI);
    }

    /**
     * For dynamic registration, matching only the system's RSSI-changed action.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        return filter;
    }
}
