/*
 * Exercises the zones screen WifiJumperLocations. A zone is a named WifiLocation holding radio
 * cell ids and an optional position, and it is stored through WifiLocationDao. Telephony and
 * location services are shadowed: inCell sets the current GSM cell, and positionKnown sets a last
 * known network fix at 48.1, 11.5. Tests build the screen after any stored data, drive it through
 * its create button, its context menu and menu item selection, then reread zone 0 from the DAO.
 */
package com.obronia.wifijumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.obronia.wifijumper.activity.WifiJumperLocations;
import com.obronia.wifijumper.bean.RadioCell;
import com.obronia.wifijumper.bean.WifiLocation;
import com.obronia.wifijumper.bean.WifiLocationPosition;
import com.obronia.wifijumper.dao.WifiLocationDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class ZonesTest extends AppTestCase {

	/**
	 * Set by storeZone or by the test itself; the long-press and choose helpers need it built
	 * first.
	 */
	private WifiJumperLocations screen;

	private void inCell(int cid) {
		GsmCellLocation cell = new GsmCellLocation();
		// The location area code is always 1, so only the cell id differs between tests.
		cell.setLacAndCid(1, cid);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
	}

	private void positionKnown() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(48.1);
		here.setLongitude(11.5);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	private void storeZone(int cid, boolean withPosition) {
		WifiLocation zone = new WifiLocation();
		zone.setName("Home");
		zone.getCellIdList().add(new RadioCell(cid));
		if (withPosition) {
			zone.setPosition(new WifiLocationPosition(1, 2));
		}
		new WifiLocationDao(app).addElement(zone);
		// The screen is built after the zone is stored, so its list starts with that zone as row
		// 0.
		screen = Robolectric.buildActivity(WifiJumperLocations.class).setup().get();
	}

	private ContextMenu longPressFirstZone() {
		ContextMenu menu = new ContextMenuBuilder(screen);
		// Menu info for row 0 with no view targets the zone stored by storeZone.
		screen.onCreateContextMenu(menu, null, new AdapterView.AdapterContextMenuInfo(null, 0, 0));
		return menu;
	}

	private void choose(int itemId) {
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
		// The item overrides getMenuInfo to return the row-0 info, so the selection applies to the
		// first zone.
		MenuItem item = new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
		screen.onContextItemSelected(item);
	}

	@Test
	public void createZoneFromCurrentCellWithItsPosition() {
		inCell(42);
		positionKnown();
		screen = Robolectric.buildActivity(WifiJumperLocations.class).setup().get();
		screen.btn_createLocation(null);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		((EditText) dialog.getView()).setText("Office");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work posted by the positive button before the DAO is read.
		shadowOf(Looper.getMainLooper()).idle();

		WifiLocation zone = new WifiLocationDao(app).getElement(0);
		assertEquals("Office", zone.getName());
		assertTrue(zone.containsCellId(42));
		// The new zone holds the current cell 42 and the latitude from positionKnown.
		assertEquals(48.1, zone.getPosition().getLatitude(), 0.0001);
	}

	@Test
	public void contextMenuOffersMapOnlyForZoneWithPosition() {
		storeZone(42, false);
		ContextMenu menu = longPressFirstZone();
		assertFalse(menu.findItem(R.id.opt_ShowOnMap).isVisible());
		assertTrue(menu.findItem(R.id.opt_getPosition).isVisible());
		// While the zone is unlocked, the lock item is titled setLock.
		assertEquals(screen.getString(R.string.setLock), menu.findItem(R.id.opt_setLock).getTitle());

		choose(R.id.opt_setLock);
		WifiLocation zone = new WifiLocationDao(app).getElement(0);
		// A position is written directly through the DAO, so the reopened menu sees a zone that is
		// both locked and placed.
		zone.setPosition(new WifiLocationPosition(1, 2));
		new WifiLocationDao(app).set(0, zone);
		menu = longPressFirstZone();
		assertTrue(menu.findItem(R.id.opt_ShowOnMap).isVisible());
		assertFalse(menu.findItem(R.id.opt_getPosition).isVisible());
		// After choosing the lock item once, its title switches to setUnlock.
		assertEquals(screen.getString(R.string.setUnlock), menu.findItem(R.id.opt_setLock).getTitle());
	}

	@Test
	public void getPositionInsideZoneStoresItAndShowsTheMap() {
		inCell(42);
		positionKnown();
		storeZone(42, false);
		choose(R.id.opt_getPosition);

		assertEquals(11.5, new WifiLocationDao(app).getElement(0).getPosition().getLongitude(), 0.0001);
		// Storing the position also starts an activity for a geo URI to show it on a map.
		assertEquals("geo", shadowOf(screen).getNextStartedActivity().getData().getScheme());
	}

	@Test
	public void getPositionOutsideZoneStoresNothing() {
		// The current cell 43 is not in the zone's cell list, which holds only 42, so no position
		// is stored and no map is started.
		inCell(43);
		positionKnown();
		storeZone(42, false);
		choose(R.id.opt_getPosition);

		assertNull(new WifiLocationDao(app).getElement(0).getPosition());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
