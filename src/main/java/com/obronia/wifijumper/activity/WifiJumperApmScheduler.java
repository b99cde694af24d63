/*
 * Activity that lists the stored airplane-mode schedules and lets the user add, edit or delete
 * them. refreshView picks between the list layout and the empty layout from ApmScheduleDao, and it
 * runs again on every resume, so changes made in WifiJumperCreateApmSchedule show up on return. A
 * row tap opens that editor with the row position as "id". The context menu's delete removes the
 * matching alarm through MyAlarmManager before the DAO entry, then rebuilds the screen.
 */
package com.obronia.wifijumper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obronia.wifijumper.R;
import com.obronia.wifijumper.alarm.misc.Logger;
import com.obronia.wifijumper.alarm.misc.MyAlarmManager;
import com.obronia.wifijumper.bean.APMSchedule;
import com.obronia.wifijumper.dao.ApmScheduleDao;
import com.obronia.wifijumper.listadapter.ApmSchedulerAdapter;

/**
 * Screenview to show planed WiFi Scheduler.
 */
public class WifiJumperApmScheduler extends Activity {

	/**
	 * Request code passed with the add intent.
	 */
	private static final int CREATE_APM = 0;

	private Logger log = new Logger(getClass());

	private ListView lvAModeSchedules;
	private ApmSchedulerAdapter apmSchedulerAdapter;
	private ApmScheduleDao apmScheduleDao;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.apmScheduleDao = new ApmScheduleDao(this);

		// onResume also calls refreshView, so on first start the view is built twice.
		this.refreshView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.menu_apm_schedule, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.opt_addApmSchedule:
			this.log.d("Option 'opt_addApmSchedule' gedrueckt");
			// The editor starts without an "id" extra, so it reads -1 and creates a new schedule.
			this.startActivityForResult(new Intent(getApplicationContext(), WifiJumperCreateApmSchedule.class), CREATE_APM);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * setContentView replaces the whole view tree each time, so createList must re-find the
	 * ListView and re-attach its listeners and adapter after every switch to the list layout.
	 */
	private void refreshView() {
		if (this.apmScheduleDao.hasApmSchedules()) {
			this.setContentView(R.layout.amodeschedules);
			this.createList();
		} else {
			this.setContentView(R.layout.amodeschedules_empty);
		}
	}

	/**
	 * Creates the initially Entry-List
	 */
	private void createList() {

		// The ListView with all planed Schedules
		this.lvAModeSchedules = this.findViewById(R.id.lvAModeSchedules);
		// Minimum height in pixels, not density-independent units.
		this.lvAModeSchedules.setMinimumHeight(300);

		// Click on an item opens the schedule for editing
		this.lvAModeSchedules.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WifiJumperApmScheduler.this.log.v("Schedule selektiert: " + position);
				WifiJumperApmScheduler.this.editEntry(position);
			}
		});
		// Needed so a long press raises onCreateContextMenu for rows of this list.
		this.registerForContextMenu(this.lvAModeSchedules);

		// Daten fuer die Entries holen
		APMSchedule[] apmSchedules = this.apmScheduleDao.getApmSchedules().toArray(new APMSchedule[0]);

		// The adapter gets a snapshot array, so later DAO changes appear only after refreshView
		// rebuilds it.
		this.apmSchedulerAdapter = new ApmSchedulerAdapter(this, R.layout.amodeschedulesrow, 0, apmSchedules);
		this.lvAModeSchedules.setAdapter(this.apmSchedulerAdapter);

	}

	/**
	 * Create the ContextMenu if an Entry was clicked
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		this.getMenuInflater().inflate(R.menu.contextapmschedule, menu);
	}

	/**
	 * Time for Action if the ContextMenu is opend
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.opt_deleteSchedule:
			this.log.d("Schedule loeschen!");
			// The row id reported by the adapter is narrowed to int and used as the schedule index
			// for both alarm and storage removal.
			this.deleteEntry((int) info.id);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Löscht einen ausgewählten Eintrag
	 * 
	 * @param position
	 *                Position des Eintrages in der Liste
	 */
	private void deleteEntry(int position) {
		try {

			// The alarm is cancelled first, so it does not fire for a schedule that no longer
			// exists.
			MyAlarmManager.getInstance(this).removeAPMAlarmById(position);

			this.apmScheduleDao.removeApmSchedule(position);

			// Rebuilding here also switches to the empty layout once the last schedule is deleted.
			this.refreshView();

		} catch (Exception e) {
			// Any failure in the steps above, either removal or the rebuild, ends here and shows a
			// short toast. The exception itself is not logged.
			this.log.e("Fehler:");
			Toast.makeText(this.getApplicationContext(), R.string.toast_del_failed, Toast.LENGTH_SHORT).show();
		}

	}

	private void editEntry(int pos) {
		Intent intent = new Intent(this.getApplicationContext(), WifiJumperCreateApmSchedule.class);
		// The list position doubles as the schedule id that the editor passes to
		// ApmScheduleDao.getApmSchedule.
		intent.putExtra("id", pos);
		this.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.refreshView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
