/*
 * Starts PushService with the saved login IP, port and user id unless a service with class name
 * com.server.PushService is already running. onReceive does not compare the intent's action with
 * action_boot, so any broadcast this receiver gets runs the same check.
 */
package com.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrario.MaApplication;
import com.server.PushService;

/**
 * <b>功能描述：开机启动服务 </b>
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

	static final String action_boot = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {

		ActivityManager mManager = (ActivityManager) MaApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		boolean exist = false;

		// Integer.MAX_VALUE asks for every running service, so no size limit can hide a running
		// PushService.
		for (ActivityManager.RunningServiceInfo service : mManager.getRunningServices(Integer.MAX_VALUE))
		{
		    if (("com.server.PushService").equals(service.service.getClassName()))
		    {
		        // Service的类名
		        System.out.println(service.service.getClassName());
		        exist = true;
		    }
		}

		if (!exist) {

			Intent mBootIntent = new Intent(MaApplication.getContext(),
					PushService.class);
			mBootIntent.putExtra("IP", MaApplication.getLoginIp());
			mBootIntent.putExtra("PORT", MaApplication.getLoginPort());
			mBootIntent.putExtra("ID", MaApplication.getLoginUserId());

			context.startService(mBootIntent);
		}
	}

}
