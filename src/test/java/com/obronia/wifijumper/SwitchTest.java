/*
 * Drives MyEventReceiver with scan-results broadcasts against shadowed Wi-Fi and connectivity
 * services, and checks which configured network, if any, it enables. Each test builds the same
 * scene through connectedToHome: Home and Office are configured, Wi-Fi is connected to Home
 * through one BSSID at -80 dBm, and the scan list holds Home plus one other entry. The receiver's
 * decision is read back from the shadow's last enabled network, which stays null when nothing was
 * switched, and from the BSSID stored in Home's configuration.
 */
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
import com.obronia.wifijumper.bean.AccessPoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

public class SwitchTest extends AppTestCase {

	private WifiManager wifi() {
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	private int configure(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		// Configurations hold the SSID in double quotes, while ScanResult and WifiInfo use the
		// bare name.
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		// The id returned by the shadow service is what the tests later compare against the last
		// enabled network.
		return wifi().addNetwork(config);
	}

	private ScanResult seen(String ssid, String bssid, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		result.level = level;
		// Every scanned entry is marked WPA2-PSK, the same security as the WPA_PSK configurations.
		result.capabilities = "[WPA2-PSK-CCMP][ESS]";
		return result;
	}

	/** Connected to "Home" at -80 dBm; the scan finds "Office" at the given level. */
	private int officeSeenAt(int level) {
		// Index 1 of the returned pair is Office's network id.
		return connectedToHome(results("Office", "00:00:00:00:00:02", level))[1];
	}

	private List<ScanResult> results(String ssid, String bssid, int level) {
		List<ScanResult> results = new ArrayList<>();
		// The current link always appears first, with the same BSSID and -80 dBm as the connection
		// info, so the second entry is always judged against it.
		results.add(seen("Home", "00:00:00:00:00:01", -80));
		results.add(seen(ssid, bssid, level));
		return results;
	}

	/** Home and Office are configured, Home is connected through 00:00:00:00:00:01; returns both ids. */
	private int[] connectedToHome(List<ScanResult> results) {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		wifi().setWifiEnabled(true);
		int home = configure("Home");
		int office = configure("Office");
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The same connected Wi-Fi info is set as both the per-type and the active network, so
		// either lookup reports Wi-Fi as connected.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(info).setBSSID("00:00:00:00:00:01");
		// The network id ties the connection to Home's configuration rather than Office's.
		shadowOf(info).setNetworkId(home);
		shadowOf(info).setRssi(-80);
		shadowOf(wifi()).setConnectionInfo(info);
		shadowOf(wifi()).setScanResults(results);
		return new int[] { home, office };
	}

	/**
	 * Returns null when no configured network has the id.
	 */
	private WifiConfiguration config(int networkId) {
		for (WifiConfiguration config : wifi().getConfiguredNetworks()) {
			if (config.networkId == networkId) {
				return config;
			}
		}
		return null;
	}

	@Test
	public void scanResultsSwitchToTheStrongestKnownNetwork() {
		// Office at -40 dBm is 40 dB stronger than Home at -80 dBm, and Office is the network
		// expected to be enabled.
		int office = officeSeenAt(-40);
		new MyEventReceiver().onReceive(app, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		assertEquals(office, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
	}

	@Test
	public void gainBelowTheThresholdKeepsTheConnection() {
		// Office at -78 dBm is only 2 dB above Home's -80 dBm, and no network is expected to be
		// enabled.
		officeSeenAt(-78);
		new MyEventReceiver().onReceive(app, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		assertNull(shadowOf(wifi()).getLastEnabledNetwork());
	}

	@Test
	public void repeaterIsPinnedOnlyWhenItIsSwitchedTo() {
		// The second entry is Home again behind another BSSID, a repeater, at -78 dBm, only 2 dB
		// above the current link.
		int home = connectedToHome(results("Home", "00:00:00:00:00:02", -78))[0];
		WifiJumperSingleton.getInstance().getParams().setPrefs_repeater_mode_list(0);
		new MyEventReceiver().onReceive(app, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		assertNull(config(home).BSSID);
		assertNull(shadowOf(wifi()).getLastEnabledNetwork());

		// The same repeater at -40 dBm is a 40 dB gain, so Home's configuration is expected to be
		// pinned to that BSSID and Home re-enabled.
		shadowOf(wifi()).setScanResults(results("Home", "00:00:00:00:00:02", -40));
		new MyEventReceiver().onReceive(app, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		assertEquals("00:00:00:00:00:02", config(home).BSSID);
		assertEquals(home, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
	}

	/** A Wi-Fi service that lets the app drop the link, as the classic repeater modes first do. */
	@Implements(WifiManager.class)
	public static class DisconnectingWifiManager extends ShadowWifiManager {
		/**
		 * Reports success without doing anything else, so a code path that disconnects first can
		 * go on.
		 */
		@Implementation
		protected boolean disconnect() {
			return true;
		}
	}

	@Test
	@Config(shadows = DisconnectingWifiManager.class)
	public void repeaterModeNineLeavesTheRepeatersNetworkEnabled() {
		int home = connectedToHome(results("Home", "00:00:00:00:00:02", -40))[0];
		// With repeater mode 9 and the repeater 40 dB stronger, Home itself is expected to be the
		// last network enabled.
		WifiJumperSingleton.getInstance().getParams().setPrefs_repeater_mode_list(9);
		new MyEventReceiver().onReceive(app, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		assertEquals(home, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
	}

	@Test
	public void accessPointsOfOneNetworkAreOneEntry() {
		Set<AccessPoint> points = new HashSet<>();
		points.add(new AccessPoint(app, seen("Home", "00:00:00:00:00:01", -80)));
		points.add(new AccessPoint(app, seen("Home", "00:00:00:00:00:02", -40)));
		// Same SSID and security with a different BSSID and level still count as one entry, so
		// AccessPoint equality leaves out BSSID and level.
		assertEquals(1, points.size());
	}
}
