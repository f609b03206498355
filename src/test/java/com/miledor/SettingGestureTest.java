/*
 * Covers the gesture lock that guards the settings grid, and the screen that sets, changes and
 * clears that gesture. Strokes go through AppTest.stroke onto the pad nested in body_layout, and
 * MaApplication keeps the gesture as the digits of its points in order, together with an on/off
 * switch. Each tip text the screens show after a stroke is checked against the expected message.
 */
package com.miledor;

import static com.alrario.AppTest.opened;
import static com.alrario.AppTest.stroke;
import static com.alrario.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.activity.MaGestureLockManageActivity;
import com.alrario.MaApplication;
import com.alrario.R;

import org.junit.Test;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings grid behind the gesture lock, and setting, changing and clearing the gesture. */
@RunWith(RobolectricTestRunner.class)
public class SettingGestureTest {

	/** Editors and the gesture screens set no panel link up while the app counts as in front. */
	@Before
	public void setUp() {
		MaApplication.setIsAppOnForeground(true);
	}

	/** Draws points on the gesture pad inside the layout. */
	private static void draw(Activity activity, int... points) {
		// The pad is the first child of body_layout's first child; a change to that nesting breaks
		// these casts.
		stroke(((ViewGroup) ((ViewGroup) activity.findViewById(R.id.body_layout)).getChildAt(0)).getChildAt(0), points);
	}

	@Test
	public void gridOpensAfterRightGestureOnly() {
		// The stored gesture is points 1, 2, 3 and 5, numbered row by row on the 3 x 3 pad.
		MaApplication.saveGestureLockPwd("1235");
		MaApplication.saveGestureSwitch(true);
		Activity menu = Robolectric.setupActivity(SettingMenuWithGestureLockActivity.class);
		assertEquals(View.GONE, menu.findViewById(R.id.layout_gridview_menu).getVisibility());
		// A stroke missing its last point is refused: the tip shows the error and the grid stays
		// hidden.
		draw(menu, 1, 2, 3);
		assertEquals(menu.getString(R.string.setting_title_gesture_err), text(menu, R.id.tv_tips));
		assertEquals(View.GONE, menu.findViewById(R.id.layout_gridview_menu).getVisibility());
		draw(menu, 1, 2, 3, 5);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_gridview_menu).getVisibility());

		GridView grid = (GridView) menu.findViewById(R.id.gv_setting);
		// Twelve items for the default device type; item 9 opens the timed defence screen, and the
		// header button opens the about screen.
		assertEquals(12, grid.getAdapter().getCount());
		grid.performItemClick(null, 9, 9);
		assertEquals(SettingTimeDefenseActivity.class.getName(), opened(menu));
		menu.findViewById(R.id.btn_ctrl).performClick();
		assertEquals(SettingAboutVersionActivity.class.getName(), opened(menu));
	}

	@Test
	public void gridOfMaxPanelHasNoRfidAndEmail() {
		// Device type 2 gives ten items, with item 6 captioned Alarm, and item 9 opening the time
		// server screen instead. No gesture is drawn, since the grid's adapter is read and clicked
		// directly.
		MaApplication.saveLoginDevType(2);
		Activity menu = Robolectric.setupActivity(SettingMenuWithGestureLockActivity.class);
		GridView grid = (GridView) menu.findViewById(R.id.gv_setting);
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals("Alarm", grid.getAdapter().getItem(6));
		grid.performItemClick(null, 9, 9);
		assertEquals(SettingTimeServerActivity.class.getName(), opened(menu));
	}

	@Test
	public void gestureIsSetChangedAndCleared() {
		Activity manage = Robolectric.setupActivity(MaGestureLockManageActivity.class);
		// Turning the switch on starts setting a gesture: a second stroke unlike the first shows
		// the set-password error, and two matching strokes leave the lock on with 1235.
		manage.findViewById(R.id.sbtn_gestruelock).performClick();
		draw(manage, 1, 2, 3, 5);
		draw(manage, 1, 2, 3);
		assertEquals(manage.getString(R.string.setting_title_gesture_setpwd_err), text(manage, R.id.tv_tips));
		draw(manage, 1, 2, 3, 5);
		draw(manage, 1, 2, 3, 5);
		assertTrue(MaApplication.isEnableGestureLock());
		assertEquals("1235", MaApplication.getGestureLockPwd());

		manage.findViewById(R.id.layout_change_pwd).performClick();
		// A change first asks for the current gesture; 7-8-9 is refused until 1-2-3-5 is drawn,
		// and then 7-8-9 twice becomes the new gesture.
		draw(manage, 7, 8, 9);
		assertEquals(manage.getString(R.string.setting_title_gesture_err), text(manage, R.id.tv_tips));
		draw(manage, 1, 2, 3, 5);
		draw(manage, 7, 8, 9);
		draw(manage, 7, 8, 9);
		assertEquals("789", MaApplication.getGestureLockPwd());

		manage.findViewById(R.id.sbtn_gestruelock).performClick();
		// Turning the switch off also needs the current gesture; it then clears the stored digits
		// and hides the change row.
		draw(manage, 7, 8, 9);
		assertFalse(MaApplication.isEnableGestureLock());
		assertEquals("", MaApplication.getGestureLockPwd());
		assertEquals(View.GONE, manage.findViewById(R.id.layout_change_pwd).getVisibility());
	}
}
