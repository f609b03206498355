/*
 * Shows the wireless switches the host knows as a numbered list of MAC addresses, and lets the
 * user start a scan for new ones. onCreate asks for the first page of "SwList" and starts the
 * loading animation. The handler appends each page and asks for the next one from the returned
 * offset while the reply says to continue. It fills in the MACs only when the last page arrives. A
 * successful "SwScan" reply clears everything and starts the paging again from offset 0, and
 * m_bIsAdd keeps the add button inert until a list load has ended.
 */
package com.miledor;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.CtrlManage;
import com.alrario.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructSettingWireless;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingWirelessSwitchScanActivity extends MaBaseActivity {	
		
	private Button m_btnAdd;	
	private ListView m_lvList;	
	
	private LoadingDialog m_dialogWait;
	private ImageView m_loadingView;
	/**
	 * Stays false until a list load ends, whether it succeeded or failed; until then a tap on the
	 * add button sends no scan request.
	 */
	private boolean m_bIsAdd = false;	
	private AnimationDrawable m_loadAnim;	
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_listStructEditItem;
	private StructSettingWireless m_stSwitch;
	
	/**
	 * Passed to parseSetIsSuccess together with SCAN_NAME to judge a scan reply.
	 */
	private static String secondLabel = "Host";	
	private final String GET_NAME = "SwList";
	private final String SCAN_NAME = "SwScan";
	
	
	/**
	 * Set once a complete list is shown, so the next "SwList" page first clears the old rows and
	 * stored switches instead of appending to them.
	 */
	private boolean m_bIsRecvFinished = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_setting_system);	
		((TextView)findViewById(R.id.tv_title)).setText(this.getString(R.string.wireless_scan_switch));
		m_btnAdd = (Button) findViewById(R.id.btn_right);
		m_btnAdd.setBackgroundResource(R.drawable.all_add);
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		m_listStructEditItem = new ArrayList<StructEditItem>();
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructEditItem);
		m_lvList.setAdapter(m_simpleTextAdapter);	
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Set before finishing so that replies arriving afterwards are ignored by the
				// handler.
				m_bIsActivityFinished = true;
				SettingWirelessSwitchScanActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}		
		});
		
		m_btnAdd.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(m_bIsAdd)
				{
					CtrlManage.getSingleton().reqScanWirelessSwitch(m_handler);
					m_dialogWait.show();
				}				
			}
		});
		m_stSwitch = new StructSettingWireless();
		m_dialogWait = new LoadingDialog(this);
		// The first page is requested from offset 0; later pages follow from the handler.
		CtrlManage.getSingleton().reqListbyName(m_handler, 0, GET_NAME);		
		changeState(1);
		m_bIsAdd = false;
		m_bIsRecvFinished = false;
	}
	private Handler m_handler =  new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(m_bIsActivityFinished)
			{
				return false;
			}
			// 12287 only raises a timeout toast; 41222 carries a StructDocument whose last label
			// tells which request it answers.
			switch (msg.what){
			case 12287:
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			case 41222:
				StructDocument stDoc = (StructDocument) msg.obj;
				if(stDoc.getLastLabel() != null && stDoc.getLastLabel().equals(GET_NAME)){
					StructSettingWireless st = XmlDevice.parseWireless(stDoc.getDocument(), GET_NAME, true);
					// Loading ends without appending when parsing fails, the device reports an
					// error, or a continuing page's offset is below the rows already held (for
					// example 5 rows held and an offset of 3).
					if(st == null || st.getErrNo() != 0 || (st.isReqContinue() && m_listStructEditItem.size()>st.getOffset()))
					{
					    // The "not found" toast appears only for a device error code, not for a
					    // reply that failed to parse.
					    if(st != null && st.getErrNo() != 0)
					    {					
					    	ToastUtil.showToastTips(R.string.wireless_not_found);
					    }
					    m_bIsAdd = true;
					    changeState(0);
					    if(m_dialogWait != null && m_dialogWait.isShowing())
					    {
					    	m_dialogWait.dismiss();
					    }
					    break;
					}
					if(m_bIsRecvFinished)
					{
						m_bIsRecvFinished = false;
						m_listStructEditItem.clear();
						m_stSwitch.getWifiSwitchList().clear();
						m_simpleTextAdapter.notifyDataSetChanged();
					}
					// Row labels continue from the switches already stored, because the stored
					// list grows only after this loop: with 4 held and 3 new, the rows read 5:, 6:
					// and 7:.
					for(int i=0;i<st.getWifiSwitchList().size();i++)
					{			
						StructEditItem temp = new StructEditItem(getString(R.string.wireless_switch)
								+String.valueOf(m_stSwitch.getWifiSwitchList().size() + 1 + i) + ":", "", 10);
						m_listStructEditItem.add(temp);
					}
					m_stSwitch.getWifiSwitchList().addAll(st.getWifiSwitchList());
					m_stSwitch.setIsReqContinue(st.isReqContinue());
					m_stSwitch.setOffset(st.getOffset());
					m_stSwitch.setTotal(st.getTotal());
					if(st.isReqContinue())
					{
						// The next page starts at the offset this reply gave, and its rows are
						// appended the same way.
						CtrlManage.getSingleton().reqListbyName(m_handler, st.getOffset(), GET_NAME);
					}
					else
					{					
						// Index i is shared between rows and stored switches, which have been
						// appended in step, so each row gets the MAC of the switch at the same
						// position.
						for(int i=0;i<m_listStructEditItem.size();i++)
						{
							m_listStructEditItem.get(i).setContent(m_stSwitch.getWifiSwitchList().get(i).getMac());
						}		
						m_simpleTextAdapter.notifyDataSetChanged();		
						changeState(0);						
						m_bIsAdd = true;
						m_bIsRecvFinished = true;
						if(m_dialogWait != null && m_dialogWait.isShowing())
						{
							m_dialogWait.dismiss();
						}					
					}
				}else if(stDoc.getLastLabel() != null && stDoc.getLastLabel().equals(SCAN_NAME)){
					if(XmlDevice.parseSetIsSuccess(stDoc.getDocument(), secondLabel,SCAN_NAME)){						
						// After a successful scan the list is cleared and fetched again from
						// offset 0; the wait dialog stays open until the final or a failed page
						// dismisses it.
						CtrlManage.getSingleton().reqListbyName(m_handler, 0, GET_NAME);
						m_stSwitch.getWifiSwitchList().clear();
						m_listStructEditItem.clear();
						m_simpleTextAdapter.notifyDataSetChanged();
					}else{
						// A failed scan leaves the current list as it is and only closes the wait
						// dialog.
						if(m_dialogWait != null && m_dialogWait.isShowing())
						{
							m_dialogWait.dismiss();
						}
						ToastUtil.showToastTips(R.string.wireless_not_found);
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * 加载状态动画变化处理：加载状态和加载完成状态 */
	private void changeState(int state) {
		
		// State 1 hides the add button while the spinner runs and state 0 shows it again, so a
		// scan cannot be tapped during a load; other values change nothing.
		switch (state) {
		case 1://加载状态
			m_btnAdd.setVisibility(View.INVISIBLE);
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();			
			break;
		case 0://加载完成状态
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			m_btnAdd.setVisibility(View.VISIBLE);			
			break;
		default:
			break;
		}
	}
	@Override
	protected void onStop() {
		// Closing the wait dialog here keeps it from outliving the visible screen.
		if(m_dialogWait != null)
		{
			m_dialogWait.dismiss();
		}
		super.onStop();
	}
}
