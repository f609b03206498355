/*
 * Record editor for one extended sensor, started with its HM_DATA; the Type and Alarm rows pick
 * from fixed name arrays.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;

import com.alrario.R;
import com.tech.struct.StructXmlParam;

/**
 * One extended sensor of SettingWirelessDeviceActivity; sends SetSensorEx itself and returns PARA (code) and Area.
 */
public class SettingSingleSensorExActivity extends SettingParamActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSection(0, null, "SetSensorEx", R.array.SingleSensorExLabel, R.array.DisplaySingleSensorExLabel, R.array.SingleSensorExOption);
		load();
	}

	@Override
	protected void onRow(StructXmlParam row) {
		if (row.getLabel().equals("Type")) {
			row.setSelectorNames(getResources().getStringArray(R.array.SensorType));
		} else if (row.getLabel().equals("Alarm")) {
			row.setSelectorNames(getResources().getStringArray(R.array.SensorAlarmType));
		}
	}

	@Override
	protected void onSaved(Intent data) {
		// Code and Area are read from the saved record, so they reflect any edits; the base then
		// adds POSITION and HM_DATA.
		data.putExtra("PARA", m_mapRecord.get("Code"));
		data.putExtra("Area", m_mapRecord.get("Area"));
		super.onSaved(data);
	}
}
