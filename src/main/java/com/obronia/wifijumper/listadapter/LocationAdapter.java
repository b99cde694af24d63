/*
 * Builds list rows for saved WiFi locations. Each row shows the location's name, how many cell IDs
 * are assigned to it and its creation date in the device's locale format. A recycled row view is
 * reused when one is supplied.
 */
package com.obronia.wifijumper.listadapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obronia.wifijumper.R;
import com.obronia.wifijumper.alarm.misc.Logger;
import com.obronia.wifijumper.bean.WifiLocation;

public class LocationAdapter extends ArrayAdapter<WifiLocation> {
	private static Logger log = new Logger(LocationAdapter.class);

	/**
	 * Indexed by position in getView; it is the same array given to ArrayAdapter.
	 */
	WifiLocation[] locations;

	public LocationAdapter(Context context, int resource,
			int textViewResourceId, Object[] locations) {
		super(context, resource, textViewResourceId, (WifiLocation[]) locations);
		this.locations = (WifiLocation[]) locations;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with no parent, so layout parameters from the row's root element are
				// not applied.
				convertView = inflater.inflate(R.layout.locationrow, null);
			}

			TextView headerTextView = convertView
					.findViewById(R.id.locationHeader);

			TextView sizeTextView = convertView
					.findViewById(R.id.locationSize);
			TextView createdTextView = convertView
					.findViewById(R.id.locationCreated);

			headerTextView.setText(locations[position].getName());

			// Shows the count of assigned cell IDs, not the IDs themselves.
			sizeTextView.setText(getContext().getString(
					R.string.assigendCells)
					+ ": "
					+ locations[position].getCellIdList().size());

			createdTextView
					.setText(parent.getContext().getText(R.string.createdOn)
							+ ": "
							+ locations[position].getCreated().toLocaleString());

		} catch (Exception e) {
			// On any failure, such as a null cell list or creation date, null is returned instead
			// of a row.
			log.e(Log.getStackTraceString(e));
			return null;
		}
		return convertView;
	}
}
