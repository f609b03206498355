package com.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tech.struct.StructFile;

// Unfinished: written so that MaLocalReplayActivity compiles; its job belongs to issue 9 (recordings).
public class AdapterReplay extends BaseAdapter {
	private Context m_context;
	private ArrayList<StructFile> m_listFile;

	public AdapterReplay(Context context, ArrayList<StructFile> listFile) {
		m_context = context;
		m_listFile = listFile;
	}

	@Override
	public int getCount() {
		return m_listFile.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listFile.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	public void changeSelection(View view, int position) {
	}

	public ArrayList<String> getSelectedFilePath() {
		return new ArrayList<String>();
	}

	public void deleteSelectedItem(ArrayList<String> listPath) {
	}

	public void markLockSelectedItem(ArrayList<String> listPath, boolean bIsLock) {
	}

	public void selectAll(ListView listView, boolean bIsSelect) {
	}
}
