package com.tech.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrario.R;
import com.util.ViewUtil;

/**
 * List with a load-more footer. It asks its OnLoadListener for the first page once it is first laid out, and
 * for more when scrolled to the bottom or the footer is tapped, unless it is loading or all is loaded.
 * States: 1 loading, 2 more to load (also after finishLoading), 3 failed, 4 all loaded (footer hidden).
 */
public class PullableLoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	public interface OnLoadListener {
		void onLoad(PullableLoadMoreListView pullableLoadMoreListView);
	}

	private final TextView m_tvState;
	private OnLoadListener m_listener;
	/**
	 * Starts at 2 so the first load is allowed.
	 */
	private int m_s32State = 2;
	private boolean m_bIsFirstLoad = true;

	public PullableLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout layoutFoot = new LinearLayout(context);
		m_tvState = new TextView(context);
		m_tvState.setGravity(Gravity.CENTER);
		m_tvState.setPadding(0, ViewUtil.dp2px(12), 0, ViewUtil.dp2px(12));
		m_tvState.setText(R.string.all_more);
		m_tvState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		layoutFoot.addView(m_tvState, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Not selectable, so the footer is no item-click target; taps reach the text's own
		// listener.
		addFooterView(layoutFoot, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		m_listener = listener;
	}

	public void changeState(int state) {
		m_s32State = state;
		// Any state but 1 and 3 shows the "more" text.
		m_tvState.setVisibility(state == 4 ? View.GONE : View.VISIBLE);
		m_tvState.setText(state == 1 ? R.string.all_loading : state == 3 ? R.string.refresh_fail : R.string.all_more);
	}

	public void setLoading() {
		changeState(1);
	}

	public void finishLoading() {
		changeState(2);
	}

	public void finishAllLoading() {
		changeState(4);
	}

	private void load() {
		// Ignored while loading (1) or all loaded (4). From 2 or 3 it loads, so a failed load
		// retries on tap or scroll.
		if (m_listener != null && m_s32State != 1 && m_s32State != 4) {
			changeState(1);
			m_listener.onLoad(this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (m_bIsFirstLoad && m_listener != null) {
			// Only the first onScroll after a listener is set asks for the first page; with no
			// listener it waits for a later call.
			m_bIsFirstLoad = false;
			// not from inside the layout pass that calls onScroll
			post(new Runnable() {
				@Override
				public void run() {
					load();
				}
			});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this means idle with the footer in view.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			load();
		}
	}
}
