/*
 * Panel GPRS settings: one untitled section read with GetGprs and written with SetGprs, loaded as
 * soon as the screen is created.
 */
package com.miledor;

import android.os.Bundle;

import com.alrario.R;

public class SettingAlarmGprsActivity extends SettingParamActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting_alarm_gprs);
		addSection(0, "GetGprs", "SetGprs", R.array.GetGprsLabel, 0, R.array.GetGprsOption);
		load();
	}
}
