/*
 * Tests the LAN and Wi-Fi settings screens, linked as in PanelScreenTest. Each screen fills its
 * rows from the panel, lets rows be edited through the real editor (edit) or a picker list (pick),
 * and sends everything on the right-hand button. m_panel.getValue then shows what the panel
 * stored, head included.
 */
package com.miledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.alrario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** LAN parameters and the panel's Wi-Fi, read from and saved to the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingNetworkTest extends PanelScreenTest {

	@Test
	public void lanShowsPanelValuesAndSavesEditedIpAndDhcp() throws Exception {
		SettingNetWorkActivity net = Robolectric.setupActivity(SettingNetWorkActivity.class);
		ListView lv = (ListView) net.findViewById(R.id.lv_setting_system);
		// Six LAN rows; row 0 is the DHCP switch and row 1 the IP address.
		waitFor(() -> count(lv) == 6);
		assertEquals("IP address", text(row(lv, 1), R.id.tv_title));
		assertEquals("192.168.1.100", text(row(lv, 1), R.id.tv_content));
		lv.performItemClick(null, 1, 1);
		// The edited address shows in the row at once, before anything is sent; only the
		// right-hand button sends it.
		edit(net, "192.168.1.50");
		assertEquals("192.168.1.50", text(row(lv, 1), R.id.tv_content));
		row(lv, 0).findViewById(R.id.sbtn_enable).performClick();
		net.findViewById(R.id.btn_right).performClick();
		waitForToast(R.string.all_ctrl_success);
		// The panel keeps the STR,15 head and only the text after it changes.
		assertEquals("STR,15|192.168.1.50", m_panel.getValue("GetNet", "Ip"));
		assertEquals("BOL|T", m_panel.getValue("GetNet", "Dhcp"));
	}

	@Test
	public void wifiPicksSecurityAndPasswordThenOffersReboot() throws Exception {
		// One scan result, so the SSID picker's item 0 is this network.
		ScanResult scan = new ScanResult();
		scan.SSID = "Office";
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setScanResults(Collections.singletonList(scan));
		SettingWifiActivity wifi = Robolectric.setupActivity(SettingWifiActivity.class);
		ListView lv = (ListView) wifi.findViewById(R.id.lv_setting_system);
		// Three rows: SSID, security and password, first filled from the panel's stored Wi-Fi.
		waitFor(() -> count(lv) == 3);
		assertEquals("HomeNet", text(row(lv, 0), R.id.tv_content));
		assertEquals("WPA", text(row(lv, 1), R.id.tv_content));
		pick(wifi, lv, 0, 0);
		// Item 1 of the security list is WEP, which is stored below as TYP,WEP|1.
		pick(wifi, lv, 1, 1);
		assertEquals("Office", text(row(lv, 0), R.id.tv_content));
		assertEquals("WEP", text(row(lv, 1), R.id.tv_content));
		lv.performItemClick(null, 2, 2);
		edit(wifi, "newpass1");
		wifi.findViewById(R.id.btn_right).performClick();
		// The reboot offer appears only after the panel has taken the new settings, so the stored
		// values are checked after it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The SSID head holds the length of the new name, six characters.
		assertEquals("STR,6|Office", m_panel.getValue("GetWifiAp", "Ssid"));
		assertEquals("TYP,WEP|1", m_panel.getValue("GetWifiAp", "Secure"));
		assertEquals("PWD,63|newpass1", m_panel.getValue("GetWifiAp", "Pwd"));
		Dialog reboot = ShadowDialog.getLatestDialog();
		assertEquals(wifi.getString(R.string.setting_wifi_reboot_now), text(reboot.findViewById(android.R.id.content), R.id.tv_content));
		// Accepting the offer opens a wait dialog, which closes on the panel's reply, and the
		// offer itself is closed by then.
		reboot.findViewById(R.id.btn_positive).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		waitFor(() -> !wait.isShowing());
		assertFalse(reboot.isShowing());
	}

	@Test
	public void wifiEmptyPasswordIsSentAfterItsPrompt() throws Exception {
		// No scan results, so the SSID row keeps the panel's name.
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.emptyList());
		SettingWifiActivity wifi = Robolectric.setupActivity(SettingWifiActivity.class);
		ListView lv = (ListView) wifi.findViewById(R.id.lv_setting_system);
		waitFor(() -> count(lv) == 3);
		lv.performItemClick(null, 2, 2);
		edit(wifi, "");
		// An empty password is not sent straight away; a prompt asks first.
		wifi.findViewById(R.id.btn_right).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(wifi.getString(R.string.setting_wifi_password_empty), text(prompt.findViewById(android.R.id.content), R.id.tv_content));
		// Confirming sends it, and the panel stores the PWD head with nothing after it.
		prompt.findViewById(R.id.btn_positive).performClick();
		waitForToast(R.string.all_ctrl_success);
		assertEquals("PWD,63|", m_panel.getValue("GetWifiAp", "Pwd"));
	}
}
