/*
 * Compile-time switches for the app: the push mode in use, whether IPC and lock configuration are
 * needed, the IPC number prefix and notification ids. PUSH_MODE_SELECT picks one of the four
 * PUSH_MODE values, and these static final literals are inlined into callers.
 */
package com.tech.define;

/**
 * APP 配置的信息
 * 
 */
public class AppDef {
	
	// APP 推送
	public static final int PUSH_MODE_MEIAN = 0;
	public static final int PUSH_MODE_JIGUANG = 1;
	public static final int PUSH_MODE_XINGE = 2;
	public static final int PUSH_MODE_FCM = 3;
	
	//选择何种推推送模式，使用哪种推送sdk
	public static final int PUSH_MODE_SELECT = PUSH_MODE_FCM;
	public static final int APP_PUSH_NUM = 1024 - 998;
	
	
	/** 是否需要配置IPC密码 */
	public static final boolean IS_CONFIG_IPC = true;
	
	public static final String CONFIG_LOCK_PSW = "";
	/** 是否需要提前下载视频*/
	public static final boolean IS_CONFIG_PRE = false;
	/** 是否需要配置锁密码 */
	public static final boolean IS_CONFIG_LOCK = false;
	
	/**IPC编号 前缀*/
	public static final String IPC_PREFIX = "NTIP";
	
	public final static int NOTIFICATION_ID = 32768;//notification id

	public static final int NOTIFICATION_ALARM_ID = 65296;
}
