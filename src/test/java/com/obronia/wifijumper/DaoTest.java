/*
 * Stores one zone and one schedule through their DAOs and reads both back through
 * InitParamDao.loadAll, checking that the name, cell id, position, description and start hour
 * survive.
 */
package com.obronia.wifijumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obronia.wifijumper.bean.APMSchedule;
import com.obronia.wifijumper.bean.InitParams;
import com.obronia.wifijumper.bean.RadioCell;
import com.obronia.wifijumper.bean.WifiLocation;
import com.obronia.wifijumper.bean.WifiLocationPosition;
import com.obronia.wifijumper.dao.ApmScheduleDao;
import com.obronia.wifijumper.dao.InitParamDao;
import com.obronia.wifijumper.dao.WifiLocationDao;

import org.junit.Test;

public class DaoTest extends AppTestCase {

	@Test
	public void zonesAndSchedulesSurviveAReloadFromStorage() {
		WifiLocation zone = new WifiLocation();
		zone.setName("Home");
		// Cell 4711 is the id that containsCellId must find after the reload.
		zone.getCellIdList().add(new RadioCell(4711));
		zone.setPosition(new WifiLocationPosition(48.1, 11.5));
		new WifiLocationDao(app).addElement(zone);
		APMSchedule night = new APMSchedule();
		night.setDescription("Night");
		night.setHourBegin(23);
		new ApmScheduleDao(app).addApmSchedule(night);

		// Loads the parameters anew from storage rather than from the objects built above.
		InitParams reloaded = InitParamDao.loadAll();

		WifiLocation stored = reloaded.getPrefs_list_wifi_zones().get(0);
		assertEquals("Home", stored.getName());
		assertTrue(stored.containsCellId(4711));
		// Doubles are compared with a tolerance of 0.0001.
		assertEquals(11.5, stored.getPosition().getLongitude(), 0.0001);
		assertEquals("Night", reloaded.getPrefs_list_apm_schedules().get(0).getDescription());
		assertEquals(23, reloaded.getPrefs_list_apm_schedules().get(0).getHourBegin());
	}
}
