package com.tech.define;

/**
 * 广播Action
 * 
 */
public class BroadcastDef {
	
	//设备在线状态
	public static final String ACTION_DEVICE_ONLINE = "ACTION_DEVICE_ONLINE-SmartPanel";
	
	
}
