package com.miledor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tech.struct.StructMainPanelParaMux;

import java.util.ArrayList;

public class MaDeviceConfigAdapter extends BaseAdapter {
	private Context m_context;
	private ArrayList<StructMainPanelParaMux> m_list;

	public MaDeviceConfigAdapter(Context context, ArrayList<StructMainPanelParaMux> list) {
		m_context = context;
		m_list = list;
	}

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
		return new View(m_context);
	}
}
