package com.miledor;

/**
 * The name SettingMainGridViewActivity starts for the alarm cell; SettingAlarmActivity does the work.
 */
public class SettingAlarmInfoActivity extends SettingAlarmActivity {
}
