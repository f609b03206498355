package com.miledor;

import android.os.Bundle;

import com.alrario.R;

/**
 * The "alarm" cell of the settings grids: by which ways the panel sends its alarms.
 */
public class SettingAlarmActivity extends SettingParamActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting_alarm_system);
		// GetSendby reads and SetSendby writes. No display-label array is given (0).
		addSection(0, "GetSendby", "SetSendby", R.array.GetSendbyLabel, 0, R.array.GetSendbyOption);
		load();
	}
}
