/*
 * Serves both as the card list and as the editor for one card. Without HM_DATA it pages GetRfid
 * into rows and into m_listCard, which stay index-aligned, and tapping a card starts this same
 * activity with that card's map as HM_DATA. With HM_DATA it runs the base record editor, whose
 * successful SetRfid returns the edited map to the list.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;

import com.alrario.R;
import com.seldeto.manage.CtrlManage;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * RFID cards: the GetRfid list; a card opens this screen again with its record (HM_DATA), saved with SetRfid.
 */
public class SettingRfidActivity extends SettingParamActivity {
	/**
	 * Card records in row order; a record is passed to its editor and then replaced by the
	 * editor's result.
	 */
	private final List<HashMap<String, String>> m_listCard = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("HM_DATA")) {
			addSection(0, null, "SetRfid", R.array.SingleRfidLabel, R.array.DisplaySingleRfidLabel, R.array.SingleRfidOption);
			load();
		} else {
			setTitle(R.string.setting_rfid);
			CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetRfid");
		}
	}

	@Override
	protected void onRow(StructXmlParam row) {
		if (row.getLabel().equals("Func")) {
			row.setSelectorNames(getResources().getStringArray(R.array.RfidCarFunction));
		}
	}

	@Override
	protected void onReply(StructDocument stDocument) {
		// The m_mapRecord check keeps a record editor from reacting to list replies.
		if (m_mapRecord == null && "GetRfid".equals(stDocument.getLastLabel())) {
			StructMutilList stList = XmlDevice.parseMultilList(stDocument.getDocument(), "GetRfid");
			if (stList == null) {
				return;
			}
			for (HashMap<String, String> map : stList.getList()) {
				StructXmlParam row = new StructXmlParam();
				row.setXmlVal(map.get("Code"));
				// Captions number the cards from 1 across all pages, based on the count held so
				// far.
				row.setOptionName(getString(R.string.setting_rfid_card_id) + (m_listCard.size() + 1));
				row.setType(StructXmlParam.TYPE_TEXT);
				m_listXmlParam.add(row);
				m_listCard.add(map);
			}
			m_adapterSetting.notifyDataSetChanged();
			// The next page starts at the count held; an empty page ends the paging.
			if (!stList.getList().isEmpty() && m_listCard.size() < stList.getTotal()) {
				CtrlManage.getSingleton().reqListbyName(m_handler, m_listCard.size(), "GetRfid");
			}
		}
	}

	@Override
	protected void onRowClick(int position) {
		if (m_mapRecord != null) {
			super.onRowClick(position);
			return;
		}
		Intent intent = new Intent(this, SettingRfidActivity.class);
		intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
		intent.putExtra("POSITION", position);
		intent.putExtra("HM_DATA", (Serializable) m_listCard.get(position));
		startActivityForResult(intent, position);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Record-editor results go to the base. In list mode, only a saved card, returned as
		// RESULT_OK with its HM_DATA, updates the row and its record.
		if (m_mapRecord != null) {
			super.onActivityResult(requestCode, resultCode, data);
		} else if (resultCode == RESULT_OK) {
			HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("HM_DATA");
			m_listCard.set(requestCode, map);
			m_listXmlParam.get(requestCode).setXmlVal(map.get("Code"));
			m_adapterSetting.notifyDataSetChanged();
		}
	}
}
