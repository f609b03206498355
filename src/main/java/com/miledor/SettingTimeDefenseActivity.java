/*
 * Loads the host's scheduled arm/disarm entries page by page, shows each as a two-line row, and
 * lets the user edit one row and submit it back. onCreate sends the first read request and starts
 * the busy state; replies reach m_handler, which sorts them by their last label into a list page
 * or a save result. processGetDefenseTime appends rows and requests the next page until the offset
 * reaches the total. A tapped row opens a chain of dialogs: two time pickers for most hosts, or
 * time, type and areas when the login device type is 2. changeState(1) shows a spinner and starts
 * a 15 s timeout; changeState(0) stops both.
 */
package com.miledor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 定时布撤防
 *
 */
public class SettingTimeDefenseActivity extends MaBaseActivity {
	/**
	 * Area flags as they appear in the host's four-character area string, one char per area.
	 */
	private final char CHAR_UNSELECTED_AREA = '0';	//未选中
	private final char CHAR_SELECTED_AREA = '1';	//选中
	private final String STRING_SELECTED_AREA = "1";	//选中
	private ImageView m_loadingView;
	private AnimationDrawable m_loadAnim;
	/**
	 * Compared against the last label of each reply to tell a list page from a save result.
	 */
	private static String m_thirdLabelGet = "GetDefense";		//获取定时布撤防
	private static String m_thirdLabelSet = "SetDefense";		//设置定时布撤防
	private List<StructXmlParam> m_list;
	private AdapterXmlParam m_simpleTextAdapter;
	private ListView m_lvSettingTimeDefense;
	private StructMutilHashMapList m_mutlHashMapList;	//xml中设备列表数据
	/**
	 * Index into m_list of the row being edited; it is also sent as the row's Pos when saving.
	 */
	private int m_s32SelectPosition;	//选中的设备
	private int m_s32SelectType;		//类型，布防、撤防、半布防
	private boolean m_bIsMaxHost;		//是否是max主机
	/**
	 * Four area flags for the type-2 host; allocated only in that branch of onCreate, the only
	 * path that reaches the area dialog.
	 */
	private boolean[] m_arraySelectArea;	//选中的分区
	private boolean m_bIsSaving;	//是否正在保存
	private WheelUtil m_wheelUtil;	//时分选择
	private Dialog m_winDialog;	//对话框
	private final int CMD_ARM = 0;	//布防
	private final int CMD_DISARM = 1;	//撤防
	private final int CMD_STAY = 2;	//半布防
	/**
	 * 1 while a request is waiting for a reply, 0 otherwise; the timer task reads it off the UI
	 * thread.
	 */
	private int m_s32State;
	private Timer m_timer;
	private TimerTask m_task;
	private String[] m_arraySendLabel;	//提交的三级标签
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.setting_time_defensing));
		m_lvSettingTimeDefense = (ListView)findViewById(R.id.lv_setting_system);
		m_list = new ArrayList<StructXmlParam>();
		m_loadingView = (ImageView)findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		m_arraySendLabel = getResources().getStringArray(R.array.SetDefenseLabel);
		m_mutlHashMapList = new StructMutilHashMapList();
		m_simpleTextAdapter = new AdapterXmlParam(this,m_list);
		m_lvSettingTimeDefense.setAdapter(m_simpleTextAdapter);
		m_lvSettingTimeDefense.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int position, long arg3) {
				m_s32SelectPosition = position;
				showUserDialog(m_list.get(position).getTitle(), 1);
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
		});
		// The type-2 host is paged with reqSimpleSet and an explicit Offset plus the fields to
		// return; other hosts use reqListbyName with an offset argument.
		if(MaApplication.getLoginDevType() == 2){
			m_bIsMaxHost = true;
			//max走另外一个流程
			m_arraySelectArea = new boolean[]{false,false,false,false};
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("Offset", XmlDevice.setS32Value(0));
			CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", m_thirdLabelGet, param,
					new String[]{"Total","Offset","Mode", "Ln"});
		}else {
			CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetDefense");
		}
		changeState(1);
	}
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Once back is pressed, late replies and timeouts are dropped so they do not touch a
			// finished screen.
			if(!m_bIsActivityFinished){
				switch (msg.what) {
				case 41222:	//执行正确的返回
					StructDocument stDocument = (StructDocument) msg.obj;
					Document document = stDocument.getDocument();
					String[] labels = stDocument.getArrayLabels();
					// The last label names the request this reply answers.
					String thirdLabel = labels[labels.length-1];
					if(m_thirdLabelGet.equals(thirdLabel)){
						changeState(0);
						processGetDefenseTime(document);
					}else if(m_thirdLabelSet.equals(thirdLabel)){
						changeState(0);
						m_bIsSaving = false;
						XmlDevice.showXmlResultToastTips(document);
					}
					break;
				// Sent by the timer task when no reply clears the busy state within 15 s; it also
				// releases the save lock.
				case 12287:	//提交超时
					changeState(0);
					m_bIsSaving = false;
					ToastUtil.showToastTips(R.string.all_network_timeout);
					break;
				}
			}
			return false;
		}
	});

	/**
	 * 处理定时布撤防信息
	 * @param document
	 */
	private void processGetDefenseTime(Document document) {
		// A null parse leaves the list unchanged and requests no further pages.
		StructMutilList lstMutil = XmlDevice.parseMultilList(document,m_thirdLabelGet);
		if(lstMutil == null){
			return;
		}
		// Row layout follows the Mode node in this reply, while paging and editing follow
		// m_bIsMaxHost from the login type.
		if(isMaxHost(document)){	//是否是max主机
			for (int i = 0; i < lstMutil.getList().size(); i++) {	//循环列表
				HashMap<String, String> hashMap = lstMutil.getList().get(i);
				StructXmlParam structXmlParam = new StructXmlParam();
				structXmlParam.setType(StructXmlParam.TYPE_PAIR_TEXT);
				structXmlParam.setTitle(getString(R.string.setting_time_defense));	//设置定时布撤防
				// Each present key overwrites the row label, so the label ends as the last of Def
				// or Status found.
				if(hashMap.containsKey("Def") && hashMap.get("Def") != null){
					structXmlParam.setContent(hashMap.get("Def"));	//定时布撤防的时间
					structXmlParam.setLabel("Def");
				}
				structXmlParam.setTitle2(getString(R.string.all_status_tip));	//类型
				if(hashMap.containsKey("Status") && hashMap.get("Status") != null){
					// The numeric status is shown as localized arm, disarm or stay text; unknown
					// values show as arm.
					int type = XmlDevice.getS32Value(hashMap.get("Status"));	//布撤防类型
					structXmlParam.setContent2(getXmlType(type));
					structXmlParam.setLabel("Status");
				}
				if(hashMap.containsKey("Area") && hashMap.get("Area") != null){
					String areaString = XmlDevice.getStrResult(hashMap.get("Area"));	//分区
					// Only a string of exactly four flags is kept, matching the four area slots.
					if(areaString.length() == 4){
						structXmlParam.setDevArea(areaString);
					}
				}
				m_list.add(structXmlParam);
			}
		}else {
			for (int i = 0; i < lstMutil.getList().size(); i++) {	//循环列表
				HashMap<String, String> hashMap = lstMutil.getList().get(i);
				StructXmlParam structXmlParam = new StructXmlParam();
				structXmlParam.setType(StructXmlParam.TYPE_PAIR_TEXT);
				structXmlParam.setTitle(getString(R.string.setting_time_defense));	//设置定时布撤防
				if(hashMap.containsKey("Def") && hashMap.get("Def") != null){
					structXmlParam.setContent(hashMap.get("Def"));	//定时布防的时间
					structXmlParam.setLabel("Def");
				}
				structXmlParam.setTitle2(getString(R.string.setting_time_undefense));
				if(hashMap.containsKey("Undef") && hashMap.get("Undef") != null){
					structXmlParam.setContent2(hashMap.get("Undef"));	//定时撤防的时间
					structXmlParam.setLabel("Undef");
				}
				m_list.add(structXmlParam);
			}
		}
		// Raw maps accumulate across pages, and total and offset are overwritten with the latest
		// page's values.
		m_mutlHashMapList.getList().addAll(lstMutil.getList());
		m_mutlHashMapList.setTotal(lstMutil.getTotal());
		m_mutlHashMapList.setOffset(lstMutil.getOffset());
		int offset = lstMutil.getOffset();	//偏移量
		offset += lstMutil.getList().size();	//得到列表的数量相加
		// Example: total 25 and 10 rows per page give requests at offsets 0, 10 and 20; after the
		// third, 20 + 5 = 25 is not below 25, so the list is refreshed.
		if(offset < lstMutil.getTotal()){	//还没取完
			if(m_bIsMaxHost){
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("Offset", XmlDevice.setS32Value(offset));
				CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", m_thirdLabelGet, param,
						new String[]{"Total","Offset","Mode", "Ln"});
			}else {
				CtrlManage.getSingleton().reqListbyName(m_handler, offset, m_thirdLabelGet);
			}
			// Busy was just cleared at reply time, so this restarts the spinner and a fresh
			// timeout for the next page.
			changeState(1);
		}else {	//已经取完
			// The adapter is refreshed only after the last page, so rows appear together.
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 是否是max主机
	 * @param document
	 * @return
	 */
	private boolean isMaxHost(Document document){
		XPathFactory xpf = XPathFactory.newInstance();
        XPath path = xpf.newXPath();
        String expression = "/Root/Host/GetDefense/Mode";
        try {
			Node nodeMode = (Node)path.evaluate(expression, document, XPathConstants.NODE);
			// Only a Mode node whose value reads as 1 marks the list as the type-2 layout; a
			// missing node or a bad expression gives false.
			if(nodeMode != null && XmlDevice.getResultValue(nodeMode) == 1){
				return true;
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void showUserDialog(String titleContent, final int type){
		View pickerview= getLayoutInflater().inflate(R.layout.dialog_hour_minute, null);
		TextView tvTitle = (TextView)pickerview.findViewById(R.id.tv_channel);
		tvTitle.setText(titleContent);
		// Each dialog gets a new picker reset to 00:00 rather than the row's current time.
		m_wheelUtil = new WheelUtil(pickerview);
		m_wheelUtil.setCurrentHour(0);
		m_wheelUtil.setCurrentMinute(0);
		m_wheelUtil.initHourMinute();
		((Button)pickerview.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismiss first, since the next dialog may replace m_winDialog.
				m_winDialog.dismiss();
				
				int hour = m_wheelUtil.gethours();//返回时
				int min = m_wheelUtil.getmins();//返回分
				// Example: 7 h 5 min gives "HMA,5|07:05"; the prefix is stored with the time and
				// sent as-is.
				String string = String.format("HMA,5|%02d:%02d", hour,min);
				// Type 1 edits the first time of the row; type 2 edits the second and then
				// submits.
				if(type == 1){
					m_list.get(m_s32SelectPosition).setContent(string);	//设置定时布防内容
					if(m_bIsMaxHost){
						showTypeDialog();
					}else {
						// The second picker is titled with the row's second caption.
						showUserDialog(m_list.get(m_s32SelectPosition).getTitle2(),2);
					}
				}else if (type == 2) {	//撤防
					m_list.get(m_s32SelectPosition).setContent2(string);
					m_simpleTextAdapter.notifyDataSetChanged();
					// m_bIsSaving blocks a second submit until the save reply or a timeout clears it.
					if(!m_bIsSaving){
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("Pos", "S32,0,255|" + m_s32SelectPosition);
						param.put("Def", m_list.get(m_s32SelectPosition).getContent());
						param.put("Undef", m_list.get(m_s32SelectPosition).getContent2());
						// This save uses the label list loaded from resources, unlike the type-2
						// save.
						CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", m_thirdLabelSet, param,m_arraySendLabel);
						changeState(1);
						m_bIsSaving = true;
						MaApplication.setIsSetPara(true);
					}
				}
			}
		});
		((Button)pickerview.findViewById(R.id.btn_no)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});
		m_winDialog = new Dialog(this,R.style.myDialogTheme);
		m_winDialog.setContentView(pickerview);
		m_winDialog.show();
	}
	
	/**
	 * 选择类型，布防、撤防、半布防
	 */
	private void showTypeDialog(){
		// Reset each time so an earlier choice does not carry over to this row.
		m_s32SelectType = CMD_ARM;
		new AlertDialog.Builder(SettingTimeDefenseActivity.this)
		.setTitle(R.string.alarm_info_alarm_type)
		.setSingleChoiceItems(
				new String[]{getString(R.string.all_system_arm),getString(R.string.all_system_disarm),
						getString(R.string.all_system_stay)},
				0,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// The dialog starts with arm checked, as the field does; a tap changes both.
						m_s32SelectType = which;
					}
				})
		.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								showAreaDialog();
							}
						})
		.setNegativeButton(R.string.all_cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.cancel();
					}
				}).show();
	}
	
	/**
	 * 选择分区
	 */
	private void showAreaDialog(){
		new AlertDialog.Builder(SettingTimeDefenseActivity.this)
		.setTitle(R.string.alarm_info_alarm_type)
		.setMultiChoiceItems(new String[]{"系统分区1","系统分区2","系统分区3","系统分区4"}, 
				getAreaBooleanArray(m_list.get(m_s32SelectPosition).getDevArea()),
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Taps update the shared array that getAreaString later encodes.
						m_arraySelectArea[which] = isChecked;
					}
				})
		.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// The second line of the row shows the chosen type text before the save.
						m_list.get(m_s32SelectPosition).setContent2(getXmlType(m_s32SelectType));
						m_simpleTextAdapter.notifyDataSetChanged();
						// While a save is waiting, the dialog stays open and nothing new is sent.
						if(!m_bIsSaving){
							dialog.cancel();
							setReqNewSimple();
						}
					}
				})
		.setNegativeButton(R.string.all_cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.cancel();
					}
				}).show();
	}
	
	/**
	 * 获取选中的分区数组
	 * @param strArea 主机上的分区
	 * @return
	 */
	private boolean[] getAreaBooleanArray(String strArea){
		// Callers must pass a non-null string of at most four chars, since each char indexes the
		// four-slot arrays.
		boolean[] selectArea = new boolean[]{false,false,false,false};
		char[] arrayAreaString = strArea.toCharArray();
		for(int i=0;i<arrayAreaString.length;i++){
			// Chars read right to left: "0111" sets areas 1, 2 and 3 and clears area 4.
			m_arraySelectArea[arrayAreaString.length-i-1] = STRING_SELECTED_AREA.equals(String.valueOf(arrayAreaString[i]));
			selectArea[arrayAreaString.length-i-1] = STRING_SELECTED_AREA.equals(String.valueOf(arrayAreaString[i]));
		}
		return selectArea;
	}
	
	/**
	 * 获取选择分区的字符串
	 * return 字符串 "0111" 表示选中了分区1，分区2，分区3，分区序号从右开始
	 */
	private String getAreaString(){
		char[] arrayAreaChar = new char[]{CHAR_UNSELECTED_AREA,CHAR_UNSELECTED_AREA,CHAR_UNSELECTED_AREA,CHAR_UNSELECTED_AREA};
		for(int i =0;i<arrayAreaChar.length;i++){
			// Inverse of getAreaBooleanArray: slot 0 becomes the rightmost char, so areas 1 and 3
			// give "0101".
			arrayAreaChar[i] = m_arraySelectArea[arrayAreaChar.length-i-1] ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
		}
		return String.valueOf(arrayAreaChar);
	}
	
	/**
	 * 获取选中类型，布防、撤防、半布防
	 * @param type 0-布防 1-撤防 2-半布防
	 * @return
	 */
	private String getXmlType(int type){
		String content;
		// Codes match the order of the type dialog's items, so the chosen index can be passed
		// directly.
		switch (type) {
		case CMD_ARM:	//布防
			content = getString(R.string.all_system_arm);
			break;
		case CMD_DISARM:	//撤防
			content = getString(R.string.all_system_disarm);
			break;
		case CMD_STAY:		//半布防
			content = getString(R.string.all_system_stay);
			break;
		default:	//默认为布防
			content = getString(R.string.all_system_arm);
			break;
		}
		// Wrapped in the XML string format the row content uses elsewhere.
		return XmlDevice.setStrValue(content);
	}
	
	/**
	 * 设置新的简单xml设置
	 */
	protected void setReqNewSimple(){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("Pos", XmlDevice.setS32Value(m_s32SelectPosition));
		param.put("Def", m_list.get(m_s32SelectPosition).getContent());
		// Four area bits, rightmost for area 1, as built by getAreaString.
		param.put("Area", "BIT,4|" + getAreaString());
		param.put("Status", XmlDevice.setS32Value(m_s32SelectType));
		CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", m_thirdLabelSet, param,
				new String[]{"Pos","Def","Area","Status"});
		changeState(1);
		// Set after the request is sent; cleared by the save reply or the timeout.
		m_bIsSaving = true;
		MaApplication.setIsSetPara(true);
	}
	
	private void changeState(int s32State){
		switch (s32State) {
		case 0:	//停止
			m_s32State = 0;
			m_loadAnim.stop();
			m_loadingView.setVisibility(View.INVISIBLE);
			stopTimer();
			break;
		case 1:
			// Ignoring a repeat start keeps a single timer per wait, so an earlier timer is never
			// left running without a reference.
			if(m_s32State == 1){	//如果是正在提交，就不在点击提交
				return;
			}
			m_s32State = 1;
			m_loadingView.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			startTimer();
			break;
		default:
			break;
		}
	}
	
	private void stopTimer(){
		if(m_timer != null){
			m_timer.cancel();
			m_timer = null;
		}
		if(m_task != null){
			m_task.cancel();
			m_task = null;
		}
	}
	
	private void startTimer(){
		m_timer = new Timer();
		m_task = new TimerTask() {
			
			@Override
			public void run() {
				if(m_s32State == 1){
					// Posting through the handler moves the timeout onto the handler's thread; a
					// wait that already ended sends nothing.
					m_handler.sendEmptyMessage(12287);
				}
			}
		};
		// One-shot: it fires once after 15 s unless stopTimer cancels it first.
		m_timer.schedule(m_task, 15000);	//15s超时
	}
	
	@Override
	protected void onDestroy() {
		// Cancels a pending timeout so it cannot post to a destroyed screen.
		stopTimer();
		super.onDestroy();
	}
	
}
