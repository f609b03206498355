package com.miledor;

import com.activity.MaBaseActivity;

public class SettingBypassActivity extends MaBaseActivity {
}
