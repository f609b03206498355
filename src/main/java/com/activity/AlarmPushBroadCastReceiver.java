/*
 * Turns alarm broadcasts with the SmartPanel_PushServer action into a notification, a popup or a
 * device status update. onReceive drops any broadcast whose ALARM_CID extra is not exactly four
 * characters, maps 3441, 1401 and 3401 to status 2, 1 and 0, and looks every other code up in
 * AlarmDef.ALARM. Notifications and the popup are only raised with the alarm switch on and in a
 * process whose name contains ":remote". The CtrlManage status update only happens in a process
 * whose name lacks it. notifyMessage reads m_context, so it relies on onReceive having set it
 * first.
 */
package com.activity;

import java.util.Iterator;
import java.util.List;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.seldeto.manage.CtrlManage;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.define.AlarmDef;
import com.tech.define.AppDef;
import com.util.StringUtil;

/**
 * 标准广播
 */
public class AlarmPushBroadCastReceiver extends BroadcastReceiver {
	
	/**
	 * Only broadcasts whose action equals this string are processed; any other action passes
	 * through onReceive with no effect.
	 */
	private final String ACTION_NAME = "SmartPanel_PushServer";
	
	public static final String Running = "isrunning";
	private static boolean isMainProcessRunning = false;
	
	/**
	 * Context of the broadcast being handled, kept so notifyMessage can reach resources and system
	 * services; each onReceive call replaces it.
	 */
	private Context m_context;
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();

	    m_context = context;
	    
	    boolean isEnable = MaApplication.getAlarmSwitch();
	    
	    // Handling stops here only when a process named after MaApplication.getPreferencesName()
	    // is running and the static isMainProcessRunning flag is also true.
	    if (IsMainProcessRunning(context) && isMainProcessRunning){
	    	return;
	    }
	    
