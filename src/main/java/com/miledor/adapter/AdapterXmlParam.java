package com.miledor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;

import java.util.List;

public class AdapterXmlParam extends BaseAdapter {
	private Context m_context;
	private List<StructXmlParam> m_list;
	private CallBackListener m_callBackListener;
	private boolean m_bIsNumberPage;
	private String[] m_arraySelectors;

	public AdapterXmlParam(Context context, List<StructXmlParam> list) {
		m_context = context;
		m_list = list;
	}

	public void setCallBackListener(CallBackListener listener) {
		m_callBackListener = listener;
	}

	public void setIsNumberPage(boolean bIsNumberPage) {
		m_bIsNumberPage = bIsNumberPage;
	}

	public void setSelectors(String[] selectors) {
		m_arraySelectors = selectors;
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
