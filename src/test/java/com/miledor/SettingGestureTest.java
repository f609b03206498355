package com.miledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.activity.MaGestureLockManageActivity;
import com.alrario.MaApplication;
import com.alrario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 5 job 1: the settings grid behind the gesture lock, and setting, changing and clearing the gesture. */
@RunWith(RobolectricTestRunner.class)
public class SettingGestureTest {

	/** Draws points (1-9, row by row) on the gesture pad inside the layout, sized 300 x 300. */
	private static void draw(Activity activity, int... points) {
		View drawl = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.body_layout)).getChildAt(0)).getChildAt(0);
		drawl.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		drawl.layout(0, 0, 300, 300);
		int action = MotionEvent.ACTION_DOWN;
		for (int point : points) {
			drawl.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50 + (point - 1) % 3 * 100, 50 + (point - 1) / 3 * 100, 0));
			action = MotionEvent.ACTION_MOVE;
		}
		drawl.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static String tips(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_tips)).getText().toString();
	}

	private static String opened(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void gridOpensAfterRightGestureOnly() {
		MaApplication.saveGestureLockPwd("1235");
		MaApplication.saveGestureSwitch(true);
		Activity menu = Robolectric.setupActivity(SettingMenuWithGestureLockActivity.class);
		assertEquals(View.GONE, menu.findViewById(R.id.layout_gridview_menu).getVisibility());
		draw(menu, 1, 2, 3);
		assertEquals(menu.getString(R.string.setting_title_gesture_err), tips(menu));
		assertEquals(View.GONE, menu.findViewById(R.id.layout_gridview_menu).getVisibility());
		draw(menu, 1, 2, 3, 5);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_gridview_menu).getVisibility());

		GridView grid = (GridView) menu.findViewById(R.id.gv_setting);
		assertEquals(12, grid.getAdapter().getCount());
		grid.performItemClick(null, 9, 9);
		assertEquals(SettingTimeDefenseActivity.class.getName(), opened(menu));
		menu.findViewById(R.id.btn_ctrl).performClick();
		assertEquals(SettingAboutVersionActivity.class.getName(), opened(menu));
	}

	@Test
	public void gridOfMaxPanelHasNoRfidAndEmail() {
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
		manage.findViewById(R.id.sbtn_gestruelock).performClick();
		draw(manage, 1, 2, 3, 5);
		draw(manage, 1, 2, 3);
		assertEquals(manage.getString(R.string.setting_title_gesture_setpwd_err), tips(manage));
		draw(manage, 1, 2, 3, 5);
		draw(manage, 1, 2, 3, 5);
		assertTrue(MaApplication.isEnableGestureLock());
		assertEquals("1235", MaApplication.getGestureLockPwd());

		manage.findViewById(R.id.layout_change_pwd).performClick();
		draw(manage, 7, 8, 9);
		assertEquals(manage.getString(R.string.setting_title_gesture_err), tips(manage));
		draw(manage, 1, 2, 3, 5);
		draw(manage, 7, 8, 9);
		draw(manage, 7, 8, 9);
		assertEquals("789", MaApplication.getGestureLockPwd());

		manage.findViewById(R.id.sbtn_gestruelock).performClick();
		draw(manage, 7, 8, 9);
		assertFalse(MaApplication.isEnableGestureLock());
		assertEquals("", MaApplication.getGestureLockPwd());
		assertEquals(View.GONE, manage.findViewById(R.id.layout_change_pwd).getVisibility());
	}
}
