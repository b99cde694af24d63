/*
 * Tests the app's screens and the boot receiver under Robolectric. Each test builds an activity or
 * calls a receiver, then checks the service, activity or dialog it starts, or the text it shows.
 * Started services and activities are read from the shadow application's queues, and dialogs are
 * read from the latest one shown.
 */
package com.obronia.wifijumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import com.obronia.wifijumper.activity.HelpActivity;
import com.obronia.wifijumper.activity.LicensingFailed;
import com.obronia.wifijumper.activity.WifiJumperApmScheduler;
import com.obronia.wifijumper.activity.WifiJumperChangeLog;
import com.obronia.wifijumper.activity.WifiJumperCreateApmSchedule;
import com.obronia.wifijumper.activity.WifiJumperCredits;
import com.obronia.wifijumper.activity.WifiJumperMain;
import com.obronia.wifijumper.activity.WifiJumperPreferences;
import com.obronia.wifijumper.alarm.misc.BootUpReceiver;
import com.obronia.wifijumper.alarm.misc.HelloTabWidget;
import com.obronia.wifijumper.services.ScanWifiServiceRemoteImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends AppTestCase {

	private String nextService() {
		// Takes the next started service off the shadow queue, so each call sees a later start;
		// returns null when none is left.
		Intent started = shadowOf(app).getNextStartedService();
		return started == null ? null : started.getComponent().getClassName();
	}

	private String dialogText() {
		// The message text of the most recent alert dialog.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private void accept() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper before the test checks its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mainStartButtonStartsTheScanService() {
		// Only the network provider is enabled, which MyWifiHelper.isLocationEnabled accepts on
		// its own.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		WifiJumperMain main = Robolectric.buildActivity(WifiJumperMain.class).setup().get();
		main.findViewById(R.id.ButtonStartStop).performClick();
		assertEquals(ScanWifiServiceRemoteImpl.class.getName(), nextService());
		// After the start, the energy-saving hint is expected as the dialog text.
		assertEquals(main.getString(R.string.hint_energy_savings), dialogText());
	}

	@Test
	public void mainStartButtonWithLocationOffOnlyAsksForIt() {
		// With location off, the click must start no service and only show the request to turn
		// location on.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		WifiJumperMain main = Robolectric.buildActivity(WifiJumperMain.class).setup().get();
		main.findViewById(R.id.ButtonStartStop).performClick();
		assertNull(nextService());
		AlertDialog askForLocation = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(main.getString(R.string.gps_network_not_enabled),
				((TextView) askForLocation.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void cellLineFollowsTheCellUntilMainIsClosed() {
		ActivityController<WifiJumperMain> controller = Robolectric.buildActivity(WifiJumperMain.class).setup();
		WifiJumperMain main = controller.get();
		TextView cellLine = (TextView) main.findViewById(R.id.TextViewStatus01);
		// The permission grant arrives twice; the cell line must still follow the cell, and it
		// must stop following once Main is destroyed.
		for (int grant = 0; grant < 2; grant++) {
			main.onRequestPermissionsResult(WifiJumperMain.MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION,
					new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
		}
		// The shadow telephony manager reports the new cell to its listeners, and the test expects
		// this to update the line.
		shadowOf(WifiJumperSingleton.getInstance().getTelephonyManager()).setCellLocation(cell(4711));
		assertTrue(cellLine.getText().toString().contains("4711"));

		controller.pause().stop().destroy();
		shadowOf(WifiJumperSingleton.getInstance().getTelephonyManager()).setCellLocation(cell(815));
		// Setting cell 815 after destroy must leave the line at 4711.
		assertTrue(cellLine.getText().toString().contains("4711"));
	}

	private GsmCellLocation cell(int cid) {
		GsmCellLocation cell = new GsmCellLocation();
		// Area code 1 with the given cell id.
		cell.setLacAndCid(1, cid);
		return cell;
	}

	@Test
	public void bootStartsTheServiceOnlyWithAutostart() {
		// With autostart off, boot must start nothing; with it on, boot must start the scan
		// service.
		WifiJumperSingleton.getInstance().getParams().setPrefs_autostart(false);
		new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(nextService());

		WifiJumperSingleton.getInstance().getParams().setPrefs_autostart(true);
		new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(ScanWifiServiceRemoteImpl.class.getName(), nextService());
	}

	@Test
	public void schedulerMenuOpensTheEditor() {
		WifiJumperApmScheduler scheduler = Robolectric.buildActivity(WifiJumperApmScheduler.class).setup().get();
		// Selecting the add item of the menu must open the schedule editor.
		scheduler.onOptionsItemSelected(new RoboMenuItem(R.id.opt_addApmSchedule));
		assertEquals(WifiJumperCreateApmSchedule.class.getName(), shadowOf(scheduler).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void preferencesShowTheChangedScanInterval() {
		// Back from a screen that the preferences opened, such as the Wi-Fi settings.
		PreferenceActivity prefs = Robolectric.buildActivity(WifiJumperPreferences.class).setup().pause().resume().get();
		// Writes 90 through the screen's own preferences. The title is then expected to show it
		// via prefs_interval_long, and the parameters are expected to hold it as the integer 90.
		prefs.getPreferenceManager().getSharedPreferences().edit().putString("aktualisierungsFrequenzSec", "90").commit();
		assertEquals(prefs.getString(R.string.prefs_interval_long, "90"), prefs.findPreference("aktualisierungsFrequenzSec").getTitle());
		assertEquals(90, (int) WifiJumperSingleton.getInstance().getParams().getPrefs_scan_interval_int());
	}

	@Test
	public void creditsSendLogsThroughTheFileProvider() {
		// Logging is switched on before the screen opens.
		app.getSharedPreferences(WifiJumperApplicationImpl.PREFS_NAME, 0).edit().putBoolean("loggingOnOff", true).commit();
		WifiJumperCredits credits = Robolectric.buildActivity(WifiJumperCredits.class).setup().get();
		credits.findViewById(R.id.ButtonSendLogs).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The chooser wraps the send intent, whose stream must be a content URI under the app's
		// file provider authority.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", log.getScheme());
		assertEquals("com.obronia.wifijumper.provider", log.getAuthority());
	}

	@Test
	public void changeLogShowsTheAssetAndGoesOnToMain() {
		WifiJumperChangeLog changeLog = Robolectric.buildActivity(WifiJumperChangeLog.class).setup().get();
		// The change log dialog must have text, and accepting it must open Main.
		assertTrue(dialogText().length() > 0);
		accept();
		assertEquals(WifiJumperMain.class.getName(), shadowOf(changeLog).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void licensingFailedShowsItsTextAndCloses() {
		LicensingFailed failed = Robolectric.buildActivity(LicensingFailed.class).setup().get();
		// Accepting the dialog must finish the activity.
		assertTrue(dialogText().length() > 0);
		accept();
		assertTrue(failed.isFinishing());
	}

	@Test
	public void helpOpensTheManual() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Help is expected to start a view intent for the manual as soon as it is set up.
		Intent view = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().toString().startsWith("http://docs-site.example/"));
	}

	@Test
	public void tabWidgetHoldsEveryScreen() {
		HelloTabWidget tabs = Robolectric.buildActivity(HelloTabWidget.class).setup().get();
		// Main is the tab shown first, and each of the six other tags must have a tab spec.
		assertEquals("main", tabs.getTabHost().getCurrentTabTag());
		for (String tag : new String[] { "settings", "zones", "apmscheduler", "wifisettings", "help", "credits" }) {
			assertNotNull(tag, shadowOf(tabs.getTabHost()).getSpecByTag(tag));
		}
	}
}
