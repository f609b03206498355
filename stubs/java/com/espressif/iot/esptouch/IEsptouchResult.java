package com.espressif.iot.esptouch;

import java.net.InetAddress;

/** Stand-in for Espressif's EspTouch result (library not served): one acknowledging device, or the failure. */
public interface IEsptouchResult {
	boolean isSuc();

	boolean isCancelled();

	String getBssid();

	InetAddress getInetAddress();
}
