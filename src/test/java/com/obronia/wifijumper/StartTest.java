/*
 * Checks which screen the launcher activity Eula forwards to. The first start in a test leads to
 * the change log, and a second start leads to the main screen, so the first start leaves state
 * behind.
 */
package com.obronia.wifijumper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.obronia.wifijumper.activity.WifiJumperChangeLog;
import com.obronia.wifijumper.activity.WifiJumperMain;
import com.obronia.wifijumper.alarm.misc.Eula;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

	private String start() {
		Eula eula = Robolectric.buildActivity(Eula.class).setup().get();
		// The Eula activity is fully set up before its shadow is asked for the intent it started;
		// that intent's component class name identifies the next screen.
		return shadowOf(eula).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstStartShowsChangeLogThenMain() {
		assertEquals(WifiJumperChangeLog.class.getName(), start());
		assertEquals(WifiJumperMain.class.getName(), start());
	}
}
