/*
 * Drives the wireless menu, the remote and sensor code screens, device pairing and the Wi-Fi
 * switch scan against m_panel under Robolectric. The menu only starts the device screen, so the
 * test rebuilds that screen from the captured intent, the way Android would. Code edits go through
 * edit, and each is checked by the toast and by the string the panel then holds under GetRemote or
 * GetSensor. Pairing follows a wait dialog, a confirm dialog and a long-press delete. The switch
 * scan is checked for its MAC row before and after a rescan.
 */
package com.miledor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.alrario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Wireless menu, device codes, pairing and the Wi-Fi switch scan against the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingWirelessTest extends PanelScreenTest {

	@Test
	public void remoteCodeIsEditedAndSaved() throws Exception {
		Activity menu = Robolectric.setupActivity(SettingWirelessActivity.class);
		ListView lvMenu = (ListView) menu.findViewById(R.id.lv_setting_system);
		// The menu lists five entries, and the fifth is auto code.
		assertEquals(5, lvMenu.getAdapter().getCount());
		assertEquals(menu.getString(R.string.wireless_auto_code), text(row(lvMenu, 4), R.id.tv_title));
		lvMenu.performItemClick(null, 0, 0);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// Row 0 starts the device screen with TYPE 0, which loads remotes from GetRemote.
		assertEquals(0, intent.getIntExtra("TYPE", -1));

		Activity remote = Robolectric.buildActivity(SettingWirelessDeviceActivity.class, intent).setup().get();
		ListView lv = (ListView) remote.findViewById(R.id.lv_list);
		waitFor(() -> count(lv) == 3);
		// Codes are nine digits; row 2 shows the stored 001005003.
		assertEquals("001005003", text(row(lv, 2), R.id.tv_content));
		lv.performItemClick(null, 1, 1);
		// A five-digit code is turned down with the format error toast.
		edit(remote, "12345");
		waitForToast(R.string.all_set_format_err);
		lv.performItemClick(null, 1, 1);
		edit(remote, "001005002");
		waitForToast(R.string.all_ctrl_success);
		// Row 1 saves to L1, stored with its length 9 in front.
		assertEquals("STR,9|001005002", m_panel.getValue("GetRemote", "L1"));
	}

	@Test
	public void sensorCodeIsSavedOnSingleAreaPanel() throws Exception {
		// TYPE 1 makes the same screen list sensors, and row 0 saves to GetSensor L0.
		Activity sensor = Robolectric.buildActivity(SettingWirelessDeviceActivity.class, new Intent().putExtra("TYPE", 1)).setup().get();
		ListView lv = (ListView) sensor.findViewById(R.id.lv_list);
		waitFor(() -> count(lv) == 2);
		lv.performItemClick(null, 0, 0);
		edit(sensor, "002006009");
		waitForToast(R.string.all_ctrl_success);
		assertEquals("STR,9|002006009", m_panel.getValue("GetSensor", "L0"));
	}

	@Test
	public void pairingLearnsSavesAndDeletes() throws Exception {
		Activity config = Robolectric.setupActivity(SettingAlarmDevConfigActivity.class);
		ListView lv = (ListView) config.findViewById(R.id.lv_list);
		// Waits for four rows and for iv_more to stop being VISIBLE (0), that is, for loading to
		// end.
		waitFor(() -> lv.getAdapter().getCount() == 4 && config.findViewById(R.id.iv_more).getVisibility() != 0);
		assertEquals("001005003", text(row(lv, 1), R.id.tv_id));
		assertEquals("002006001", text(row(lv, 2), R.id.tv_id));

		config.findViewById(R.id.btn_right).performClick();
		// The learn button first shows a wait dialog; the confirmation is the next dialog to
		// replace it.
		Dialog wait = ShadowDialog.getLatestDialog();
		waitFor(() -> ShadowDialog.getLatestDialog() != wait);
		Dialog check = ShadowDialog.getLatestDialog();
		// The confirmation joins the sure-add text, the device kind and the learned ID.
		assertEquals(config.getString(R.string.device_config_dialog_sure_add) + " Remote\nID: 001005002",
				text(check.findViewById(android.R.id.content), R.id.tv_content));
		check.findViewById(R.id.btn_positive).performClick();
		// Confirming adds a fifth row once the save and reload finish, and the panel stores the
		// code under L1.
		waitFor(() -> lv.getAdapter().getCount() == 5 && config.findViewById(R.id.iv_more).getVisibility() != 0);
		assertEquals("STR,9|001005002", m_panel.getValue("GetRemote", "L1"));

		// A long press on row 0 asks to delete; confirming empties L0 on the panel to "STR,0|" and
		// the list drops back to 4.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		waitForToast(R.string.all_ctrl_success);
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("STR,0|", m_panel.getValue("GetRemote", "L0"));
	}

	@Test
	public void switchScanListsMacsAndRescans() throws Exception {
		Activity scan = Robolectric.setupActivity(SettingWirelessSwitchScanActivity.class);
		ListView lv = (ListView) scan.findViewById(R.id.lv_setting_system);
		// The row exists before its MAC arrives, so the wait also needs non-empty text.
		waitFor(() -> count(lv) == 1 && !text(row(lv, 0), R.id.tv_content).isEmpty());
		assertEquals("18fe34000201", text(row(lv, 0), R.id.tv_content));
		scan.findViewById(R.id.btn_right).performClick();
		// Rescanning shows a wait dialog; once it closes, the list still has one row, so the same
		// MAC is not listed twice.
		Dialog wait = ShadowDialog.getLatestDialog();
		waitFor(() -> !wait.isShowing());
		assertEquals(1, count(lv));
	}
}
