/*
 * Follows the scan cycle. An alarm armed by MyAlarmManager reaches MyScanAlarmReceiver, which
 * starts a scan and rearms only while the service is listed as running. The scan service arms the
 * alarm when it is created. When destroyed, it clears the alarm and its notification and announces
 * SERVICE_STOPPED.
 */
package com.obronia.wifijumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obronia.wifijumper.alarm.misc.MyAlarmManager;
import com.obronia.wifijumper.alarm.misc.MyScanAlarmReceiver;
import com.obronia.wifijumper.dao.FluentParamDao;
import com.obronia.wifijumper.services.ScanWifiServiceRemoteImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

public class ScanCycleTest extends AppTestCase {

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private Intent scheduledScan() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		return alarm == null ? null : shadowOf(alarm.operation).getSavedIntent();
	}

	/**
	 * Polls up to 100 times at 50 ms each, about five seconds, and then reports the flag as it
	 * stands.
	 */
	private boolean scanStarted() throws InterruptedException {
		// MyWifiManager scans on a background thread and marks the scan as its own.
		for (int i = 0; i < 100 && !FluentParamDao.getScanTriggeredByWJ(app); i++) {
			Thread.sleep(50);
		}
		return FluentParamDao.getScanTriggeredByWJ(app);
	}

	@Test
	public void scanAlarmReachesReceiverWhichScansAndRearms() throws Exception {
		markServiceRunning();
		MyAlarmManager.getInstance(app).setScanAlarm();
		assertEquals(MyScanAlarmReceiver.class.getName(), scheduledScan().getComponent().getClassName());

		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		// Runs the main looper so that the broadcast sent by the fired alarm reaches the receiver.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(scanStarted());
		// A new scan alarm must be armed after the receiver has run.
		assertEquals(MyAlarmManager.WIFIJUMPER_SCAN, scheduledScan().getAction());
	}

	@Test
	public void scanAlarmAfterServiceStopEndsTheCycle() throws Exception {
		// There is no markServiceRunning here, so the receiver must return before it rearms.
		new MyScanAlarmReceiver().onReceive(app, new Intent(MyAlarmManager.WIFIJUMPER_SCAN));
		assertNull(scheduledScan());
	}

	@Test
	public void serviceRunsInForegroundArmsScanAndAnnouncesItsStop() {
		// With the foreground preference on, the service is expected to start in the foreground
		// with a notification.
		WifiJumperSingleton.getInstance().getParams().setPrefs_start_foreground(true);
		ServiceController<ScanWifiServiceRemoteImpl> service = Robolectric.buildService(ScanWifiServiceRemoteImpl.class).create();
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		assertNotNull(notification);
		assertEquals(MyAlarmManager.WIFIJUMPER_SCAN, scheduledScan().getAction());

		service.destroy();
		// Destroying the service must clear the alarm, send SERVICE_STOPPED as the last broadcast
		// and leave no notification.
		assertNull(scheduledScan());
		assertEquals("SERVICE_STOPPED", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
