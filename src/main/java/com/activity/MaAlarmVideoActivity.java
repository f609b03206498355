package com.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.alrario.MaApplication;

/**
 * The camera of an alarmed zone, opened by MaApplication (DID, FROM_ACTIVITY "ALARM"): plays at once, also over the
 * lock screen; closing it silences the alarm.
 */
public class MaAlarmVideoActivity extends MaVideoManageMultiDevActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flags are added after the parent's onCreate, so the alarm video shows over the lock
		// screen and switches the display on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		MaApplication.stopPlaySound();
		super.onDestroy();
	}
}