	    if (action.equals(ACTION_NAME)) {
	    	String cid = intent.getStringExtra("ALARM_CID");
	    	String zone = intent.getStringExtra("ALARM_ZONE");
	    	String zonename = intent.getStringExtra("ALARM_ZONE_NAME");
	    	String strTime = intent.getStringExtra("ALARM_TIME");
	    	
	    	// A null or wrongly sized code ends handling here, so every comparison below sees a
	    	// four-character cid.
	    	if (cid == null || cid.length() != 4){
	    		return;
	    	}
	    	
	    	String time = StringUtil.formatDateTime(strTime);
	    	// zoneint stays -1 when ALARM_ZONE is missing or not a number, since Integer.parseInt
	    	// throws NumberFormatException for both, and -1 then shows in the zone text.
	    	int zoneint = -1;
	    	try {
		    	zoneint = Integer.parseInt(zone);
	    	} catch (NumberFormatException e) {
	    	    e.printStackTrace();
	    	} 
	    	if (cid.equals("3441") || cid.equals("1401") || cid.equals("3401")){
	    		String szInfo = null;
	    		String info = null;
	    		String zoneInfo = null;
	    		String detail = null;
	    		int status = 0;
	    		
	    		// Example: zone name "Door" and zone 5 give the alarm_zone text followed by
	    		// "Door(5)"; an empty or missing name gives the alarm_zone text followed by "5".
	    		if (zonename != null && !zonename.equals("")){
	    			zoneInfo = m_context.getString(R.string.alarm_zone) + zonename + "(" + String.valueOf(zoneint) + ")";
	    		}else{
	    			zoneInfo = m_context.getString(R.string.alarm_zone) + String.valueOf(zoneint);
	    		}

	    		// Each status code uses one string for both ticker and title. detail is built from
	    		// the time, the zone text and the matching stay, disarm or arm phrase, and status
	    		// is the value setDevStatus gets below.
	    		if (cid.equals("3441")){
	    			szInfo = m_context.getString(R.string.alarm_3441);
	    			info = m_context.getString(R.string.alarm_3441);
	    			detail = time + " " + zoneInfo + " " + m_context.getString(R.string.all_system_stay);
	    			
	    			status = 2;
	    		}else if(cid.equals("1401")){
	    			szInfo = m_context.getString(R.string.alarm_1401);
	    			info = m_context.getString(R.string.alarm_1401);
	    			detail = time + " " + zoneInfo + " " + m_context.getString(R.string.all_system_disarm);
	    			
	    			status = 1;
	    		}else if(cid.equals("3401")){
	    			szInfo = m_context.getString(R.string.alarm_3401);
	    			info = m_context.getString(R.string.alarm_3401);
	    			detail = time + " " + zoneInfo + " " + m_context.getString(R.string.all_system_arm);
	    			
	    			status = 0;
	    		}

				if (isEnable){
	    			if (MaApplication.getCurProcessName(context) != null 
	    					&& -1 != MaApplication.getCurProcessName(context).indexOf(":remote")){
	    				notifyMessage(szInfo, info, detail);
	    			}
	    		}
	    		
	    		// CtrlManage gets the status only when getManage() is non-zero and the process
	    		// name is known and lacks ":remote". In the remote process a status code can at
	    		// most post a notification.
	    		if (CtrlManage.getSingleton().getManage() != 0 && MaApplication.getCurProcessName(context) != null 

	    				&& -1 == MaApplication.getCurProcessName(context).indexOf(":remote")){
	    			CtrlManage.getSingleton().setDevStatus(status);
	    		}
	    	}else{
	    		if (isEnable && MaApplication.getCurProcessName(context) != null 
	    				&& -1 != MaApplication.getCurProcessName(context).indexOf(":remote")
	    				&& cid != null && cid.length() == 4){
					// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
					// activity; the popup is started before the notification is posted.
					Intent startIntent = new Intent(m_context, MaAlarmPopupActivity.class);
					startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					m_context.startActivity(startIntent);
	    			String szInfo;
	    			// alarm_wrong is the fallback text when the AlarmDef.ALARM lookup throws.
	    			int cidid = R.string.alarm_wrong;
	    			try {
						cidid = AlarmDef.ALARM.get(cid);
					} catch (Exception e) {
						e.printStackTrace();
					}
	    			szInfo = m_context.getString(cidid);
	    			// For zone 5 named "Door" this gives "5:Door"; in this branch the formatted
	    			// time becomes the ticker and the code's text the title.
	    			String alarminfo = zoneint + ":" + zonename;
	    			notifyMessage(time, szInfo, alarminfo);
	    		}
	    	}
	    }
	}
	
	/**
	 * Posts a single notification under AppDef.NOTIFICATION_ALARM_ID, so each call replaces the
	 * previous alarm notification, and MaAlarmLogsActivity cancels it by the same id. Tapping it
	 * launches MaLoginActivity through an explicit component on an ACTION_MAIN launcher intent.
	 */
	public void notifyMessage(String tickerText, String title, String content)
	{

		NotificationManager notificationManager = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(m_context);
		
		builder.setSmallIcon(R.drawable.ic_launcher)
			.setLargeIcon(BitmapFactory.decodeResource(m_context.getResources(), R.drawable.ic_launcher))
			.setContentTitle(title)
			.setContentText(content)
			.setTicker(tickerText)
			.setOngoing(true)
			.setDefaults(NotificationCompat.DEFAULT_ALL)
			.setWhen(System.currentTimeMillis())
			.setPriority(NotificationCompat.PRIORITY_LOW)
			.setAutoCancel(true);

		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK);

	    ComponentName cn = new ComponentName("com.alrario", "com.activity.MaLoginActivity");
	    notificationIntent.setComponent(cn);
	    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its
	    // contents instead of creating one per alarm.
	    PendingIntent intent = PendingIntent.getActivity(m_context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		builder.setContentIntent(intent);
		
		Notification notification = builder.build();
		notificationManager.notify(AppDef.NOTIFICATION_ALARM_ID, notification);
	}
	
	/**
	 * Walks the processes listed by ActivityManager and returns true at the first whose name
	 * equals MaApplication.getPreferencesName(), false if the list ends without a match.
	 */
	public static boolean IsMainProcessRunning(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
		for (Iterator<RunningAppProcessInfo> iterator = procInfos.iterator(); iterator
				.hasNext();) {
			RunningAppProcessInfo procInfo = iterator.next();
			if (procInfo.processName.equals(MaApplication.getPreferencesName())) {
				return true;
			}
		}
		return false;
	}

}
