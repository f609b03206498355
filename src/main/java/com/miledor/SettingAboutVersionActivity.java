package com.miledor;

import com.activity.MaBaseActivity;

public class SettingAboutVersionActivity extends MaBaseActivity {
}
