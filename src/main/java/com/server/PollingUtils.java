/*
 * Schedules and cancels a repeating wakeup alarm that starts a given service with a given action.
 * Both methods build the same Intent (component class plus action) with request code 0, so the
 * PendingIntent built in stopPollingService matches the one registered by startPollingService, and
 * cancel can remove that alarm.
 */
package com.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class PollingUtils {

	public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {     
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);     
		Intent intent = new Intent(context, cls);  
		intent.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);     
		// Time since boot, on the alarm's ELAPSED_REALTIME_WAKEUP base: the first trigger is now.
		long triggerAtTime = SystemClock.elapsedRealtime();
		//Seconds to milliseconds
		int alarmTime = 1000 * seconds;
		// The repeat interval is seconds times 1000 milliseconds, e.g. 30 gives 30000; the int
		// product wraps to a negative value past 2147483 seconds.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, alarmTime, pendingIntent);    
	}     

	public static void stopPollingService(Context context, Class<?> cls, String action) {     
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);     
		Intent intent = new Intent(context, cls);  
		intent.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
		//Cancel PendingIntent
		manager.cancel(pendingIntent); 
	}
}
