package com.tencent.android.tpush;

import android.content.Context;

/** Stand-in for the Tencent XG push SDK's settings (SDK not served; not selected by the app): nothing to configure. */
public class XGPushConfig {
	/**
	 * The flag is ignored here, while in the SDK it switches debug logging on or off.
	 */
	public static void enableDebug(Context context, boolean debug) {
	}
}
