/*
 * Record editor for one smart switch whose name the panel holds as GB2312 hex. onRow shows the
 * name decoded, and setValue encodes edits back into the record before save sends it.
 */
package com.miledor;

import android.os.Bundle;

import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;

import java.nio.charset.Charset;

/**
 * One smart switch of SettingSmartSwtichActivity: name (GB2312 hex on the panel) and status, saved with SetSwitchInfo.
 */
public class SettingSingleSwitchEditActivity extends SettingParamActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSection(0, null, "SetSwitchInfo", R.array.SingleSwitchInfoLabel, R.array.DisplaySingleSwitchInfoLabel, R.array.SingleSwitchInfoOption);
		load();
	}

	@Override
	protected void onRow(StructXmlParam row) {
		if (row.getLabel().equals("Name")) {
			// the panel's head gives the capacity in hex digits, two a byte of the name
			String strHead = row.getXmlVal().substring(0, row.getXmlVal().indexOf('|'));
			// For example, a head of "STR,32" becomes a shown head of "STR,16". Only the row
			// changes; the record keeps the hex.
			row.setXmlVal("STR," + XmlDevice.getS32Value("|" + strHead.split(",")[1]) / 2 + "|"
					+ StringUtil.HexStringToFormatCode(XmlDevice.getLabelResult(row.getXmlVal()), "GB2312"));
		}
	}

	@Override
	protected void setValue(int position, String strXmlVal) {
		// The name is read before super.setValue, which puts the shown text into the same map, so
		// the panel's head can be kept. For example, the text "AB" is stored as hex "4142" after
		// that head.
		String strName = m_mapRecord.get("Name");
		super.setValue(position, strXmlVal);
		if (m_listXmlParam.get(position).getLabel().equals("Name")) {
			StringBuilder sb = new StringBuilder();
			for (byte b : XmlDevice.getStrResult(strXmlVal).getBytes(Charset.forName("GB2312"))) {
				sb.append(String.format("%02X", b));
			}
			m_mapRecord.put("Name", strName.substring(0, strName.indexOf('|') + 1) + sb);
		}
	}

	@Override
	protected int getPos() {
		// On DevType 1 the record's own Num is sent as Pos instead of the list position.
		return MaApplication.getDevType() == 1 ? XmlDevice.getS32Value(m_mapRecord.get("Num")) : super.getPos();
	}
}
