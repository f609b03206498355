/*
 * Shows the wireless remotes, sensors or switches stored on a host as a paged list and lets the
 * user edit each code in another activity. onCreate picks the get/set label pair from the "TYPE"
 * extra and the login device type, then asks CtrlManage for the first page. m_handler receives
 * both list and set replies and tells them apart by the last label of the reply. onLoad asks for
 * the next page, starting at the number of rows already shown. onActivityResult checks the edited
 * code, updates its row and sends a set request that uses the row index as the position.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingWirelessDeviceActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {

	/**
	 * Values of the "TYPE" intent extra; any other value makes onCreate call finish().
	 */
	private final int DEV_TPYE_REMOTE = 0;
	private final int DEV_TPYE_SENSOR = 1;
	private final int DEV_TPYE_SWITCH = 2;

	private PullableLoadMoreListView m_lvSettingRemote;

	private AdapterXmlParam m_simpleTextAdapter;

	/**
	 * Rows shown by the adapter; a row's index is its device position on the host, and it is
	 * reused as request code and "Pos".
	 */
	private List<StructXmlParam> m_list;

	/**
	 * True while a list request is outstanding, so onLoad never issues a second one; cleared when
	 * the matching list reply arrives.
	 */
	private boolean m_bIsLoading;

	private String[] m_arraySendLabel;
	private int m_s32DevType;

	/**
	 * Set for remotes or sensors when the login device type is 2; replies are then parsed as "Ln"
	 * entries that carry an Area, and rows with an area open the area editors.
	 */
	private boolean m_bIsMaxHost;
	private ImageView m_loadingView;

	/**
	 * Accumulates replies across pages (label maps in max-host mode, code strings otherwise)
	 * together with the total from the latest reply.
	 */
	private StructMuxList m_stMuxData;

	private String m_thirdLabelSet = "SetRemote";
	private String m_thirdLabelGet = "GetRemote";

	private String m_strPreTitle;

	private AnimationDrawable m_loadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		m_lvSettingRemote = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_s32DevType = getIntent().getIntExtra("TYPE", DEV_TPYE_REMOTE);
		if (m_s32DevType == DEV_TPYE_REMOTE) {
			if (MaApplication.getLoginDevType() == 2) {
				m_bIsMaxHost = true;
				m_thirdLabelGet = "GetRemoteEx";
				m_thirdLabelSet = "SetRemoteEx";
			} else {
				m_thirdLabelGet = "GetRemote";
				m_thirdLabelSet = "SetRemote";
			}
			tvTitle.setText(getString(R.string.wireless_remote));
			m_strPreTitle = getString(R.string.wireless_remote);
		} else if (m_s32DevType == DEV_TPYE_SENSOR) {
			// Device type 1 switches to the Ex labels without setting m_bIsMaxHost, so replies
			// still go through the plain string parser.
			if (MaApplication.getDevType() == 1) {
				m_thirdLabelGet = "GetSensorEx";
				m_thirdLabelSet = "SetSensorEx";
			} else {
				if (MaApplication.getLoginDevType() == 2) {
					m_bIsMaxHost = true;
					m_thirdLabelGet = "GetSensorEx";
					m_thirdLabelSet = "SetSensorEx";
				} else {
					m_thirdLabelGet = "GetSensor";
					m_thirdLabelSet = "SetSensor";
				}
			}
			tvTitle.setText(getString(R.string.wireless_sensor));
			m_strPreTitle = getString(R.string.wireless_sensor);
		} else if (m_s32DevType == DEV_TPYE_SWITCH) {
			m_thirdLabelGet = "GetSwitch";
			m_thirdLabelSet = "SetSwitch";
			tvTitle.setText(getString(R.string.wireless_switch));
			m_strPreTitle = getString(R.string.wireless_switch);
		} else {
			// finish() only schedules closing, so the setup below still runs with the default
			// remote labels.
			finish();
		}
		m_arraySendLabel = getResources().getStringArray(R.array.SetWirelessLabel);
		m_lvSettingRemote.setOnLoadListener(this);
		m_list = new ArrayList<StructXmlParam>();
		m_stMuxData = new StructMuxList();

		m_simpleTextAdapter = new AdapterXmlParam(this, m_list);
		m_lvSettingRemote.setAdapter(m_simpleTextAdapter);

		m_lvSettingRemote.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position becomes the request code, which is how onActivityResult finds the
				// row to update.
				intent.putExtra("TITLE", m_list.get(position).getOptionName());
				intent.putExtra("PARA", m_list.get(position).getXmlVal());
				intent.putExtra("TYPE", m_s32DevType);
				String strArea = m_list.get(position).getDevArea();
				// Area editors are used only for a max host and a row with an area; every other
				// row goes to the generic editor.
				if (!TextUtils.isEmpty(strArea) && m_bIsMaxHost) {
					intent.putExtra("AREA", strArea);
					if (m_s32DevType == DEV_TPYE_REMOTE) {
						intent.setClass(SettingWirelessDeviceActivity.this, SettingEditParaMaxAreaActivity.class);
					} else if (m_s32DevType == DEV_TPYE_SENSOR) {
						intent.setClass(SettingWirelessDeviceActivity.this, SettingSingleSensorExActivity.class);
						intent.putExtra("POSITION", position);
						// Uses the same position in the label data, which is appended in the same
						// order as m_list in max-host mode.
						intent.putExtra("HM_DATA", (Serializable) m_stMuxData.getLabelData().get(position));
					} else if (m_s32DevType == DEV_TPYE_SWITCH) {
						intent.setClass(SettingWirelessDeviceActivity.this, SettingEditParaMaxAreaActivity.class);
					}
				} else {
					intent.setClass(SettingWirelessDeviceActivity.this, SettingEditParaActivity.class);
				}
				startActivityForResult(intent, position);
			}
		});
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// m_handler checks this flag and drops any reply that arrives after closing.
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		// First page starts at offset 0; the spinner and the loading flag keep onLoad from
		// overlapping this request.
		CtrlManage.getSingleton().reqListbyName(m_handler, 0, m_thirdLabelGet);
		changeState(1);
		m_bIsLoading = true;
	}

	/**
	 * Converts a 9-digit switch code for display by adding 112 to its middle three digits, e.g.
	 * "123004567" becomes "123"+116+"567" = "123116567"; null or any other length gives "".
	 */
	private String disposeParaGet(String str) {
		if (str != null && str.length() == 9) {
			String strOne = str.substring(0, 3);
			String strTwo = str.substring(3, 6);
			String strThree = str.substring(6, 9);
			int s32Two = Integer.parseInt(strTwo) + 112;
			return strOne + s32Two + strThree;
		} else {
			return "";
		}
	}

	/**
	 * Inverse of disposeParaGet: subtracts 112 from the middle group, clamps it at 0 and zero-pads
	 * it to three digits, e.g. "123116567" gives "123004567" and "123050567" gives "123000567".
	 */
	private String disposeParaSet(String str) {
		if (str != null && str.length() == 9) {
			String strOne = str.substring(0, 3);
			String strTwo = str.substring(3, 6);
			String strThree = str.substring(6, 9);
			int s32Two = Integer.parseInt(strTwo) - 112;
			if (s32Two < 0) {
				s32Two = 0;
			}
			if (s32Two > 99) {
				return strOne + s32Two + strThree;
			} else if (s32Two > 9) {
				return strOne + "0" + s32Two + strThree;
			} else {
				return strOne + "00" + s32Two + strThree;
			}
		} else {
			return "";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit leaves the list unchanged and sends nothing.
		if (resultCode == Activity.RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");
			String strValue = XmlDevice.getLabelResult(strPara);
			// The code is validated before the row is changed or anything is sent.
			if (!StringUtil.isWirelessCodeCorrect(strValue)) {
				ToastUtil.showToastTips(R.string.all_set_format_err);
			} else {
				// The row keeps the display form; only the outgoing switch value is converted back
				// with disposeParaSet.
				m_list.get(requestCode).setXmlVal(strPara);
				m_simpleTextAdapter.notifyDataSetChanged();
				if (m_s32DevType == DEV_TPYE_SWITCH) {
					strPara = XmlDevice.setStrValue(disposeParaSet(XmlDevice.getStrResult(strPara)));
				}
				// When an area is returned and the host is a max host, the row stores it with its
				// XML wrapper removed.
				String strArea = data.getExtras().getString("Area");
				if (!TextUtils.isEmpty(strArea) && m_bIsMaxHost) {
					m_list.get(requestCode).setDevArea(XmlDevice.getStrResult(strArea));
				}
				// Sensor edits of the max-host sensor editor are sent by that editor.
				if (m_s32DevType != DEV_TPYE_SENSOR || TextUtils.isEmpty(strArea) || !m_bIsMaxHost) {
					HashMap<String, String> params = new HashMap<String, String>();
					// The position is the request code, i.e. the row index, with a 0..255 range
					// prefix.
					params.put("Pos", "S32,0,255|" + requestCode);
					params.put("Code", strPara);
					if (!TextUtils.isEmpty(strArea) && m_bIsMaxHost) {// max type has "Area"
						params.put("Area", strArea);
						// Requests with an area are built in the order given by
						// SetWirelessExLabel; the others use m_arraySendLabel.
						byte[] buffer = XmlDevice.setSimpleParaOrderly("Host", m_thirdLabelSet, params,
								R.array.SetWirelessExLabel);
						CtrlManage.getSingleton().reqSimpleSet(m_handler, buffer);
					} else {
						CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", m_thirdLabelSet, params,
								m_arraySendLabel);
					}
					// The spinner stays on until the set reply arrives and the handler hides it.
					changeState(1);
				}
			}
		}
	}

	/**
	 * 0 stops the spinner and ends the list's loading state, 1 starts them; other values do
	 * nothing.
	 */
	private void changeState(int s32State) {
		if (s32State == 0) {
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_lvSettingRemote.finishLoading();
		} else if (s32State == 1) {
			m_lvSettingRemote.changeState(1);
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
		}
	}

	@Override
	public void onLoad(final PullableLoadMoreListView loadMoreListView) {
		// The request is posted to a one-shot handler 1 ms later; it is sent only when no load is
		// running and fewer rows than the total are shown, e.g. with 20 rows and a total of 32 it
		// asks from offset 20.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int s32Offset = m_list.size();
				if (!m_bIsLoading) {
					if (s32Offset < m_stMuxData.getTotal()) {
						CtrlManage.getSingleton().reqListbyName(m_handler, s32Offset, m_thirdLabelGet);
						changeState(1);
						m_bIsLoading = true;
					}
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, 1);
	}

	/**
	 * Receives CtrlManage replies on the main thread; everything is ignored once the back button
	 * has closed the activity.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (m_bIsActivityFinished)
				return false;
			switch (msg.what) {
			case 41222: {// list or set response
				StructDocument structDocument = (StructDocument) msg.obj;
				Document doc = structDocument.getDocument();
				String[] arrayLabel = structDocument.getArrayLabels();
				// The last label of the reply path tells a list reply (get label) from a set reply
				// (set label).
				String strLastLabel = arrayLabel[arrayLabel.length - 1];
				if (m_thirdLabelGet.equals(strLastLabel)) {
					m_bIsLoading = false;
					changeState(0);
					if (m_bIsMaxHost) {
						HashMap<String, Object> mapList = XmlDevice.parseLnListLabel(doc, arrayLabel);
						// A reply without "Ln" entries ends paging.
						if (!mapList.containsKey("Ln") || mapList.get("Ln") == null) {
							m_lvSettingRemote.finishAllLoading();
							break;
						}
						List<HashMap<String, Object>> labelList = (List<HashMap<String, Object>>) mapList.get("Ln");
						m_stMuxData.setTotal(XmlDevice.getS32Value((String) (mapList.get("Total"))));
						for (int i = 0; i < labelList.size(); i++) {
							HashMap<String, Object> infoMap = labelList.get(i);
							StructXmlParam para = new StructXmlParam();
							para.setXmlVal((String) infoMap.get("Code"));
							// Names are numbered across pages as the earlier count + i + 1, so
							// with 10 earlier entries the first new row is number 11;
							// setSelPosition gets only the index within this page.
							para.setOptionName(m_strPreTitle + (m_stMuxData.getLabelData().size() + i + 1));
							para.setSelPosition(i);
							para.setLabel("Code");
							String strArea = XmlDevice.getStrResult((String) infoMap.get("Area"));
							// Only a 4-character area is kept; otherwise the row has no area and a
							// click opens the generic editor.
							if (strArea.length() == 4) {
								para.setDevArea(strArea);
							}
							m_list.add(para);
						}
						// Appended after the loop in the same order as the new m_list rows, which
						// keeps indices aligned for onItemClick.
						m_stMuxData.getLabelData().addAll(labelList);
					} else {
						StructMuxList stInfo = XmlDevice.parseListDataThirdLabel(doc, "Host", m_thirdLabelGet);
						// A null parse result ends paging.
						if (stInfo == null) {
							m_lvSettingRemote.finishAllLoading();
							break;
						}
						if (stInfo.getStringData() != null) {
							List<String> listInfo = stInfo.getStringData();
							for (int i = 0; i < listInfo.size(); i++) {
								LogUtil.d(i + "=" + listInfo.get(i));
								String strInfo = XmlDevice.getStrResult(listInfo.get(i));
								StructXmlParam para = new StructXmlParam();
								if (m_s32DevType == DEV_TPYE_SWITCH) {
									// Switch codes are shifted into display form before they are
									// wrapped back into XML.
									strInfo = disposeParaGet(strInfo);
								}
								para.setXmlVal(XmlDevice.setStrValue(strInfo));
								para.setOptionName(m_strPreTitle + "\t\t"
										+ (m_stMuxData.getStringData().size() + 1 + i));
								para.setLabel("Code");
								m_list.add(para);
							}
						}
						m_stMuxData.getStringData().addAll(stInfo.getStringData());
						m_stMuxData.setTotal(stInfo.getTotal());
						m_stMuxData.setOffset(stInfo.getOffset());
					}
					m_simpleTextAdapter.notifyDataSetChanged();
					// Paging stops once the rows reach the reported total, e.g. a total of 0 stops
					// it after the first reply.
					if (m_list.size() >= m_stMuxData.getTotal()) {
						m_lvSettingRemote.finishAllLoading();
					}
				} else if (m_thirdLabelSet.equals(strLastLabel)) {
					// Set reply: hides the spinner and shows the result parsed from the document
					// as a toast.
					changeState(0);
					XmlDevice.showXmlResultToastTips(doc);
				}
				break;
			}
			// A timeout only shows a toast; the loading state is not changed.
			case 12287: {// network timeout
				Toast.makeText(SettingWirelessDeviceActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				LogUtil.e("CMD = " + msg.what);
				break;
			}
			return false;
		}
	});
}
