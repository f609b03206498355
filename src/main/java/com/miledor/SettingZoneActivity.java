/*
 * Zone settings menu with two rows: the first opens the zone list. The second is keyboard areas
 * when the login device type is 2 and relation zones otherwise. Taps open the matching screen with
 * a slide animation, and back closes this menu.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

public class SettingZoneActivity extends MaBaseActivity {
	private ListView m_lvSettingCenter;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		((TextView)findViewById(R.id.tv_title)).setText(this.getString(R.string.setting_zone));
		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		m_list = new ArrayList<StructEditItem>();
		m_list.add(new StructEditItem(this.getString(R.string.setting_zone), null, 7));
		// Only device type 2 gets the keyboard area row; every other type gets the relation zone
		// row in the same second position.
		if(MaApplication.getLoginDevType() == 2)
		{
			m_list.add(new StructEditItem(this.getString(R.string.setting_keyboard_area), null, 7));
		}
		else
		{
			m_list.add(new StructEditItem(this.getString(R.string.setting_relation_zone), null, 7));
		}
	
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);	
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is always the zone row, since it is added first regardless of device
				// type.
				if(position == 0)
				{
					startActivity(new Intent(SettingZoneActivity.this, SettingZoneAreaActivity.class)); 
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
				else if(position == 1)
				{
					// The same device-type test used to build the list picks the screen, so the
					// second row's label and the screen it opens agree.
					if(MaApplication.getLoginDevType() == 2)
					{
						startActivity(new Intent(SettingZoneActivity.this, SettingZoneKeyboardActivity.class));
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
					else
					{
						startActivity(new Intent(SettingZoneActivity.this, SettingZoneGroupActivity.class));
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}					
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Back only closes the menu; no request is pending here to cancel.
				SettingZoneActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}		
		});
	}
}
