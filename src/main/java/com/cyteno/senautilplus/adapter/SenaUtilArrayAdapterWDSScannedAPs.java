/*
 * Fills the rows of the list of scanned access points, reusing recycled row views where it can.
 * Callers set the pressed row through setIndexDown and the shared SenaUtilData through setData,
 * and getView reads both. Setting either one does not redraw any row. The row's background helpers
 * come from SenaUtilArrayAdapterWDSWifiModes, so both lists keep their backgrounds in the same
 * way.
 */
package com.cyteno.senautilplus.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyteno.senaaccessories.R;
import com.cyteno.senautilplus.data.SenaUtilAP;
import com.cyteno.senautilplus.data.SenaUtilData;

import java.util.List;

/**
 * The access points the unit has scanned (SenaUtilData.scannedAPs): each row shows the SSID and,
 * for an encrypted access point, the lock mark. The pressed row (indexDown) shows pressed and the
 * selected access point (apIndexSelected) is in bold.
 */
public class SenaUtilArrayAdapterWDSScannedAPs extends ArrayAdapter<SenaUtilAP> {

	private final int resource;
	private SenaUtilData data;
	/**
	 * -1 marks no pressed row, since no position is negative.
	 */
	private int indexDown = -1;

	public SenaUtilArrayAdapterWDSScannedAPs(Context context, int resource, List<SenaUtilAP> objects) {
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
			// Only a newly inflated row has its layout background kept. A recycled row's tag still
			// holds that background, which showPressed needs even when the row was last drawn
			// pressed.
			row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			SenaUtilArrayAdapterWDSWifiModes.keepBackground(row);
		}

		SenaUtilAP ap = getItem(position);
		TextView tvSSID = (TextView) row.findViewById(R.id.tv_row_wds_scanned_aps_ssid);
		ImageView ivLock = (ImageView) row.findViewById(R.id.iv_row_wds_scanned_aps_lock);

		tvSSID.setText(ap.ssid);
		// Until setData is called, every row is normal weight. A null family keeps the text view's
		// current family.
		tvSSID.setTypeface(null, (data != null && data.apIndexSelected == position) ? Typeface.BOLD : Typeface.NORMAL);
		if (ap.encryption) {
			ivLock.setImageResource(R.drawable.wds_ap_lock);
			ivLock.setVisibility(View.VISIBLE);
		} else {
			// A recycled row may still show another access point's lock, so the lock is hidden
			// here. INVISIBLE keeps the lock's space in the row.
			ivLock.setVisibility(View.INVISIBLE);
		}

		// This runs for every row, pressed or not, so a recycled row that was drawn pressed gets
		// its own background back.
		SenaUtilArrayAdapterWDSWifiModes.showPressed(row, position == indexDown);

		return row;
	}

}
