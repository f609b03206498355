/*
 * Lays out one ListView, given the id lv_list and the full width, and starts hidden. show and
 * dismiss set visibility, then tell the optional listener.
 */
package com.tech.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alrario.R;

/**
 * A list (id lv_list) shown and hidden in place; the listener hears both.
 */
public class PopupListView extends LinearLayout {
	public interface onStatusListener {
		void onShow();

		void onDismiss();
	}

	private final ListView m_listView;
	private onStatusListener m_listener;

	public PopupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_listView = new ListView(context);
		m_listView.setId(R.id.lv_list);
		addView(m_listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Starts GONE, so isShow is false until show is called.
		setVisibility(GONE);
	}

	public ListView getListView() {
		return m_listView;
	}

	public void setOnStatusListener(onStatusListener listener) {
		m_listener = listener;
	}

	public boolean isShow() {
		return getVisibility() == VISIBLE;
	}

	public void show() {
		setVisibility(VISIBLE);
		// Notified on every call, even when the view was already visible.
		if (m_listener != null) {
			m_listener.onShow();
		}
	}

	public void dismiss() {
		setVisibility(GONE);
		if (m_listener != null) {
			m_listener.onDismiss();
		}
	}
}
