/*
 * Maps the icon-set preference stored in WifiJumperSingleton to a notification drawable for each
 * of three connection states. NONE, or any value outside 1 to 3, gives -1, which is not a valid
 * drawable id and means that no icon should be shown. For example, a setting of 3 makes
 * getIconConnected return ic_stat_notify_connected_fresh.
 */
package com.obronia.wifijumper.alarm.misc;

import com.obronia.wifijumper.WifiJumperSingleton;
import com.obronia.wifijumper.alarm.R;

public class IconSetProvider {

	public static final int NONE = 0;
	public static final int CLASSIC = 1;
	public static final int MODERN = 2;
	public static final int DESIGN = 3;
	
	/**
	 * Read from the singleton on every call, so a changed setting takes effect the next time an
	 * icon is requested.
	 */
	public int getSelected() {
		return WifiJumperSingleton.getInstance().getParams().getPrefs_icon_set_int();
	}
	
	public int getIconDown() {
		
		switch (this.getSelected()) {
		case NONE :
			return -1;
		case CLASSIC :
			return R.drawable.ic_stat_notify_wj_down;
		case MODERN :
			return R.drawable.ic_stat_notify_down;	
		case DESIGN :
			return R.drawable.ic_stat_notify_down_fresh;
		default :
			return -1;				
		}
	}
	
	public int getIconConnected() {
		
		switch (this.getSelected()) {
		case NONE :
			return -1;
		case CLASSIC :
			return R.drawable.ic_stat_notify_wj_connected;
		case MODERN :
			return R.drawable.ic_stat_notify_connected;	
		case DESIGN :
			return R.drawable.ic_stat_notify_connected_fresh;
		default :
			return -1;				
		}		
	}
	
	public int getIconDisconnected() {
		
		switch (this.getSelected()) {
		case NONE :
			return -1;
		case CLASSIC :
			return R.drawable.ic_stat_notify_wj_disconnected;
		case MODERN :
			return R.drawable.ic_stat_notify_disconnected;	
		case DESIGN :
			return R.drawable.ic_stat_notify_disconnected_fresh;
		default :
			return -1;				
		}		
	}
}
