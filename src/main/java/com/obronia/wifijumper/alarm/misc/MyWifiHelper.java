/*
 * Static helpers used across the app: whether the scan service runs, whether location and a
 * mobile network are available, the current radio cell, the installed version and the display
 * of a time of day in the locale's 12- or 24-hour form.
 */
package com.obronia.wifijumper.alarm.misc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.obronia.wifijumper.bean.RadioCell;
import com.obronia.wifijumper.services.ScanWifiServiceRemoteImpl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MyWifiHelper {

	private static Logger log = new Logger(MyWifiHelper.class);

	public static boolean isServiceRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
			if (ScanWifiServiceRemoteImpl.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * True when the device has a phone radio, so that radio cells can be read.
	 */
	public static boolean isMobileNetworkAvailable(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The serving cell: the first registered entry of the cell info list with a known id, else the
	 * GSM or CDMA cell location; null when neither gives one.
	 */
	public static RadioCell getCellId(List<CellInfo> cellInfos, CellLocation cellLocation) {
		if (cellInfos != null) {
			for (CellInfo ci : cellInfos) {
				int id = -1;
				if (ci instanceof CellInfoGsm) {
					id = ((CellInfoGsm) ci).getCellIdentity().getCid();
				} else if (ci instanceof CellInfoLte) {
					id = ((CellInfoLte) ci).getCellIdentity().getCi();
				} else if (ci instanceof CellInfoWcdma) {
					id = ((CellInfoWcdma) ci).getCellIdentity().getCid();
				} else if (ci instanceof CellInfoCdma) {
					id = ((CellInfoCdma) ci).getCellIdentity().getBasestationId();
				}
				if (ci.isRegistered() && id > -1 && id != Integer.MAX_VALUE) {
					return new RadioCell(id);
				}
			}
		}
		int cid = -1;
		if (cellLocation instanceof GsmCellLocation) {
			cid = ((GsmCellLocation) cellLocation).getCid();
		} else if (cellLocation instanceof CdmaCellLocation) {
			cid = ((CdmaCellLocation) cellLocation).getBaseStationId();
		}
		return cid > -1 ? new RadioCell(cid) : null;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			log.error("Paketinfo nicht lesbar", e);
			return null;
		}
	}

	/**
	 * For example 22:05 as "22:05", or as "10:05 PM" where the locale uses an AM/PM clock.
	 */
	public static String getFormattedTime(int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		Locale locale = Locale.getDefault();
		return new SimpleDateFormat(hasAmPmClock(locale) ? "h:mm a" : "HH:mm", locale).format(cal.getTime());
	}

	public static boolean hasAmPmClock(Locale locale) {
		DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
		return format instanceof SimpleDateFormat && ((SimpleDateFormat) format).toPattern().contains("a");
	}
}
