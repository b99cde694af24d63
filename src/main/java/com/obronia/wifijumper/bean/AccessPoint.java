/*
 * Extends the platform WifiConfiguration with its own SSID, BSSID, network id, signal level and
 * security flag, kept in private fields and read through getters. The copy constructor pulls SSID,
 * BSSID and networkId from a given configuration, and equality between two instances depends on
 * SSID alone.
 */
package com.obronia.wifijumper.bean;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

public class AccessPoint extends WifiConfiguration {

	@SuppressWarnings("unused")
	private static final AccessPoint CREATOR = new AccessPoint();
	
	/**
	 * These private fields hide the inherited public SSID and BSSID, so this class's methods read
	 * and write only their own copies.
	 */
	private String SSID="dummy";
	private String BSSID="dummy";
	private int level=-99999;
	private boolean hasSecurity=false;
	private int netId;
	/** 0 none, 1 WEP, 2 PSK, 3 EAP, as read from a scan result's capabilities. */
	public int security;
	
	public boolean isHasSecurity() {
		return hasSecurity;
	}


	public void setHasSecurity(boolean hasSecurity) {
		this.hasSecurity = hasSecurity;
	}

	public AccessPoint(){}
	
	/**
	 * Level and hasSecurity keep their defaults here until their setters run.
	 */
	public AccessPoint(WifiConfiguration wc){
		
		super();

		this.SSID=wc.SSID;
		this.BSSID=wc.BSSID;
		this.netId=wc.networkId;
	}
	
	public AccessPoint(Context context, ScanResult result) {
		this.SSID = result.SSID;
		this.BSSID = result.BSSID;
		this.level = result.level;
		String capabilities = result.capabilities == null ? "" : result.capabilities;
		if (capabilities.contains("WEP")) {
			security = 1;
		} else if (capabilities.contains("PSK")) {
			security = 2;
		} else if (capabilities.contains("EAP")) {
			security = 3;
		}
		this.hasSecurity = security != 0;
	}

	public String getSSID() {
		return SSID;
	}
	public void setSSID(String sSID) {
		SSID = sSID;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getNetId() {
		return netId;
	}
	public void setNetId(int netId) {
		this.netId = netId;
	}
	public String getBSSID() {
		return BSSID;
	}
	public void setBSSID(String bSSID) {
		BSSID = bSSID;
	}
	/**
	 * For example, two points with SSID "Cafe" but different BSSIDs are equal; any other kind of
	 * object falls back to WifiConfiguration's equality. Two points without an SSID are equal.
	 */
	@Override
	public boolean equals(Object o) {
		
		if(o instanceof AccessPoint){
			return TextUtils.equals(((AccessPoint)o).SSID, this.SSID);
		} else {
			return super.equals(o);
		}
	}

	/** Follows equals: points with the same SSID share a hash code. */
	@Override
	public int hashCode() {
		return SSID == null ? 0 : SSID.hashCode();
	}
	
	@Override
	public String toString() {
		
		return new StringBuilder()
						.append("AccessPoint [netId=")
						.append(netId)
						.append(", SSID=")
						.append(SSID)
						.append(", BSSID=")
						.append(BSSID)
						.append(", level=")
						.append(level)
						.append(", hasSecurity=")
						.append(hasSecurity)
						.append("]")
						.toString();
	}
	
	
}
