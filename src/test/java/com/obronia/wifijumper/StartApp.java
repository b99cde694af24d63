/*
 * Starts the app in its host, Robolectric, as the launcher does: the application is created, the
 * launcher activity Eula is built and resumed, and the screen it opens is started and printed.
 * Run with the README's start command.
 */
package com.obronia.wifijumper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obronia.wifijumper.alarm.misc.Eula;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Eula eula = Robolectric.buildActivity(Eula.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Intent next = shadowOf(eula).getNextStartedActivity();
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Robolectric.buildActivity(screen, next).setup();
		System.out.println("Started; screen reached: " + screen.getSimpleName());
	}
}
