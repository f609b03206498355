/*
 * Puts a zero-height head TextView above the content child and grows it as the user drags down.
 * onInterceptTouchEvent records the down point and takes over moves once they pass the touch slop
 * while the content cannot scroll up. onTouchEvent then sizes the head and decides on release
 * whether to refresh. m_bIsRefreshing blocks new pulls until refreshFinish.
 */
package com.tech.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrario.R;
import com.util.ViewUtil;

/**
 * Holds one scrolling view (e.g. a list). Pulled down past the head's height while that view is at its top
 * and let go, it stays open ("refreshing") and calls the listener; refreshFinish shows the result and closes it.
 */
public class PullToRefreshLayout extends LinearLayout {
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}

	private final TextView m_tvHead;
	/**
	 * Release threshold, and also the height the head keeps while refreshing: 60 dp in pixels.
	 */
	private final int m_s32HeadHeight = ViewUtil.dp2px(60);
	private final int m_s32TouchSlop;
	private OnRefreshListener m_listener;
	private boolean m_bIsRefreshing;
	private float m_fDownY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		m_s32TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		m_tvHead = new TextView(context);
		m_tvHead.setGravity(Gravity.CENTER);
		addView(m_tvHead, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		m_listener = listener;
	}

	public void refreshFinish(int result) {
		m_bIsRefreshing = false;
		// 0 means success; any other result shows the failure text.
		m_tvHead.setText(result == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the collapse if a new refresh began during the 800 ms delay.
				if (!m_bIsRefreshing) {
					setHeadHeight(0);
				}
			}
		}, 800);
	}

	private void setHeadHeight(int height) {
		m_tvHead.getLayoutParams().height = height;
		m_tvHead.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			m_fDownY = ev.getY();
			return false;
		}
		// The head is child 0, so the content is taken at index 1. With no content, any downward
		// move past the slop is taken.
		View content = getChildAt(1);
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !m_bIsRefreshing && ev.getY() - m_fDownY > m_s32TouchSlop
				&& (content == null || !content.canScrollVertically(-1));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Half the finger's travel, never negative. If the head height is 120 px, the finger must
		// travel 240 px to arm the refresh, and a 150 px drag shows only a 75 px head.
		int s32Pull = (int) Math.max(0, (ev.getY() - m_fDownY) / 2);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				m_fDownY = ev.getY();
				// Claims the gesture unless a refresh is running, so later moves come straight
				// here.
				return !m_bIsRefreshing;
			case MotionEvent.ACTION_MOVE:
				setHeadHeight(s32Pull);
				m_tvHead.setText(s32Pull >= m_s32HeadHeight ? R.string.release_to_refresh : R.string.refresh_to_pull);
				return true;
			case MotionEvent.ACTION_UP:
				if (s32Pull >= m_s32HeadHeight) {
					m_bIsRefreshing = true;
					setHeadHeight(m_s32HeadHeight);
					m_tvHead.setText(R.string.refreshing);
					if (m_listener != null) {
						m_listener.onRefresh(this);
					}
					return true;
				}
				// fall through: not pulled far enough
			case MotionEvent.ACTION_CANCEL:
				// A short release, or a cancel, collapses the head at once.
				setHeadHeight(0);
				return true;
		}
		return true;
	}
}
