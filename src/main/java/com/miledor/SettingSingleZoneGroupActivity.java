/*
 * Record editor for one relation-zone group: it sends the SingleZoneGroupSendLabel tags but shows
 * only the RelatedZoneGroupLabel tags, captioned by RelatedGroupOption.
 */
package com.miledor;

import android.os.Bundle;

import com.alrario.R;

/**
 * One relation-zone group of SettingZoneGroupActivity, saved with SetOverlapZone.
 */
public class SettingSingleZoneGroupActivity extends SettingParamActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSection(0, null, "SetOverlapZone", R.array.SingleZoneGroupSendLabel, R.array.RelatedZoneGroupLabel, R.array.RelatedGroupOption);
		load();
	}
}
