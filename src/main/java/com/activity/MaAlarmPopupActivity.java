/*
 * Briefly shows a window that turns the screen on, dismisses the keyguard and keeps the screen on,
 * then closes itself; AlarmPushBroadCastReceiver starts it for alarms outside the three status
 * codes. The flags are added in onCreate and again in each onResume, only on API level 13 or
 * above.
 */
package com.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

public class MaAlarmPopupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 13){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 13){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// 点亮屏幕后短暂延时关闭
		new Handler().postDelayed(new Runnable() {           
		    public void run() {           
		    	// Runs 300 ms after each resume, on the main thread's looper where the Handler was
		    	// created.
		    	finish();
		    }      
		}, 300);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}
}
