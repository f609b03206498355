/*
 * Lists wireless switches fetched page by page from the host and lets the user turn each one on or
 * off or open it for editing. Pages of GetSwitchInfo arrive through m_handler, where
 * processGetSwitchInfo appends raw maps to m_stMutlHashMapList and display rows to m_list. Both
 * lists must keep the same row order, because row clicks, toggles, OpSwitch replies and edit
 * results all index them by the same position. A toggle sends OpSwitch and blocks further toggles
 * through m_bIsSetting until the reply arrives or two seconds pass. onLoad starts the first fetch
 * and each later pull-to-load fetch.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;
import com.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 无线开关
 */
public class SettingSmartSwtichActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {

	private PullableLoadMoreListView m_lvSettingSmart;
	private AdapterXmlParam m_simpleTextAdapter;
	/**
	 * Raw per-switch maps as parsed from the host; its total and offset drive paging, and its
	 * entries are what the edit screen receives.
	 */
	private StructMutilHashMapList m_stMutlHashMapList;
	private List<StructXmlParam> m_list;
	/**
	 * True while a GetSwitchInfo request is outstanding; onLoad does not start another page while
	 * it is set.
	 */
	private boolean m_bIsLoading;
	/**
	 * Follow-up pages requested since the last onLoad request; with the cap of 5, one load chains
	 * at most six pages.
	 */
	private int m_s32ReqCnt;
	/**
	 * False until onLoad has sent its first request, so the first call fetches regardless of the
	 * other flags.
	 */
	private boolean m_bIsFirstLoad;
	/**
	 * Value sent as the OpSwitch Pos: the switch's Num with device type 1, otherwise the row
	 * index.
	 */
	private int m_s32Position;
	/**
	 * Set while an OpSwitch request is pending; cleared by its reply, by a two-second timer or by
	 * opening a row.
	 */
	private boolean m_bIsSetting;
	private LoadingDialog m_dialogWait;
	private String[] m_arrayOpSendLabel;
	/**
	 * Running counter used to name switches that have no Name; it starts at 1 and grows once per
	 * received row, named or not.
	 */
	private int m_s32CurrentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.setting_smart));

		m_lvSettingSmart = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_lvSettingSmart.setOnLoadListener(this);
		m_arrayOpSendLabel = getResources().getStringArray(R.array.SingleSwitchOperateLabel);
		m_stMutlHashMapList = new StructMutilHashMapList();
		m_list = new ArrayList<StructXmlParam>();
		m_simpleTextAdapter = new AdapterXmlParam(this, m_list);
		m_lvSettingSmart.setAdapter(m_simpleTextAdapter);

		m_lvSettingSmart.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Opening a row abandons any pending toggle: the wait dialog is closed and toggles
				// are unblocked.
				if (m_dialogWait != null && m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}
				m_bIsSetting = false;
				Intent intent = new Intent(SettingSmartSwtichActivity.this, SettingSingleSwitchEditActivity.class);
				intent.putExtra("TITLE", m_list.get(position).getOptionName());
				intent.putExtra("POSITION", position);
				intent.putExtra("HM_DATA", (Serializable)m_stMutlHashMapList.getList().get(position));
				// The row position doubles as the request code, which onActivityResult uses when
				// POSITION is absent from the result.
				startActivityForResult(intent, position);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		m_s32CurrentPosition = 1;
		m_simpleTextAdapter.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int index, final int position,
					String value) {

				// While a toggle is pending, another is refused and the list is redrawn from the
				// statuses already stored in m_list.
				if (!m_bIsSetting) {
					// Daemon timer that clears the pending flag after 2000 ms so a missing reply
					// cannot block toggles indefinitely; it runs on the timer's thread.
					Timer timer = new Timer(true);
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							m_bIsSetting = false;
						}
					}, 2000);

					// With device type 1 the host addresses switches by their Num field rather
					// than by list row.
					if (MaApplication.getDevType() == 1) {
						try {
							m_s32Position = Integer.parseInt(XmlDevice.getLabelResult(m_stMutlHashMapList.getList().get(position).get("Num")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						m_s32Position = position;
					}

					HashMap<String, String> hm = new HashMap<String, String>();
					// For m_s32Position 3 the Pos entry is "S32,0,255|3"; En carries the adapter's
					// value after "BOL|".
					hm.put("Pos", "S32,0,255|" + m_s32Position);
					hm.put("En", "BOL|" + value);

					CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "OpSwitch", hm, m_arrayOpSendLabel);
					m_bIsSetting = true;

					if (m_dialogWait != null) {
						m_dialogWait.show();
					}

				} else {
					m_simpleTextAdapter.notifyDataSetChanged();
					ToastUtil.showToastTips(R.string.all_ctrl_retry_later);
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
		m_dialogWait = new LoadingDialog(this);
		m_bIsLoading = true;
		m_s32ReqCnt = 0;
		m_bIsFirstLoad = false;
		m_bIsSetting = false;
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));

			// Replies that arrive after the back button was pressed are dropped.
			if (m_bIsActivityFinished) {
				return false;
			}

			switch (msg.what) {
			// On message 12287 the wait dialog and the list's loading state are closed and a
			// network-timeout toast is shown.
			case 12287:
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}
				m_lvSettingSmart.finishLoading();
				m_bIsLoading = false;
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;

			case 41222:
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument == null || stDocument.getLastLabel() == null) {
					return false;
				}
				LogUtil.d("stDocument.getLabel() = " + stDocument.getLastLabel());

				// GetSwitchInfo replies carry a page of switches; OpSwitch replies confirm a
				// toggle.
				if (stDocument.getLastLabel().equals("GetSwitchInfo")) {
					processGetSwitchInfo(stDocument);
				} else if (stDocument.getLastLabel().equals("OpSwitch")) {

					// Every OpSwitch reply, successful or not, unblocks further toggles.
					m_bIsSetting = false;
					HashMap<String, String> hm = XmlDevice.parseThird(stDocument.getDocument());
					// Only an Err of "00" counts as success; any other value, or none, shows the
					// failure toast.
					if (XmlDevice.getLabelResult(hm.get("Err")) != null
							&& XmlDevice.getLabelResult(hm.get("Err")).equals("00")) {

						if (XmlDevice.getLabelResult(hm.get("Pos")) != null) {
							int pos = 0;
							try {
								// An unparseable Pos drops the reply without redrawing the list.
								pos = Integer.parseInt(XmlDevice.getLabelResult(hm.get("Pos")));
							} catch (Exception e) {
								return false;
							}

							if (hm.get("Status") != null) {
								// The reply's Pos indexes both lists, so both lists must stay aligned
								// row for row; with device type 1 it is a Num, turned into its row here.
								if (MaApplication.getDevType() == 1) {
									// E.g. Num 7 stored on the third row turns pos 7 into 2; if no
									// row matches, pos keeps the Num value.
									for (int i = 0; i < m_stMutlHashMapList.getList().size(); i++) {
										if (XmlDevice.getS32Value(m_stMutlHashMapList.getList().get(i).get("Num")) == pos) {
											pos = i;
											break;
										}
									}
								}
								// Both the raw map and the display row take the new Status, so a
								// later edit screen starts from it.
								m_stMutlHashMapList.getList().get(pos).put("Status", hm.get("Status"));
								m_list.get(pos).setSwitchStatusXmlVal(hm.get("Status"));
							}
						}

					} else {
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}

					m_simpleTextAdapter.notifyDataSetChanged();
				}
				break;

			default:
				LogUtil.e("CMD = " + msg.what);
				break;
			}

			return false;
		}
	});

	private void processGetSwitchInfo(StructDocument in_stDocument) {
		// A null parse result marks the list as fully loaded and stops paging.
		StructMutilList stResult = XmlDevice.parseMultilList(in_stDocument.getDocument(), "GetSwitchInfo");

		if (stResult == null) {
			m_lvSettingSmart.finishAllLoading();
			return;
		}

		for (int i = 0; i < stResult.getList().size(); i++) {
			HashMap<String, String> hm = stResult.getList().get(i);

			// Every entry gets a display row, one without a Status shown off, so the rows line up
			// with m_stMutlHashMapList.
			StructXmlParam smart = new StructXmlParam();
			smart.setType(StructXmlParam.TYPE_SMART_SWITCH);
			String name = XmlDevice.getStrResult(hm.get("Name"));
			// E.g. the fourth row received overall, if its Name is empty, is titled with the
			// smart_wireless_switch string followed by " 4".
			if (TextUtils.isEmpty(name)) {
				smart.setOptionName(getResources().getString(R.string.smart_wireless_switch) + " "
						+ m_s32CurrentPosition);
			} else {
				smart.setOptionName(StringUtil.HexStringToFormatCode(name, "GB2312"));
			}
			smart.setSwitchStatusXmlVal(hm.get("Status"));
			m_list.add(smart);
			m_s32CurrentPosition++;
		}

		// Raw maps are appended only after the display rows are built, so both lists grow by the
		// same count per page.
		m_stMutlHashMapList.getList().addAll(stResult.getList());
		m_stMutlHashMapList.setTotal(stResult.getTotal());
		m_stMutlHashMapList.setOffset(stResult.getOffset());

		m_simpleTextAdapter.notifyDataSetChanged();
		// E.g. a page of 10 rows at offset 20 gives 30; with a total of 45 and fewer than 5
		// follow-ups sent, the page from 30 is requested at once.
		int s32NewOffset = stResult.getList().size() + stResult.getOffset();

		// Keep requesting follow-up pages, at most 5 per load
		if (m_s32ReqCnt < 5 && s32NewOffset < stResult.getTotal()) {
			CtrlManage.getSingleton().reqListbyName(m_handler, s32NewOffset, "GetSwitchInfo");
			m_s32ReqCnt++;
			m_bIsLoading = true;
		} else {
			m_lvSettingSmart.finishLoading();
			m_bIsLoading = false;
			// Once every switch is held the list enters its all-loaded state; otherwise a later
			// pull can continue from the current size.
			if (m_stMutlHashMapList.getTotal() == m_stMutlHashMapList.getList().size()) {
				m_lvSettingSmart.finishAllLoading();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The edit screen returns the position and the updated map; a null map leaves the list
			// untouched.
			int position = data.getIntExtra("POSITION", requestCode);
			@SuppressWarnings("unchecked")
			HashMap<String, String> hm = (HashMap<String, String>) data.getSerializableExtra("HM_DATA");
			if (hm == null) {
				return;
			}
			m_stMutlHashMapList.getList().set(position, hm);
			m_list.get(position).setSwitchStatusXmlVal(hm.get("Status"));
			// The row title is rebuilt from the returned Name, decoded with the GB2312 charset.
			m_list.get(position).setOptionName(StringUtil.HexStringToFormatCode(XmlDevice.getLabelResult(hm.get("Name")), "GB2312"));
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoad(final PullableLoadMoreListView pullableLoadMoreListView) {
		// The work is posted with a 1 ms delay so it runs on a later pass of the current thread's
		// looper rather than inside the list's callback.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				int listSize = m_stMutlHashMapList.getList().size();
				// The first call always requests from the current list size; later calls request
				// only when idle and fewer rows are held than the reported total.
				if (!m_bIsFirstLoad
						|| (!m_bIsLoading && listSize < m_stMutlHashMapList.getTotal())) {
					CtrlManage.getSingleton().reqListbyName(m_handler, listSize, "GetSwitchInfo");
					m_bIsLoading = true;
					// Resets the follow-up budget so this load may chain up to 5 more pages.
					m_s32ReqCnt = 0;
					m_bIsFirstLoad = true;
				} else {
					if (m_bIsLoading) {
						// A request is still running, so the list is put in state 1 instead of
						// sending a duplicate.
						m_lvSettingSmart.changeState(1);
					} else {
						m_lvSettingSmart.finishLoading();
						m_bIsLoading = false;
					}
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, 1);
	}
}
