package com.miledor;

import com.activity.MaBaseActivity;

public class SettingSingleSensorExActivity extends MaBaseActivity {
}
