/*
 * Lets the user view and edit the Wi-Fi access-point settings of the "Host" device, taking SSID
 * choices from the phone's own Wi-Fi scan. onCreate asks CtrlManage for "GetWifiAp" and shows a
 * spinner. m_handler receives the reply, fills m_mapLabel and m_listXmlParam from the labels in
 * m_arrayLabel, and only then turns on editing. Taps on the Secure, Ssid or Pwd rows open picker
 * or editor activities, and onActivityResult writes their results into both the row and
 * m_mapLabel. Save sends m_mapLabel as "SetWifiAp", asking for confirmation first when the
 * password is empty, and a successful set leads to a reboot prompt.
 */
package com.miledor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/***
 * function：处理设备wifi、手机wifi扫描
 */
public class SettingWifiActivity extends MaBaseActivity{
	private ListView m_lvSettingWifi;			//设备wifi列表
	private AdapterXmlParam m_adapterSetting;	//列表适配器
	private Button m_btnSave;					//保存
	
	private List<StructXmlParam> m_listXmlParam;	//xmlNode
	/**
	 * Stays null until a successful GetWifiAp reply, so the save button does nothing before then.
	 * Picks from onActivityResult are written here so that the next save sends them.
	 */
	private HashMap<String,String> m_mapLabel;		//xml内容
	
	private WifiManager m_wifiManager;			//wifi服务
	private List<ScanResult> m_localList;		//保存手机附近wifi名称等（SSID、BSSID、capabilities等等）
	private String[] m_wifiEncodeTypeArray;		//加密方式OPEN	WEP	WPA
	/**
	 * Parallel to m_arrayLabel: option title i names label i, and the reply handler reads both
	 * with the same index.
	 */
	private String[] m_arrayOption;				//wifi参数title
	private String[] m_arrayLabel;				//wifi参数xml
	private LoadingDialog m_dialogWait;			//操作时的等待提示框
	private String[] m_ssidArray;				//保存手机附近wifi名称组
	private int[] m_wifiResultsEncodeTypes;		//保存手机附近wifi加密方式
	
	/**
	 * These request codes are matched only in onActivityResult. The dialog codes are matched only
	 * in showCodeDialog, so the shared value 3 does not clash.
	 */
	private final int REQUEST_CODE_SSID 	= 1;//选择ssid
	private final int REQUEST_CODE_SECURE 	= 2;//选择加密方式
	private final int REQUEST_CODE_PWD 		= 3;//设置密码
	private final int CODE_DIALOG_WIFI_PSW_NULL = 3;//弹出提示对话框：无wifi密码
	
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	/**
	 * Set to true after the first successful load. It gates row taps and stops later GetWifiAp
	 * replies from rebuilding the list over the user's edits.
	 */
	private boolean m_bIsEdit;//列表可编辑
	
