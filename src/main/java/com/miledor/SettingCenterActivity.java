/*
 * Alarm centre settings as three titled sections, each with its own get and set command pair and
 * its own label and option arrays; load runs once, after all three are added.
 */
package com.miledor;

import android.os.Bundle;

import com.alrario.R;

/**
 * Alarm receiving centre: net platform, relay platform and telephone platform.
 */
public class SettingCenterActivity extends SettingParamActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting_center);
		addSection(R.string.setting_center_net_platform, "GetCenterNet", "SetCenterNet", R.array.GetCenterNetLabel, 0, R.array.GetCenterNetOption);
		addSection(R.string.setting_center_net_relay_platform, "GetCenterNetRelay", "SetCenterNetRelay", R.array.GetCenterNetRelayLabel, 0, R.array.GetCenterNetRelayOption);
		addSection(R.string.setting_center_tel_platform, "GetCenterTel", "SetCenterTel", R.array.GetCenterTelFormatLabel, 0, R.array.GetCenterTelFormatOption);
		load();
	}
}
