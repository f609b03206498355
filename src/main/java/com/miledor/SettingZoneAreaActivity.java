/*
 * Lists the host's zones in a pull-to-load-more list and opens an editor for a tapped zone.
 * Loading runs as a chain: onCreate asks for "GetZoneType", its reply asks for "GetVoiceType", and
 * that reply asks for the first "GetZone" page. Both selector arrays are therefore ready before
 * any zone appears. Each zone page adds display rows to m_listStruct and raw maps to
 * mMutlHashMapList in the same order, and onLoad asks for more from the current count while fewer
 * than the total are held. The editor's result replaces a zone's map and refreshes its row.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.alrario.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructSettingListString;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingZoneAreaActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener{
    private PullableLoadMoreListView m_lvSettingZone;
	/**
	 * Zone and voice type codes reported by the device, accumulated from their replies.
	 */
	private StructSettingListString m_stZoneTypes;
	private StructSettingListString m_stVoiceTypes;
	/**
	 * True while a zone page request is outstanding, so onLoad sends no second request until the
	 * reply or a timeout clears it.
	 */
	private boolean m_isLoading;

	private AdapterXmlParam m_simpleTextAdapter;
	private List<StructXmlParam> m_listStruct;
	
	private String[] m_zoneTypeLocal;
	private String[] m_alarmTypeLocal;
	
	private String[] m_zoneTypeLocalShort;
	private String[] m_alarmTypeLocalShort;

	/**
	 * Localized names built from the device's type codes and handed to the editor; they stay null
	 * if the device reports no types.
	 */
	private String[] m_zoneTypeSelectors;
    private String[] m_alarmTypeSelectors;
    
    private StructMutilHashMapList mMutlHashMapList;
    private final String GET_NAME = "GetZone";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);
		((TextView)findViewById(R.id.tv_title)).setText(this.getString(R.string.setting_zone));
		m_lvSettingZone = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_zoneTypeLocal = this.getResources().getStringArray(R.array.ZoneType);
		m_alarmTypeLocal = this.getResources().getStringArray(R.array.AlarmType);
		m_zoneTypeLocalShort = this.getResources().getStringArray(R.array.ZoneTypeShort);
		m_alarmTypeLocalShort = this.getResources().getStringArray(R.array.AlarmTypeShort);
		
		mMutlHashMapList = new StructMutilHashMapList();
		
		m_listStruct = new ArrayList<StructXmlParam>();
		m_simpleTextAdapter = new AdapterXmlParam(this, m_listStruct);
		m_lvSettingZone.setAdapter(m_simpleTextAdapter);	
		
		m_lvSettingZone.setOnLoadListener(this);
		
		m_lvSettingZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					
					Intent it = new Intent();
					it.putExtra("TITLE", m_listStruct.get(position).getOptionName());
					it.putExtra("POSITION", position);
					// The position indexes both lists, so m_listStruct and mMutlHashMapList must
					// stay the same length and order.
					it.putExtra("HM_DATA", (Serializable)mMutlHashMapList.getList().get(position));
					it.putExtra("ZONE_TYPES", m_zoneTypeSelectors);
					it.putExtra("ALARM_TYPES", m_alarmTypeSelectors);
					it.setClass(SettingZoneAreaActivity.this,SettingSingleZoneAreaActivity.class);
					// The request code is the row position, which onActivityResult uses when the
					// result carries no position.
					SettingZoneAreaActivity.this.startActivityForResult(it, position);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				m_bIsActivityFinished = true;
				SettingZoneAreaActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}		
		});
		m_stZoneTypes = new StructSettingListString();
		m_stVoiceTypes = new StructSettingListString();
		
		CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetZoneType");
		m_lvSettingZone.setLoading();
		m_isLoading = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// The returned map replaces the stored one at the returned position, and the row at
			// requestCode takes its new "Name" value.
			int position = data.getIntExtra("POSITION", requestCode);
			@SuppressWarnings("unchecked")
			HashMap<String,String> hmData = (HashMap<String, String>) data.getSerializableExtra("HM_DATA");		    
		    mMutlHashMapList.getList().set(position, hmData);
		    m_listStruct.get(requestCode).setXmlVal(hmData.get("Name"));
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	private Handler m_handler =  new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(m_bIsActivityFinished)
			{
				return false;
			}
			switch (msg.what){
			case 12287:
				// On a timeout the list leaves its loading state and m_isLoading is cleared, so a
				// later pull can retry.
				m_lvSettingZone.changeState(3);
				m_isLoading = false;
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			case 41222:
				StructDocument stDoc = (StructDocument) msg.obj;
				if(stDoc.getLastLabel() != null && stDoc.getLastLabel().equals("GetZoneType")){					
					processZoneType(stDoc);
				}else if(stDoc.getLastLabel() != null && stDoc.getLastLabel().equals("GetVoiceType")){
					processVoiceType(stDoc);
				}else if(stDoc.getLastLabel() != null && stDoc.getLastLabel().equals(GET_NAME)){					
					processZone(stDoc);						
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void processZone(StructDocument stDoc) {
		StructMutilList stSlist = XmlDevice.parseMultilList(stDoc.getDocument(), GET_NAME);
		// A zone reply that fails to parse ends loading for good; no further pages are asked for.
		if(stSlist == null)
		{
			m_lvSettingZone.finishAllLoading();
			return;
		}
		
		// Labels continue from the zones already held: with 20 held and a page of 10, the new rows
		// read 21: to 30:.
		for (int i = 0; i<stSlist.getList().size(); i++){
			HashMap<String, String> tempHashMap = stSlist.getList().get(i);
			// Every entry gets a row, one without a name an empty one, as mMutlHashMapList
			// below holds them all.
			StructXmlParam temp = new StructXmlParam();
			temp.setXmlVal(tempHashMap.get("Name"));
			temp.setOptionName(getString(R.string.all_zone)
					+ String.valueOf(mMutlHashMapList.getList().size() + 1 + i) + ":");
			temp.setLabel("Name");
			m_listStruct.add(temp);
		}
		mMutlHashMapList.getList().addAll(stSlist.getList());
		mMutlHashMapList.setTotal(stSlist.getTotal());
		mMutlHashMapList.setOffset(stSlist.getOffset());
		m_simpleTextAdapter.notifyDataSetChanged();
		// More pages remain while fewer zones are held than the reported total; m_isLoading is
		// cleared here (or by a timeout), so a pull can then request the next page.
		if(mMutlHashMapList.getList().size() < mMutlHashMapList.getTotal())
		{
			m_lvSettingZone.changeState(2);
			m_isLoading = false;
		}
		else
		{
			m_lvSettingZone.finishAllLoading();
		}
		
	}

	private void processVoiceType(StructDocument stDoc) {
		// If this reply fails to parse, the chain stops here and no zone page is ever requested.
		StructSettingListString stSlist = XmlDevice.parseGetListType(stDoc.getDocument(), "GetVoiceType");
		if(stSlist == null)
		{
			m_lvSettingZone.finishAllLoading();
			return;
		}
		m_stVoiceTypes.getList().addAll(stSlist.getList());
		// Selectors are rebuilt only when at least one voice type is known; the first zone page is
		// requested either way.
		if(m_stVoiceTypes.getList().size()>0){
			List<String> listStr = StringUtil.matchLocalStr(m_stVoiceTypes.getList(), m_alarmTypeLocalShort, m_alarmTypeLocal);
			m_alarmTypeSelectors = new String[listStr.size()];
			listStr.toArray(m_alarmTypeSelectors);
		}
		
		CtrlManage.getSingleton().reqListbyName(m_handler, 0, GET_NAME);
	}

	private void processZoneType(StructDocument stDoc) {
		// If this reply fails to parse, the chain stops and neither voice types nor zones are
		// requested.
		StructSettingListString stSlist = XmlDevice.parseGetListType(stDoc.getDocument(), "GetZoneType");
		if(stSlist == null)
		{
			m_lvSettingZone.finishAllLoading();
			return;
		}
		m_stZoneTypes.getList().addAll(stSlist.getList());
		if(m_stZoneTypes.getList().size()>0){
			List<String> listStr = StringUtil.matchLocalStr(m_stZoneTypes.getList(), m_zoneTypeLocalShort, m_zoneTypeLocal);
			m_zoneTypeSelectors = new String[listStr.size()];
			listStr.toArray(m_zoneTypeSelectors);
		}
		// Voice types are asked for only after zone types are handled, keeping the replies in a
		// fixed order.
		CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetVoiceType");
	}

	@Override
	public void onLoad(final PullableLoadMoreListView pullToRefreshLayout) {
		// 加载更多操作
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int listSize = mMutlHashMapList.getList().size();
				// The next page starts at the count already held: with 20 of 45 zones loaded, the
				// request asks from offset 20.
				if(!m_isLoading && listSize < mMutlHashMapList.getTotal())
				{
					CtrlManage.getSingleton().reqListbyName(m_handler, listSize,GET_NAME);
					m_lvSettingZone.setLoading();
					m_isLoading = true;					
				}				
			}
		};
		mHandler.sendEmptyMessageDelayed(0, 1);
	}
}
