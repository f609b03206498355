package com.miledor;

import com.activity.MaBaseActivity;

public class SettingFskWirelessConfigActivity extends MaBaseActivity {
}
