package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alrario.MaApplication;
import com.database.MaDataBase;

/**
 * Opened from an alarm notification: a fresh process (NEED_RESTART "TRUE") or no login starts the app over
 * through the splash; otherwise the main screen comes to the front, or the video of the zone's camera.
 */
public class MaRestartAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		String strDid = null;
		if ("VIDEO_ACTIVITY".equals(getIntent().getStringExtra("TARGET_ACTIVITY"))) {
			// A missing zone extra looks up zone -1. A null result means no camera for the zone,
			// and the main screen opens instead.
			strDid = new MaDataBase(this).fetchIpcDidWithZone("" + getIntent().getIntExtra("ZONE", -1));
		}
		// A restart or a missing login always goes through the splash, even when a camera was
		// found.
		if ("TRUE".equals(getIntent().getStringExtra("NEED_RESTART")) || !MaApplication.isLogin()) {
			intent.setClass(this, MaSplashActivity.class);
		} else if (null != strDid) {
			intent.setClass(this, MaAlarmVideoActivity.class);
			intent.putExtra("DID", strDid);
			intent.putExtra("FROM_ACTIVITY", "ALARM");
		} else {
			intent.setClass(this, MaMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		startActivity(intent);
		finish();
	}
}
