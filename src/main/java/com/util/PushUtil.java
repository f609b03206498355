package com.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.activity.MaRestartAppActivity;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.define.AlarmDef;
import com.tech.util.LogUtil;

import java.util.Arrays;

/**
 * Alarm notifications for the push receivers (push service, FCM, XG) when the app's main process is gone,
 * made as MaApplication makes them (id 65296, a tap opens MaRestartAppActivity).
 */
public class PushUtil {

	// No main process: nothing would receive the SmartPanel_PushServer broadcast.
	public static boolean isDestroyMainActivity() {
		return !MaApplication.checkMainAppIsRunning();
	}

	public static void notifyMessage(String strTicker, String strTitle, String strMsg) {
		((MaApplication) MaApplication.getContext()).notifyMessage(strTicker, strTitle, strMsg);
	}

	public static void notifyAlarmMessage(int s32Zone, String strZoneName, String strCid, String strTime) {
		Context context = MaApplication.getContext();
		String strZoneDesc = context.getString(R.string.alarm_zone)
				+ (TextUtils.isEmpty(strZoneName) ? String.valueOf(s32Zone) : strZoneName + "(" + s32Zone + ")");
		int s32AlarmID = R.string.alarm_wrong;
		if (AlarmDef.ALARM.get(strCid) != null) {
			s32AlarmID = AlarmDef.ALARM.get(strCid);
		} else {
			LogUtil.d("No this type strAlarmNum = " + strCid);
		}
		String strTitle = context.getString(R.string.all_alarm_status) + context.getString(s32AlarmID);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.setContentTitle(strTitle)
				.setContentText(context.getString(s32AlarmID) + " " + strZoneDesc)
				.setTicker(strTitle)
				.setOngoing(true)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_LOW)
				.setAutoCancel(true);
		Intent intent = new Intent(context, MaRestartAppActivity.class);
		intent.putExtra("NEED_RESTART", MaApplication.isMainProcess() ? "FALSE" : "TRUE");
		if (Arrays.asList("1100", "1101", "1110", "1120", "1131", "1132", "1133", "1134").contains(strCid)) {
			builder.setDefaults(~Notification.DEFAULT_SOUND);
			builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.arm_sound));
			intent.putExtra("TARGET_ACTIVITY", "VIDEO_ACTIVITY");
			intent.putExtra("ZONE", s32Zone);
		} else {
			builder.setDefaults(Notification.DEFAULT_ALL);
			intent.putExtra("TARGET_ACTIVITY", "MAIN_ACTIVITY");
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(65296, builder.build());
	}
}
