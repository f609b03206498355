package com.tech.custom;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The gesture pad's rule: a stroke over points gives their numbers; compared with the answer, or saved when there is none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawlTest {
	private final List<String> m_listEvents = new ArrayList<String>();

	private Drawl newDrawl(String strAnswer) {
		Drawl drawl = new Drawl(RuntimeEnvironment.getApplication(), strAnswer, new Drawl.GestureCallBack() {
			public void onInputPwd(int count) {
			}

			public void onGestureEvent(boolean matched) {
				m_listEvents.add("matched " + matched);
			}

			public void onUnmatchedExceedBoundary() {
				m_listEvents.add("exceed");
			}

			public void onBlockSelected(int cId) {
			}

			public void onSavePwd(String strPwd) {
				m_listEvents.add("save " + strPwd);
			}
		});
		drawl.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		drawl.layout(0, 0, 300, 300);
		return drawl;
	}

	// Points sit at 50/150/250 in a 300 px square; numbers run 1-9 row by row.
	private void stroke(Drawl drawl, int... points) {
		int action = MotionEvent.ACTION_DOWN;
		for (int point : points) {
			float x = 50 + (point - 1) % 3 * 100;
			float y = 50 + (point - 1) / 3 * 100;
			drawl.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
			action = MotionEvent.ACTION_MOVE;
		}
		drawl.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void strokeIsComparedWithAnswer() {
		Drawl drawl = newDrawl("1235");
		stroke(drawl, 1, 2, 3, 5);
		stroke(drawl, 1, 2, 3);
		assertEquals("[matched true, matched false]", m_listEvents.toString());
		m_listEvents.clear();
		for (int i = 0; i < 4; i++) {
			stroke(drawl, 7, 8);
		}
		assertEquals("exceed", m_listEvents.get(m_listEvents.size() - 1));
	}

	@Test
	public void strokeIsSavedWithoutAnswer() {
		stroke(newDrawl(""), 7, 5, 3, 6);
		assertEquals("[save 7536]", m_listEvents.toString());
	}
}
