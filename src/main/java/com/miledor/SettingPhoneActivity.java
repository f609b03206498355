package com.miledor;

import com.activity.MaBaseActivity;

public class SettingPhoneActivity extends MaBaseActivity {
}
