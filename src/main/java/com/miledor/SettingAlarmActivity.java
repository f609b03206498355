package com.miledor;

import com.activity.MaBaseActivity;

public class SettingAlarmActivity extends MaBaseActivity {
}
