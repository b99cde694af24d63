/*
 * Builds a tab host with seven tabs and opens on the first. Each tab hosts its own screen through
 * an intent: main, settings, zones, APM scheduler, the system Wi-Fi settings, help and credits.
 */
package com.obronia.wifijumper.alarm.misc;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TabHost;

import com.obronia.wifijumper.activity.HelpActivity;
import com.obronia.wifijumper.activity.WifiJumperApmScheduler;
import com.obronia.wifijumper.activity.WifiJumperCredits;
import com.obronia.wifijumper.activity.WifiJumperLocations;
import com.obronia.wifijumper.activity.WifiJumperMain;
import com.obronia.wifijumper.activity.WifiJumperPreferences;
import com.obronia.wifijumper.alarm.R;

public class HelloTabWidget extends TabActivity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the tab host views that TabActivity looks up; getTabHost depends
        // on it.
        setContentView(R.layout.tabtest);

        Resources res = getResources();
        TabHost tabHost = getTabHost();
        TabHost.TabSpec spec;
        Intent intent;

        intent = new Intent().setClass(this, WifiJumperMain.class);
        // The main tab has an empty label and is identified only by its icon.
        spec = tabHost.newTabSpec("main").setIndicator("",
                res.getDrawable(R.drawable.ic_tab_artists))
                .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, WifiJumperPreferences.class);
        spec = tabHost.newTabSpec("settings").setIndicator("Settings")
                .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, WifiJumperLocations.class);
        spec = tabHost.newTabSpec("zones").setIndicator("Zones")
                .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, WifiJumperApmScheduler.class);
        spec = tabHost.newTabSpec("apmscheduler")
                .setIndicator("APM Scheduler").setContent(intent);
        tabHost.addTab(spec);

        // An action intent instead of a class, so the system resolves which settings screen
        // appears in this tab.
        intent = new Intent().setAction(Settings.ACTION_WIFI_SETTINGS);
        spec = tabHost.newTabSpec("wifisettings")
                .setIndicator("Wifi settings").setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, HelpActivity.class);
        spec = tabHost.newTabSpec("help").setIndicator("Help")
                .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this,
                WifiJumperCredits.class);
        spec = tabHost.newTabSpec("credits").setIndicator("Credits")
                .setContent(intent);
        tabHost.addTab(spec);
        // Index 0 is the "main" tab, the first one added.
        tabHost.setCurrentTab(0);
    }
}
