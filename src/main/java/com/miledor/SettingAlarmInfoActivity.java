package com.miledor;

public class SettingAlarmInfoActivity extends SettingAlarmActivity {
}
