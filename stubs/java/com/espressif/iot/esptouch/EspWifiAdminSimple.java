package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/** Stand-in for Espressif's EspWifiAdminSimple (library not served): the connected Wi-Fi from WifiManager. */
public class EspWifiAdminSimple {
	private final Context m_context;

	public EspWifiAdminSimple(Context context) {
		m_context = context.getApplicationContext();
	}

	// The BSSID of the connected access point, or null when Wi-Fi is not connected.
	public String getWifiConnectedBssid() {
		NetworkInfo info = ((ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info == null || !info.isConnected()) {
			return null;
		}
		return ((WifiManager) m_context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getBSSID();
	}

	// The datagram carries the SSID as UTF-8, so any name is sent as it is.
	public String getWifiConnectedSsidAscii(String ssid) {
		return ssid;
	}
}
