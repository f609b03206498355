/*
 * Record editor for one zone; it uses the extended tag set on login DevType 2.
 */
package com.miledor;

import android.os.Bundle;

import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.struct.StructXmlParam;

/**
 * One zone of SettingZoneAreaActivity, saved with SetZone; zone and alarm types pick from the names passed in.
 */
public class SettingSingleZoneAreaActivity extends SettingParamActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MaApplication.getLoginDevType() == 2) {
			addSection(0, null, "SetZone", R.array.SingleZoneAreaExLabel, R.array.DisplaySingleZoneAreaExLabel, R.array.SingleZoneAreaExOption);
		} else {
			addSection(0, null, "SetZone", R.array.SingleZoneAreaLabel, R.array.DisplaySingleZoneAreaLabel, R.array.SingleZoneAreaOption);
		}
		load();
	}

	@Override
	protected void onRow(StructXmlParam row) {
		if (row.getLabel().equals("Type")) {
			// The names come from the caller. Without them the selector row opens no picker, since
			// onRowClick needs selector names.
			row.setSelectorNames(getIntent().getStringArrayExtra("ZONE_TYPES"));
		} else if (row.getLabel().equals("Voice")) {
			row.setSelectorNames(getIntent().getStringArrayExtra("ALARM_TYPES"));
		}
	}
}
