/*
 * Shows the connection state in the status bar under notification id 4711, the id the scan
 * service runs in the foreground with. The icon comes from IconSetProvider for the chosen icon
 * set; where it gives -1 (no icon) the notification is removed, and only the foreground
 * notification, which Android requires, falls back to the app icon.
 */
package com.obronia.wifijumper.alarm.misc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obronia.wifijumper.R;
import com.obronia.wifijumper.activity.WifiJumperMain;

public class MyNotificationManager {

	public static final int NOTIFICATION_ID = 4711;
	private static final String CHANNEL_ID = "wifijumper";

	private static MyNotificationManager instance;

	private Context context;
	private NotificationManager notificationManager;
	private IconSetProvider iconSetProvider = new IconSetProvider();

	private MyNotificationManager(Context context) {
		this.context = context.getApplicationContext();
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					this.context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
	}

	public static synchronized MyNotificationManager getInstance(Context context) {
		if (instance == null) {
			instance = new MyNotificationManager(context);
		}
		return instance;
	}

	/**
	 * The notification the scan service is started in the foreground with.
	 */
	public Notification getNotification() {
		int icon = iconSetProvider.getIconDown();
		return build(icon == -1 ? R.drawable.ic_launcher : icon, null);
	}

	public void cancel() {
		notificationManager.cancel(NOTIFICATION_ID);
	}

	public void showIconDown() {
		showIconDown(null);
	}

	public void showIconDown(String text) {
		show(iconSetProvider.getIconDown(), text);
	}

	public void showIconConnected(String ssid, String text) {
		show(iconSetProvider.getIconConnected(), text != null ? text : ssid);
	}

	public void showIconDisconnected(String text) {
		show(iconSetProvider.getIconDisconnected(), text);
	}

	private void show(int icon, String text) {
		if (icon == -1) {
			cancel();
		} else {
			notificationManager.notify(NOTIFICATION_ID, build(icon, text));
		}
	}

	private Notification build(int icon, String text) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
		PendingIntent main = PendingIntent.getActivity(context, 0, new Intent(context, WifiJumperMain.class), 0);
		return builder.setSmallIcon(icon).setContentTitle(context.getString(R.string.app_name))
				.setContentText(text).setContentIntent(main).setOngoing(true).build();
	}
}
