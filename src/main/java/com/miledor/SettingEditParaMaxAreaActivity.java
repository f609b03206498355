package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.alrario.R;

/**
 * SettingEditParaActivity plus the four area checkboxes: AREA in is a 4-char mask (char i from the
 * right = area i+1), Area out is the same mask as "BIT,4|mask".
 */
public class SettingEditParaMaxAreaActivity extends SettingEditParaActivity {
	private static final int[] AREA_IDS = {R.id.cb_area1, R.id.cb_area2, R.id.cb_area3, R.id.cb_area4};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String strArea = getIntent().getStringExtra("AREA");
		for (int i = 0; i < 4; i++) {
			((CheckBox) findViewById(AREA_IDS[i])).setChecked(strArea != null && strArea.length() == 4
					&& strArea.charAt(3 - i) == '1');
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_simple_max_area_edit;
	}

	@Override
	protected void putResult(Intent intent) {
		char[] arrayArea = new char[4];
		for (int i = 0; i < 4; i++) {
			// Same order back: areas 1 and 3 checked give "0101". The key is "Area", not the
			// "AREA" read in onCreate.
			arrayArea[3 - i] = ((CheckBox) findViewById(AREA_IDS[i])).isChecked() ? '1' : '0';
		}
		intent.putExtra("Area", "BIT,4|" + String.valueOf(arrayArea));
	}
}
