package com.util;

import android.content.Context;

/**
 * The phone's Wi-Fi for the EspTouch screen: the same queries as MaNetworkManager.
 */
public class NetworkManager extends MaNetworkManager {
	public NetworkManager(Context context) {
		// Adds nothing: every query is inherited unchanged from MaNetworkManager.
		super(context);
	}
}
