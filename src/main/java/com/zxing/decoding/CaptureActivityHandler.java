/*
 * Loops the scan between two threads. This handler, on the thread that built it, asks
 * CameraManager for one preview frame; a handler on the "decode" thread runs the reader on it; the
 * outcome comes back here as decode_succeeded or decode_failed. A failure asks for the next frame
 * while m_bIsDecoding holds. A success clears the flag and hands the Result to the activity, and
 * frames stop until restartPreviewAndDecode. After setHints the reader is used only on the decode
 * thread.
 */
package com.zxing.decoding;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.activity.MaCaptureActivity;
import com.alrario.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.camera.CameraManager;

/**
 * Runs the scan: starts the preview, decodes one preview frame at a time on a decode thread and
 * asks for the next frame until a code is read, which goes to MaCaptureActivity.handleDecode; decoding then waits
 * for restartPreviewAndDecode.
 */
public final class CaptureActivityHandler extends Handler {
	private final MaCaptureActivity m_activity;
	private final MultiFormatReader m_reader = new MultiFormatReader();
	private final HandlerThread m_threadDecode = new HandlerThread("decode");
	private final Handler m_handlerDecode;
	private boolean m_bIsDecoding;

	public CaptureActivityHandler(MaCaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		m_activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		m_reader.setHints(hints);
		// The thread is started before the decode handler is made, because getLooper needs a
		// running thread.
		m_threadDecode.start();
		m_handlerDecode = new Handler(m_threadDecode.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		// The preview must run first, because requestPreviewFrame does nothing while not
		// previewing.
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	/** Decode thread: the whole frame's luminance (Y plane). */
	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result result = null;
		try {
			result = m_reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// reset in finally clears the reader's state for the next frame, whether or not this
			// one held a code.
			m_reader.reset();
		}
		if (result == null) {
			sendEmptyMessage(R.id.decode_failed);
			return;
		}
		obtainMessage(R.id.decode_succeeded, result).sendToTarget();
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == R.id.decode_succeeded) {
			m_bIsDecoding = false;
			m_activity.handleDecode((Result) msg.obj, null);
		} else if (msg.what == R.id.decode_failed && m_bIsDecoding) {
			CameraManager.get().requestPreviewFrame(m_handlerDecode, R.id.decode);
		}
	}

	public void quitSynchronously() {
		m_bIsDecoding = false;
		CameraManager.get().stopPreview();
		m_threadDecode.quit();
		try {
			m_threadDecode.join(500L);
		} catch (InterruptedException e) {
			// leave it to finish on its own
		}
		// Results the decode thread posted before it stopped are removed so that none reaches the
		// activity.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	public void restartPreviewAndDecode() {
		// The guard keeps two frame requests from running at once.
		if (!m_bIsDecoding) {
			m_bIsDecoding = true;
			CameraManager.get().requestPreviewFrame(m_handlerDecode, R.id.decode);
			m_activity.drawViewfinder();
		}
	}
}