	/**
	 * Starts as null and is set only by the password editor. If that editor is never opened, save
	 * always goes through the empty-password confirmation.
	 */
	private String m_strPassword;//wifi密码 
	private final int CODE_DIALOG_REBOOT	= 4;//弹出提示对话框：重启
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_setting_system);
		
		this.setBackButton();
		this.setTitle(R.string.setting_network_wifi);
		//加载动画
		m_loadingView = (ImageView)findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		// The loading spinner is the AnimationDrawable set as the background of iv_more, and
		// changeState starts and stops it.
		m_loadAnim = (AnimationDrawable)m_loadingView.getBackground();
		
		m_arrayOption = this.getResources().getStringArray(R.array.GetWifiSettingOption);
		m_arrayLabel = this.getResources().getStringArray(R.array.GetWifiSettingLabel);
		m_wifiEncodeTypeArray = this.getResources().getStringArray(R.array.WifiEncodeType);
		m_listXmlParam = new ArrayList<StructXmlParam>();
		
		m_lvSettingWifi = (ListView)findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this,m_listXmlParam);
		m_adapterSetting.setSelectors(m_wifiEncodeTypeArray);
		m_lvSettingWifi.setAdapter(m_adapterSetting);
		m_lvSettingWifi.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, final int position,
					long id) {
				// Taps are ignored until the device settings have loaded.
				if(m_bIsEdit){
					final StructXmlParam structXmlParam = m_listXmlParam.get(position);
					String label = structXmlParam.getLabel();
					Intent intent = new Intent();
					intent.putExtra("TITLE", structXmlParam.getOptionName());
					// POSITION goes to the child activity so that onActivityResult can find the
					// row it must update.
					intent.putExtra("POSITION",position);
					if("Secure".equals(label)){//加密方式选择
						intent.setClass(SettingWifiActivity.this, SettingSimpleListActivity.class);
						intent.putExtra("STRING_LIST", m_wifiEncodeTypeArray);
						intent.putExtra("SEL_ITEM_POS", structXmlParam.getSelPosition());
						startActivityForResult(intent, REQUEST_CODE_SECURE);
					}else if("Ssid".equals(label)&&m_ssidArray!=null&&m_ssidArray.length>0){//ssid列表选择
						intent.setClass(SettingWifiActivity.this, SettingSimpleListActivity.class);
						intent.putExtra("STRING_LIST", m_ssidArray);
						intent.putExtra("SEL_ITEM_POS", 0);
						startActivityForResult(intent, REQUEST_CODE_SSID);
					}else if("Pwd".equals(label)){//密码设置
						intent.setClass(SettingWifiActivity.this, SettingEditParaActivity.class);
						// The password editor receives the row's current raw value.
						intent.putExtra("PARA", structXmlParam.getXmlVal());
						startActivityForResult(intent, REQUEST_CODE_PWD);
					}
				}
				
			}
			
		});
		
		m_btnSave = (Button)findViewById(R.id.btn_right);
		m_btnSave.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				//保存异常
				if(m_mapLabel==null){
					return;
				}
				if(TextUtils.isEmpty(m_strPassword)){
					showCodeDialog(CODE_DIALOG_WIFI_PSW_NULL);
				}else{
					// Sends every edited value in m_mapLabel in the order of m_arrayLabel.
					// changeState(1) hides the save button until the reply or a timeout arrives.
					CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host",
							"SetWifiAp",m_mapLabel,m_arrayLabel);
					changeState(1);
					MaApplication.setIsSetPara(true);
				}
			}	
		});
		// Loads the current settings. The spinner runs and editing stays off until m_handler gets
		// the reply.
		CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host"
				,"GetWifiAp",R.array.GetWifiSettingLabel);
		changeState(1);
		m_bIsEdit = false;
		// onResume runs after onCreate, so the manager is set before the scan results are read.
		m_wifiManager = 
				(WifiManager)getSystemService(Context.WIFI_SERVICE);
		m_dialogWait = new LoadingDialog(this);
	}
	
	/***
	 * 用于接收列表选择后的内容
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(Activity.RESULT_OK==resultCode){
			// A picker returns "index-text|index", for example "006|1", which gives selPos 1. A
			// value without exactly one "|", or with a non-number after it, leaves selPos at -1,
			// and the SSID and Secure branches then ignore it.
			int position = data.getIntExtra("POSITION", 0);
			String label = m_listXmlParam.get(position).getLabel();
			String strPara = data.getExtras().getString("PARA");
			LogUtil.d("strPara = "+strPara);
			String[] listInfo = strPara.split("\\|");
			int selPos = -1;
			if(listInfo.length==2){//如006|1
				try{
					selPos = Integer.parseInt(listInfo[1]);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			switch(requestCode){
			case REQUEST_CODE_SSID:
				if(selPos!=-1&&selPos<m_ssidArray.length){
					// The picked SSID goes through XmlDevice.setStrValue before it is stored, and
					// the same value goes into both the row and the map, so the list and the next
					// save agree.
					m_listXmlParam.get(position).setXmlVal(XmlDevice.setStrValue(m_ssidArray[selPos]));
					m_mapLabel.put(label, XmlDevice.setStrValue(m_ssidArray[selPos]));
				}
				break;
			case REQUEST_CODE_SECURE:
				if(selPos!=-1&&selPos<m_wifiEncodeTypeArray.length){
					// The Secure picker index maps to a fixed "TYP,name|index" string. Indexes
					// above 2 are stored as open, which can only happen if the encode-type array
					// has more than three entries.
					String sercure = "";
					if(selPos==0){
						sercure = "TYP,OPEN|0";
					}else if(selPos==1){
						sercure = "TYP,WEP|1";
					}else if(selPos==2){
						sercure = "TYP,WAP|2";
					}else{
						sercure = "TYP,OPEN|0";
					}
					m_listXmlParam.get(position).setXmlVal(sercure);
					m_mapLabel.put(label, sercure);
				}
				break;
			case REQUEST_CODE_PWD:
				// The editor returns "HEAD|password"; an empty password ("PWD,63|") splits into one
				// part. Either result is stored whole, so an empty password is sent as empty.
				if(listInfo.length==1){//空密码
					m_strPassword = "";
					m_listXmlParam.get(position).setXmlVal(strPara);
					m_mapLabel.put(label, strPara);
				}else if(listInfo.length==2){
					// The password is the text after the "|". A password that itself contains "|"
					// splits into three parts, and then neither branch stores anything.
					m_strPassword = listInfo[1];
					m_listXmlParam.get(position).setXmlVal(strPara);
					m_mapLabel.put(label, strPara);
				}
				break;
			}
			// Refreshes the list so the new value is shown at once.
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	/***
	 * 切换状态
	 * @param state：0：加载完成，1：加载中
	 */
	private void changeState(int state){
		switch(state){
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
		}
	}

	/***
	 * 处理wifi扫描结果
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reads the scan results the system already holds; it does not start a new scan. If the
		// result is empty, the previous m_ssidArray is kept.
		m_localList = m_wifiManager.getScanResults();
		int size = m_localList.size();
		int encodeType = 0;
		if(size>0){
			m_ssidArray = new String[size];
			m_wifiResultsEncodeTypes = new int[size];
			for(int i=0;i<size;i++){
				ScanResult scanResult = m_localList.get(i);
				m_ssidArray[i] = scanResult.SSID;
				// WEP is checked before WPA. For example, "[WPA2-PSK-CCMP][ESS]" contains "WPA"
				// and gives 2, and capabilities with neither word give 0.
				if(scanResult.capabilities!=null
						&&(scanResult.capabilities.contains("wep")
								||scanResult.capabilities.contains("WEP"))){
					encodeType = 1;
				}else if(scanResult.capabilities!=null
						&&(scanResult.capabilities.contains("wpa")
								||scanResult.capabilities.contains("WPA"))){
					encodeType = 2;
				}else{
					encodeType = 0;
				}
				m_wifiResultsEncodeTypes[i] = encodeType;
			}
		}
	}
	
	/***
	 * 显示弹出提示对话框
	 * @param code：类型
	 */
	public void showCodeDialog(int code){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		
		switch(code){
			case CODE_DIALOG_WIFI_PSW_NULL:
				builder.setMessage(getString(R.string.setting_wifi_password_empty));
				builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int which)
		             {
		            	 dialog.cancel();
		            	 //如果wifi密码为空，则设置wifi密码为空
		     			 CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host",
		     					"SetWifiAp",m_mapLabel,m_arrayLabel);
		     			 changeState(1);
		     			 MaApplication.setIsSetPara(true);
		             }
	         	}
	         );
				builder.setNegativeButton(R.string.all_cancel, new android.content.DialogInterface.OnClickListener()
		         {
		             public void onClick(DialogInterface dialog, int which)
		             {
		                 dialog.cancel();
		             }
		         }
		     );
		    break;
			case CODE_DIALOG_REBOOT:
				builder.setMessage(getString(R.string.setting_wifi_reboot_now));
				builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int which)
		             {
		            	 dialog.cancel();
		            	 //配置wifi成功后，重启
		            	 CtrlManage.getSingleton().reqReboot(m_handler);
		            	 m_dialogWait.show();
		             }
	         	}
	         );
				builder.setNegativeButton(R.string.all_cancel, new android.content.DialogInterface.OnClickListener()
		         {
		             public void onClick(DialogInterface dialog, int which)
		             {
		                 dialog.cancel();
		             }
		         }
		     );
		    break;
		}
		builder.create().show();
	}

	private Handler m_handler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x"+Integer.toHexString(msg.what));
			// Replies that arrive after the activity has finished are dropped, so no views are
			// touched.
			if(m_bIsActivityFinished){
				return false;
			}
			Document doc = null;
			String strMethod = "";
			StructDocument structDocument = null;
			switch(msg.what){
				case 41222://获取到xml
					// Every reply stops the spinner and shows the save button before the method is
					// checked; a failed GetWifiAp hides the button again below.
					changeState(0);
					structDocument = (StructDocument)msg.obj;
					strMethod = structDocument.getLastLabel();
					doc = structDocument.getDocument();
					if(TextUtils.isEmpty(strMethod)){
						return false;
					}
					if(strMethod.equals("GetWifiAp")){
						if(XmlDevice.parseReqIsSuccess(doc)){
							// Only the first successful GetWifiAp builds the list.
							if(!m_bIsEdit){
								m_listXmlParam.clear();
								m_mapLabel = XmlDevice.parseThird(doc);
								// Rows are added only for labels that are present and non-empty,
								// so a row's position can differ from its label's index. This is
								// why each row stores its own label.
								for(int i=0;i<m_arrayLabel.length;i++){
									if(m_mapLabel.containsKey(m_arrayLabel[i])
											&&!TextUtils.isEmpty(m_mapLabel.get(m_arrayLabel[i]))){
										StructXmlParam structXmlParam = new StructXmlParam();
										structXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
										structXmlParam.setOptionName(m_arrayOption[i]);
										structXmlParam.setLabel(m_arrayLabel[i]);
										if(m_arrayLabel[i].equals("Secure")){
											structXmlParam.setSelectorNames(m_wifiEncodeTypeArray);
										}
										m_listXmlParam.add(structXmlParam);
									}
								}
								m_adapterSetting.notifyDataSetChanged();
								m_bIsEdit = true;
							}
						}else{
							m_btnSave.setVisibility(View.INVISIBLE);
						}
					}else if(strMethod.equals("SetWifiAp")){
						if(XmlDevice.parseReqIsSuccess(doc)){
							// A successful set asks whether to reboot the device now.
							showCodeDialog(CODE_DIALOG_REBOOT);
							ToastUtil.showToastTips(R.string.all_ctrl_success);
						}else{
							ToastUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}else if(strMethod.equals("Reset")){
						if(m_dialogWait.isShowing()){
							m_dialogWait.dismiss();
						}
						if(!XmlDevice.parseReqIsSuccess(doc)){
							ToastUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
					break;
				// On a timeout the spinner is stopped, a reboot's wait dialog closed and the save
				// button shown again, even though no data may have loaded.
				case 12287://请求超时
					changeState(0);
					if(m_dialogWait.isShowing()){
						m_dialogWait.dismiss();
					}
					ToastUtil.showToastTips(R.string.all_network_timeout);
					break;
			}
			return false;
		}
		
	});
	
}
