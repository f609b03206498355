package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi as the smart-config screens need it: the manager, the joined SSID, whether Wi-Fi is
 * connected and the gateway address.
 */
public class MaNetworkManager {
	private final Context m_context;
	private final WifiManager m_wifiManager;

	public MaNetworkManager(Context context) {
		// The application context, so holding this object never keeps an Activity alive.
		m_context = context.getApplicationContext();
		m_wifiManager = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
	}

	public WifiManager getWifiManager() {
		return m_wifiManager;
	}

	public String getCurrentSSID() {
		return removeSSIDQuotes(m_wifiManager.getConnectionInfo().getSSID());
	}

	public boolean isWifiConnected() {
		NetworkInfo info = ((ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	// DhcpInfo holds the first octet in the low byte.
	public String getGatewayIpAddress() {
		int ip = m_wifiManager.getDhcpInfo().gateway;
		return (ip & 255) + "." + ((ip >> 8) & 255) + "." + ((ip >> 16) & 255) + "." + ((ip >> 24) & 255);
	}

	// Android reports a UTF-8 SSID wrapped in double quotes.
	public static String removeSSIDQuotes(String ssid) {
		// The length check keeps a lone quote from being cut with substring(1, 0); SSIDs without
		// quotes are returned as they are.
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
