package com.miledor;

import com.activity.MaBaseActivity;

public class SettingSingleZoneAreaActivity extends MaBaseActivity {
}
