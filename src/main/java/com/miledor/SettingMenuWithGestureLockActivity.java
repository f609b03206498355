/*
 * Shows the same settings grid as the plain menu, but can cover it with a gesture lock that must
 * be drawn before the grid appears. onCreate builds the position-to-screen map, then sets up the
 * lock view, registers for MAIN_TAB_CHANGED broadcasts and shows the lock, in that order because
 * displayGestureLock uses the tips view and ContentView that initGestureLock creates. A matching
 * pattern swaps the lock layout for the grid; a broadcast with OPEN 1 brings the lock back and
 * OPEN 2 removes it. m_strPsw is reread in onResume so later lock displays check the stored
 * pattern.
 */
package com.miledor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSettingGridViewAdapter;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.custom.ContentView;
import com.tech.custom.Drawl;

import java.util.HashMap;

public class SettingMenuWithGestureLockActivity extends MaBaseActivity {
	private HashMap<String, Class<?>> m_hmGoToClass;
	private ContentView m_contentView;
	private FrameLayout m_layoutBody;
	private TextView m_tvTips;
	/**
	 * Stored pattern, read in initGestureLock and again on every resume; displayGestureLock hands
	 * it to ContentView as the expected answer.
	 */
	private String m_strPsw;
	private RelativeLayout m_layoutPwd;
	private LinearLayout m_layoutGridviewMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_menu_gesturelock);
		m_layoutPwd = (RelativeLayout) findViewById(R.id.layout_pwd);
		m_layoutGridviewMenu = (LinearLayout) findViewById(R.id.layout_gridview_menu);
		GridView gvSetting = (GridView) findViewById(R.id.gv_setting);
		gvSetting.setAdapter(new MaSettingGridViewAdapter(this));
		gvSetting.setSelector(new ColorDrawable(0));
		gvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SettingMenuWithGestureLockActivity.this, m_hmGoToClass.get(String.valueOf(position)));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

			}
		});
		// The extra button opens the others screen for device type 1 and the version screen for
		// any other type.
		findViewById(R.id.btn_ctrl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (MaApplication.getDevType() == 1) {
					intent.setClass(SettingMenuWithGestureLockActivity.this, SettingOthersActivity.class);
				}
				else {
					intent.setClass(SettingMenuWithGestureLockActivity.this, SettingAboutVersionActivity.class);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		m_hmGoToClass = new HashMap<String, Class<?>>();

		m_hmGoToClass.put(String.valueOf(0), SettingCenterActivity.class);
		if (MaApplication.getDevType() == 1) {
			m_hmGoToClass.put(String.valueOf(1), SettingNetConfigActivity.class);
		}
		else {
			m_hmGoToClass.put(String.valueOf(1), SettingNetWorkActivity.class);
		}
		m_hmGoToClass.put(String.valueOf(2), SettingSystemActivity.class);
		m_hmGoToClass.put(String.valueOf(3), SettingPhoneActivity.class);
		m_hmGoToClass.put(String.valueOf(4), SettingWirelessActivity.class);
		m_hmGoToClass.put(String.valueOf(5), SettingZoneActivity.class);
		// Items after index 5 shift when RFID and e-mail are hidden for login device type 2
		int nIndex = 6;
		if (MaApplication.getLoginDevType() != 2) {
			m_hmGoToClass.put(String.valueOf(nIndex++), SettingRfidActivity.class);
		}
		m_hmGoToClass.put(String.valueOf(nIndex++), SettingAlarmActivity.class);
		m_hmGoToClass.put(String.valueOf(nIndex++), SettingAlarmGprsActivity.class);
		m_hmGoToClass.put(String.valueOf(nIndex++), SettingTimeDefenseActivity.class);
		if (MaApplication.getLoginDevType() != 2) {
			m_hmGoToClass.put(String.valueOf(nIndex++), SettingEmailActivity.class);
		}
		m_hmGoToClass.put(String.valueOf(nIndex++), SettingTimeServerActivity.class);
		MaApplication.addKeepActivity(this);

		initGestureLock();
		registerBoradcastReceiver();
		displayGestureLock(true);
	}

	private void initGestureLock() {

		m_layoutBody = (FrameLayout) findViewById(R.id.body_layout);
		m_tvTips = (TextView) findViewById(R.id.tv_tips);
		m_strPsw = MaApplication.getGestureLockPwd();
		// Only onGestureEvent acts here; the other callbacks are left empty.
		m_contentView = new ContentView(this, m_strPsw, new Drawl.GestureCallBack() {

			@Override
			public void onInputPwd(int count) {
			}

			@Override
			public void onGestureEvent(boolean matched) {
				if (matched) {
					m_layoutPwd.setVisibility(View.GONE);
					m_layoutGridviewMenu.setVisibility(View.VISIBLE);
				}
				else {
					// On a wrong pattern the lock stays visible and only the tip text changes, so
					// the user can draw again.
					m_tvTips.setText(getString(R.string.setting_title_gesture_err));
				}
			}

			@Override
			public void onUnmatchedExceedBoundary() {

			}

			@Override
			public void onBlockSelected(int cId) {
			}

			@Override
			public void onSavePwd(String strPwd) {
			}
		});

		m_contentView.setParentView(m_layoutBody);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			moveTaskToBack(true);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter lists only this action, so no other action reaches this branch.
			if (action.equals("MAIN_TAB_CHANGED")) {

				// A missing OPEN extra reads as 0 and, like any value other than 1 or 2, leaves
				// the current view as it is.
				int nOpen = intent.getIntExtra("OPEN", 0);
				if (nOpen == 1) {
					displayGestureLock(true);
				}
				else if (nOpen == 2) {
					displayGestureLock(false);
				}

			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MAIN_TAB_CHANGED");
		// From Android 13 a runtime registration must state whether the receiver is exported;
		// NOT_EXPORTED limits delivery to broadcasts sent from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(m_broadcastReceiver, intentFilter);
		}
	}

	/**
	 * The lock is shown only when it is enabled in settings and a display is requested; every
	 * other combination shows the grid directly. Each display resets the tip text and the expected
	 * pattern.
	 */
	private void displayGestureLock(boolean bDisplayOnResume) {
		if (MaApplication.isEnableGestureLock() && bDisplayOnResume) {
			m_tvTips.setText(getString(R.string.setting_title_gesture_draw));
			m_contentView.setAnswer(m_strPsw);
			m_layoutPwd.setVisibility(View.VISIBLE);
			m_layoutGridviewMenu.setVisibility(View.GONE);
		}
		else {
			m_layoutPwd.setVisibility(View.GONE);
			m_layoutGridviewMenu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up a pattern changed while this screen was paused; it takes effect at the next
		// displayGestureLock call, not on the lock already shown.
		m_strPsw = MaApplication.getGestureLockPwd();
	}

	@Override
	protected void onDestroy() {
		if (m_broadcastReceiver != null) {
			// Paired with registerBoradcastReceiver in onCreate, so the receiver lives exactly as
			// long as the activity.
			unregisterReceiver(m_broadcastReceiver);
		}
		super.onDestroy();
	}
}
