/*
 * Drives the capture screen in Robolectric: each test opens it in one scan mode, paints a QR code
 * of a chosen text into a synthetic NV21 frame, and feeds that frame through the shadow camera's
 * preview callback. It then idles the decode thread's looper and after it the main looper, so the
 * decoded result reaches the activity. The result helper checks that the screen finished with
 * RESULT_OK and reads the intent it returned.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import com.alrario.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** A camera preview frame holding a QR code, decoded into each scan mode's result. */
@RunWith(RobolectricTestRunner.class)
public class MaCaptureActivityTest {
	/**
	 * Controller of the screen opened by the latest scan call; result and the refusal test pause
	 * through it, so scan must run before either.
	 */
	private ActivityController<MaCaptureActivity> m_controller;

	@Before
	public void setUp() {
		// a silent phone: the scan has no beep to load
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	/** Opens the scan screen in the mode, lets the camera deliver one frame (NV21) showing text as a QR code. */
	private MaCaptureActivity scan(int mode, String text) throws Exception {
		// setup runs create, start and resume, so the screen is showing before its surface is
		// announced below.
		m_controller = Robolectric.buildActivity(MaCaptureActivity.class,
				new Intent().putExtra(MaCaptureActivity.ACTIVITY_CLASS, mode)).setup();
		MaCaptureActivity activity = m_controller.get();
		// The surface callback is called by hand because Robolectric creates no real surface; the
		// camera is read from CameraManager's private field only after this.
		activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "m_camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The QR matrix is encoded at exactly the preview size, so each matrix cell maps to one
		// luminance byte of the frame.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21 is a full-size Y plane followed by a half-height interleaved VU plane; for a
		// 640x480 preview that is 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma, leaving the VU plane colourless; the loop below overwrites only
		// the Y plane.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// A set cell becomes luminance 0 (dark) and an unset one 255, stored row by row at
				// y * width + x.
				frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// Decoding runs on the handler's own thread, so its looper is idled first to decode the
		// frame, then the main looper to run what the decoder posts back.
		HandlerThread decode = ReflectionHelpers.getField(activity.getHandler(), "m_threadDecode");
		shadowOf(decode.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Pauses through the controller before returning, so the screen is left in a stopped-down
	 * state for the next scan.
	 */
	private Intent result(Activity activity) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		m_controller.pause();
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void cameraCodeShownThenReturnedAsDid() throws Exception {
		// In add-camera mode the S value of the JSON is shown in a dialog before anything is
		// returned.
		MaCaptureActivity activity = scan(MaCaptureActivity.ACTIVITY_ADD_IPC, "{\"S\":\"FOUS-000003-KLMNO\"}");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("FOUS-000003-KLMNO", ((TextView) dialog.findViewById(R.id.tv_deviceId)).getText().toString());
		// Pressing the negative button is what leads to the result checked below.
		dialog.findViewById(R.id.btn_negative).performClick();
		Intent data = result(activity);
		assertEquals("STR,31|FOUS-000003-KLMNO", data.getStringExtra("DID_XMLVAL"));
		assertEquals("ADD", data.getStringExtra("FROM_ACTIVITY"));
	}

	@Test
	public void accountAndPeripheralCodesReturned() throws Exception {
		// Each key of the account JSON comes back as an extra of the same name.
		Intent account = result(scan(MaCaptureActivity.ACTIVITY_CREATE_ACCOUNT,
				"{\"Ip\":\"127.0.0.1\",\"Port\":\"18034\",\"Id\":\"admin\",\"Pwd\":\"123456\"}"));
		assertEquals("127.0.0.1", account.getStringExtra("Ip"));
		assertEquals("18034", account.getStringExtra("Port"));
		assertEquals("admin", account.getStringExtra("Id"));
		assertEquals("123456", account.getStringExtra("Pwd"));
		// This second scan replaces m_controller, so result reads the peripheral screen here.
		assertEquals("00A1B2", result(scan(MaCaptureActivity.ACTIVITY_ADD_PERIPHERAL_DEVICE, "{\"WlId\":\"00A1B2\"}")).getStringExtra("WlId"));
	}

	@Test
	public void codeNotOfTheModeRefused() throws Exception {
		// Plain text is no code of this mode, so the screen finishes with a toast and no result
		// intent.
		MaCaptureActivity activity = scan(MaCaptureActivity.ACTIVITY_ADD_IPC, "hello");
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getResultIntent());
		// endsWith allows any text the screen puts in front of the error string.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(activity.getString(R.string.capture_code_error)));
		// Paused here because result, which otherwise pauses, is not called in this test.
		m_controller.pause();
	}
}
