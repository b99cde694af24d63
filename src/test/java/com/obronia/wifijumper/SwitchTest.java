package com.obronia.wifijumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obronia.wifijumper.alarm.misc.MyEventReceiver;
import com.obronia.wifijumper.dao.FluentParamDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public class SwitchTest extends AppTestCase {

	private WifiManager wifi() {
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	private int configure(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		return wifi().addNetwork(config);
	}

	private ScanResult seen(String ssid, String bssid, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		result.level = level;
		result.capabilities = "[WPA2-PSK-CCMP][ESS]";
		return result;
	}

	/** Connected to "Home" at -80 dBm; the scan finds "Office" at the given level. */
	private int officeSeenAt(int level) {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		wifi().setWifiEnabled(true);
		int home = configure("Home");
		int office = configure("Office");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"Home\"");
		shadowOf(info).setBSSID("00:00:00:00:00:01");
		shadowOf(info).setNetworkId(home);
		shadowOf(wifi()).setConnectionInfo(info);
		FluentParamDao.setRSSI(app, -80);
		List<ScanResult> results = new ArrayList<>();
		results.add(seen("Home", "00:00:00:00:00:01", -80));
		results.add(seen("Office", "00:00:00:00:00:02", level));
		shadowOf(wifi()).setScanResults(results);
		return office;
	}

	@Test
	public void scanResultsSwitchToTheStrongestKnownNetwork() {
		int office = officeSeenAt(-40);
		new MyEventReceiver().onReceive(app, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		assertEquals(office, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
	}

	@Test
	public void gainBelowTheThresholdKeepsTheConnection() {
		officeSeenAt(-78);
		new MyEventReceiver().onReceive(app, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		assertNull(shadowOf(wifi()).getLastEnabledNetwork());
	}
}
