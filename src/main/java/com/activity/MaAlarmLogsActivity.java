/*
 * Shows alarm log rows ordered by time and offers to delete them all after a confirmation. Opening
 * the screen cancels the notification that AlarmPushBroadCastReceiver posts under
 * AppDef.NOTIFICATION_ALARM_ID. updateAdapter runs in onCreate and again in every onResume. Each
 * run makes sure the table exists and rebuilds the adapter from a new query.
 */
package com.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdpaterAlarmLogs;
import com.database.MaDataBase;
import com.alrario.R;
import com.tech.custom.CustomDialog;
import com.tech.define.AppDef;

/**
 * 报警记录
 * 
 */
public class MaAlarmLogsActivity extends MaBaseActivity {

	private MaDataBase m_db;
	private ListView m_lvPushMsg;
	private AdpaterAlarmLogs m_adapter;
	private Button m_btnSave;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		NotificationManager notificationManager =
			    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// 清除报警推送通知
		notificationManager.cancel(AppDef.NOTIFICATION_ALARM_ID);
		
		// Reuses the activity_setting_system layout; its list and right title button serve as the
		// log list and the delete button.
		setContentView(R.layout.activity_setting_system);
		
		((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.alarm_push_title));
		
		m_lvPushMsg = (ListView) findViewById(R.id.lv_setting_system);

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_del);
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				MaAlarmLogsActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
		
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				creatDialog();
			}
		});
		
		/** 数据库操作 **/
		m_db = new MaDataBase(this);
		updateAdapter();
	}

	public void updateAdapter() {
		// Creating the table first keeps the query below from running against a missing table, for
		// example on first launch.
		if (!m_db.isTableExist(MaDataBase.TABLE_ALARM_LOG)) {
			m_db.createTableAlarmLog();
		}
		Cursor cursor = m_db.fetchAllAlarmLogsDataSortByTime();
		if (cursor != null && cursor.getCount() >= 0) {
			String[] from = new String[] {MaDataBase.KEY_ALARM_CID, MaDataBase.KEY_ALARM_TIME, MaDataBase.KEY_ALARM_ZONE, MaDataBase.KEY_ALARM_ZONE_NAME};
			int[] to = new int[] {R.id.tv_log_time,R.id.tv_log_title,R.id.tv_log_content};
			if (m_adapter != null) {
				m_adapter.changeCursor(null); // closes the cursor of the adapter replaced below
			}
			m_adapter = new AdpaterAlarmLogs(this, R.layout.item_alarm_log, cursor, from, to);
			m_lvPushMsg.setAdapter(m_adapter);
		}
	}
	
	@Override
	protected void onResume() {
		// Requerying on resume makes rows added while the screen was hidden show when it comes
		// back.
		updateAdapter();
		super.onResume();
	}

	/** 删除全部记录确认dialog */
	public void creatDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.alarm_push_delete_all));
		builder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						m_db.deleteAlarmLogsData();

						// 更新界面
						Cursor cursor = m_db.fetchAllAlarmLogsData();
						// The refreshed cursor goes into the existing adapter through
						// changeCursor, which closes the one it replaces, so the emptied list
						// shows without building a new adapter.
						if (m_adapter != null) {

							m_adapter.changeCursor(cursor);
							m_adapter.notifyDataSetChanged();
						}

						dialog.dismiss();
					}

				});

		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

}
