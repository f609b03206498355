/*
 * Tests the panel event log, the smart switch list and the reboot of the others menu, linked as in
 * PanelScreenTest. The lists fill only when the panel answers, so each test waits with waitFor
 * until count, which leaves out footer rows, reaches the seed's number. A toggle shows a wait
 * dialog that closes on the panel's reply, and m_panel.getValue then reads back what the panel
 * stored.
 */
package com.miledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.struct.StructXmlParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Panel event log, smart switches and the reboot of the others menu against the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingLogSwitchTest extends PanelScreenTest {

	@Test
	public void logShowsPanelEvents() throws Exception {
		Activity log = Robolectric.setupActivity(SettingLogActivity.class);
		ListView lv = (ListView) log.findViewById(R.id.lv_list);
		// The seed holds three events; row 2 is checked for its time, event name and zone.
		waitFor(() -> count(lv) == 3);
		assertEquals("2024-05-01 19:30:00", text(row(lv, 2), R.id.tv_log_time));
		assertEquals("Alarm", text(row(lv, 2), R.id.tv_log_event));
		assertEquals("2", text(row(lv, 2), R.id.tv_log_zone));
	}

	@Test
	public void smartSwitchesAreListedAndToggleIsAnswered() throws Exception {
		Activity smart = Robolectric.setupActivity(SettingSmartSwtichActivity.class);
		ListView lv = (ListView) smart.findViewById(R.id.lv_list);
		waitFor(() -> count(lv) == 2);
		assertEquals("Lamp", text(row(lv, 0), R.id.tv_title));
		// The second switch has no name of its own, so it is captioned with the wireless switch
		// text followed by 2.
		assertEquals(smart.getString(R.string.smart_wireless_switch) + " 2", text(row(lv, 1), R.id.tv_title));
		// Row 0's switch starts off, and after the wait dialog closes the panel's first list item
		// holds BOL|T.
		row(lv, 0).findViewById(R.id.sbtn_enable).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		waitFor(() -> !wait.isShowing());
		assertTrue(m_panel.getValue("GetSwitchInfo", "L0").contains("BOL|T"));
	}

	@Test
	public void othersRebootsThePanel() throws Exception {
		Activity others = Robolectric.setupActivity(SettingOthersActivity.class);
		((ListView) others.findViewById(R.id.lv_setting_system)).performItemClick(null, 1, 1);
		// On this confirm dialog the negative button starts the reboot; a success toast follows
		// and the dialog closes.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
		waitForToast(R.string.setting_reboot_success);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The status of the row's item as the screen keeps it, head included.
	 */
	private static String status(ListView lv, int position) {
		return ((StructXmlParam) lv.getAdapter().getItem(position)).getSwitchStatusXmlVal();
	}

	@Test
	public void switchesOfWifiPanelAreToggledByTheirNum() throws Exception {
		// Device type 1 is the case under test here, where a switch is addressed by its Num.
		MaApplication.setDevType(1);
		// row 0 is switch Num 1, row 1 Num 0
		reseed("BOL|F</Status><Num>S32,0,255|0", "BOL|F</Status><Num>S32,0,255|1", "BOL|T</Status><Num>S32,0,255|1", "BOL|T</Status><Num>S32,0,255|0");
		Activity smart = Robolectric.setupActivity(SettingSmartSwtichActivity.class);
		ListView lv = (ListView) smart.findViewById(R.id.lv_list);
		waitFor(() -> count(lv) == 2);
		// Row 0 was off with Num 1; it turns on and the change lands on row 0, not on the row with
		// Num 0.
		row(lv, 0).findViewById(R.id.sbtn_enable).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		waitFor(() -> !wait.isShowing());
		assertEquals("BOL|T", status(lv, 0));
		row(lv, 1).findViewById(R.id.sbtn_enable).performClick();
		// The second toggle shows the same dialog object again, so the screen reuses one wait
		// dialog.
		assertTrue(wait.isShowing());
		waitFor(() -> !wait.isShowing());
		assertEquals("BOL|F", status(lv, 1));
	}

	@Test
	public void switchWithoutStatusKeepsItsRow() throws Exception {
		// Removes the first switch's Status element; that switch must still be listed, captioned
		// Lamp.
		reseed("<Status>BOL|F</Status>", "");
		Activity smart = Robolectric.setupActivity(SettingSmartSwtichActivity.class);
		ListView lv = (ListView) smart.findViewById(R.id.lv_list);
		waitFor(() -> count(lv) == 2);
		assertEquals("Lamp", text(row(lv, 0), R.id.tv_title));
		lv.performItemClick(null, 1, 1);
		// The second row's editor gets the switch's fields as a map whose Num still carries its
		// S32 head.
		assertEquals("S32,0,255|1", ((HashMap<?, ?>) shadowOf(smart).getNextStartedActivity().getSerializableExtra("HM_DATA")).get("Num"));
	}
}
