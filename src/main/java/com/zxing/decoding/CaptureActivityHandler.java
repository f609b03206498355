package com.zxing.decoding;

import java.util.Vector;

import android.os.Handler;

import com.activity.MaCaptureActivity;
import com.google.zxing.BarcodeFormat;

// Unfinished: written so that MaCaptureActivity compiles; its job belongs to issue 8 (QR code).
public final class CaptureActivityHandler extends Handler {
	private final MaCaptureActivity m_activity;

	public CaptureActivityHandler(MaCaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		m_activity = activity;
	}

	public void quitSynchronously() {
		removeCallbacksAndMessages(null);
	}

	public void restartPreviewAndDecode() {
		m_activity.drawViewfinder();
	}
}
