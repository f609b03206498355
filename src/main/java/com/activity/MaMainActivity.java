/*
 * Hosts three tabs in an ActivityGroup: a device index screen chosen by the login device type, a
 * settings screen with a gesture lock, and a help screen. Each tab change recolors the tab icons
 * and titles, then broadcasts "MAIN_TAB_CHANGED" with OPEN set to 1 for the settings tab and 2 for
 * any other tab. Leaving the settings tab starts a one-shot three-second timer, which sends a
 * "ProgramFinish" request if parameters were changed and the settings tab has not been reopened.
 * The isSettingPage and isSetPara flags that drive this are held in MaApplication and shared with
 * other screens.
 */
package com.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.miledor.SettingMenuWithGestureLockActivity;
import com.seldeto.manage.CtrlManage;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MaMainActivity extends ActivityGroup {
	
	private TabWidget m_tabWidget;
	private TabHost m_tabHost;
	private Timer m_timer;
	private TimerTask m_task;

	/**
	 * This handler is passed to reqSimpleSet. For message 41222 it reads a StructDocument, but
	 * every path returns false, so no message is marked as handled.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			if (msg.what == 41222) {
				StructDocument document = (StructDocument) msg.obj;
				if (document == null || document.getLastLabel() == null) {
					return false;
				}
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_main);

		createTabs();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clears the application-wide foreground flag when this host activity is destroyed.
		MaApplication.setIsAppOnForeground(false);
	}
	
	private void createTabs() {
		// create tab
		m_tabHost = (TabHost) this.findViewById(R.id.tabhost);
		m_tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		m_tabWidget.setStripEnabled(false);
		// Setup with the local activity manager must come before any tab whose content is an
		// activity intent is added.
		m_tabHost.setup(getLocalActivityManager());

		// Bottom padding is reduced by 4 px.
		m_tabHost.setPadding(m_tabHost.getPaddingLeft(), m_tabHost.getPaddingTop(), m_tabHost.getPaddingRight(), m_tabHost.getPaddingBottom() - 4);

		// set first tab
		Intent intentIndex = null;
		// Device type 2 gets MaIndexExActivity; every other type gets MaIndexActivity.
		if (MaApplication.getLoginDevType() == 2) {
			intentIndex = new Intent(m_tabHost.getContext(), MaIndexExActivity.class);
		} else {
			intentIndex = new Intent(m_tabHost.getContext(), MaIndexActivity.class);
		}

		// The tags "Device", "Manage" and "Help" are matched as strings in the change listener and
		// in setRefreshGestureLock, so a rename must be applied in all three places.
		TabHost.TabSpec tabSpec = m_tabHost.newTabSpec("Device");
		tabSpec.setIndicator(getString(R.string.all_index), getResources().getDrawable(R.drawable.all_index_sel)).setContent(intentIndex);
		m_tabHost.addTab(tabSpec);

		// set second tab
		Intent intentManage = new Intent(m_tabHost.getContext(), SettingMenuWithGestureLockActivity.class);
		tabSpec = m_tabHost.newTabSpec("Manage");
		tabSpec.setIndicator(getString(R.string.all_setting), getResources().getDrawable(R.drawable.all_manage)).setContent(intentManage);
		m_tabHost.addTab(tabSpec);

		// set third tab
		Intent intentHelp = new Intent(m_tabHost.getContext(), MaSettingActivity.class);
		tabSpec = m_tabHost.newTabSpec("Help");
		tabSpec.setIndicator(getString(R.string.all_help), getResources().getDrawable(R.drawable.all_help)).setContent(intentHelp);
		m_tabHost.addTab(tabSpec);

		// Initial title colors are set here because the change listener is not yet attached; the
		// first tab's selected icon comes from its indicator.
		m_tabHost.setCurrentTab(0);
		// set text color
		for (int i = 0; i < m_tabWidget.getChildCount(); i++) {
			m_tabWidget.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.bottom_bg));

			TextView textView = (TextView) m_tabWidget.getChildAt(i).findViewById(android.R.id.title);
			if (m_tabHost.getCurrentTab() == i) {
				textView.setTextColor(getResources().getColor(R.color.bottom_text_sel));
			} else {
				textView.setTextColor(getResources().getColor(R.color.body_text));
			}
		}

		m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Every icon and title is reset to unselected, then the one matching tabId is
				// highlighted; this assumes the three tab children sit at indices 0 to 2 in the
				// order they were added.
				ImageView iv0 = (ImageView)m_tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);
				iv0.setImageDrawable(getResources().getDrawable( R.drawable.all_index));

				ImageView iv1 = (ImageView)m_tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon);
				iv1.setImageDrawable(getResources().getDrawable( R.drawable.all_manage));
				
				ImageView iv2 = (ImageView)m_tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.icon);
				iv2.setImageDrawable(getResources().getDrawable( R.drawable.all_help));
				
				TextView title0 = (TextView) m_tabWidget.getChildAt(0).findViewById(android.R.id.title);
				TextView title1 = (TextView) m_tabWidget.getChildAt(1).findViewById(android.R.id.title);
				TextView title2 = (TextView) m_tabWidget.getChildAt(2).findViewById(android.R.id.title);
				title0.setTextColor(getResources().getColor(R.color.body_text));
				title1.setTextColor(getResources().getColor(R.color.body_text));
				title2.setTextColor(getResources().getColor(R.color.body_text));
				
				if (tabId.equals("Device")) {
					iv0.setImageDrawable(getResources().getDrawable( R.drawable.all_index_sel));
					title0.setTextColor(getResources().getColor(R.color.bottom_text_sel));
				} else if(tabId.equals("Manage")) {
					iv1.setImageDrawable(getResources().getDrawable( R.drawable.all_manage_sel));
					title1.setTextColor(getResources().getColor(R.color.bottom_text_sel));
					
				}else if(tabId.equals("Help")) {
					iv2.setImageDrawable(getResources().getDrawable( R.drawable.all_help_sel));
					title2.setTextColor(getResources().getColor(R.color.bottom_text_sel));
				}
				setRefreshGestureLock();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Back sends the task to the background instead of finishing, so the tab activities
			// stay alive.
			moveTaskToBack(false);
			return true;
		}
		return false;
	}

	/**
	 * send broadcast to gesture lock telling whether the setting tab is open.
	 */
	private void setRefreshGestureLock() {
		Intent intent = new Intent("MAIN_TAB_CHANGED");
		if (m_tabHost.getCurrentTabTag().equals("Manage")) {
			intent.putExtra("OPEN", 1);
			sendBroadcast(intent);
			MaApplication.setIsSettingPage(true);
		} else {
			intent.putExtra("OPEN", 2);
			sendBroadcast(intent);
			// The old flag is read before it is cleared, so the timer starts only when switching
			// away from "Manage". For example, Manage to Device finds true and starts the timer,
			// while Device to Help finds false and starts none.
			if (MaApplication.isSettingPage()) {// start sync data,wait 3 second
				startTimerTask();
			}
			MaApplication.setIsSettingPage(false);
		}
	}
	
	// if setting param. will goto main 3 second to init this data
	private void startTimerTask() {
		// Any earlier timer and task are cancelled, so rapid tab switches leave a single pending
		// run and restart the three-second wait.
		if (this.m_timer != null) {
			this.m_timer.cancel();
		}
		if (this.m_task != null) {
			this.m_task.cancel();
		}
		final Timer timer = new Timer();
		this.m_timer = timer;
		this.m_task = new TimerTask() {
			@Override
			public void run() {
				// Both flags are checked when the task runs, so returning to the settings tab
				// within three seconds suppresses the request; isSetPara is cleared before
				// sending, so the request goes out only once.
				if (!MaApplication.isSettingPage() && MaApplication.isSetPara()) {
					MaApplication.setIsSetPara(false);
					CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "ProgramFinish", new HashMap<String, String>(), null);
				} else {
					LogUtil.d("Not send");
				}
				// the one task has run: its timer's thread ends
				timer.cancel();
			}
		};
		// One run, 3000 ms after scheduling.
		this.m_timer.schedule(this.m_task, 3000);
	}
}
