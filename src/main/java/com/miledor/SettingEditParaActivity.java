package com.miledor;

import com.activity.MaBaseActivity;

public class SettingEditParaActivity extends MaBaseActivity {
}
