/*
 * Shows the host settings menu as a grid and opens the settings screen mapped to the tapped cell.
 * The cell position, as a decimal string, is looked up in m_hmGoToClass; positions 0 to 11 are
 * mapped, and position 1 goes to the network-config list for device type 1 and to the network
 * screen otherwise. Back sends the task to the background instead of closing the menu.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSettingGridViewAdapter;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.util.LogUtil;

import java.util.HashMap;

public class SettingMainGridViewActivity extends MaBaseActivity {
	/**
	 * Keys are grid positions as strings, e.g. "3" for the fourth cell; a position without an
	 * entry gets null from the map.
	 */
	HashMap<String, Class<?>> m_hmGoToClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("MainGridViewSettingActivity()");
		setContentView(R.layout.activity_ma_setting_host_gridview);

		GridView gvSetting = (GridView) findViewById(R.id.gv_setting);
		gvSetting.setAdapter(new MaSettingGridViewAdapter(this));
		// A transparent selector hides the default press highlight on the cells.
		gvSetting.setSelector(new ColorDrawable(0));
		gvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SettingMainGridViewActivity.this, m_hmGoToClass.get(String.valueOf(position)));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

			}
		});

		// The map is filled after the listener is attached, which works because taps can only
		// arrive after onCreate returns.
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
		m_hmGoToClass.put(String.valueOf(6), SettingRfidActivity.class);
		m_hmGoToClass.put(String.valueOf(7), SettingAlarmInfoActivity.class);
		m_hmGoToClass.put(String.valueOf(8), SettingAlarmGprsActivity.class);
		m_hmGoToClass.put(String.valueOf(9), SettingTimeDefenseActivity.class);
		m_hmGoToClass.put(String.valueOf(10), SettingEmailActivity.class);
		m_hmGoToClass.put(String.valueOf(11), SettingTimeServerActivity.class);
		MaApplication.addKeepActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Returning false after moving the task back keeps this activity alive, so the menu is
			// resumed rather than recreated.
			moveTaskToBack(true);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
