package com.zxing.camera;

import java.io.IOException;

import android.content.Context;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

// Unfinished: written so that MaCaptureActivity compiles; its job belongs to issue 8 (QR code).
public final class CameraManager {
	private static CameraManager m_cameraManager;
	private final Context m_context;

	private CameraManager(Context context) {
		m_context = context;
	}

	public static void init(Context context) {
		if (m_cameraManager == null) {
			m_cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return m_cameraManager;
	}

	public void openDriver(SurfaceHolder holder, RelativeLayout cameraLayout) throws IOException {
	}

	public void closeDriver() {
	}
}
