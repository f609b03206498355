package com.zxing.decoding;

import android.app.Activity;

// Unfinished: written so that MaCaptureActivity compiles; its job belongs to issue 8 (QR code).
public final class InactivityTimer {
	private final Activity m_activity;

	public InactivityTimer(Activity activity) {
		m_activity = activity;
	}

	public void onActivity() {
	}

	public void shutdown() {
	}
}
