/*
 * Tests the CC3000 and Esptouch Wi-Fi set-up screens, whose target host, port and timeout are read
 * from the smartconfig system properties. setUp points those properties at a bound loopback socket
 * that never replies and fakes a connected Wi-Fi named Home with one scan result, Office. Tests
 * that want a reply call startPanel, which starts a panel seeded with a Mac and repoints the port
 * at it. Outcomes are read from the latest showing dialog by searching its view tree for text;
 * tearDown closes the socket, clears the properties and stops any panel.
 */
package com.activity;

import static com.alrario.AppTest.text;
import static com.alrario.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrario.MaApplication;
import com.alrario.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import panel.PanelStandIn;

import java.io.ByteArrayInputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;

/** Both Wi-Fi set-up screens against the panel stand-in on loopback, or a port where nothing answers. */
@RunWith(RobolectricTestRunner.class)
public class MaWifiSmartConfigTest {
	/**
	 * Bound but never read, so anything sent to it gets no answer and the screens time out.
	 */
	private DatagramSocket m_silent;
	/**
	 * Null unless the test called startPanel.
	 */
	private PanelStandIn m_panel;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, read back into the property.
		m_silent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		System.setProperty("smartconfig.host", "127.0.0.1");
		System.setProperty("smartconfig.port", String.valueOf(m_silent.getLocalPort()));
		// A one-second timeout lets the no-reply tests finish within the five they wait.
		System.setProperty("smartconfig.timeout", "1000");
		// the Esptouch screen's base sets no panel link up while the app counts as in front
		MaApplication.setIsAppOnForeground(true);
		setWifi(true);
		ScanResult other = new ScanResult();
		other.SSID = "Office";
		// This single scan result is what the network list offers as row 0.
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setScanResults(Collections.singletonList(other));
	}

	@After
	public void tearDown() {
		m_silent.close();
		System.clearProperty("smartconfig.host");
		System.clearProperty("smartconfig.port");
		System.clearProperty("smartconfig.timeout");
		if (m_panel != null) {
			m_panel.stop();
		}
	}

	@Test
	public void cc3000ScreenShowsSuccessWhenThePanelAnswers() throws Exception {
		startPanel();
		MaWifiSmartConfigAcitvity activity = Robolectric.buildActivity(MaWifiSmartConfigAcitvity.class).setup().get();
		EditText ssid = (EditText) activity.findViewById(R.id.et_ssid);
		// The SSID field starts with the connected network's name set by setWifi.
		assertEquals("Home", ssid.getText().toString());
		// The icon opens the scan list; picking row 0 replaces the name with Office.
		activity.findViewById(R.id.iv_wifiicon).performClick();
		((ListView) activity.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
		assertEquals("Office", ssid.getText().toString());
		((EditText) activity.findViewById(R.id.et_psw)).setText("secret");
		activity.findViewById(R.id.btn_config).performClick();
		// The reply arrives later, so the success dialog is waited for rather than checked at
		// once.
		waitFor(5, () -> shows(activity.getString(R.string.alert_network_connect_ok)));
		// After success the button shows its start label again.
		assertEquals(activity.getString(R.string.smartconfig_start), text(activity, R.id.btn_config));
	}

	@Test
	public void cc3000ScreenShowsTimeoutWhenNothingAnswers() throws Exception {
		Activity activity = Robolectric.buildActivity(MaWifiSmartConfigAcitvity.class).setup().get();
		activity.findViewById(R.id.btn_config).performClick();
		waitFor(5, () -> shows(activity.getString(R.string.all_network_timeout)));
	}

	@Test
	public void cc3000ScreenStartsAfterAFailedStart() throws Exception {
		WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Without DHCP info the start fails and the button keeps its start label; once it is
		// restored, a second press must start and time out normally.
		shadowOf(wifiManager).setDhcpInfo(null);
		Activity activity = Robolectric.buildActivity(MaWifiSmartConfigAcitvity.class).setup().get();
		activity.findViewById(R.id.btn_config).performClick();
		assertEquals(activity.getString(R.string.smartconfig_start), text(activity, R.id.btn_config));
		shadowOf(wifiManager).setDhcpInfo(new DhcpInfo());
		activity.findViewById(R.id.btn_config).performClick();
		waitFor(5, () -> shows(activity.getString(R.string.all_network_timeout)));
	}

	@Test
	public void cc3000ScreenRefusesWithoutWifi() {
		// With Wi-Fi disconnected the screen shows a no-network dialog instead of starting.
		setWifi(false);
		Activity activity = Robolectric.buildActivity(MaWifiSmartConfigAcitvity.class).setup().get();
		activity.findViewById(R.id.btn_config).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(activity.getString(R.string.alert_no_network_title)));
		assertEquals(activity.getString(R.string.smartconfig_start), text(activity, R.id.btn_config));
	}

	@Test
	public void esptouchScreenShowsTheAcknowledgingDevice() throws Exception {
		startPanel();
		Activity activity = Robolectric.buildActivity(MaWifiSmartConfigEsptouchAcitvity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_psw)).setText("secret");
		activity.findViewById(R.id.btn_config).performClick();
		// The success text carries the acknowledging device's bssid, the Mac seeded in startPanel,
		// and its loopback address.
		waitFor(5, () -> shows(activity.getString(R.string.smartconfig_esptouch_success) + " bssid = 18fe34a1b2c3,InetAddress = 127.0.0.1"));
		// A toast also names the bssid.
		assertEquals("18fe34a1b2c3" + activity.getString(R.string.smartconfig_esptouch_connected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void esptouchScreenShowsFailureWhenNothingAnswers() throws Exception {
		Activity activity = Robolectric.buildActivity(MaWifiSmartConfigEsptouchAcitvity.class).setup().get();
		activity.findViewById(R.id.btn_config).performClick();
		waitFor(5, () -> shows(activity.getString(R.string.smartconfig_esptouch_failed)));
	}

	@Test
	public void esptouchScreenRefusesWithoutWifi() {
		setWifi(false);
		Activity activity = Robolectric.buildActivity(MaWifiSmartConfigEsptouchAcitvity.class).setup().get();
		activity.findViewById(R.id.btn_config).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(activity.getString(R.string.alert_no_network_title)));
		// Exactly one dialog is shown, so nothing else opens beside the alert.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	private void setWifi(boolean bIsConnected) {
		Context context = RuntimeEnvironment.getApplication();
		// Both the network info and the WifiManager connection info are set, since either may be
		// read.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(bIsConnected ? DetailedState.CONNECTED
						: DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, bIsConnected));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setConnectionInfo(info);
		// A non-null DhcpInfo is set each time; one test clears it to make starting fail.
		shadowOf(wifiManager).setDhcpInfo(new DhcpInfo());
	}

	// The new panel, which acknowledges with the Mac of its seed.
	private void startPanel() throws Exception {
		m_panel = new PanelStandIn(new ByteArrayInputStream(
				"<Root><Pair><SmartConfig><Mac>STR,12|18fe34a1b2c3</Mac></SmartConfig></Pair></Root>".getBytes("UTF-8")));
		// start(0) binds a free port and returns it, replacing the silent socket's port, so the
		// screens send here instead.
		System.setProperty("smartconfig.port", String.valueOf(m_panel.start(0)));
	}

	private static boolean shows(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog still showing counts, so a dismissed one with the text does not match.
		return dialog != null && dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text);
	}

	private static boolean hasText(View view, String text) {
		// Matching is by substring, so a longer message containing the text still counts.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		// The condition ends the loop at once for a non-group view, so a leaf without the text
		// returns false; groups are searched depth first.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (hasText(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
