package com.miledor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tech.struct.StructEditItem;

import java.util.List;

public class MaSimpleEditAdapter extends BaseAdapter {
	private Context m_context;
	private List<StructEditItem> m_list;

	public MaSimpleEditAdapter(Context context, List<StructEditItem> list) {
		m_context = context;
		m_list = list;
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
