/*
 * Lists the logged-in user's cameras from MaDataBase, each row showing its DID, zone and an online
 * state read from NetManageAll when the row is drawn. Add, edit and delete never change the list
 * directly: each sends IpcAdd, IpcEdit or IpcDel to the panel through CtrlManage, and m_handler
 * updates m_listIpc only from a successful reply. Adding starts from a LAN search, a code scan or
 * an empty form, and all three end in the same edit dialog.
 */
package com.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrario.MaApplication;
import com.alrario.R;
import com.database.MaDataBase;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructIpcInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.xml.XmlDevice;
import com.util.ButtonUtil;

import java.util.HashMap;
import java.util.List;

/**
 * The user's cameras (MaDataBase, online state from NetManageAll). Add (LAN search, QR code or typed), edit and
 * delete go to the panel as IpcAdd/IpcEdit/IpcDel with the IpcEditLabel fields; the list follows its replies.
 * A tap opens the camera's live view, a long press edits or deletes it.
 */
public class MaIpcListActivity extends MaBaseActivity {
	/**
	 * This list backs m_adapter directly, so changes made to it show after notifyDataSetChanged.
	 */
	private List<StructIpcInfo> m_listIpc;
	private ArrayAdapter<StructIpcInfo> m_adapter;
	/**
	 * Holds the field labels of the camera requests. getValues, showEditDialog and reqIpc all pair
	 * values with these labels by index.
	 */
	private String[] m_arrayLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setTitle(R.string.all_ipc);
		setBackButton();
		Button btnAdd = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddDialog();
			}
		});
		btnAdd.setText(R.string.account_add);
		btnAdd.setVisibility(View.VISIBLE);
		m_arrayLabel = getResources().getStringArray(R.array.IpcEditLabel);

		m_listIpc = new MaDataBase(this).fetchIpcListDataWithUser(MaApplication.getLoginUserId());
		m_adapter = new ArrayAdapter<StructIpcInfo>(this, R.layout.item_ma_device, m_listIpc) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_ma_device, parent, false);
				}
				StructIpcInfo info = getItem(position);
				// The state is looked up on every draw, so a redraw shows the current state. A
				// camera that NetManageAll does not know shows as offline.
				StructP2pDevInfo p2pInfo = NetManageAll.getSingleton().getIpcInfo(info.getDid());
				((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getDid());
				((TextView) convertView.findViewById(R.id.tv_content)).setText(getString(R.string.all_zone) + " " + info.getZone());
				((TextView) convertView.findViewById(R.id.tv_status)).setText(p2pInfo != null
						&& p2pInfo.getRunFlag() == StructP2pDevInfo.STA_ONLINE ? R.string.all_online : R.string.all_offline);
				return convertView;
			}
		};
		ListView lvIpc = (ListView) findViewById(R.id.lv_setting_system);
		lvIpc.setAdapter(m_adapter);
		lvIpc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MaIpcListActivity.this, MaVideoManageMultiDevActivity.class);
				intent.putExtra("DID", m_listIpc.get(position).getDid());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		lvIpc.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showCtrlDialog(m_listIpc.get(position));
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// camera logins (after an add) report here, so the online state shows
		NetManageAll.getSingleton().registerHandler(m_handler);
		// Redrawing here shows any online-state changes made while another screen was in front.
		m_adapter.notifyDataSetChanged();
	}

	private void showAddDialog() {
		String[] arrayItem = {getString(R.string.all_search), getString(R.string.capture_scan_code_adding_device), getString(R.string.ipc_add_input)};
		new AlertDialog.Builder(this).setTitle(R.string.account_add).setItems(arrayItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Search and scan both return through onActivityResult, and typing opens the form
				// with an empty DID.
				if (which == 0) {
					startActivityForResult(new Intent(MaIpcListActivity.this, MaSearchDeviceActivity.class), 0);
				} else if (which == 1) {
					Intent intent = new Intent(MaIpcListActivity.this, MaCaptureActivity.class);
					intent.putExtra(MaCaptureActivity.ACTIVITY_CLASS, MaCaptureActivity.ACTIVITY_ADD_IPC);
					startActivityForResult(intent, 0);
				} else {
					showEditDialog("IpcAdd", newIpcInfo(""));
				}
			}
		}).show();
	}

	// the camera found by search or scan: DID_XMLVAL is "STR,n|did"
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// getStrResult takes the DID out of the reply form, and the add form still lets the
			// user change it.
			showEditDialog("IpcAdd", newIpcInfo(XmlDevice.getStrResult(data.getStringExtra("DID_XMLVAL"))));
		}
	}

	private StructIpcInfo newIpcInfo(String strDid) {
		StructIpcInfo info = new StructIpcInfo();
		info.setDid(strDid);
		// NetManageAll logs in to every camera as admin
		info.setUserId("admin");
		info.setEnable("1");
		return info;
	}

	private void showCtrlDialog(final StructIpcInfo info) {
		String[] arrayItem = {getString(R.string.all_edit), getString(R.string.all_del)};
		new AlertDialog.Builder(this).setTitle(info.getDid()).setItems(arrayItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					showEditDialog("IpcEdit", info);
					return;
				}
				CustomDialog.Builder builder = new CustomDialog.Builder(MaIpcListActivity.this);
				builder.setTitle(R.string.all_tips);
				builder.setMessage(R.string.setting_del_dialog_message);
				builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// The delete request carries all of the camera's current values, and the
						// row disappears only once the reply reports success.
						reqIpc("IpcDel", getValues(info));
					}
				});
				builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}
		}).show();
	}

	// one field per IpcEditLabel entry, captions from EditIpcOption; a camera's DID stays once added
	private void showEditDialog(final String strCmd, StructIpcInfo info) {
		String[] arrayOption = getResources().getStringArray(R.array.EditIpcOption);
		String[] arrayValue = getValues(info);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// One field is made per label. EditIpcOption must have at least as many entries as
		// IpcEditLabel, and getValues supplies one value for each field.
		final EditText[] arrayEdit = new EditText[m_arrayLabel.length];
		for (int i = 0; i < arrayEdit.length; i++) {
			arrayEdit[i] = new EditText(this);
			arrayEdit[i].setHint(arrayOption[i]);
			arrayEdit[i].setText(arrayValue[i]);
			layout.addView(arrayEdit[i]);
		}
		// The DID can be typed only when adding, because the reply handler finds the row to
		// replace or remove by DID.
		arrayEdit[0].setEnabled(strCmd.equals("IpcAdd"));
		new AlertDialog.Builder(this).setTitle(strCmd.equals("IpcAdd") ? R.string.account_add : R.string.all_edit).setView(layout)
				.setNegativeButton(R.string.all_cancel, null)
				.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String[] arrayValue = new String[arrayEdit.length];
						for (int i = 0; i < arrayEdit.length; i++) {
							// Values are sent as typed, with only surrounding spaces trimmed.
							arrayValue[i] = arrayEdit[i].getText().toString().trim();
						}
						reqIpc(strCmd, arrayValue);
					}
				}).show();
	}

	// in IpcEditLabel order: Did, UserId, UserPsw, Zone, Enable
	private String[] getValues(StructIpcInfo info) {
		return new String[] {info.getDid(), info.getUserId(), info.getUserPsw(), info.getZone(), info.getEnable()};
	}

	private void reqIpc(String strCmd, String[] arrayValue) {
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < m_arrayLabel.length; i++) {
			// Each value is wrapped by XmlDevice.setStrValue and keyed by the label at the same
			// index; for example, label 0 gets the DID.
			params.put(m_arrayLabel[i], XmlDevice.setStrValue(arrayValue[i]));
		}
		CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", strCmd, params, R.array.IpcEditLabel);
	}

	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 4660 only redraws the rows, so the online states follow the latest reports.
			if (msg.what == 4660) {
				m_adapter.notifyDataSetChanged();
				return;
			}
			if (msg.what != 41222) {
				return;
			}
			StructDocument doc = (StructDocument) msg.obj;
			String strLabel = doc.getLastLabel();
			// Replies to any other request are ignored.
			if (!"IpcAdd".equals(strLabel) && !"IpcEdit".equals(strLabel) && !"IpcDel".equals(strLabel)) {
				return;
			}
			XmlDevice.showXmlResultToastTips(doc.getDocument());
			// The result toast shows for success and failure alike; a failure leaves the list as
			// it was.
			if (!XmlDevice.parseReqIsSuccess(doc.getDocument())) {
				return;
			}
			// CtrlManage stores the reply in the database after this message, so the list takes it from the reply
			HashMap<String, String> map = XmlDevice.parseThird(doc.getDocument());
			StructIpcInfo info = new StructIpcInfo();
			info.setDid(XmlDevice.getStrResult(map.get("Did")));
			info.setUserId(XmlDevice.getStrResult(map.get("UserId")));
			info.setUserPsw(XmlDevice.getStrResult(map.get("UserPsw")));
			info.setZone(XmlDevice.getStrResult(map.get("Zone")));
			info.setEnable(XmlDevice.getStrResult(map.get("Enable")));
			// -1 means the reply's camera is not in the list. If the same DID appears twice, the
			// last match is used.
			int s32Pos = -1;
			for (int i = 0; i < m_listIpc.size(); i++) {
				if (info.getDid().equals(m_listIpc.get(i).getDid())) {
					s32Pos = i;
				}
			}
			// Delete removes the matching row. Add or edit replaces the matching row or appends a
			// new one, so an edit of a camera not listed also adds it.
			if (strLabel.equals("IpcDel")) {
				if (s32Pos >= 0) {
					m_listIpc.remove(s32Pos);
				}
			} else if (s32Pos >= 0) {
				m_listIpc.set(s32Pos, info);
			} else {
				m_listIpc.add(info);
			}
			m_adapter.notifyDataSetChanged();
		}
	};
}
