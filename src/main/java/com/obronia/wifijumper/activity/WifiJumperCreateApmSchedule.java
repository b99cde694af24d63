/*
 * Editor activity for one airplane-mode schedule. An "id" extra of 0 or more loads that schedule
 * from ApmScheduleDao for editing, while a missing extra (-1) starts a new one with begin and end
 * set to the current time. Two TimePickerDialogs write begin and end straight into the schedule.
 * onSave copies the checkboxes and description into it, stores it, and reapplies every alarm when
 * the service runs. onSave also runs on every pause, so leaving the screen stores the schedule.
 */
package com.obronia.wifijumper.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obronia.wifijumper.R;
import com.obronia.wifijumper.alarm.misc.MyAlarmManager;
import com.obronia.wifijumper.alarm.misc.MyWifiHelper;
import com.obronia.wifijumper.bean.APMSchedule;
import com.obronia.wifijumper.dao.ApmScheduleDao;

import java.util.Calendar;
import java.util.Locale;

public class WifiJumperCreateApmSchedule extends Activity {

	private Button startButton;
	private Button stopButton;
	private TextView description;
	private CheckBox chkActive;
	private CheckBox chkKeepWifiAlive;
	private CheckBox chkMo;
	private CheckBox chkDi;
	private CheckBox chkMi;
	private CheckBox chkDo;
	private CheckBox chkFr;
	private CheckBox chkSa;
	private CheckBox chkSo;

	/**
	 * Working copy that the time callbacks and onSave change. It is replaced on each call to
	 * setValues.
	 */
	private APMSchedule schedule = null;
	/**
	 * Index in the DAO of the schedule being edited, or -1 for a new one. It decides between set
	 * and add in onSave.
	 */
	private int schedule_id = -1;
	/** Set once Save or Cancel closes the screen. */
	private boolean closed = false;

	private ApmScheduleDao apmScheduleDao;

	// Dialog IDs
	static final int TIME_DIALOG_START = 0;
	static final int TIME_DIALOG_END = 1;

	// callback for time-picking
	private TimePickerDialog.OnTimeSetListener mTimeSetListenerStart = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// Keeps the button label and the schedule in step. The same formatter is used when the
			// screen is filled.
			startButton.setText(MyWifiHelper.getFormattedTime(hourOfDay, minute));

			schedule.setHourBegin(hourOfDay);
			schedule.setMinuteBegin(minute);

		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListenerStop = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			schedule.setHourEnd(hourOfDay);
			schedule.setMinuteEnd(minute);

