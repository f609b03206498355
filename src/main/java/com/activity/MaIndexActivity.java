/*
 * Home screen that shows the "Host" device's arm status, sends arm, stay, disarm and clear
 * commands, and lists module rows that open other activities. Status arrives in two ways: onResume
 * queries it through the CtrlManage singleton with the reply coming to m_handler, and an
 * "ARM_STATUS_CHANGED" broadcast carries it as an int. Both paths feed setAlarmStatus. Button
 * presses send a set request through the same manager to the same handler, which tells the replies
 * apart by their last label. The module rows are built once from resource arrays chosen by login
 * mode.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

import org.w3c.dom.Document;

/**
 * 功能：首页显示
 */
public class MaIndexActivity extends MaBaseActivity {

	//控安状态
	private final int ALARM_STATUM_ARM = 0;
	private final int ALARM_STATUM_DISARM = 1;
	private final int ALARM_STATUM_STAY = 2;
	private final int ALARM_STATUM_CLEAR = 3;

	//标签定义
	 // 第三层获取命令
	private String thirdLabelGet = "GetAlarmStatus";
	// 第三层设置命令
	private String thirdLabelSet = "SetAlarmStatus";

	// 第二层标签语言类型
	private String m_arrayLabel[];

	// 状态栏
	private TextView m_tvStatus;
	//模块显示
	private ListView m_lvIndexList;
	/**
	 * One entry per module row; built in initListView and read by the row click handler to pick
	 * the activity.
	 */
	private ArrayList<B2cIndexInfo> m_listB2cIndexInfos;

