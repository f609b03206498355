/*
 * Shows and edits the network settings of the logged-in host device. On create it picks one of two
 * label sets, with or without DHCP fields, based on the device version and type. It then asks
 * CtrlManage for "GetNet" with m_handler and shows the loading animation. The handler parses the
 * reply into m_mapLabel and builds the rows in m_listXmlParam once; after that m_bIsEdit allows
 * editing. Edits from the edit screen or the adapter callback are written to both the row and the
 * map, and Save sends the whole map as "SetNet" with the same label set.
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

/**
 * @ClassName: SettingNetWorkActivity
 * @Description：网络设置
 */
public class SettingNetWorkActivity extends MaBaseActivity {
	private ListView m_lvSettingNetwork;
	private AdapterXmlParam m_adapterSetting;
	private List<StructXmlParam> m_listXmlParam;
	/**
	 * Label-to-value map from the last GetNet reply. It stays null until a reply is parsed, so
	 * Save does nothing before then.
	 */
	private HashMap<String, String> m_mapLabel;
	/**
	 * False until the first good GetNet reply builds the rows. It then enables row editing and
	 * stops later replies from rebuilding the list over user edits.
	 */
	private boolean m_bIsEdit;
	private Button m_btnSave;
	/**
	 * m_arrayOption and m_getNetLabel are matched by index: the display name at i belongs to the
	 * XML label at i. The "New" pair is matched the same way and is used when m_bIsHaveDhcp is
	 * set.
	 */
	private String[] m_arrayOption;
	private String[] m_getNetLabel;
	private String[] m_getNetLabelNew;
	private boolean m_bIsHaveDhcp;
	private String[] m_arrayOptionNew;

	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.setting_network));

		// 初始化 Loading 动画
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		// The background must be set before getBackground can be cast to the animation that
		// changeState starts and stops.
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		m_arrayOption = getResources().getStringArray(R.array.GetNetOption);
		m_arrayOptionNew = getResources().getStringArray(R.array.GetNetOptionNew);
		m_getNetLabel = getResources().getStringArray(R.array.GetNetLabel);
		m_getNetLabelNew = getResources().getStringArray(R.array.GetNetLabel_New);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingNetwork = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		m_lvSettingNetwork.setAdapter(m_adapterSetting);
		// Clicks do nothing until the list has been built. The row position is passed as the
		// request code so onActivityResult can find the row to update.
		m_lvSettingNetwork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 类型 1 为可编辑文本项
				if (m_bIsEdit && m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingNetWorkActivity.this, SettingEditParaActivity.class);
					SettingNetWorkActivity.this.startActivityForResult(intent, position);
				}
			}
		});

		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int action, int index, String msg) {
				// Only callbacks with action 0 change a value. The index is a row in
				// m_listXmlParam, and both the row and the label map are updated so the next save
				// sends the new value.
				if (action == 0) {
					m_mapLabel.put(m_listXmlParam.get(index).getLabel(), msg);
					m_listXmlParam.get(index).setXmlVal(msg);
				}
				m_adapterSetting.notifyDataSetChanged();
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing is sent while no GetNet reply has filled the map.
				if (m_mapLabel != null) {
					// Uses the same label set that the GetNet request used, so the sent fields
					// match the ones loaded.
					if (m_bIsHaveDhcp) {
						CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host",
								"SetNet", m_mapLabel, m_getNetLabelNew);
					} else {
						CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host",
								"SetNet", m_mapLabel, m_getNetLabel);
					}
					// Hides Save and shows the spinner until a reply or timeout calls
					// changeState(0).
					changeState(1);
				}
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_bIsActivityFinished = true;
				SettingNetWorkActivity.this.finish();
				SettingNetWorkActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		// This must be decided before the request, because it chooses both the requested labels
		// and, later, how the rows are built.
		m_bIsHaveDhcp = getIsHaveDhcp();
		if (m_bIsHaveDhcp) {
			CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host",
					"GetNet", R.array.GetNetLabel_New);
		} else {
			CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host",
					"GetNet", R.array.GetNetLabel);
		}
		changeState(1);

		m_bIsEdit = false;
	}

	/**
	 * True only when the login device version is at least 45 and its type is 0. For example,
	 * version 44 with type 0 gives false, so the older label set is used.
	 */
	private boolean getIsHaveDhcp() {
		boolean result = false;
		int version = MaApplication.getLoginDevVersion();
		int type = MaApplication.getLoginDevType();
		if(version >= 45 && type == 0){
			result = true;
		}
		return result;
	}
	
	/**
	 * Messages that arrive after Back has set m_bIsActivityFinished are logged and then ignored.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			if (!m_bIsActivityFinished) {
				switch (msg.what) {
				// 12287 is handled as a network timeout: the loading ends, Save is shown again,
				// and a toast is displayed.
				case 12287:
					changeState(0);
					ToastUtil.showToastTips(R.string.all_network_timeout);
					break;
				// 41222 carries a StructDocument, and its last label tells which request the reply
				// belongs to.
				case 41222:
					changeState(0);

					StructDocument structDoc = (StructDocument) msg.obj;
					if (structDoc == null || structDoc.getLastLabel() == null) {
						break;
					}
					if (structDoc.getLastLabel().equals("GetNet")) {
						// Each GetNet reply replaces the map, even when the rows are not rebuilt.
						m_mapLabel = XmlDevice.parseThird(structDoc.getDocument());
						// Rows are built only when the Err result is "00" and the list has not
						// been built yet.
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
								&& XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals(
										"00") && !m_bIsEdit) {
							m_listXmlParam.clear();

							// Device type 1 gets a tips header row first. That row has no label
							// and shifts every later row index by one.
							if (MaApplication.getDevType() == 1) {
								StructXmlParam structTips = new StructXmlParam();
								structTips.setType(StructXmlParam.TYPE_HEAD_TIPS);
								structTips.setOptionName(getString(R.string.setting_param_tips));
								m_listXmlParam.add(structTips);
							}

							if (m_bIsHaveDhcp) {
								// Only labels that are present with non-null values become rows,
								// so a row index can differ from its array index. For example, if
								// the second label is missing, row 1 holds the third label and its
								// option name.
								for (int i = 0; i < m_getNetLabelNew.length; i++) {
									if (m_mapLabel.containsKey(m_getNetLabelNew[i])
											&& m_mapLabel.get(m_getNetLabelNew[i]) != null) {
										StructXmlParam structXmlParam = new StructXmlParam();
										structXmlParam.setXmlVal(m_mapLabel.get(m_getNetLabelNew[i]));
										structXmlParam.setOptionName(m_arrayOptionNew[i]);
										structXmlParam.setLabel(m_getNetLabelNew[i]);
										m_listXmlParam.add(structXmlParam);
									}
								}
							} else {
								for (int i = 0; i < m_getNetLabel.length; i++) {
									if (m_mapLabel.containsKey(m_getNetLabel[i]) && m_mapLabel.get(m_getNetLabel[i]) != null) {
										StructXmlParam structXmlParam = new StructXmlParam();
										structXmlParam.setXmlVal(m_mapLabel.get(m_getNetLabel[i]));
										structXmlParam.setOptionName(m_arrayOption[i]);
										structXmlParam.setLabel(m_getNetLabel[i]);
										m_listXmlParam.add(structXmlParam);
									}
								}
							}
							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
							// changeState(0) has just shown Save, so it is hidden again when no
							// row was built.
							if (m_listXmlParam.size() < 1) {
								m_btnSave.setVisibility(View.INVISIBLE);
							}
						}
					} else if (structDoc.getLastLabel() != null && structDoc.getLastLabel().equals("SetNet")) {
						// This flag is set when any SetNet reply arrives, before success is
						// checked.
						MaApplication.setIsSetPara(true);
						if (XmlDevice.parseSetIsSuccess(structDoc.getDocument(), "Host",
								"SetNet")) {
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
			}
			// Returning false leaves the message to the Handler's own handleMessage.
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		LogUtil.d("onActivityResult = " + requestCode);
		// requestCode is the row position passed in the item click, so the edited value goes back
		// to that row.
		if (resultCode == RESULT_OK) {
			String strPara = intent.getExtras().getString("PARA");
			LogUtil.d("strPara = " + strPara);
			m_listXmlParam.get(requestCode).setXmlVal(strPara);
			// The map is updated as well as the row, because Save sends the map rather than the
			// list.
			m_mapLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	/**
	 * State 0 stops the animation and shows Save. State 1 hides Save and runs the animation. Any
	 * other value does nothing.
	 */
	private void changeState(int iState) {
		switch (iState) {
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