			stopButton.setText(MyWifiHelper.getFormattedTime(schedule.getHourEnd(), schedule.getMinuteEnd()));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createapmschedule);

		startButton = findViewById(R.id.ButtonStart);

		stopButton = findViewById(R.id.ButtonStop);

		description = findViewById(R.id.EditText01);

		chkActive = findViewById(R.id.CheckBoxActivate);

		chkKeepWifiAlive = findViewById(R.id.CheckBoxKeepWifiAlive);

		chkMo = findViewById(R.id.CheckBoxMo);
		chkDi = findViewById(R.id.CheckBoxDi);
		chkMi = findViewById(R.id.CheckBoxMi);
		chkDo = findViewById(R.id.CheckBoxDo);
		chkFr = findViewById(R.id.CheckBoxFr);
		chkSa = findViewById(R.id.CheckBoxSa);
		chkSo = findViewById(R.id.CheckBoxSo);

		apmScheduleDao = new ApmScheduleDao(this);

		Intent intent = getIntent();
		// -1 is the default when the extra is absent and means "create new".
		int id = intent.getIntExtra("id", -1);
		setValues(id);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		int id = intent.getIntExtra("id", -1);
		// Runs again on each resume, so for an existing id the fields are reloaded from storage
		// each time the screen comes back.
		setValues(id);
	}

	private void setValues(int id) {

		// The id is both the list position and the DAO index.
		if (id >= 0) {
			schedule_id = id;
			APMSchedule sched = apmScheduleDao.getApmSchedule(id);
			schedule = sched;

			description.setText(sched.getDescription());
			chkActive.setChecked(sched.isActive());
			chkKeepWifiAlive.setChecked(sched.isKeepWifiAlive());

			// Set Days
			boolean[] dow = sched.getDaysOfWeek();
			// Index 0 of the day array maps to chkMo and index 6 to chkSo. onSave builds the array
			// in the same order.
			chkMo.setChecked(dow[0]);
			chkDi.setChecked(dow[1]);
			chkMi.setChecked(dow[2]);
			chkDo.setChecked(dow[3]);
			chkFr.setChecked(dow[4]);
			chkSa.setChecked(dow[5]);
			chkSo.setChecked(dow[6]);

		} else {
			// For a new schedule the id stays -1, and the checkboxes and description keep whatever
			// the layout holds.
			schedule = new APMSchedule();
			// set current time
			schedule.setHourBegin(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			schedule.setMinuteBegin(Calendar.getInstance().get(Calendar.MINUTE));
			schedule.setHourEnd(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			schedule.setMinuteEnd(Calendar.getInstance().get(Calendar.MINUTE));
		}

		// Runs for both branches, so the buttons always show the schedule's current times.
		startButton.setText(MyWifiHelper.getFormattedTime(schedule.getHourBegin(), schedule.getMinuteBegin()));
		stopButton.setText(MyWifiHelper.getFormattedTime(schedule.getHourEnd(), schedule.getMinuteEnd()));

	}

	public void onSave(View view) {
		schedule.setActive(chkActive.isChecked());
		schedule.setKeepWifiAlive(chkKeepWifiAlive.isChecked());

		// Whitespace-only input trims to empty and is then replaced by the untitled string.
		String desc = description.getEditableText().toString().trim();
		if (desc.length() < 1) {
			desc = getString(R.string.strUntitled);
		}

		schedule.setDescription(desc);

		// Must keep the same order as the reads in setValues.
		boolean[] dow = { chkMo.isChecked(), chkDi.isChecked(), chkMi.isChecked(), chkDo.isChecked(), chkFr.isChecked(),
				chkSa.isChecked(), chkSo.isChecked() };
		schedule.setDaysOfWeek(dow);

		// Falls noch keine Values in der DB sind, Resetten und neues Array
		// anlegen
		if (!apmScheduleDao.hasApmSchedules()) {
			apmScheduleDao.resetApmSchedules();
		}

		if (schedule_id >= 0) {
			// Clears every airplane-mode alarm before the edit is stored. They come back only
			// through the branch below, when the service is running.
			MyAlarmManager.getInstance(this).removeAPMAlarms();
			apmScheduleDao.setApmSchedule(schedule_id, schedule);
		} else {
			apmScheduleDao.addApmSchedule(schedule);
		}
		schedule_id = -1;

		// The Service is running, restart all Alarms
		if (MyWifiHelper.isServiceRunning(getApplicationContext())) {
			// Re-registers alarms for the full stored list, not just this schedule.
			MyAlarmManager.getInstance(getApplicationContext()).setAPMAlarmList(apmScheduleDao.getApmSchedules());
		}

		onCancel(view);
	}

	public void onCancel(View view) {
		// Set before finish(), so the save in onPause stores nothing after Save or Cancel.
		closed = true;
		finish();
	}

	public void setBegin(View view) {
		showDialog(TIME_DIALOG_START);
	}

	public void setEnd(View view) {
		// delete and call onCreateDialog to refresh
		removeDialog(TIME_DIALOG_END);
		// The end dialog is removed before it is shown, so onCreateDialog builds it again with the
		// current end time.
		showDialog(TIME_DIALOG_END);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// A locale with an AM/PM clock gets a 12-hour picker. Any other locale gets a 24-hour
		// picker.
		boolean is24h = !MyWifiHelper.hasAmPmClock(Locale.getDefault());

		switch (id) {
		case TIME_DIALOG_START:
			return new TimePickerDialog(this, mTimeSetListenerStart, schedule.getHourBegin(), schedule.getMinuteBegin(), is24h);
		case TIME_DIALOG_END:
			return new TimePickerDialog(this, mTimeSetListenerStop, schedule.getHourEnd(), schedule.getMinuteEnd(), is24h);
		default:
			return null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Passes a null view to onSave, which then calls onCancel and finish(); a screen closed by
		// Save or Cancel is not saved again.
		if (!closed) {
			onSave(null);
		}

	}

}
