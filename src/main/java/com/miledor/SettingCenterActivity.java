package com.miledor;

import com.activity.MaBaseActivity;

public class SettingCenterActivity extends MaBaseActivity {
}
