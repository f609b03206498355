package com.tech.define;

/**
 * 设备的信息
 * 
 */
public class DeviceDef {

	/** 错误 */
	public static final String ERROR = "Err";
	/** 成功 */
	public static final String ERROR_SUCCESS = "00";
	
}
