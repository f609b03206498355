/*
 * Single-choice picker opened by the base settings page for selector rows; a tap returns at once.
 * For example, names {"Off","On"} tapped at index 1 return PARA "TYP,On|1".
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.activity.MaBaseActivity;
import com.alrario.R;

/**
 * Picks one of STRING_LIST (SEL_ITEM_POS checked); returns PARA "TYP,<name>|<index>" and echoes POSITION.
 */
public class SettingSimpleListActivity extends MaBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setTitle(getIntent().getStringExtra("TITLE"));
		setBackButton();
		// Without STRING_LIST an empty list is shown, so no tap can index arrayNames.
		final String[] arrayNames = getIntent().getStringArrayExtra("STRING_LIST");
		ListView lvList = (ListView) findViewById(R.id.lv_setting_system);
		lvList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				arrayNames == null ? new String[0] : arrayNames));
		// A missing SEL_ITEM_POS checks the first row.
		lvList.setItemChecked(getIntent().getIntExtra("SEL_ITEM_POS", 0), true);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("PARA", "TYP," + arrayNames[position] + "|" + position);
				// POSITION is echoed back from the intent, and is 0 when absent.
				intent.putExtra("POSITION", getIntent().getIntExtra("POSITION", 0));
				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}
}