	/** 处理请求结果 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Messages arriving after the activity is finished are dropped before any view is
			// touched.
			if (m_bIsActivityFinished) {
				return false;
			}
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
			// /////////////////////////主设备控制/////////////////////////
			// 请求结果文档
			case 41222: {
				StructDocument structDocument = (StructDocument) msg.obj;
				Document document = structDocument.getDocument();

				// 三层标签
				String[] arrayLabel = structDocument.getArrayLabels();
				// The reply's last label tells which request it answers: a status query updates
				// the text, while a set request marks parameters as changed in MaApplication and
				// shows the result toast.
				String strThirdLabel = arrayLabel[arrayLabel.length - 1];
				if (thirdLabelGet.equals(strThirdLabel)) {
					// 检测回参是否成功
					if (XmlDevice.parseReqIsSuccess(document)) {
						//解析xml参数
						Map<String, String> map = XmlDevice.parseThird(document);
						// DevStatus is converted by XmlDevice.getS32Value and passed to
						// setAlarmStatus, which shows unknown values as disarmed.
						int s32AlarmStatus = XmlDevice.getS32Value(map
								.get("DevStatus"));
						setAlarmStatus(s32AlarmStatus);
					}
				}else if (thirdLabelSet.equals(strThirdLabel)) {
					MaApplication.setIsSetPara(true);
					XmlDevice.showXmlResultToastTips(document);
				}
				break;
			}
			// 超时
			case 12287: {
				ToastUtil.showToastTips(R.string.all_network_timeout);
				break;
			}
			default:
				// Any other message code is only logged.
				LogUtil.e("CMD = " + msg.what);
				break;
			}

			return false;
		}
	});

	/** 接收控安警报变化广播 */
	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ARM_STATUS_CHANGED")) {
				if(m_bIsActivityFinished) {
					return;
				}
				// A missing extra yields -1, which setAlarmStatus shows as disarmed.
				int s32AlarmStatus = intent.getIntExtra("ARM_STATUS", -1);
				setAlarmStatus(s32AlarmStatus);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_index);

		// 状态栏
		m_tvStatus = (TextView) findViewById(R.id.tv_status);

		ButtonUtil.setButtonListenerEx(this, R.id.btn_leaveDefense,
				m_onClickListener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_stayDefense,
				m_onClickListener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_cancelDefense,
				m_onClickListener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_clearAlarm,
				m_onClickListener);

		// 设备模块
		m_lvIndexList = (ListView) findViewById(R.id.lv_module);

		// Label path sent with the set requests from the buttons; onResume passes the same
		// resource id for the status query.
		m_arrayLabel = getResources().getStringArray(R.array.GetAlarmStatusLabel);

		// 注册广播接收器
		registerBoradcastReceiver();

		MaApplication.addKeepActivity(this);
		// Registering with the shared CtrlManage lets replies and timeout messages reach this
		// activity's handler.
		CtrlManage.getSingleton().registerHandler(m_handler);
		
		initListView();
	}

	/**
	 * 初始化模块
	 */
	private void initListView() {
		String strMoudle[];
		String strMoudleDescription[];
		TypedArray typeArray;
		m_listB2cIndexInfos = new ArrayList<MaIndexActivity.B2cIndexInfo>();

		// 添加activity
		List<Class<?>> listClazz = new ArrayList<Class<?>>();
		// Classes pair by index with the icon, option and description arrays. The loop runs over
		// the icon array's length, so each chosen array needs at least that many entries, against
		// five classes in login mode and four otherwise.
		listClazz.add(0, SettingBypassActivity.class);
		listClazz.add(1, SettingSmartSwtichActivity.class);
		listClazz.add(2, SettingLogActivity.class);
		listClazz.add(3, MaAlarmLogsActivity.class);
		// 根据登录模式添加视频监控模块
		if (MaApplication.getLoginMode()) {
			listClazz.add(4, MaIpcListActivity.class);
			strMoudle = getResources().getStringArray(R.array.IndexOption);
			strMoudleDescription = getResources().getStringArray(R.array.IndexDescription);
			typeArray = getResources().obtainTypedArray(R.array.IndexIcon);
		} else {
			strMoudle = getResources().getStringArray(R.array.IndexOption2);
			strMoudleDescription = getResources().getStringArray(R.array.IndexDescription2);
			typeArray = getResources().obtainTypedArray(R.array.IndexIcon2);
		}

		// Example: in the second branch, row 2 gets IndexIcon2[2], IndexOption2[2],
		// IndexDescription2[2] and SettingLogActivity.
		for (int i = 0; i < typeArray.length(); i++) {
			B2cIndexInfo b2cIndexInfo = new B2cIndexInfo();
			b2cIndexInfo.s32IconId = typeArray.getResourceId(i, 0);
			b2cIndexInfo.strMoudle = strMoudle[i];
			b2cIndexInfo.strMoudleDescription = strMoudleDescription[i];
			b2cIndexInfo.clazz = listClazz.get(i);
			m_listB2cIndexInfos.add(b2cIndexInfo);
		}

		//回收获取的数组资源
		typeArray.recycle();

		AdapterB2cIndex adapterB2cIndex = new AdapterB2cIndex(this,
				m_listB2cIndexInfos);
		m_lvIndexList.setAdapter(adapterB2cIndex);
		m_lvIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row opens the class stored at the same position in m_listB2cIndexInfos.
				Intent intent = new Intent(MaIndexActivity.this,
						m_listB2cIndexInfos.get(position).clazz);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
	}

	@Override
	protected void onResume() {
		// The status is queried on every resume, so it is refreshed when returning from a module
		// screen; the reply is handled in m_handler.
		super.onResume();

		//获取控安参数
		CtrlManage.getSingleton().reqSimpleGetParam(m_handler,
				"Host", thirdLabelGet,
				R.array.GetAlarmStatusLabel);
	}

	/**
	 * 设置控安状态
	 * @param s32AlarmStatus 状态常量
	 */
	private void setAlarmStatus(int s32AlarmStatus) {
		// Codes 0, 1 and 2 get their own text; any other value, including 3 and the broadcast's -1
		// default, is shown as disarmed.
		switch (s32AlarmStatus) {
		case ALARM_STATUM_ARM:
			m_tvStatus.setText(getString(R.string.device_index_status)
					+ getString(R.string.all_system_arm));
			break;
		case ALARM_STATUM_DISARM:
			m_tvStatus.setText(getString(R.string.device_index_status)
					+ getString(R.string.all_system_disarm));
			break;
		case ALARM_STATUM_STAY:
			m_tvStatus.setText(getString(R.string.device_index_status)
					+ getString(R.string.all_system_stay));
			break;
		default:
			m_tvStatus.setText(getString(R.string.device_index_status)
					+ getString(R.string.all_system_disarm));
			break;
		}
	}


	/**
	 *  注册Boradcast接收器
	 */
	public void registerBoradcastReceiver() {
		//定义intentFilter过滤器
		IntentFilter myIntentFilter = new IntentFilter();  
		//添加接受广播类型
		myIntentFilter.addAction("ARM_STATUS_CHANGED");
		// Registered in onCreate and unregistered in onDestroy, so updates arrive for the
		// activity's whole life, not only while visible.
		registerReceiver(m_broadcastReceiver, myIntentFilter);
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Each command pairs a type name with its status code, e.g. stay sends "TYP,STAY|2";
			// any other view leaves this null and nothing is sent.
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
			default:
				break;
			}
			if (!TextUtils.isEmpty(status)) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("DevStatus", status);
				// The command goes out as the DevStatus value of a "Host" SetAlarmStatus request;
				// m_handler recognises the reply by that last label.
				CtrlManage.getSingleton().reqSimpleSet(m_handler,
						"Host", thirdLabelSet, hashMap,
						m_arrayLabel);
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (m_broadcastReceiver != null) {
			unregisterReceiver(m_broadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 监听按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) { // 返回键将程序退到后台
			// Moves the task to the background rather than finishing, keeping this activity and
			// its receiver alive; other keys go to the base class.
			moveTaskToBack(true);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * b2c首页模块
	 */
	public class B2cIndexInfo {
		/**
		 * Row data: display name, description, icon resource id and the activity class launched on
		 * click.
		 */
		String strMoudle;
		String strMoudleDescription;
		int s32IconId;
		Class<?> clazz;
	}

	public class AdapterB2cIndex extends BaseAdapter {

		private LayoutInflater m_inflater;
		private ArrayList<B2cIndexInfo> m_listB2cIndexInfos;

		public AdapterB2cIndex(Context context,
				ArrayList<B2cIndexInfo> listB2cIndexInfos) {
			m_inflater = LayoutInflater.from(context);
			// Holds the activity's own list object, not a copy.
			m_listB2cIndexInfos = listB2cIndexInfos;
		}

		@Override
		public int getCount() {
			return m_listB2cIndexInfos.size();
		}

		@Override
		public B2cIndexInfo getItem(int position) {
			return m_listB2cIndexInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call, and convertView is not reused; the icon is set
			// as the ImageView's background.
			convertView = m_inflater.inflate(R.layout.item_index_module, null);
			ImageView iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_description = (TextView) convertView
					.findViewById(R.id.tv_description);
			iv_icon.setBackgroundResource(getItem(position).s32IconId);
			tv_name.setText(getItem(position).strMoudle);
			tv_description.setText(getItem(position).strMoudleDescription);
			return convertView;
		}
	}
}
