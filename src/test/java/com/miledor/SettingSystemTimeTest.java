/*
 * Drives the system-parameter, time-server and timed-defence setting screens under Robolectric
 * against m_panel, and checks what the panel stores after each save. Each test starts a screen and
 * waits until its list reaches the expected row count, because rows arrive from the panel
 * asynchronously. It then changes rows through the row views or the picker dialogs and presses the
 * save button or OK. Finally it waits for the success toast, or for the stored value, and reads
 * that value back from m_panel by command and label. shown, child, pickTime and sure reach the
 * dialogs, and each acts on whichever dialog is current, so the order of calls must follow the
 * order the screens open dialogs.
 */
package com.miledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.alrario.MaApplication;
import com.alrario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** System parameters, panel time and timed arm/disarm, read from and saved to the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingSystemTimeTest extends PanelScreenTest {

	@Test
	public void systemNumberIsEditedInRowWithinItsRange() throws Exception {
		SettingSystemActivity sys = Robolectric.setupActivity(SettingSystemActivity.class);
		ListView lv = list(sys);
		// Reading before all four rows exist would hit a missing row.
		waitFor(() -> count(lv) == 4);
		EditText edt = (EditText) row(lv, 2).findViewById(R.id.edt_edit);
		// Row 2 holds AlarmTime, stored as "S32,1,30|5", so the field starts at 5.
		assertEquals("5", edt.getText().toString());
		// 31 lies above the 30 carried in the stored AlarmTime value, so the field reports an
		// error at once.
		edt.setText("31");
		assertNotNull(edt.getError());
		// Row 0 is the entry delay; 45 is inside the 0..255 its stored value carries.
		edt = (EditText) row(lv, 0).findViewById(R.id.edt_edit);
		edt.setText("45");
		sys.findViewById(R.id.btn_right).performClick();
		waitForToast(R.string.all_ctrl_success);
		// The rejected 31 never reaches the panel: InDelay becomes 45 while AlarmTime stays at 5.
		assertEquals("S32,0,255|45", m_panel.getValue("GetSys", "InDelay"));
		assertEquals("S32,1,30|5", m_panel.getValue("GetSys", "AlarmTime"));
	}

	@Test
	public void timeZoneDateAndNetworkTimeAreSaved() throws Exception {
		SettingTimeServerActivity time = Robolectric.setupActivity(SettingTimeServerActivity.class);
		ListView lv = list(time);
		waitFor(() -> count(lv) == 4);
		// Row 1 shows the panel time with dashes and a space, although the panel stores it with
		// dots.
		assertEquals("2024-05-01 12:00:00", text(row(lv, 1), R.id.tv_content));
		assertEquals("GMT+08:00", text(row(lv, 3), R.id.tv_content));
		// Index 21 of the zone list is GMT+09:00, and the index is saved next to the name in the
		// Type value.
		pick(time, lv, 3, 21);
		assertEquals("GMT+09:00", text(row(lv, 3), R.id.tv_content));
		// Clicking the date row opens the date picker first; its OK then opens the time picker
		// under a second tag.
		lv.performItemClick(null, 1, 1);
		AlertDialog date = shown(time, SettingTimeServerActivity.DATEPICKER_TAG);
		// DatePicker months start at 0, so month 0 is January, which later shows up as
		// "2025.01.02" in the stored time.
		child(date.getWindow().getDecorView(), DatePicker.class).updateDate(2025, 0, 2);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog clock = shown(time, SettingTimeServerActivity.TIMEPICKER_TAG);
		TimePicker picker = child(clock.getWindow().getDecorView(), TimePicker.class);
		picker.setHour(7);
		picker.setMinute(5);
		clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the OK click finish before the list is touched again.
		shadowOf(Looper.getMainLooper()).idle();
		// Turning the switch in row 0 on sets En to T and takes one row out of the list, leaving
		// 3.
		row(lv, 0).findViewById(R.id.sbtn_enable).performClick();
		assertEquals(3, count(lv));
		time.findViewById(R.id.btn_right).performClick();
		waitForToast(R.string.all_ctrl_success);
		assertEquals("TYP,GMT+09:00|21", m_panel.getValue("GetTime", "Type"));
		// 19 is the length of "2025.01.02.07.05.00", built from the picked date and 07:05 with
		// seconds at 00.
		assertEquals("STR,19|2025.01.02.07.05.00", m_panel.getValue("GetTime", "Time"));
		assertEquals("BOL|T", m_panel.getValue("GetTime", "En"));
	}

	/** The dialog of the picker fragment the screen shows under strTag. */
	private static AlertDialog shown(FragmentActivity activity, String strTag) {
		// Fragment transactions are posted to the main looper, so without idling findFragmentByTag
		// would return null.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(strTag)).getDialog();
	}

	/**
	 * Depth-first search: returns the view itself if it has the class, otherwise the first match
	 * among its children in order, or null when none matches.
	 */
	private static <T extends View> T child(View view, Class<T> clazz) {
		if (clazz.isInstance(view)) {
			return clazz.cast(view);
		}
		// The instanceof check sits in the loop condition, so a leaf view skips the loop and falls
		// through to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = child(((ViewGroup) view).getChildAt(i), clazz);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void pickTime(int s32Hour, int s32Minute) {
		// Acts on the latest dialog, so each call must follow the one that opened the dialog it
		// fills.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.hour)).setValue(s32Hour);
		((NumberPicker) dialog.findViewById(R.id.minute)).setValue(s32Minute);
		// OK closes this dialog; on the defence screen the next dialog (end time, or type) comes
		// after it.
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void timedArmAndDisarmAreSaved() throws Exception {
		SettingTimeDefenseActivity def = Robolectric.setupActivity(SettingTimeDefenseActivity.class);
		waitFor(() -> count(list(def)) == 2);
		// Row 1 shows its start time in tv_content and its end time in tv_content2.
		assertEquals("22:00", text(row(list(def), 1), R.id.tv_content));
		assertEquals("06:30", text(row(list(def), 1), R.id.tv_content2));
		list(def).performItemClick(null, 1, 1);
		// The first pick is the start time and the second the end time; the save is sent only
		// after the second.
		pickTime(21, 15);
		pickTime(7, 0);
		waitForToast(R.string.all_ctrl_success);
		// A fresh screen reloads from the panel, so the values below prove they were stored and
		// not just shown.
		SettingTimeDefenseActivity again = Robolectric.setupActivity(SettingTimeDefenseActivity.class);
		waitFor(() -> count(list(again)) == 2);
		assertEquals("21:15", text(row(list(again), 1), R.id.tv_content));
		assertEquals("07:00", text(row(list(again), 1), R.id.tv_content2));
	}

	@Test
	public void timedDefenseSaveWithoutReplyLetsTheNextSaveGo() throws Exception {
		ActivityController<SettingTimeDefenseActivity> controller = Robolectric.buildActivity(SettingTimeDefenseActivity.class).setup();
		SettingTimeDefenseActivity def = controller.get();
		waitFor(() -> count(list(def)) == 2);
		// With the panel stopped, the save gets no reply.
		m_panel.stop();
		list(def).performItemClick(null, 1, 1);
		pickTime(21, 15);
		pickTime(7, 0);
		// iv_more stays visible while the save waits for its reply.
		assertEquals(View.VISIBLE, def.findViewById(R.id.iv_more).getVisibility());
		// Waits long enough for the save's own timeout to hide iv_more.
		waitFor(20, () -> def.findViewById(R.id.iv_more).getVisibility() == View.INVISIBLE);
		// A second save must start again once the first has timed out; a visible iv_more shows it
		// was sent.
		list(def).performItemClick(null, 1, 1);
		pickTime(21, 30);
		pickTime(7, 30);
		assertEquals(View.VISIBLE, def.findViewById(R.id.iv_more).getVisibility());
		// else the second save's timeout would fire in a later test
		controller.destroy();
	}

	/** Presses OK on the type or area dialog the time defence screen shows last. */
	private static void sure() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the next dialog appear before the next call looks up the latest one.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void timedDefenseOfMaxPanelSavesTheCheckedArm() throws Exception {
		// Login device type 2 makes each defence row ask for a type and an area after its time.
		MaApplication.saveLoginDevType(2);
		// Seeds the defence reply with Mode 1 and two timed rows: 18:00 on area 0001 and 06:30 on
		// area 0010, each with status 2.
		reseed("<GetDefense>", "<GetDefense><Mode>S32,0,1|1</Mode>",
				"<Undef>HMA,5|18:00</Undef>", "<Status>S32,0,2|2</Status><Area>BIT,4|0001</Area>",
				"<Undef>HMA,5|06:30</Undef>", "<Status>S32,0,2|2</Status><Area>BIT,4|0010</Area>");
		SettingTimeDefenseActivity def = Robolectric.setupActivity(SettingTimeDefenseActivity.class);
		waitFor(() -> count(list(def)) == 2);
		list(def).performItemClick(null, 0, 0);
		pickTime(21, 15);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		// Two OKs close the type dialog and then the area dialog, which sends the save.
		sure();
		sure();
		waitForToast(R.string.all_ctrl_success);
		list(def).performItemClick(null, 1, 1);
		pickTime(7, 0);
		// OK twice without choosing anything keeps the preselected type and area.
		sure();
		sure();
		// The preselected type shows as the arm text on row 1.
		assertEquals(def.getString(R.string.all_system_arm), text(row(list(def), 1), R.id.tv_content2));
		// This save has no toast wait, so the test polls the panel until the new time lands.
		waitFor(() -> m_panel.getValue("GetDefense", "L1").contains("HMA,5|07:00"));
		// L1 joins the time 07:00, a type value of 0 and the seeded area 0010 unchanged.
		assertEquals("HMA,5|07:00S32,0,65535|0BIT,4|0010", m_panel.getValue("GetDefense", "L1"));
	}
}
