/*
 * Feeds a list view one row per learnt device. Each row shows a name and a code, chosen by the
 * device's type. The list is held by reference and is replaced whole through updateData.
 */
package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrario.R;
import com.tech.struct.StructMainPanelParaMux;
import com.tech.struct.StructXmlParam;

import java.util.ArrayList;

/**
 * Learnt wireless devices: name and code of a sensor (1), remote (2) or switch (3).
 */
public class MaDeviceConfigAdapter extends BaseAdapter {
	private Context m_context;
	/**
	 * Kept by reference, not copied. Null counts as zero rows, so getItem and getView are not
	 * reached for it.
	 */
	private ArrayList<StructMainPanelParaMux> m_list;

	public MaDeviceConfigAdapter(Context context, ArrayList<StructMainPanelParaMux> list) {
		m_context = context;
		m_list = list;
	}

	/**
	 * Swaps in the new list, then notifyDataSetChanged makes the attached view ask getCount again
	 * and redraw. Passing null empties the view.
	 */
	public void updateData(ArrayList<StructMainPanelParaMux> list) {
		m_list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_list == null ? 0 : m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Inflates item_device only when the list view offers no recycled row. Attaching is left
		// to the parent (false).
		if (view == null) {
			view = LayoutInflater.from(m_context).inflate(R.layout.item_device, parent, false);
		}
		StructMainPanelParaMux dev = m_list.get(position);
		// Switch name and ID are the default. A zone or remote type replaces both, so any other
		// type shows the switch fields.
		String strName = dev.getSwitchName();
		String strId = dev.getSwitchID();
		if (dev.getDevType() == StructXmlParam.DEV_ZONE) {
			strName = dev.getZoneName();
			strId = dev.getZoneID();
		} else if (dev.getDevType() == StructXmlParam.DEV_REMOTE) {
			strName = dev.getRemoteName();
			strId = dev.getRemoteID();
		}
		((TextView) view.findViewById(R.id.tv_name)).setText(strName);
		((TextView) view.findViewById(R.id.tv_id)).setText(strId);
		return view;
	}
}
