/*
 * Lists the network settings sub-screens and opens the one tapped. The wired LAN entry is always
 * at position 0, and the Wi-Fi entry at position 1 is added only for device type 1. The row list
 * and m_hmGoToClass must therefore grow together to keep positions aligned.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingNetConfigActivity extends MaBaseActivity {
	private ListView m_lvSettingCenter;

	private MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_list;
	/**
	 * Keys are list positions as strings, filled in the same order as m_list.
	 */
	private HashMap<String, Class<?>> m_hmGoToClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.setting_network));

		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		m_hmGoToClass = new HashMap<String, Class<?>>();
		m_list = new ArrayList<StructEditItem>();
		m_list.add(new StructEditItem(getString(R.string.setting_network_lan), null, 7));
		m_hmGoToClass.put(String.valueOf(0), SettingNetWorkActivity.class);
		// For other device types the list holds only the LAN row, so position 1 never occurs.
		if (MaApplication.getDevType() == 1) {
			m_list.add(new StructEditItem(getString(R.string.setting_network_wifi), null, 7));
			m_hmGoToClass.put(String.valueOf(1), SettingWifiActivity.class);
		}

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SettingNetConfigActivity.this, m_hmGoToClass.get(String.valueOf(position)));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

			}
		});

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back simply finishes; the exit animation mirrors the slide used when a
				// sub-screen is opened.
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		};
		findViewById(R.id.btn_back).setOnClickListener(onClickListener);
	}
}
