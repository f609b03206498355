/*
 * Binds a list of StructEditItem entries to rows of the item_ma_simple_edit layout, filling title
 * and content from each entry. The list is kept by reference, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrario.R;
import com.tech.struct.StructEditItem;

import java.util.List;

/**
 * Rows of title and content (menu rows 7, list rows 9, wireless rows 10), each with an arrow.
 */
public class MaSimpleEditAdapter extends BaseAdapter {
	private Context m_context;
	private List<StructEditItem> m_list;

	public MaSimpleEditAdapter(Context context, List<StructEditItem> list) {
		m_context = context;
		m_list = list;
	}

	@Override
	public int getCount() {
		// A null list yields an empty view instead of an exception.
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
		// Inflates only when no recycled row is passed in. Both texts are set on every call, so a
		// recycled row never keeps its old values.
		if (view == null) {
			view = LayoutInflater.from(m_context).inflate(R.layout.item_ma_simple_edit, parent, false);
		}
		((TextView) view.findViewById(R.id.tv_title)).setText(m_list.get(position).getTitle());
		((TextView) view.findViewById(R.id.tv_content)).setText(m_list.get(position).getContent());
		return view;
	}
}
