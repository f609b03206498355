package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the Tencent XG push SDK's manager (SDK not served; not selected by the app). There is no
 * XG server: registering makes a local token and reports it to the callback; nothing is ever pushed.
 */
public class XGPushManager {
	private static String s_strToken;

	/**
	 * Reports to the callback at once, on the caller's thread, whereas the SDK reports after its
	 * server answers.
	 */
	public static synchronized void registerPush(Context context, String account, XGIOperateCallback callback) {
		if (s_strToken == null) {
			s_strToken = UUID.randomUUID().toString().replace("-", "");
		}
		if (callback != null) {
			callback.onSuccess(s_strToken, 0);
		}
	}

	public static synchronized void unregisterPush(Context context) {
		s_strToken = null;
	}

	public static void enableService(Context context, boolean enable) {
	}
}
