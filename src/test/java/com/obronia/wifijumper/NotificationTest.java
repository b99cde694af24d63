/*
 * Checks which status-bar icon MyWifiManager.setNotification posts for the chosen icon set and
 * Wi-Fi state. The Wi-Fi is put off, disconnected or connected through the shadows of WifiManager
 * and ConnectivityManager, and notification 4711 is read back.
 */
package com.obronia.wifijumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obronia.wifijumper.alarm.misc.MyWifiManager;
import com.obronia.wifijumper.dao.InitParamDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public class NotificationTest extends AppTestCase {

	private WifiManager wifi() {
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	private void wifiLink(NetworkInfo.State state) {
		wifi().setWifiEnabled(true);
		// Wi-Fi network info with no detailed state and subtype 0, marked available and in the
		// given state.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	private Integer shownIcon() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 4711 is MyNotificationManager.NOTIFICATION_ID; null means nothing is posted under it, as
		// after a cancel.
		android.app.Notification n = shadowOf(nm).getNotification(4711);
		return n == null ? null : n.getSmallIcon().getResId();
	}

	/** As the preferences screen does: store the choice and reload the parameters. */
	private void chooseIconSet(String set) {
		app.getSharedPreferences(WifiJumperApplicationImpl.PREFS_NAME, 0).edit().putString("iconSet", set).commit();
		WifiJumperSingleton.getInstance().setParams(InitParamDao.loadAll());
	}

	private MyWifiManager manager() {
		return WifiJumperSingleton.getInstance().getMyWifiManager();
	}

	@Test
	public void eachWifiStateShowsTheIconOfTheChosenSet() {
		// Set 3 is expected to use the fresh icons for the down, disconnected and connected
		// states.
		chooseIconSet("3");

		wifi().setWifiEnabled(false);
		manager().setNotification("test");
		assertEquals(R.drawable.ic_stat_notify_down_fresh, (int) shownIcon());

		wifiLink(NetworkInfo.State.DISCONNECTED);
		manager().setNotification("test");
		assertEquals(R.drawable.ic_stat_notify_disconnected_fresh, (int) shownIcon());

		wifiLink(NetworkInfo.State.CONNECTED);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(wifi()).setConnectionInfo(info);
		manager().setNotification("test");
		assertEquals(R.drawable.ic_stat_notify_connected_fresh, (int) shownIcon());

		// Only the set changes here, so the next call must switch to the icon of set 1 while the
		// Wi-Fi stays connected.
		chooseIconSet("1");
		manager().setNotification("test");
		assertEquals(R.drawable.ic_stat_notify_wj_connected, (int) shownIcon());
	}

	@Test
	public void iconSetNoneRemovesTheIcon() {
		chooseIconSet("2");
		wifi().setWifiEnabled(false);
		manager().setNotification("test");
		assertEquals(R.drawable.ic_stat_notify_down, (int) shownIcon());

		// With set 0 the notification is expected to be removed rather than drawn with another
		// icon.
		chooseIconSet("0");
		manager().setNotification("test");
		assertNull(shownIcon());
	}
}
