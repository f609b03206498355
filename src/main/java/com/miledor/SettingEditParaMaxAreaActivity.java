package com.miledor;

public class SettingEditParaMaxAreaActivity extends SettingEditParaActivity {
}
