/*
 * Holds one serializable time-window schedule: a description, an active flag, begin and end hour
 * and minute, seven day flags and two keep-alive flags, all set through plain setters. The
 * constructor draws two random alarm ids that have no setters, so they stay fixed for the object's
 * life and travel with it through serialization. No method checks ranges or relates begin to end;
 * callers own that.
 */
package com.obronia.wifijumper.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

public class APMSchedule implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String description="";

	private boolean active=false;
	
	/**
	 * Setters store hours and minutes as given, with no range check, so any int is kept.
	 */
	private int hourBegin=0;
	private int hourEnd=0;
	private int minuteBegin=0;
	private int minuteEnd=0;
	
	/**
	 * The -1 defaults never survive construction, since the constructor overwrites both ids.
	 */
	private int idAlarmBegin=-1;
	private int idAlarmEnd=-1;
	
	/**
	 * Seven flags, all false at first.
	 */
	private boolean[] daysOfWeek=new boolean[7];
	
	private boolean keepWifiAlive=false;
	private boolean keepBluetoothAlive=false;

	public boolean isKeepBluetoothAlive() {
		return keepBluetoothAlive;
	}

	public void setKeepBluetoothAlive(boolean keepBluetoothAlive) {
		this.keepBluetoothAlive = keepBluetoothAlive;
	}

	public boolean isKeepWifiAlive() {
		return keepWifiAlive;
	}

	public void setKeepWifiAlive(boolean keepWifiAlive) {
		this.keepWifiAlive = keepWifiAlive;
	}
	
	/**
	 * Each nextInt(999999) call yields a value from 0 to 999998, drawn independently for begin and
	 * end.
	 */
	public APMSchedule(){
		
		Random rand = new Random();
		
		idAlarmBegin=rand.nextInt(999999);
		idAlarmEnd=rand.nextInt(999999);
	
	}

	public int getIdAlarmBegin() {
		return idAlarmBegin;
	}

	public int getIdAlarmEnd() {
		return idAlarmEnd;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getHourBegin() {
		return hourBegin;
	}

	public void setHourBegin(int hourBegin) {
		this.hourBegin = hourBegin;
	}

	public int getHourEnd() {
		return hourEnd;
	}

	public void setHourEnd(int hourEnd) {
		this.hourEnd = hourEnd;
	}

	public int getMinuteBegin() {
		return minuteBegin;
	}

	public void setMinuteBegin(int minuteBegin) {
		this.minuteBegin = minuteBegin;
	}

	public int getMinuteEnd() {
		return minuteEnd;
	}

	public void setMinuteEnd(int minuteEnd) {
		this.minuteEnd = minuteEnd;
	}

	/**
	 * Replaces a null array with seven false flags, for instance after setDaysOfWeek(null); the
	 * stored array itself is returned, so writes to it change the schedule.
	 */
	public boolean[] getDaysOfWeek() {
		if(this.daysOfWeek==null) this.daysOfWeek=new boolean[]{false,false,false,false,false,false,false};
		return daysOfWeek;
	}

	/**
	 * Stores the caller's array reference as is, without a length check.
	 */
	public void setDaysOfWeek(boolean[] daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}
	
	@Override
	public String toString() {
		
		return "["+
				"desc="+this.description+
				", active="+this.active+
				", hB="+this.hourBegin+
				", mB="+this.minuteBegin+
				", hE="+this.hourEnd+
				", mE="+this.minuteEnd+
				", idB="+this.idAlarmBegin+
				", idE="+this.idAlarmEnd+
				", days="+Arrays.toString(this.daysOfWeek)+
				", wifi="+this.keepWifiAlive+
				"]";
	}
	

}
