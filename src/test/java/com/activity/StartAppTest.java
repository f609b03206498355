/*
 * Starts the launcher under Robolectric with native graphics so views really draw, lets two
 * seconds of main-looper time pass, and follows the intent the splash started into the login
 * screen. Both screens are drawn to PNG files, and the login screen must show its five controls.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alrario.R;

/** The start: the launcher under Robolectric, its 2 s splash, then the screen it opens; each saved as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	/**
	 * Lays the decor view out at exactly 480 x 800 before drawing, so every picture has that size
	 * whatever the emulated display; without the measure and layout passes the view could draw at
	 * zero size.
	 */
	static void saveScreen(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		// The quality value is ignored for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void launcherOpensLoginScreen() throws Exception {
		Activity splash = Robolectric.setupActivity(MaSplashActivity.class);
		saveScreen(splash, "1-splash");
		// Runs the messages due in the next two seconds; the splash's start of the login screen
		// must fall within them.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		// Null if the splash started nothing, and then the next line fails with a
		// NullPointerException instead of an assertion.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MaLoginActivity.class.getName(), next.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(MaLoginActivity.class, next).setup().get();
		saveScreen(login, "2-login");
		for (int id : new int[] { R.id.tv_userId, R.id.edv_psw, R.id.btn_login, R.id.btn_account, R.id.btn_wifi }) {
			assertNotNull(login.findViewById(id));
			assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
		}
	}
}
