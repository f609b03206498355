package com.util;

import com.alrario.MaApplication;

/**
 * Alarm notifications for the push receivers (push service, FCM, XG) when the app's main process is gone,
 * made by MaApplication (id 65296, a tap opens MaRestartAppActivity) while the Help tab's alarm switch is on.
 */
public class PushUtil {

	// No main process: nothing would receive the SmartPanel_PushServer broadcast.
	public static boolean isDestroyMainActivity() {
		// Checked on each call, because the main process can start or die between pushes.
		return !MaApplication.checkMainAppIsRunning();
	}

	public static void notifyMessage(String strTicker, String strTitle, String strMsg) {
		// With the alarm switch off, the notification is dropped without notice.
		if (MaApplication.getAlarmSwitch()) {
			((MaApplication) MaApplication.getContext()).notifyMessage(strTicker, strTitle, strMsg);
		}
	}

	public static void notifyAlarmMessage(int s32Zone, String strZoneName, String strCid, String strTime) {
		// The same switch gates alarm notifications.
		if (MaApplication.getAlarmSwitch()) {
			((MaApplication) MaApplication.getContext()).notifyAlarmMessage(s32Zone, strZoneName, strCid, strTime);
		}
	}
}
