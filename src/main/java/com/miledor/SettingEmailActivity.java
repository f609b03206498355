package com.miledor;

import com.activity.MaBaseActivity;

public class SettingEmailActivity extends MaBaseActivity {
}
