/*
 * Lets the user choose a Wi‑Fi SSID and password and broadcasts them with FirstTimeConfig, showing
 * a dialog with the result. onCreate binds the views and registers a Wi‑Fi broadcast receiver.
 * onResume fills the SSID field from the current connection and builds a dropdown list from the
 * last scan results. The config button toggles transmission through sendPacketData and
 * stopPacketData, which share the isCalled flag. Library events are posted to handler, which shows
 * a dialog and then stops transmission; back and onDestroy also stop it.
 */
package com.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.integrity_project.smartconfiglib.FirstTimeConfig;
import com.integrity_project.smartconfiglib.FirstTimeConfigListener;
import com.alrario.R;
import com.tech.custom.CustomDialog;
import com.tech.util.ToastUtil;
import com.util.MaNetworkManager;
import com.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * WiFi 配置页面
 */

public class MaWifiSmartConfigAcitvity extends Activity implements FirstTimeConfigListener {
	/**
	 * Last scan results read in onResume; m_ssidArray holds their SSIDs in the same order, so a
	 * list row position is also an array index.
	 */
	private List<ScanResult> m_localList;
	private EditText m_etSsid;
	private EditText m_etPsw;
	private LinearLayout layout_listssid;
	private ListView m_lvSsid;
	/**
	 * Stays null until a scan returns at least one result; onResume only reassigns it when the
	 * count is above zero, so an empty scan keeps the previous names.
	 */
	private String[] m_ssidArray;
	private boolean mIsfinished;
	private MaNetworkManager mMaWifiManager;
	private Button mBtnConfig;
	/**
	 * True while packets are being transmitted; sendPacketData branches on it, and stopPacketData
	 * returns at once when it is false, so repeated stops do nothing.
	 */
	public boolean isCalled;
	public boolean isNetworkConnecting;
	private FirstTimeConfig firstConfig;

	/**
	 * Set by checkNetwork when the no-network dialog is shown; static, so every instance of this
	 * activity sees the same value.
	 */
	public static boolean sIsNetworkAlertVisible = false;
	/**
	 * Dialog kinds for showUserDialog; handler maps the CC3XConstants ids 6, 7 and 8 onto 0, 1 and
	 * 3.
	 */
	private static final int DIALOG_CONNECTION_SUCCESS = 0x00;
	private static final int DIALOG_CONNECTION_FAILURE = 0x01;
	private static final int DIALOG_NO_NETWORK = 0x02;
	private static final int DIALOG_CONNECTION_TIMEOUT = 0x03;
	private ProgressBar mConfigProgress;

	/**
	 * The connection ids are the message what values that onFirstTimeConfigEvent posts to handler.
	 */
	public class CC3XConstants {

		public static final int CC3X_SPLASH_DELAY = 1500;

		// Alert dialogs identifiers
		public static final int DLG_NO_WIFI_AVAILABLE = 1;
		public static final int DLG_SSID_INVALID = 2;
		public static final int DLG_PASSWORD_INVALID = 3;
		public static final int DLG_GATEWAY_IP_INVALID = 4;
		public static final int DLG_KEY_INVALID = 5;
		public static final int DLG_CONNECTION_SUCCESS = 6;
		public static final int DLG_CONNECTION_FAILURE = 7;
		public static final int DLG_CONNECTION_TIMEOUT = 8;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_wifi_smart_config);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 设置标题
		TextView textTitle = (TextView) this.findViewById(R.id.tv_title);
		textTitle.setText(R.string.smartconfig_title);

		// 设置显示
		m_etSsid = (EditText) findViewById(R.id.et_ssid);
		m_etPsw = (EditText) findViewById(R.id.et_psw);

		m_lvSsid = (ListView) findViewById(R.id.lv_list);
		layout_listssid = (LinearLayout) findViewById(R.id.layout_listssid);

