/*
 * Shows a multi-area panel's overall arm state and the state of up to four areas, and sends arm,
 * stay, disarm or clear for the areas ticked. Each resume asks the panel for GetAreaStatus through
 * CtrlManage, and m_handler fills the screen from the reply. After any SetAreaStatus reply it asks
 * again, so the display follows the change. An ARM_STATUS_CHANGED broadcast updates the overall
 * line between requests. Below, a list opens the settings, log and, in login mode, camera screens,
 * and Back sends the task to the background.
 */
package com.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.miledor.SettingBypassActivity;
import com.miledor.SettingLogActivity;
import com.miledor.SettingSmartSwtichActivity;
import com.seldeto.manage.CtrlManage;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.ButtonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device tab of multi-area panels (login DevType 2): as MaIndexActivity, with the state of each area
 * (GetAreaStatus: DevStatus, then one label per area).
 */
public class MaIndexExActivity extends MaBaseActivity {

	private String thirdLabelGet = "GetAreaStatus";
	private String thirdLabelSet = "SetAreaStatus";
	/**
	 * These labels come from R.array.GetAreaStatus. Index 0 is the panel's own state, and each
	 * index from 1 onwards is one area, paired with m_cbArea[i - 1].
	 */
	private String m_arrayLabel[];

	private TextView m_tvStatus;
	private TextView m_tvArea;
	/**
	 * The loops index m_cbArea[i - 1], so GetAreaStatus can hold at most five labels: the panel
	 * plus four areas.
	 */
	private CheckBox m_cbArea[] = new CheckBox[4];
	private List<Class<?>> m_listClazz;

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Messages that arrive after this screen has finished are dropped.
			if (m_bIsActivityFinished) {
				return false;
			}
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
			// 41222 carries a panel reply as a StructDocument, and its last label tells which
			// request it answers.
			case 41222: {
				StructDocument structDocument = (StructDocument) msg.obj;
				String strThirdLabel = structDocument.getLastLabel();
				if (thirdLabelGet.equals(strThirdLabel)) {
					if (XmlDevice.parseReqIsSuccess(structDocument.getDocument())) {
						setAreaStatus(XmlDevice.parseThird(structDocument.getDocument()));
					}
				} else if (thirdLabelSet.equals(strThirdLabel)) {
					MaApplication.setIsSetPara(true);
					XmlDevice.showXmlResultToastTips(structDocument.getDocument());
					// A set is always followed by a fresh get, so the pickers and texts show the
					// panel's new state rather than the request.
					CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", thirdLabelGet, R.array.GetAreaStatus);
				}
				break;
			}
			// 12287 is shown as a network timeout.
			case 12287:
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			default:
				LogUtil.e("CMD = " + msg.what);
				break;
			}
			return false;
		}
	});

	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!m_bIsActivityFinished) {
				// Only the overall line changes here; the area lines wait for the next
				// GetAreaStatus reply.
				m_tvStatus.setText(getString(R.string.device_index_status)
						+ getStatusText(intent.getIntExtra("ARM_STATUS", -1)));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_index_ex);

		m_tvStatus = (TextView) findViewById(R.id.tv_status);
		m_tvArea = (TextView) findViewById(R.id.tv_area);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_leaveDefense, m_onClickListener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_stayDefense, m_onClickListener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_cancelDefense, m_onClickListener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_clearAlarm, m_onClickListener);
		int arrayAreaId[] = {R.id.ibtn_area_1, R.id.ibtn_area_2, R.id.ibtn_area_3, R.id.ibtn_area_4};
		for (int i = 0; i < m_cbArea.length; i++) {
			m_cbArea[i] = (CheckBox) findViewById(arrayAreaId[i]);
		}

		m_arrayLabel = getResources().getStringArray(R.array.GetAreaStatus);

		registerReceiver(m_broadcastReceiver, new IntentFilter("ARM_STATUS_CHANGED"));
		MaApplication.addKeepActivity(this);
		CtrlManage.getSingleton().registerHandler(m_handler);

		initListView();
	}

	/**
	 * Modules as on MaIndexActivity; the camera module only in login mode.
	 */
	private void initListView() {
		m_listClazz = new ArrayList<Class<?>>();
		m_listClazz.add(SettingBypassActivity.class);
		m_listClazz.add(SettingSmartSwtichActivity.class);
		m_listClazz.add(SettingLogActivity.class);
		m_listClazz.add(MaAlarmLogsActivity.class);
		// The camera entry goes last, so positions 0 to 3 keep the same meaning in both modes.
		// IndexOptionMaxArea, IndexDescriptionMaxArea and IndexIconMaxArea are read by position
		// and must have at least as many entries as m_listClazz.
		if (MaApplication.getLoginMode()) {
			m_listClazz.add(MaIpcListActivity.class);
		}
		String strMoudle[] = getResources().getStringArray(R.array.IndexOptionMaxArea);
		String strMoudleDescription[] = getResources().getStringArray(R.array.IndexDescriptionMaxArea);
		TypedArray typeArray = getResources().obtainTypedArray(R.array.IndexIconMaxArea);
		List<Map<String, Object>> listModule = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < m_listClazz.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("icon", typeArray.getResourceId(i, 0));
			map.put("name", strMoudle[i]);
			map.put("description", strMoudleDescription[i]);
			listModule.add(map);
		}
		typeArray.recycle();

		ListView lvModule = (ListView) findViewById(R.id.lv_module);
		lvModule.setAdapter(new SimpleAdapter(this, listModule, R.layout.item_index_module,
				new String[] {"icon", "name", "description"},
				new int[] {R.id.iv_icon, R.id.tv_name, R.id.tv_description}));
		lvModule.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position i opens m_listClazz.get(i), the same index used for its icon, name and
				// description.
				startActivity(new Intent(MaIndexExActivity.this, m_listClazz.get(position)));
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The request is made in onResume, not onCreate, so coming back from another screen
		// refreshes the area states.
		CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", thirdLabelGet, R.array.GetAreaStatus);
	}

	/**
	 * 0 shows as armed and 2 as stay. Every other value, including the -1 from a missing broadcast
	 * extra, shows as disarmed.
	 */
	private String getStatusText(int s32AlarmStatus) {
		switch (s32AlarmStatus) {
		case 0:
			return getString(R.string.all_system_arm);
		case 2:
			return getString(R.string.all_system_stay);
		default:
			return getString(R.string.all_system_disarm);
		}
	}

	/**
	 * The panel's state in tv_status, each area's on its own line in tv_area; a picker for each area the panel has.
	 */
	private void setAreaStatus(Map<String, String> map) {
		m_tvStatus.setText(getString(R.string.device_index_status)
				+ getStatusText(XmlDevice.getS32Value(map.get(m_arrayLabel[0]))));
		StringBuilder strArea = new StringBuilder();
		for (int i = 1; i < m_arrayLabel.length; i++) {
			// An area absent from the reply hides its picker, and onClick skips hidden pickers, so
			// commands go only to areas the panel reported. For example, a reply with labels 0, 1
			// and 2 shows pickers 1 and 2 and one text line for each of those two areas.
			m_cbArea[i - 1].setVisibility(map.get(m_arrayLabel[i]) != null ? View.VISIBLE : View.GONE);
			if (map.get(m_arrayLabel[i]) != null) {
				strArea.append(getString(R.string.all_area)).append(' ').append(i).append(": ")
						.append(getStatusText(XmlDevice.getS32Value(map.get(m_arrayLabel[i])))).append('\n');
			}
		}
		// trim removes the newline after the last area.
		m_tvArea.setText(strArea.toString().trim());
	}

	/**
	 * A button sets the picked areas of the panel to its state, and the panel's own state when all are picked.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String status = null;
			switch (v.getId()) {
			case R.id.btn_leaveDefense:
				status = "TYP,ARM|0";
				break;
			case R.id.btn_cancelDefense:
				status = "TYP,DISARM|1";
				break;
			case R.id.btn_stayDefense:
				status = "TYP,STAY|2";
				break;
			case R.id.btn_clearAlarm:
				status = "TYP,CLEAR|3";
				break;
			}
			if (status != null) {
				List<String> listLabel = new ArrayList<String>();
				boolean bIsAll = true;
				// Only visible pickers count: a ticked one adds its area label, and an unticked
				// one means not every area was chosen.
				for (int i = 1; i < m_arrayLabel.length; i++) {
					if (m_cbArea[i - 1].getVisibility() != View.VISIBLE) {
						continue;
					}
					if (m_cbArea[i - 1].isChecked()) {
						listLabel.add(m_arrayLabel[i]);
					} else {
						bIsAll = false;
					}
				}
				// When every visible area is ticked, the panel's own label goes first so the panel
				// changes too; for example, with areas 1 and 2 shown and both ticked, labels 0, 1
				// and 2 are sent. If no picker is visible, bIsAll stays true and only the panel
				// label is sent.
				if (bIsAll) {
					listLabel.add(0, m_arrayLabel[0]);
				}
				// If areas are visible but none is ticked, nothing is sent.
				if (!listLabel.isEmpty()) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					for (String strLabel : listLabel) {
						hashMap.put(strLabel, status);
					}
					// Every chosen label gets the same status value, and the array gives the
					// labels in the order built above.
					CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", thirdLabelSet, hashMap,
							listLabel.toArray(new String[listLabel.size()]));
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(m_broadcastReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back moves the whole task to the background instead of finishing this activity.
			moveTaskToBack(true);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
