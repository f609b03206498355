/*
 * Builds the wireless settings menu, whose rows depend on the device type, and maps each row
 * position to the activity it opens. Devices of type 1 get two scan and pairing rows. Other types
 * get remote, sensor, an optional switch row, alarm code and auto-code rows. A tap passes the row
 * position as "TYPE" to the mapped activity.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaAlarmSettingActivity;
import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * function：无线子集入口
 */
public class SettingWirelessActivity extends MaBaseActivity{
	private ListView m_lvSettingCenter;			//列表
	private MaSimpleEditAdapter m_simpleTextAdapter;	//列表适配器
	
	private List<StructEditItem> m_listStructEditItem;
	/**
	 * Keys are row positions as strings, so they must follow the order in which rows are added to
	 * m_listStructEditItem.
	 */
	private HashMap<String,Class<?>> m_hmGoToClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting_system);
		
		((TextView)findViewById(R.id.tv_title)).setText(this.getString(R.string.setting_wireless));
		
		m_lvSettingCenter = (ListView)findViewById(R.id.lv_setting_system);
		m_listStructEditItem = new ArrayList<StructEditItem>();
		m_hmGoToClass = new HashMap<String,Class<?>>();
		if(1 == MaApplication.getDevType()){//设备类型1：无线设备扫描与对码
			m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_scan_switch),null,7));
			m_hmGoToClass.put(String.valueOf(0), SettingWirelessSwitchScanActivity.class);
			m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_auto_code),null,7));
			m_hmGoToClass.put(String.valueOf(1), SettingFskWirelessConfigActivity.class);
		}else{//其他设备类型
			m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_remote),null,7));
			m_hmGoToClass.put(String.valueOf(0), SettingWirelessDeviceActivity.class);
			m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_sensor),null,7));
			m_hmGoToClass.put(String.valueOf(1), SettingWirelessDeviceActivity.class);
			// Holds the next free position so the keys stay contiguous when the switch row is left
			// out. With login type 2, alarm code is at 2 and auto code at 3; otherwise they are at
			// 3 and 4.
			int iNumCount = 2;
			if(MaApplication.getLoginDevType() != 2){
				m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_switch),null,7));
				m_hmGoToClass.put(String.valueOf(iNumCount), SettingWirelessDeviceActivity.class);
				iNumCount++;
			}
			//固定使用进入教码页面
			m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_alarm_code),null,7));
			m_hmGoToClass.put(String.valueOf(iNumCount), MaAlarmSettingActivity.class);
			iNumCount++;
			//固定使用接收配置页面
			m_listStructEditItem.add(new StructEditItem(getString(R.string.wireless_auto_code),null,7));
			m_hmGoToClass.put(String.valueOf(iNumCount), SettingAlarmDevConfigActivity.class);
		}
		
		m_simpleTextAdapter = new MaSimpleEditAdapter(this,m_listStructEditItem);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent();
				// Several positions open SettingWirelessDeviceActivity, and TYPE is what tells
				// them apart.
				intent.putExtra("TYPE",position);
				intent.setClass(SettingWirelessActivity.this, 
						m_hmGoToClass.get(String.valueOf(position)));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			
		});
		this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				SettingWirelessActivity.this.finish();
				// The back transition mirrors the slide used when entering a child page.
				SettingWirelessActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			
		});
	}
}