		mConfigProgress =(ProgressBar)findViewById(R.id.config_progress);

		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_onClickListener);
		// setViewListenerEx returns the bound view, which is kept so sendPacketData and
		// stopPacketData can change its label and background.
		mBtnConfig = (Button)ViewUtil.setViewListenerEx(this, R.id.btn_config,
				m_onClickListener);

		// Tapping either the Wi‑Fi icon or the SSID field toggles the scan dropdown.
		ViewUtil.setViewListenerEx(this, R.id.iv_wifiicon, m_onClickListener);
		ViewUtil.setViewListenerEx(this, R.id.et_ssid, m_onClickListener);

		// Add additional actions to be monitored

		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 获取当前wifi,并显示到页面
		if (getWiFiManagerInstance().getWifiManager().isWifiEnabled()) {
			m_etSsid.setText(getWiFiManagerInstance().getCurrentSSID());
		}

		// 获取附近wifi列表
		m_localList = getWiFiManagerInstance().getWifiManager()
				.getScanResults();
		int count = m_localList.size();
		if (count > 0) {
			m_ssidArray = new String[count];
			for (int i = 0; i < count; i++) {
				ScanResult result = m_localList.get(i);
				m_ssidArray[i] = result.SSID;
			}
		}
		// Each map has the single key "ssid", which SimpleAdapter binds to R.id.tv_title in every
		// row.
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (m_ssidArray != null && m_ssidArray.length > 0) {
			for (String string : m_ssidArray) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ssid", string);
				list.add(map);
			}

			// 创建一个SimpleAdapter
			SimpleAdapter adapter = new SimpleAdapter(this, list,
					R.layout.item_wifi_ssid_name, new String[] { "ssid" },
					new int[] { R.id.tv_title });
			// 设置Adapter
			m_lvSsid.setAdapter(adapter);
			// 设置ListView项的监听事件
			m_lvSsid.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Choosing a row hides the dropdown and copies that SSID into the field; the
					// bounds check keeps the position inside m_ssidArray.
					layout_listssid.setVisibility(View.GONE);
					if (position < m_ssidArray.length) {
						m_etSsid.setText(m_ssidArray[position]);
					}
				}
			});
		}

	}

	// 点击事件
	public final OnClickListener m_onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_back:
				backToActivity();
				break;
			case R.id.btn_config:
				// Hides the keyboard before the network check so the dialog or progress bar is not
				// covered.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_etPsw.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// checkNetwork shows its own dialog when Wi‑Fi is down; otherwise the first press
				// starts transmission and the next press stops it.
				if (checkNetwork()) {
					try {
						sendPacketData();
					} catch (Exception e) {
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
				break;
			case R.id.et_ssid:
			case R.id.iv_wifiicon:
				// 隐藏键盘
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_etPsw.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// With no scanned SSIDs the dropdown is always hidden; otherwise each tap flips
				// its visibility.
				if (m_ssidArray == null || m_ssidArray.length <= 0) {
					layout_listssid.setVisibility(View.GONE);
				} else {
					if (layout_listssid.isShown()) {
						layout_listssid.setVisibility(View.GONE);
					} else {
						layout_listssid.setVisibility(View.VISIBLE);
					}
				}
				break;

			}
		}
	};

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs on the
	 * UI thread. After any message, stopPacketData ends the session, so each reported result ends
	 * transmission. The timeout case falls into default, which only breaks.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CC3XConstants.DLG_CONNECTION_SUCCESS:
				showUserDialog(DIALOG_CONNECTION_SUCCESS);
				break;
			case CC3XConstants.DLG_CONNECTION_FAILURE:
				showUserDialog(DIALOG_CONNECTION_FAILURE);
				break;
			case CC3XConstants.DLG_CONNECTION_TIMEOUT:
				showUserDialog(DIALOG_CONNECTION_TIMEOUT);
			default:
				break;
			}
			stopPacketData();
		};
	};

	// 判断网络连接是否可用
	private boolean checkNetwork() {
		// Only a Wi‑Fi connection counts; MaNetworkManager.isWifiConnected decides.
		boolean bResult = true;

		if (!getWiFiManagerInstance().isWifiConnected()) {
			sIsNetworkAlertVisible = true;
			showUserDialog(DIALOG_NO_NETWORK);
			bResult = false;
		}
		return bResult;
	}

	// 显示提示框
	public void showUserDialog(int stat) {
		// A stat outside the four known values gives a dialog with only the title and the OK
		// button.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);

		if (stat == DIALOG_NO_NETWORK) {
			builder.setMessage(getString(R.string.alert_no_network_title));
		} else if (stat == DIALOG_CONNECTION_FAILURE) {
			builder.setMessage(getString(R.string.alert_network_connect_fail));
		} else if (stat == DIALOG_CONNECTION_TIMEOUT) {
			builder.setMessage(getString(R.string.all_network_timeout));
		} else if (stat == DIALOG_CONNECTION_SUCCESS) {
			builder.setMessage(getString(R.string.alert_network_connect_ok));
		}

		builder.setPositiveButton(R.string.all_sure,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK only dismisses the dialog; it changes no transmission state.
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * Toggle: the flag and the label flip before the FirstTimeConfig is built. If construction
	 * throws, both are rolled back and a toast is shown without rethrowing. If transmitSettings
	 * throws, the exception reaches onClick's catch with isCalled still true, so the next press
	 * takes the stop branch.
	 */
	private void sendPacketData() throws Exception {
		if (!isCalled) {
			isCalled = true;
			mBtnConfig
					.setText(getResources().getString(R.string.smartconfig_stop));
			try {
				firstConfig = getFirstTimeConfigInstance(this);
			} catch (Exception e) {
				isCalled = false;
				mBtnConfig.setText(getResources().getString(R.string.smartconfig_start));
				ToastUtil.showToastTips(R.string.all_ctrl_fail);
				return;
			}
			firstConfig.transmitSettings();
			mBtnConfig.setBackgroundResource(R.drawable.skin_common_btn_red);
			mConfigProgress.setVisibility(View.VISIBLE);
		} else {
			// A failed build above turns the toggle off again, so firstConfig is set here.
			if (firstConfig != null)
				stopPacketData();
		}
	}

	/**
	 * The isCalled guard lets handler, back and onDestroy all call this. The flag and the UI are
	 * reset before stopTransmitting, so an exception there is only printed and the button still
	 * reads start.
	 */
	private void stopPacketData() {
		if (!isCalled)
			return;
		try {
			isCalled = false;
			mBtnConfig
					.setText(getResources().getString(R.string.smartconfig_start));
			mBtnConfig.setBackgroundResource(R.drawable.skin_common_btn_blue_unpressed);
			if(mConfigProgress != null)
				mConfigProgress.setVisibility(View.INVISIBLE);
			firstConfig.stopTransmitting();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * Gets a new configuration packet broadcasting object
	 */
	private FirstTimeConfig getFirstTimeConfigInstance(
			FirstTimeConfigListener listener) throws Exception {

		// Both values are trimmed, so leading or trailing spaces in a password are never sent.
		String ssid = m_etSsid.getText().toString().trim();
		String password = m_etPsw.getText().toString().trim();

		// The gateway address comes from MaNetworkManager, not from the broadcastReceiver; a new
		// instance is built for every start.
		FirstTimeConfig firstTimeConfig = new FirstTimeConfig(listener,
				password, null, getWiFiManagerInstance().getGatewayIpAddress(),
				ssid, "CC300");

		return firstTimeConfig;
	}

	@Override
	public void onFirstTimeConfigEvent(FtcEvent ftcEvent, Exception e) {
		switch (ftcEvent) {
		case FTC_ERROR:
			handler.sendEmptyMessage(CC3XConstants.DLG_CONNECTION_FAILURE);
			break;
		case FTC_SUCCESS:
			handler.sendEmptyMessage(CC3XConstants.DLG_CONNECTION_SUCCESS);
			break;
		case FTC_TIMEOUT:
			handler.sendEmptyMessage(CC3XConstants.DLG_CONNECTION_TIMEOUT);
			break;
		default:
			break;
		}

	}

	// 监听当前wifi变化
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!mIsfinished) {
				String action = intent.getAction();
				// Disconnect from network
				if (action
						.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
					// When the supplicant reports a disconnect, the SSID field is cleared whatever
					// the alert state.
					boolean isConnected = intent.getBooleanExtra(
							WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);

					// 断开连接
					if (!isConnected) {

						if (!sIsNetworkAlertVisible) {
							if (!getWiFiManagerInstance().isWifiConnected()) {

								// 没有wifi网络

							}
						}
						m_etSsid.setText("");
					}
				}

				// Connect to network.
				if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
					NetworkInfo networkInfo = intent
							.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					int networkType = networkInfo.getType();

					// On CONNECTED the field shows the connected SSID without quotes and becomes
					// non-editable and non-focusable; nothing shown enables it again.
					if (networkInfo.getDetailedState() == DetailedState.CONNECTED) {

						isNetworkConnecting = true;

						WifiManager wifiManager = (WifiManager) context
								.getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();

						String ssid = wifiInfo.getSSID();
						m_etSsid.setText(MaNetworkManager
								.removeSSIDQuotes(ssid));
						m_etSsid.setEnabled(false);
						m_etSsid.setFocusable(false);
						m_etSsid.setFocusableInTouchMode(false);

						DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
						int ip = dhcpinfo.gateway;

						// DhcpInfo packs the gateway with the first octet in the lowest byte; for
						// example 0x0100000A gives 10, 0, 0, 1, read as 10.0.0.1.
						StringBuilder builder = new StringBuilder();
						builder.append(ip & 255).append('.')
								.append((ip >> 8) & 255).append('.')
								.append((ip >> 16) & 255).append('.')
								.append(ip >> 24 & 255);
						String gatewayIP = builder.toString();

					}
				}
			}
		}
	};

	// 懒加载获取wifiManager
	public MaNetworkManager getWiFiManagerInstance() {
		// Created on first use and reused for the rest of the activity's life.
		if (null == mMaWifiManager) {
			mMaWifiManager = new MaNetworkManager(this);
		}

		return mMaWifiManager;
	}

	// 响应系统回退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is handled, not key repeats: it stops transmission and
		// finishes with the slide animation, returning without calling super so the default back
		// handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 返回键退出操作
			backToActivity();

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is removed before transmission stops, so no Wi‑Fi broadcast reaches the
		// activity while it shuts down.
		unregisterReceiver(broadcastReceiver);
		stopPacketData();
	}

	private void backToActivity(){
		// Stopping comes before finish so transmission does not go on after the page closes; the
		// transition override must follow finish to take effect.
		stopPacketData();
		finish();
		overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}

}
