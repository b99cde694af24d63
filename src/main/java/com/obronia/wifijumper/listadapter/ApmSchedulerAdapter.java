/*
 * Builds list rows for airplane-mode schedules. Each row shows the schedule's description, its
 * begin–end time range and an active or inactive label in green or red. It also shows a line of
 * weekday abbreviations and a keep-WiFi-alive marker. Recycled row views are reused when
 * available, and the schedule for a row is looked up by position in the array passed to the
 * constructor.
 */
package com.obronia.wifijumper.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obronia.wifijumper.R;
import com.obronia.wifijumper.alarm.misc.Logger;
import com.obronia.wifijumper.alarm.misc.MyWifiHelper;
import com.obronia.wifijumper.bean.APMSchedule;

public class ApmSchedulerAdapter extends ArrayAdapter<APMSchedule> {
	private final static Logger log = new Logger(ApmSchedulerAdapter.class);
	/**
	 * Same array handed to ArrayAdapter; getView indexes it directly by position.
	 */
	private APMSchedule[] apmSchedules;
	private Context context;

	/**
	 * The Object[] must actually be an APMSchedule[] at runtime. Otherwise the cast throws
	 * ClassCastException, as it would for a plain Object[] from List.toArray().
	 */
	public ApmSchedulerAdapter(Context context, int resource,
			int textViewResourceId, Object[] apmSchedules) {
		super(context, resource, textViewResourceId, (APMSchedule[]) apmSchedules);
		this.context = context;
		this.apmSchedules = (APMSchedule[]) apmSchedules;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// A new row is inflated only when no recycled view is supplied. It is not attached to
			// parent, as a list item requires.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.amodeschedulesrow,
						parent, false);
			}

			TextView headerTextView = convertView
					.findViewById(R.id.apmDescription);

			TextView apmTimeTextView = convertView
					.findViewById(R.id.apmTime);
			TextView apmActiveTextView = convertView
					.findViewById(R.id.apmActive);

			TextView apmWeekdaysTextView = convertView
					.findViewById(R.id.weekdays);
			TextView apmKeepAliveTextView = convertView
					.findViewById(R.id.keepWifiAlive);

			headerTextView.setText(apmSchedules[position].getDescription());

			// Both ends are formatted by MyWifiHelper.getFormattedTime and joined with " - ".
			apmTimeTextView.setText(MyWifiHelper.getFormattedTime(
					apmSchedules[position].getHourBegin(),
					apmSchedules[position].getMinuteBegin())
					+ " - "
					+ MyWifiHelper.getFormattedTime(
							apmSchedules[position].getHourEnd(),
							apmSchedules[position].getMinuteEnd()));

			if (apmSchedules[position].isActive()) {
				apmActiveTextView.setText(R.string.txt_Active);
				apmActiveTextView
						.setTextColor(Color
								.argb(255, 164, 198, 57));
			} else {
				apmActiveTextView.setText(R.string.txt_Inactive);
				apmActiveTextView
						.setTextColor(Color
								.argb(255, 255, 15, 15));
			}

			// Wochentage setzten
			StringBuilder wochentage = new StringBuilder();
			// Index 0 is Monday through index 6 Sunday, and indices beyond 6 match no case and add
			// nothing. Every day except Sunday is followed by a space. So Monday and Wednesday
			// give the strMon and strWed texts with a trailing space, while Friday and Sunday give
			// none at the end.
			for (int i = 0; i < apmSchedules[position].getDaysOfWeek().length; i++) {
				if (apmSchedules[position].getDaysOfWeek()[i]) {
					switch (i) {
					case 0:
						wochentage.append(context.getString(R.string.strMon));
						wochentage.append(" ");
						break;
					case 1:
						wochentage.append(context.getString(R.string.strTue));
						wochentage.append(" ");
						break;
					case 2:
						wochentage.append(context.getString(R.string.strWed));
						wochentage.append(" ");
						break;
					case 3:
						wochentage.append(context.getString(R.string.strThu));
						wochentage.append(" ");
						break;
					case 4:
						wochentage.append(context.getString(R.string.strFri));
						wochentage.append(" ");
						break;
					case 5:
						wochentage.append(context.getString(R.string.strSat));
						wochentage.append(" ");
						break;
					case 6:
						wochentage.append(context.getString(R.string.strSun));
						break;
					}
				}
			}

			// With no day selected the weekday line is hidden instead of shown empty. A recycled row
			// gets both lines shown again when its schedule has them.
			if (wochentage.length() > 0) {
				apmWeekdaysTextView.setText(wochentage.toString());
				apmWeekdaysTextView.setVisibility(View.VISIBLE);
			} else {
				apmWeekdaysTextView.setVisibility(View.GONE);
			}

			if (!apmSchedules[position].isKeepWifiAlive()) {
				apmKeepAliveTextView.setVisibility(View.GONE);
			} else {
				apmKeepAliveTextView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// Any failure is logged and the possibly half-filled row is still returned.
			log.e(Log.getStackTraceString(e), e);
		}
		return convertView;
	}
}
