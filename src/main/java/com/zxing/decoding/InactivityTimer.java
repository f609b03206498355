/*
 * Finishes the given activity once five minutes pass with no call to onActivity.
 */
package com.zxing.decoding;

import android.app.Activity;
import android.os.Handler;

/**
 * Closes the scan screen after five minutes without a scan.
 */
public final class InactivityTimer {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
	private final Handler m_handler = new Handler();
	private final Runnable m_runnableFinish;

	public InactivityTimer(final Activity activity) {
		m_runnableFinish = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	public void onActivity() {
		// Removing first leaves only one pending finish, and each call restarts the full delay.
		// shutdown cancels it.
		m_handler.removeCallbacks(m_runnableFinish);
		m_handler.postDelayed(m_runnableFinish, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		m_handler.removeCallbacks(m_runnableFinish);
	}
}
