/*
 * Shows the host's system settings and sends edited values back. onCreate requests GetSys; the
 * first successful reply fills m_mapLabel and builds one row for each label of
 * GetSystemSettingLabel the reply contains, then turns on edit mode. Changes from in-row controls
 * and from SettingEditParaActivity are staged in m_mapLabel, and Save sends that map as SetSys.
 * changeState swaps the Save button for the loading animation while a request runs.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSystemActivity extends MaBaseActivity {

	private ListView m_lvSettingSystem;
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterSetting;
	/**
	 * Parsed GetSys reply keyed by label, later updated with staged edits; null until the first
	 * GetSys reply, so Save does nothing before then.
	 */
	private HashMap<String, String> m_mapLabel;
	private Button m_btnSave;
	private ImageView m_loadingView;
	/**
	 * Set once the first successful GetSys has built the rows; enables editing and stops later
	 * GetSys replies from rebuilding the list over staged edits.
	 */
	private boolean m_bIsEdit = false;
	private AnimationDrawable m_loadAnim;
	private String[] m_arrayLabel;
	/**
	 * Display names that match m_arrayLabel index for index.
	 */
	private String[] m_arrayOption;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.setting_system_set);
		m_loadingView = (ImageView)findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		m_arrayOption = getResources().getStringArray(R.array.GetSysOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetSystemSettingLabel);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		m_adapterSetting.setIsNumberPage(true);
		m_lvSettingSystem.setAdapter(m_adapterSetting);
		
		m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Only text rows open the editor, and only after settings have loaded; the row
				// position is the request code.
				if (m_bIsEdit && m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingSystemActivity.this, SettingEditParaActivity.class);
					startActivityForResult(intent, position);
				}
			}
		});
		
		m_adapterSetting.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int action, int position, String value) {
				// Action 0 marks an in-row value change; the new value is staged in the label map
				// and sent only when Save is pressed.
				if (action == 0) {
					m_mapLabel.put(m_listXmlParam.get(position).getLabel(), value);
				}
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				if (m_mapLabel != null) {
					CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "SetSys", m_mapLabel, m_arrayLabel);
					changeState(1);
					MaApplication.setIsSetPara(true);
				}
			}
		});
		
		// The initial fetch shows the loading animation until a reply or a timeout calls
		// changeState(0).
		CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetSys", R.array.GetSystemSettingLabel);
		changeState(1);
		m_bIsEdit = false;
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (m_bIsActivityFinished) {
				return false;
			}

			switch (msg.what) {
			case 12287:
				changeState(0);
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;

			case 41222:
				// Every reply ends the busy state before its label is checked.
				changeState(0);
				StructDocument stDocument = (StructDocument)msg.obj;
				if (stDocument.getLastLabel() == null) {
					return false;
				}
				
				if (stDocument.getLastLabel().equals("GetSys")) {
					m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null 
							&& XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00") && !m_bIsEdit) {
						m_listXmlParam.clear();
						for (int i=0; i<m_arrayLabel.length; i++) {
							// Labels missing from the reply get no row, so a row's position can
							// differ from its index in m_arrayLabel; each row therefore keeps its
							// own label.
							if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null) {
								StructXmlParam stXmlParam = new StructXmlParam();
								stXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
								stXmlParam.setOptionName(m_arrayOption[i]);
								stXmlParam.setLabel(m_arrayLabel[i]);
								m_listXmlParam.add(stXmlParam);
							}
						}
						m_adapterSetting.notifyDataSetChanged();
						m_bIsEdit = true;
					}
				} else if (stDocument.getLastLabel() != null && stDocument.getLastLabel().equals("SetSys")) {
					if (XmlDevice.parseSetIsSuccess(stDocument.getDocument(), "Host", "SetSys")) {
						ToastUtil.showToastTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;

			default:
				LogUtil.e("CMD = " + msg.what);
				break;
			}
			return false;
		}
	});
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			
			// requestCode is the row position from the click listener; the edited value updates
			// both the row and the staged map sent on Save.
			String xmlVal = data.getExtras().getString("PARA");
			m_listXmlParam.get(requestCode).setXmlVal(xmlVal);
			m_mapLabel.put(m_listXmlParam.get(requestCode).getLabel(), xmlVal);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	/**
	 * 改变状态
	 * @param mode 0为正常，1为正在设置
	 */
	private void changeState(int mode) {
		
		// Save stays hidden while busy, so no second request can be started from it until the
		// reply or timeout.
		switch (mode) {
		case 0:
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}
}
