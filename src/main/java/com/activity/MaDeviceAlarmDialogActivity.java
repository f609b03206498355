/*
 * Shows one alarm as a dialog: the alarm text looked up from the ALARM_CID extra, the zone, and
 * the ALARM_TIME extra. Leaving it by any route ends in onDestroy, which stops the alarm sound.
 */
package com.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.define.AlarmDef;

/**
 * Alarm popup opened by MaApplication for a zone with no camera: zone, zone name, alarm text, time.
 */
public class MaDeviceAlarmDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alarm_info_normal);
		// -1 is shown when no zone was passed. With a name the zone reads, for example, "Door(3)";
		// without one it reads just "3".
		int s32Zone = getIntent().getIntExtra("ALARM_ZONE", -1);
		String strZoneName = getIntent().getStringExtra("ALARM_ZONE_NAME");
		// The type is Integer, not int: a CID missing from AlarmDef.ALARM gives null, and the text
		// below then falls back to alarm_wrong.
		Integer s32AlarmId = AlarmDef.ALARM.get(getIntent().getStringExtra("ALARM_CID"));
		((TextView) findViewById(R.id.tv_title)).setText(R.string.all_alarm_status);
		((TextView) findViewById(R.id.tv_alarm)).setText(getString(R.string.alarm_push_event)
				+ getString(null != s32AlarmId ? s32AlarmId : R.string.alarm_wrong));
		((TextView) findViewById(R.id.tv_content)).setText(getString(R.string.alarm_zone)
				+ (TextUtils.isEmpty(strZoneName) ? "" + s32Zone : strZoneName + "(" + s32Zone + ")"));
		((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.alarm_push_time)
				+ getIntent().getStringExtra("ALARM_TIME"));
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		MaApplication.stopPlaySound();
		super.onDestroy();
	}
}
