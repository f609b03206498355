/*
 * Offers two entries: the first opens SettingAboutVersionActivity, and the second asks the user to
 * confirm a host reboot. On confirmation it sends the reboot through CtrlManage with m_handler and
 * shows a wait dialog. The handler closes that dialog on a timeout or on a "Reset" reply and shows
 * a toast with the result. processThread cancels the alarm notification in the background, stops
 * and closes CtrlManage, clears kept activities, and stops the push service and its polling.
 */
package com.miledor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.CtrlManage;
import com.alrario.MaApplication;
import com.alrario.R;
import com.server.PollingUtils;
import com.server.PushService;
import com.tech.custom.CustomDialog;
import com.tech.define.AppDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: SettingOthersActivity
 */
public class SettingOthersActivity extends MaBaseActivity {
	/**
	 * The second- and third-level labels are used to recognize the reboot reply and to check
	 * whether it succeeded.
	 */
	private static String secondLabel = "Host";
	private static String thirdLabelSet = "Reset";
	private ListView m_lvSettingCenter;
	/**
	 * Target screens are keyed by list position as a string. Only "0" is filled, which matches the
	 * first item.
	 */
	private HashMap<String, Class<?>> m_hmGoToClass;
	private List<StructEditItem> m_list;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private LoadingDialog m_dialogWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.setting_network));

		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		m_hmGoToClass = new HashMap<String, Class<?>>();
		m_list = new ArrayList<StructEditItem>();
		m_list.add(new StructEditItem(getString(R.string.all_know), null, 7));
		m_hmGoToClass.put(String.valueOf(0), SettingAboutVersionActivity.class);

		m_list.add(new StructEditItem(getString(R.string.setting_reboot), null, 7));

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Positions follow the order of the m_list.add calls: 0 is the about item and 1 is
				// reboot.
				if (pos == 0) {
					Intent intent = new Intent();
					intent.setClass(SettingOthersActivity.this, m_hmGoToClass.get(String.valueOf(pos)));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				} else if (pos == 1) {
					showUserDialog();
				}
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingOthersActivity.this.m_bIsActivityFinished = true;
				SettingOthersActivity.this.finish();
				SettingOthersActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		m_dialogWait = new LoadingDialog(this);
	}

	/** 显示要不要重启的对话框 */
	public void showUserDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.setting_reboot_check));
		// The positive button carries the cancel text and only closes the dialog. The confirm text
		// is on the negative button, which starts the reboot.
		builder.setPositiveButton(R.string.all_cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_sure, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				CtrlManage.getSingleton().reqReboot(m_handler);
				// The wait dialog stays up until a "Reset" reply or a timeout arrives.
				m_dialogWait.show();
			}
		});
		builder.create().show();
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			if (!m_bIsActivityFinished) {
				switch (msg.what) {
				// 12287 is handled as a network timeout: the wait dialog is closed if it is
				// showing, and a toast is displayed.
				case 12287:
					if (m_dialogWait != null && m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}
					ToastUtil.showToastTips(R.string.all_network_timeout);
					break;
				case 41222:
					StructDocument structDoc = (StructDocument) msg.obj;
					if (structDoc.getLastLabel() == null) {
						break;
					}
					// Only "Reset" replies are handled. Replies with any other label leave the
					// wait dialog open.
					if (structDoc.getLastLabel().equals(thirdLabelSet)) {
						if (m_dialogWait != null && m_dialogWait.isShowing()) {
							m_dialogWait.dismiss();
						}
						if (XmlDevice.parseSetIsSuccess(structDoc.getDocument(), secondLabel, thirdLabelSet)) {
							ToastUtil.showToastTips(R.string.setting_reboot_success);
						} else {
							ToastUtil.showToastTips(R.string.all_ctrl_fail);
						}

					}
					break;
				default:
					break;
				}
			}
			return false;
		}
	});

	/**
	 * Runs the shutdown steps on an AsyncTask worker thread and does nothing extra when it
	 * finishes.
	 */
	public void processThread() {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... arg0) {
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(AppDef.NOTIFICATION_ALARM_ID);

				// The manager's run is stopped before its final close, and both happen before the
				// push service is stopped.
				CtrlManage.getSingleton().stopRun();
				CtrlManage.getSingleton().finalClose();
				MaApplication.removeAllKeepActivity();
				Intent intent = new Intent(MaApplication.getContext(), PushService.class);
				MaApplication.getContext().stopService(intent);
				// Stopping the service alone is not enough: the scheduled polling for it is also
				// cancelled under the "SmartPanel_PushServer" name.
				PollingUtils.stopPollingService(MaApplication.getContext(), PushService.class, "SmartPanel_PushServer");
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		}.execute();
	}
}
