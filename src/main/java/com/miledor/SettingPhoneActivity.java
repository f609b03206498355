/*
 * Lists the repeat count and the user phone numbers, and sends each edit as soon as its editor
 * returns, without using sections or the Save button. onCreate asks for GetPhone. Its reply adds
 * the RepCnt row and starts paging GetPhoneList from offset 0, with each page asking for the next
 * until the total is reached. Every reply reaches onReply because no section is registered.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alrario.MaApplication;
import com.alrario.R;
import com.seldeto.manage.CtrlManage;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

/**
 * User phones: the repeat count (GetPhone/SetPhone) and the numbers (GetPhoneList/SetPhoneList, with Area on
 * login DevType 2). Each edit is sent when its editor returns.
 */
public class SettingPhoneActivity extends SettingParamActivity {
	private boolean m_bIsMaxHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting_phone);
		// DevType 2 panels also carry an Area mask for each number.
		m_bIsMaxHost = MaApplication.getLoginDevType() == 2;
		CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetPhone", R.array.GetPhoneLabel);
	}

	@Override
	protected void onReply(StructDocument stDocument) {
		String strLabel = stDocument.getLastLabel();
		if ("GetPhone".equals(strLabel)) {
			HashMap<String, String> map = XmlDevice.parseThird(stDocument.getDocument());
			if (map.get("RepCnt") != null) {
				StructXmlParam row = new StructXmlParam();
				row.setXmlVal(map.get("RepCnt"));
				row.setOptionName(getString(R.string.setting_phone_repeat_cnt));
				row.setLabel("RepCnt");
				row.setType(StructXmlParam.TYPE_TEXT);
				m_listXmlParam.add(row);
				m_adapterSetting.notifyDataSetChanged();
			}
			// The number list is requested only after the count reply, so the RepCnt row, when
			// present, is always row 0.
			CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetPhoneList");
		} else if ("GetPhoneList".equals(strLabel)) {
			StructMutilList stList = XmlDevice.parseMultilList(stDocument.getDocument(), "GetPhoneList");
			if (stList == null) {
				return;
			}
			for (int i = 0; i < stList.getList().size(); i++) {
				HashMap<String, String> map = stList.getList().get(i);
				StructXmlParam row = new StructXmlParam();
				row.setXmlVal(map.get("Tel"));
				// Numbers are counted from the page offset; for example, offset 8 with i 0 gives a
				// caption ending in 9.
				row.setOptionName(getString(R.string.setting_phone_telnum) + (stList.getOffset() + i + 1));
				row.setLabel("Tel");
				row.setType(StructXmlParam.TYPE_TEXT);
				if (m_bIsMaxHost) {
					row.setDevArea(XmlDevice.getStrResult(map.get("Area")));
				}
				m_listXmlParam.add(row);
			}
			m_adapterSetting.notifyDataSetChanged();
			int s32Held = stList.getOffset() + stList.getList().size();
			// An empty page stops the paging even when the total is not reached, so the same
			// request is not repeated.
			if (!stList.getList().isEmpty() && s32Held < stList.getTotal()) {
				CtrlManage.getSingleton().reqListbyName(m_handler, s32Held, "GetPhoneList");
			}
		} else if ("SetPhone".equals(strLabel) || "SetPhoneList".equals(strLabel)) {
			XmlDevice.showXmlResultToastTips(stDocument.getDocument());
		}
	}

	@Override
	protected void onRowClick(int position) {
		StructXmlParam row = m_listXmlParam.get(position);
		Intent intent = new Intent();
		intent.putExtra("TITLE", row.getOptionName());
		intent.putExtra("PARA", row.getXmlVal());
		// Only rows with a known area open the area editor on DevType 2; the RepCnt row has no
		// area.
		if (m_bIsMaxHost && !TextUtils.isEmpty(row.getDevArea())) {
			intent.putExtra("AREA", row.getDevArea());
			intent.setClass(this, SettingEditParaMaxAreaActivity.class);
		} else {
			intent.setClass(this, SettingEditParaActivity.class);
		}
		startActivityForResult(intent, position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled editor changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		StructXmlParam row = m_listXmlParam.get(requestCode);
		row.setXmlVal(data.getStringExtra("PARA"));
		m_adapterSetting.notifyDataSetChanged();
		HashMap<String, String> params = new HashMap<String, String>();
		if (row.getLabel().equals("RepCnt")) {
			params.put("RepCnt", row.getXmlVal());
			CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "SetPhone", params, R.array.SetPhoneFormatLabel);
			return;
		}
		// Pos is the number's index in the list: with the RepCnt row at 0, row 3 is sent as Pos 2.
		params.put("Pos", "S32,0,255|" + (m_listXmlParam.get(0).getLabel().equals("RepCnt") ? requestCode - 1 : requestCode));
		params.put("Tel", row.getXmlVal());
		String strArea = data.getStringExtra("Area");
		// The area editor's result carries Area; when present, it is stored back on the row and
		// sent with the extended label set.
		if (m_bIsMaxHost && !TextUtils.isEmpty(strArea)) {
			row.setDevArea(XmlDevice.getStrResult(strArea));
			params.put("Area", strArea);
			CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "SetPhoneList", params, R.array.SetPhoneListExLabel);
		} else {
			CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "SetPhoneList", params, R.array.SetPhoneListLabel);
		}
		MaApplication.setIsSetPara(true);
	}
}
