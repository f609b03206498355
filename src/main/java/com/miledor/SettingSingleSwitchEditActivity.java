package com.miledor;

import com.activity.MaBaseActivity;

public class SettingSingleSwitchEditActivity extends MaBaseActivity {
}
