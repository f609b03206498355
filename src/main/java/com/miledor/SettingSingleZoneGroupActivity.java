package com.miledor;

import com.activity.MaBaseActivity;

public class SettingSingleZoneGroupActivity extends MaBaseActivity {
}
