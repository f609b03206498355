/*
 * Builds the settings grid from twelve icon and title pairs and drops two cells for one login
 * device type. Each visible grid position maps back to its original cell index, so icon and title
 * stay paired after cells are removed.
 */
package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrario.MaApplication;
import com.alrario.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the settings grid in the order the settings menus map them; login DevType 2 has no RFID
 * (cell 6) and no e-mail (cell 10).
 */
public class MaSettingGridViewAdapter extends BaseAdapter {
	/**
	 * Indexed by original cell number. It must stay in step with the GvSettingTitles string array,
	 * which is read with the same index.
	 */
	private static final int[] ICONS = {R.drawable.setting_center, R.drawable.setting_network,
			R.drawable.setting_system, R.drawable.setting_phone, R.drawable.setting_wireless,
			R.drawable.setting_zone, R.drawable.setting_rfid, R.drawable.setting_alarm, R.drawable.setting_gprs,
			R.drawable.setting_protection, R.drawable.setting_email, R.drawable.setting_time};
	private Context m_context;
	private String[] m_arrayTitles;
	/**
	 * Original cell indices in grid order: grid position p shows cell m_listCells.get(p).
	 */
	private List<Integer> m_listCells = new ArrayList<Integer>();

	public MaSettingGridViewAdapter(Context context) {
		m_context = context;
		m_arrayTitles = context.getResources().getStringArray(R.array.GvSettingTitles);
		for (int i = 0; i < ICONS.length; i++) {
			// Example: with login type 2, cells 6 and 10 are skipped, so the list is 0-5, 7-9, 11
			// and grid position 6 shows cell 7. The type is read only here, so a later change
			// needs a new adapter.
			if (MaApplication.getLoginDevType() != 2 || (i != 6 && i != 10)) {
				m_listCells.add(i);
			}
		}
	}

	@Override
	public int getCount() {
		return m_listCells.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the title string, looked up through the cell list rather than by raw position.
		return m_arrayTitles[m_listCells.get(position)];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(m_context).inflate(R.layout.item_setting_common, parent, false);
		}
		((ImageView) view.findViewById(R.id.item_icon)).setImageResource(ICONS[m_listCells.get(position)]);
		((TextView) view.findViewById(R.id.item_name)).setText(m_arrayTitles[m_listCells.get(position)]);
		return view;
	}
}
