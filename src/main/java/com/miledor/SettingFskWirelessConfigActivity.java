/*
 * Replies are sorted by their last label: device list pages, learning state, delete results and
 * single-device status. The save button is turned into an add icon, so the inherited save action
 * starts learning. A long press asks for confirmation, then asks the panel to delete the device at
 * that index. Its row is removed only on a successful reply. m_dialog holds the latest dialog so
 * onStop can close it.
 */
package com.miledor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alrario.R;
import com.seldeto.manage.CtrlManage;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

/**
 * FSK wireless devices of Wi-Fi panels: the GetFskDev list, learning (+ starts, the dialog stops it and reloads),
 * a device's status on tap, delete on long press.
 */
public class SettingFskWirelessConfigActivity extends SettingParamActivity {
	private Dialog m_dialog;
	/**
	 * Index of the row awaiting a DelFskDev reply; -1 when none, and reset after every reply.
	 */
	private int m_s32DelPos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.wireless_auto_code);
		m_btnSave.setText("");
		m_btnSave.setBackgroundResource(R.drawable.all_add);
		m_btnSave.setVisibility(View.VISIBLE);
		((ListView) findViewById(R.id.lv_setting_system)).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				showDialog(R.string.setting_device_del, getString(R.string.setting_del_dialog_message), R.string.all_sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Stored before the request so the reply knows which row to drop; the row
						// index is also the device index sent to the panel.
						m_s32DelPos = position;
						CtrlManage.getSingleton().deleteFskWirelessDev(m_handler, position);
					}
				}, true);
				return true;
			}
		});
		reload();
	}

	private void reload() {
		// Rows are cleared first so paging from index 0 rebuilds the list without duplicates.
		m_listXmlParam.clear();
		m_adapterSetting.notifyDataSetChanged();
		CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetFskDev");
	}

	private void showDialog(int s32Title, String strMessage, int s32Button, DialogInterface.OnClickListener listener, boolean bIsCancel) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle(s32Title).setMessage(strMessage).setPositiveButton(s32Button, listener);
		if (bIsCancel) {
			builder.setNegativeButton(R.string.all_cancel, null);
		}
		// Only the newest dialog is kept for onStop to cancel.
		m_dialog = builder.create();
		m_dialog.show();
	}

	@Override
	protected void save() {
		CtrlManage.getSingleton().reqFskWirelessStudy(m_handler, true);
	}

	@Override
	protected void onReply(StructDocument stDocument) {
		String strLabel = stDocument.getLastLabel();
		if ("GetFskDev".equals(strLabel)) {
			StructMutilList stList = XmlDevice.parseMultilList(stDocument.getDocument(), "GetFskDev");
			if (stList == null) {
				return;
			}
			String[] arrayType = getResources().getStringArray(R.array.FskWirelessDevType);
			for (HashMap<String, String> map : stList.getList()) {
				int s32Type = XmlDevice.getS32Value(map.get("Type"));
				StructXmlParam row = new StructXmlParam();
				row.setXmlVal(map.get("Code"));
				// Type picks a name from FskWirelessDevType, with an empty name past its end; for
				// example, Type 2 on the third row gives that array's third name, a space and 3.
				row.setOptionName((s32Type < arrayType.length ? arrayType[s32Type] : "") + " " + (m_listXmlParam.size() + 1));
				row.setType(StructXmlParam.TYPE_TEXT_RO);
				m_listXmlParam.add(row);
			}
			m_adapterSetting.notifyDataSetChanged();
			// Paging stops at an empty page or once the rows reach the panel's total.
			if (!stList.getList().isEmpty() && m_listXmlParam.size() < stList.getTotal()) {
				CtrlManage.getSingleton().reqListbyName(m_handler, m_listXmlParam.size(), "GetFskDev");
			}
		} else if ("FskStudy".equals(strLabel)) {
			if (!XmlDevice.parseReqIsSuccess(stDocument.getDocument())) {
				ToastUtil.showToastTips(R.string.all_ctrl_fail);
			} else if ("BOL|T".equals(XmlDevice.parseThird(stDocument.getDocument()).get("En"))) {
				showDialog(R.string.all_tips, getString(R.string.device_config_dialog_tips), R.string.all_stop, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						CtrlManage.getSingleton().reqFskWirelessStudy(m_handler, false);
					}
				}, false);
			} else {
				reload();
			}
		} else if ("DelFskDev".equals(strLabel)) {
			// The bounds check covers a list that was reloaded or shrank since the delete was
			// asked for.
			if (XmlDevice.parseReqIsSuccess(stDocument.getDocument()) && m_s32DelPos >= 0 && m_s32DelPos < m_listXmlParam.size()) {
				m_listXmlParam.remove(m_s32DelPos);
				m_adapterSetting.notifyDataSetChanged();
				ToastUtil.showToastTips(R.string.all_ctrl_success);
			} else {
				ToastUtil.showToastTips(R.string.all_ctrl_fail);
			}
			m_s32DelPos = -1;
		} else if ("GetFskDevStatus".equals(strLabel)) {
			HashMap<String, String> map = XmlDevice.parseThird(stDocument.getDocument());
			String[] arrayLabel = getResources().getStringArray(R.array.GetFskDevStatus);
			String[] arrayName = getResources().getStringArray(R.array.FskDevStatusType);
			StringBuilder sb = new StringBuilder();
			// Labels and names pair by index, so FskDevStatusType must be at least as long as
			// GetFskDevStatus; labels missing from the reply are skipped.
			for (int i = 0; i < arrayLabel.length; i++) {
				if (map.get(arrayLabel[i]) != null) {
					sb.append(arrayName[i]).append(": ").append(XmlDevice.getStrResult(map.get(arrayLabel[i]))).append('\n');
				}
			}
			showDialog(R.string.all_status_tip, sb.toString().trim(), R.string.all_sure, null, false);
		}
	}

	@Override
	protected void onRowClick(int position) {
		CtrlManage.getSingleton().reqFskSingleDevStatus(m_handler, position);
	}

	@Override
	protected void onStop() {
		// Closing the dialog here keeps it from outliving the visible screen.
		if (m_dialog != null && m_dialog.isShowing()) {
			m_dialog.cancel();
		}
		super.onStop();
	}
}
