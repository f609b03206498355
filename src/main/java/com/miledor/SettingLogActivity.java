/*
 * Shows the device log as a paged list: each load asks the device for entries starting at the
 * number of rows already held, and the reply handler appends them. It then keeps requesting
 * further pages until the reported total is reached or five automatic follow-ups have been made.
 * m_stMutilHashMapList holds the raw rows plus the device's total and offset, while m_listXmlParam
 * holds the same rows wrapped for the adapter, so the two lists grow together. m_bIsLoading and
 * m_bIsFirstLoading gate onLoad, and m_bIsActivityFinished stops late replies from touching the
 * view after the back button.
 */
package com.miledor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingLogActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {

	private PullableLoadMoreListView m_lvSettingLog; // 列表组件

	private StructMutilHashMapList m_stMutilHashMapList;
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_simpleTextAdapter; // 列表适配器

	/**
	 * Counts automatic follow-up page requests made from the reply handler; it is only ever
	 * incremented, so the cap of five applies across the whole screen's life rather than per load.
	 */
	private int m_s32ReqCnt;

	private boolean m_bIsLoading;// 判断是否正在下载
	private boolean m_bIsFirstLoading;// 自动加载第一页标志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);

		LinearLayout llPullHead = (LinearLayout) findViewById(R.id.ll_pull_head);

		findViewById(R.id.layout_diviver).setVisibility(View.GONE);
		// The header row uses the ex layout for login device type 2 and the standard log header
		// for any other type.
		llPullHead.addView(LayoutInflater.from(this).inflate((MaApplication.getLoginDevType() == 2) ? R.layout.item_setting_logs_ex_head : R.layout.item_setting_logs_head, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.setting_log);

		m_lvSettingLog = (PullableLoadMoreListView) findViewById(R.id.lv_list);

		m_stMutilHashMapList = new StructMutilHashMapList();
		m_listXmlParam = new ArrayList<StructXmlParam>();

		m_simpleTextAdapter = new AdapterXmlParam(SettingLogActivity.this, m_listXmlParam);
		m_lvSettingLog.setAdapter(m_simpleTextAdapter);
		m_lvSettingLog.setOnLoadListener(this);

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before finish so that replies still arriving at m_handler are ignored
				// instead of updating a closing screen.
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		};
		findViewById(R.id.btn_back).setOnClickListener(onClickListener);

	}

	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {

		// The request is posted to the current thread's looper and runs 1 ms later, not inside the
		// listener callback itself.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int s32Offset = m_stMutilHashMapList.getList().size();
				// The first call always requests, because m_bIsFirstLoading starts false; after
				// that a request goes out only when none is in flight and fewer rows are held than
				// the total, e.g. 40 rows held, total 100, not loading gives a request from offset
				// 40.
				if (!m_bIsFirstLoading || (!m_bIsLoading && s32Offset < m_stMutilHashMapList.getTotal())) {
					CtrlManage.getSingleton().reqListbyName(m_handler, s32Offset, GET_NAME);
					m_lvSettingLog.changeState(1);
					m_bIsLoading = true;
					m_bIsFirstLoading = true;
				}

			}
		}.sendEmptyMessageDelayed(0, 1);
	}

	private final String GET_NAME = "GetLog";

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			if(!m_bIsActivityFinished){
				switch(message.what){
					case 41222: // data received from the device
						StructDocument document = (StructDocument) message.obj;
						Document doc = document.getDocument();
						String[] strArrayLabelName = document.getArrayLabels();
						// Only replies whose last label is GetLog are handled, so responses to
						// other requests on this handler fall through to break.
						if (GET_NAME.equals(strArrayLabelName[strArrayLabelName.length - 1])) {
							StructMutilList structMutilList = XmlDevice.parseMultilList(doc, GET_NAME);
							// A reply that cannot be parsed ends loading for good rather than
							// leaving the list in its loading state.
							if (structMutilList == null) {
								m_lvSettingLog.finishAllLoading();
								break;
							}
	
							// Each row map is wrapped as a TYPE_LOGS item, appended in the same
							// order as the raw rows so adapter position i matches raw row i.
							for (int i = 0; i < structMutilList.getList().size(); i++) {
								HashMap<String, String> item = structMutilList.getList().get(i);
								StructXmlParam xmlParam = new StructXmlParam();
								xmlParam.setType(StructXmlParam.TYPE_LOGS);
								xmlParam.setMapLabel(item);
								m_listXmlParam.add(xmlParam);
							}
	
							m_stMutilHashMapList.getList().addAll(structMutilList.getList());
							m_stMutilHashMapList.setTotal(structMutilList.getTotal());
							m_stMutilHashMapList.setOffset(structMutilList.getOffset());
							m_simpleTextAdapter.notifyDataSetChanged(); // 数据改变就更新
	
							// Keep requesting the next page automatically, at most 5 times
							int s32Offset = structMutilList.getList().size() + structMutilList.getOffset();
							// The next offset is this page's start plus its row count: offset 20
							// with 20 rows and total 50 gives 40, below 50, so another page is
							// requested without the user pulling.
							if (m_s32ReqCnt < 5 && s32Offset < structMutilList.getTotal()) {
								CtrlManage.getSingleton().reqListbyName(m_handler, s32Offset, GET_NAME);
								m_s32ReqCnt++;
								m_bIsLoading = true;
							}
							else {
								m_lvSettingLog.finishLoading();
								m_bIsLoading = false;
								// Only when every row has arrived is the list told there is
								// nothing more; otherwise a later pull calls onLoad again.
								if (m_stMutilHashMapList.getTotal() == m_stMutilHashMapList.getList().size()) {
									m_lvSettingLog.finishAllLoading();
								}
							}
						}
						break;
					case 12287: { // network timeout
						// Clearing the loading flag lets the next pull retry from the same offset.
						m_lvSettingLog.finishLoading();
						m_bIsLoading = false;
						ToastUtil.showToastTips(R.string.all_network_timeout);
						break;
					}
				}
			}
			
			return false;
		}
	});

}
