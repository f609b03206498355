package com.miledor;

import com.activity.MaBaseActivity;

public class SettingAlarmGprsActivity extends MaBaseActivity {
}
