/*
 * Lists recording files from a list the caller passes in and keeps by reference, beside a separate
 * set of selected paths. Each bind fills a row from its file, then marks it selected or not from
 * that set. Callers toggle single rows and read back the selected paths. They then ask for those
 * paths to be dropped from the list or marked locked, and each of those refreshes every row.
 */
package com.adapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrario.R;
import com.tech.struct.StructFile;

/**
 * The local recordings of MaLocalReplayActivity (its list, shared): name, time and lock mark per row, and the rows
 * selected for delete or lock.
 */
public class AdapterReplay extends BaseAdapter {
	private LayoutInflater m_inflater;
	private ArrayList<StructFile> m_listFile;
	/**
	 * Selection is keyed by file path, not position, so it stays right after rows are removed; two
	 * entries with one path share one mark.
	 */
	private HashSet<String> m_setSelected = new HashSet<String>();

	public AdapterReplay(Context context, ArrayList<StructFile> listFile) {
		m_inflater = LayoutInflater.from(context);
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
		// Ids are positions, so they shift when rows are deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; every view below is set on each bind so nothing
		// from an earlier row shows.
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.item_replay, parent, false);
		}
		StructFile stFile = m_listFile.get(position);
		File file = new File(stFile.getFilePath());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(file.getName());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", file.lastModified()));
		convertView.findViewById(R.id.tv_status).setVisibility(stFile.isLock() ? View.VISIBLE : View.GONE);
		showSelection(convertView, stFile.getFilePath());
		return convertView;
	}

	private void showSelection(View view, String strPath) {
		view.findViewById(R.id.iv_selected).setVisibility(m_setSelected.contains(strPath) ? View.VISIBLE : View.GONE);
	}

	public void changeSelection(View view, int position) {
		String strPath = m_listFile.get(position).getFilePath();
		// remove returns false when the path was not selected, so this one step toggles it.
		if (!m_setSelected.remove(strPath)) {
			m_setSelected.add(strPath);
		}
		// Only the given row view is updated, with no full refresh, so the caller must pass the
		// view shown for this position.
		showSelection(view, strPath);
	}

	public ArrayList<String> getSelectedFilePath() {
		ArrayList<String> listPath = new ArrayList<String>();
		// Walking the list, not the set, returns the paths in list order.
		for (StructFile stFile : m_listFile) {
			if (m_setSelected.contains(stFile.getFilePath())) {
				listPath.add(stFile.getFilePath());
			}
		}
		return listPath;
	}

	public void deleteSelectedItem(ArrayList<String> listPath) {
		for (Iterator<StructFile> it = m_listFile.iterator(); it.hasNext(); ) {
			if (listPath.contains(it.next().getFilePath())) {
				it.remove();
			}
		}
		// Only the list and the selection change here; this method does not touch files on disk.
		m_setSelected.removeAll(listPath);
		notifyDataSetChanged();
	}

	public void markLockSelectedItem(ArrayList<String> listPath, boolean bIsLock) {
		for (StructFile stFile : m_listFile) {
			if (listPath.contains(stFile.getFilePath())) {
				stFile.setLock(bIsLock);
			}
		}
		notifyDataSetChanged();
	}

	public void selectAll(ListView listView, boolean bIsSelect) {
		m_setSelected.clear();
		if (bIsSelect) {
			for (StructFile stFile : m_listFile) {
				m_setSelected.add(stFile.getFilePath());
			}
		}
		notifyDataSetChanged();
	}
}
