/*
 * Builds a Drawl holding the pattern "1235" with a callback that writes three of its events into
 * m_listEvents as strings. It then feeds the same stroke five times through AppTest.stroke and
 * expects the boundary event to be the last thing recorded.
 */
package com.tech.custom;

import static com.alrario.AppTest.stroke;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The gesture pad's rule: wrong strokes in a row pass a bound. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawlTest {
	/**
	 * JUnit makes a new instance for each test method, so every test starts from an empty list;
	 * entries appear in the order the callbacks fire.
	 */
	private final List<String> m_listEvents = new ArrayList<String>();

	@Test
	public void wrongStrokesInARowPassTheBound() {
		Drawl drawl = new Drawl(RuntimeEnvironment.getApplication(), "1235", new Drawl.GestureCallBack() {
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
		// Only the final entry is asserted, so any "matched false" events recorded before the
		// boundary event are not checked.
		for (int i = 0; i < 5; i++) {
			stroke(drawl, 7, 8);
		}
		assertEquals("exceed", m_listEvents.get(m_listEvents.size() - 1));
	}
}
