package com.cyteno.senautilplus.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyteno.senaaccessories.R;
import com.cyteno.senautilplus.data.SenaUtilData;
import com.cyteno.senautilplus.data.SenaUtilWDSWifiMode;

import java.util.List;

/**
 * The units found on the network (SenaUtilData.wdsWifiModes): each row shows the unit's name.
 * The pressed row (indexDown) shows pressed and the selected unit (wdsWifiModeSelectedIndex) is
 * in bold.
 */
public class SenaUtilArrayAdapterWDSWifiModes extends ArrayAdapter<SenaUtilWDSWifiMode> {

	// Lighter than the rows' dark background; their white text stays readable on it.
	static final int COLOR_PRESSED = 0xFF3E5266;

	private final int resource;
	private SenaUtilData data;
	private int indexDown = -1;

	public SenaUtilArrayAdapterWDSWifiModes(Context context, int resource, List<SenaUtilWDSWifiMode> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	public void setData(SenaUtilData data) {
		this.data = data;
	}

	public void setIndexDown(int indexDown) {
		this.indexDown = indexDown;
	}

	public int getIndexDown() {
		return indexDown;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			keepBackground(row);
		}

		TextView tvName = (TextView) row.findViewById(R.id.tv_row_wds_wifi_modes_name);
		tvName.setText(getItem(position).ssid);
		tvName.setTypeface(null, (data != null && data.wdsWifiModeSelectedIndex == position) ? Typeface.BOLD : Typeface.NORMAL);

		showPressed(row, position == indexDown);

		return row;
	}

	/**
	 * Remembers the row's own background (from its layout) in its tag, for showPressed.
	 */
	static void keepBackground(View row) {
		row.setTag(row.getBackground());
	}

	/**
	 * A pressed row gets the pressed colour (a drawable of its own, so that the kept background is
	 * not recoloured); any other row its own background again.
	 */
	static void showPressed(View row, boolean pressed) {
		if (pressed) {
			row.setBackground(new ColorDrawable(COLOR_PRESSED));
		} else {
			row.setBackground((Drawable) row.getTag());
		}
	}

}
