/*
 * Shows one untitled section read with the GetVersion command and given no set command, then
 * starts the load.
 */
package com.miledor;

import android.os.Bundle;

import com.alrario.R;

/**
 * The panel's version data, read only.
 */
public class SettingAboutVersionActivity extends SettingParamActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.device_info);
		addSection(0, "GetVersion", null, R.array.GetVersionLabel, R.array.DisplayGetVersionLabel, R.array.GetVersionOption);
		load();
	}
}
