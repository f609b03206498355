package com.zxing.camera;

import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

/**
 * The scan screen's camera: opens the back camera on the preview surface and hands single
 * preview frames (NV21, with their width and height as arg1/arg2) to a decode handler.
 */
public final class CameraManager {
	/**
	 * One instance per process. get() returns null until init has run.
	 */
	private static CameraManager m_cameraManager;
	private Camera m_camera;
	private boolean m_bIsPreviewing;
	private Handler m_handlerPreview;
	private int m_s32PreviewMessage;

	private final Camera.PreviewCallback m_previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// The size is read per frame, so it is the one openDriver set.
			Camera.Size size = camera.getParameters().getPreviewSize();
			if (m_handlerPreview != null) {
				m_handlerPreview.obtainMessage(m_s32PreviewMessage, size.width, size.height, data).sendToTarget();
				// This is cleared after one frame, so each frame needs a new requestPreviewFrame.
				// A frame arriving after stopPreview finds null and is dropped.
				m_handlerPreview = null;
			}
		}
	};

	private CameraManager() {
	}

	/**
	 * context is unused. Later calls keep the first instance.
	 */
	public static void init(Context context) {
		if (m_cameraManager == null) {
			m_cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return m_cameraManager;
	}

	/** Throws a RuntimeException when the camera cannot be opened (e.g. no permission). */
	public void openDriver(SurfaceHolder holder, RelativeLayout cameraLayout) throws IOException {
		if (m_camera != null) {
			// Already open: the camera and its parameters stay as they are.
			return;
		}
		// Camera.open() takes the first back-facing camera and returns null if there is none.
		m_camera = Camera.open();
		if (m_camera == null) {
			throw new IOException("no camera");
		}
		m_camera.setPreviewDisplay(holder);
		// Only the on-screen preview is rotated. The frames handed out keep the camera's
		// orientation.
		m_camera.setDisplayOrientation(90);
		// the preview size whose shape is nearest the layout's (portrait: the camera's width runs along its height)
		Camera.Parameters parameters = m_camera.getParameters();
		Camera.Size best = parameters.getPreviewSize();
		// A 1080 x 1920 layout gives 1.78, so 1280 x 720 beats 640 x 480. A layout not yet
		// measured gives 0, and the narrowest size wins.
		float fRatio = cameraLayout.getWidth() > 0 ? (float) cameraLayout.getHeight() / cameraLayout.getWidth() : 0;
		List<Camera.Size> listSize = parameters.getSupportedPreviewSizes();
		if (listSize != null) {
			for (Camera.Size size : listSize) {
				// Strictly less, so on a tie the earlier choice, starting with the default size,
				// stays.
				if (Math.abs((float) size.width / size.height - fRatio) < Math.abs((float) best.width / best.height - fRatio)) {
					best = size;
				}
			}
		}
		parameters.setPreviewSize(best.width, best.height);
		List<String> listFocus = parameters.getSupportedFocusModes();
		// Set only when offered, since setParameters throws on an unsupported mode.
		if (listFocus != null && listFocus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		m_camera.setParameters(parameters);
	}

	public void closeDriver() {
		if (m_camera != null) {
			// Stopping first clears the pending handler before the camera goes away.
			stopPreview();
			m_camera.release();
			m_camera = null;
		}
	}

	public void startPreview() {
		if (m_camera != null && !m_bIsPreviewing) {
			m_camera.startPreview();
			m_bIsPreviewing = true;
		}
	}

	public void stopPreview() {
		if (m_camera != null && m_bIsPreviewing) {
			// Cancels a pending one-shot callback so no frame arrives after the stop.
			m_camera.setOneShotPreviewCallback(null);
			m_camera.stopPreview();
			m_handlerPreview = null;
			m_bIsPreviewing = false;
		}
	}

	/** The next preview frame goes to handler as message what. */
	public void requestPreviewFrame(Handler handler, int what) {
		// Ignored while closed or not previewing, and the handler then never hears back.
		if (m_camera != null && m_bIsPreviewing) {
			m_handlerPreview = handler;
			m_s32PreviewMessage = what;
			// A later call before the frame arrives replaces handler and what.
			m_camera.setOneShotPreviewCallback(m_previewCallback);
		}
	}
}
