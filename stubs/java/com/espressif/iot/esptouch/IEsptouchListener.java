package com.espressif.iot.esptouch;

/** Stand-in for Espressif's EspTouch listener (library not served): called on the task's thread per device. */
public interface IEsptouchListener {
	void onEsptouchResultAdded(IEsptouchResult result);
}
