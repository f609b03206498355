package com.miledor;

import com.activity.MaBaseActivity;

public class SettingRfidActivity extends MaBaseActivity {
}
