/*
 * Panel email settings: one untitled section read with GetEmail and written with SetEmail, loaded
 * on create.
 */
package com.miledor;

import android.os.Bundle;

import com.alrario.R;

public class SettingEmailActivity extends SettingParamActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting_email);
		addSection(0, "GetEmail", "SetEmail", R.array.GetEmailLabel, 0, R.array.GetEmailOption);
		load();
	}
}
