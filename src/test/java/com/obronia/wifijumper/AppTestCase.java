/*
 * Base of the Robolectric tests: the app's singletons live in static fields, which outlast the
 * application of one test, so each test starts them anew on its own application.
 */
package com.obronia.wifijumper;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;


import com.obronia.wifijumper.alarm.misc.MyAlarmManager;
import com.obronia.wifijumper.alarm.misc.MyEventReceiver;
import com.obronia.wifijumper.alarm.misc.MyNotificationManager;

import com.obronia.wifijumper.services.ScanWifiServiceRemoteImpl;

import java.util.Collections;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Application app;

	@Before
	public void resetSingletons() throws Exception {
		app = RuntimeEnvironment.getApplication();
		for (Class<?> c : new Class<?>[] { MyAlarmManager.class, MyNotificationManager.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		MyEventReceiver.myWifiManager = null;
		WifiJumperSingleton.setInstance(null);
		WifiJumperSingleton.setMyContext(app);
		WifiJumperSingleton.getInstance();
	}

	/** Lets MyWifiHelper.isServiceRunning see the scan service, as the system lists it. */
	protected void markServiceRunning() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, ScanWifiServiceRemoteImpl.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
	}
}
