/*
 * Tests the schedule editor, the schedule list and MyApmAlarmReceiver. The editor tests click
 * through real widgets and time-picker dialogs and find buttons by their label. They then read the
 * schedules back through a new ApmScheduleDao and check the alarm left in the shadow AlarmManager.
 * The receiver tests call onReceive directly and judge it by the wake lock it leaves behind.
 */
package com.obronia.wifijumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.obronia.wifijumper.activity.WifiJumperApmScheduler;
import com.obronia.wifijumper.activity.WifiJumperCreateApmSchedule;
import com.obronia.wifijumper.alarm.misc.MyApmAlarmReceiver;
import com.obronia.wifijumper.bean.APMSchedule;
import com.obronia.wifijumper.dao.ApmScheduleDao;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

public class ApmScheduleTest extends AppTestCase {

	/**
	 * The editor that is open now; button reads its label strings from it, so it must be set
	 * before button or pickTime runs.
	 */
	private WifiJumperCreateApmSchedule editor;

	/** Opens the editor, lets the user change it, presses Save and leaves the screen. */
	private void edit(Intent intent, String description, int id) {
		ActivityController<WifiJumperCreateApmSchedule> controller = Robolectric.buildActivity(WifiJumperCreateApmSchedule.class, intent).setup();
		editor = controller.get();
		((EditText) editor.findViewById(R.id.EditText01)).setText(description);
		((CheckBox) editor.findViewById(R.id.CheckBoxActivate)).setChecked(true);
		((CheckBox) editor.findViewById(id)).setChecked(true);
		// Start at 22:30 and stop at 6:15; the first test checks the start hour 22 and the stop
		// minute 15.
		pickTime(R.id.ButtonStart, 22, 30);
		pickTime(R.id.ButtonStop, 6, 15);
		saveButton(editor.getWindow().getDecorView()).performClick();
		// Save must close the editor; the controller is then taken down so that the next edit
		// opens a fresh activity.
		assertTrue(editor.isFinishing());
		controller.pause().stop().destroy();
	}

	private Button saveButton(android.view.View root) {
		return button(root, R.string.save);
	}

	private Button button(android.view.View root, int text) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		root.findViewsWithText(found, editor.getString(text), android.view.View.FIND_VIEWS_WITH_TEXT);
		// The first view whose text matches the label; with no match get(0) throws, and a match
		// that is not a Button fails the cast.
		return (Button) found.get(0);
	}

	private void pickTime(int button, int hour, int minute) {
		editor.findViewById(button).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		// The positive button confirms the dialog, which hands the chosen time to the editor.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void oneSaveStoresOneScheduleAndAnEditChangesItInPlace() {
		// The scan service is listed as running before the save; the test then expects an alarm
		// aimed at MyApmAlarmReceiver.
		markServiceRunning();
		edit(new Intent(), "Night", R.id.CheckBoxMo);

		List<APMSchedule> stored = new ApmScheduleDao(app).getApmSchedules();
		assertEquals(1, stored.size());
		APMSchedule night = stored.get(0);
		assertEquals("Night", night.getDescription());
		assertEquals(22, night.getHourBegin());
		assertEquals(15, night.getMinuteEnd());
		// The Mo box sets index 0 of the day flags; index 4 stays false because its box was not
		// checked.
		assertTrue(night.getDaysOfWeek()[0]);
		assertFalse(night.getDaysOfWeek()[4]);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Intent armed = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(MyApmAlarmReceiver.class.getName(), armed.getComponent().getClassName());

		// Extra id 0 opens the stored schedule. The test expects it changed in place: still one
		// entry, with Monday kept from the first save and Saturday (index 5) added.
		edit(new Intent().putExtra("id", 0), "Weekend", R.id.CheckBoxSa);
		stored = new ApmScheduleDao(app).getApmSchedules();
		assertEquals(1, stored.size());
		assertEquals("Weekend", stored.get(0).getDescription());
		assertTrue(stored.get(0).getDaysOfWeek()[0]);
		assertTrue(stored.get(0).getDaysOfWeek()[5]);
	}

	@Test
	public void apmAlarmHoldsTheCpuWhileItSwitches() {
		// The alarm carries the current time for schedule id 7; the receiver is expected to take a
		// wake lock once and release it before it returns.
		new MyApmAlarmReceiver().onReceive(app, new Intent().putExtra("id", 7).putExtra("time", System.currentTimeMillis()));
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertNotNull(lock);
		assertFalse(lock.isHeld());
		assertEquals(1, shadowOf(lock).getTimesHeld());
	}

	@Test
	public void staleApmAlarmIsIgnored() {
		// 3600 * 1000 ms, so one hour ago; the receiver is expected to return before it takes any
		// wake lock.
		long anHourAgo = System.currentTimeMillis() - 3600 * 1000;
		new MyApmAlarmReceiver().onReceive(app, new Intent().putExtra("id", 7).putExtra("time", anHourAgo));
		assertNull(ShadowPowerManager.getLatestWakeLock());
	}

	@Test
	public void cancelStoresNothing() {
		// Opened without an id extra; pressing Cancel after typing a description must store
		// nothing.
		ActivityController<WifiJumperCreateApmSchedule> controller = Robolectric.buildActivity(WifiJumperCreateApmSchedule.class).setup();
		editor = controller.get();
		((EditText) editor.findViewById(R.id.EditText01)).setText("Night");
		button(editor.getWindow().getDecorView(), R.string.cancel).performClick();
		controller.pause().stop().destroy();
		assertEquals(0, new ApmScheduleDao(app).getApmSchedules().size());
	}

	@Test
	public void recycledRowShowsTheDaysAndKeepAliveOfItsSchedule() {
		APMSchedule plain = new APMSchedule();
		APMSchedule weekend = new APMSchedule();
		weekend.getDaysOfWeek()[5] = true;
		weekend.setKeepWifiAlive(true);
		ApmScheduleDao dao = new ApmScheduleDao(app);
		dao.addApmSchedule(plain);
		dao.addApmSchedule(weekend);
		ListView list = (ListView) Robolectric.buildActivity(WifiJumperApmScheduler.class).setup().get().findViewById(R.id.lvAModeSchedules);
		// Row 0 is passed as the recycled view for row 1. The test checks that the adapter sets
		// the weekday and keep-alive views from the weekend schedule rather than keeping what row
		// 0 left in them.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.weekdays).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.keepWifiAlive).getVisibility());
	}
}
