package com.miledor;

import com.activity.MaBaseActivity;

public class SettingSimpleListActivity extends MaBaseActivity {
}
