/*
 * Builds the bypass list in pages. The first request asks from index 0, and each GetByway reply
 * appends its rows. The next request starts at the current row count until the panel's total is
 * reached. Row clicks do nothing here.
 */
package com.miledor;

import android.os.Bundle;

import com.alrario.R;
import com.seldeto.manage.CtrlManage;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

/**
 * Zone bypass: the GetByway list, one on/off row per zone, each change sent at once with SetByway.
 */
public class SettingBypassActivity extends SettingParamActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting_zone_bypass);
		CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetByway");
	}

	@Override
	protected void onReply(StructDocument stDocument) {
		if ("GetByway".equals(stDocument.getLastLabel())) {
			StructMuxList stList = XmlDevice.parseListDataThirdLabel(stDocument.getDocument(), "Host", "GetByway");
			if (stList == null) {
				return;
			}
			for (String strVal : stList.getStringData()) {
				StructXmlParam row = new StructXmlParam();
				row.setXmlVal(strVal);
				// Numbers count from one in arrival order, so the third row received carries the
				// zone text and 3.
				row.setOptionName(getString(R.string.all_zone) + (m_listXmlParam.size() + 1));
				row.setLabel("Value");
				m_listXmlParam.add(row);
			}
			m_adapterSetting.notifyDataSetChanged();
			// An empty page ends the paging even below the total; for example, pages of 16 rows
			// out of 40 lead to requests at 16 and 32.
			if (!stList.getStringData().isEmpty() && m_listXmlParam.size() < stList.getTotal()) {
				CtrlManage.getSingleton().reqListbyName(m_handler, m_listXmlParam.size(), "GetByway");
			}
		} else if ("SetByway".equals(stDocument.getLastLabel())) {
			XmlDevice.showXmlResultToastTips(stDocument.getDocument());
		}
	}

	@Override
	protected void onRowClick(int position) {
	}

	@Override
	protected void setValue(int position, String strXmlVal) {
		m_listXmlParam.get(position).setXmlVal(strXmlVal);
		// The row keeps the new value before any reply comes; the SetByway reply only shows a
		// toast.
		CtrlManage.getSingleton().reqSettingByway(m_handler, position, strXmlVal);
	}
}
