/*
 * Builds a settings list from one or more Host parameter sections and writes edits back to the
 * panel. In list mode load() fetches the sections strictly one after another: requestSection asks
 * for the section at m_s32Loading, and the handler, on the matching Get reply, shows it and asks
 * for the next. In record mode the intent's HM_DATA map becomes both m_mapRecord and the first
 * section's values, so edits land in the record that onSaved returns. Each row in m_listXmlParam
 * maps to its section through the parallel m_listRowSection, which setValue, onRowClick and save
 * all rely on. Subclasses call addSection before load() and adjust rows in onRow.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameter page shared by the settings screens that only differ in labels: each section is a Host Get/Set
 * pair read in turn (or, for a record editor, the record passed in HM_DATA and saved with Pos = POSITION).
 * Rows are edited with the editors; Save sends the Set of each changed section.
 */
public abstract class SettingParamActivity extends MaBaseActivity {

	/**
	 * One Get/Set pair; a null m_strSet makes its rows read-only. The m_arrayOption captions must
	 * line up index for index with m_arrayDisplay. m_mapLabel holds the values by tag, and
	 * m_bIsChanged stays true until the panel acknowledges the Set.
	 */
	private static class Section {
		int m_resIdHead;
		String m_strGet;
		String m_strSet;
		String[] m_arrayLabel;
		String[] m_arrayDisplay;
		String[] m_arrayOption;
		HashMap<String, String> m_mapLabel;
		boolean m_bIsChanged;
	}

	private final List<Section> m_listSection = new ArrayList<Section>();
	/**
	 * Owning section of each row in m_listXmlParam at the same index; it is null for head rows,
	 * which onRowClick then ignores.
	 */
	private final List<Section> m_listRowSection = new ArrayList<Section>();
	protected final List<StructXmlParam> m_listXmlParam = new ArrayList<StructXmlParam>();
	protected AdapterXmlParam m_adapterSetting;
	protected Button m_btnSave;
	protected HashMap<String, String> m_mapRecord;
	/**
	 * Index of the section whose Get reply is awaited; it equals m_listSection.size() once every
	 * section has been answered.
	 */
	private int m_s32Loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		if (getIntent().hasExtra("TITLE")) {
			setTitle(getIntent().getStringExtra("TITLE"));
		}
		m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
		ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		lvSetting.setAdapter(m_adapterSetting);
		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onRowClick(position);
			}
		});
		// Index 0 is an in-row change from the adapter (slip button or number field); it is stored
		// like an editor result but not sent until Save.
		m_adapterSetting.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int index, int position, String value) {
				if (index == 0) {
					setValue(position, value);
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set before finishing so the handler drops replies that arrive after
				// the page is left.
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * @param resIdLabel tags of the record, asked for by the Get and sent by the Set
	 * @param resIdDisplay tags shown as rows (0: the same), captioned by resIdOption
	 */
	protected void addSection(int resIdHead, String strGet, String strSet, int resIdLabel, int resIdDisplay, int resIdOption) {
		Section section = new Section();
		section.m_resIdHead = resIdHead;
		section.m_strGet = strGet;
		section.m_strSet = strSet;
		section.m_arrayLabel = getResources().getStringArray(resIdLabel);
		section.m_arrayDisplay = resIdDisplay == 0 ? section.m_arrayLabel : getResources().getStringArray(resIdDisplay);
		section.m_arrayOption = getResources().getStringArray(resIdOption);
		m_listSection.add(section);
	}

	/**
	 * Shows the HM_DATA record as the only section, or asks the panel for the first section.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void load() {
		if (getIntent().hasExtra("HM_DATA")) {
			// The record is copied into a new map, and that same map is shared with the first
			// section, so setValue writes straight into m_mapRecord; in this mode only the first
			// section is shown.
			m_mapRecord = new HashMap<String, String>((Map) getIntent().getSerializableExtra("HM_DATA"));
			m_listSection.get(0).m_mapLabel = m_mapRecord;
			showSection(m_listSection.get(0));
		} else {
			m_s32Loading = 0;
			requestSection();
		}
	}

	private void requestSection() {
		Section section = m_listSection.get(m_s32Loading);
		CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", section.m_strGet, section.m_arrayLabel);
	}

	/**
	 * A head row is added only when a caption resource is given. A tag the reply lacks gets no
	 * row, but i still advances, so each caption stays matched to its tag. The Save button appears
	 * once a writable section is shown.
	 */
	private void showSection(Section section) {
		if (section.m_resIdHead != 0) {
			StructXmlParam head = new StructXmlParam();
			head.setType(StructXmlParam.TYPE_HEAD_TIPS);
			head.setOptionName(getString(section.m_resIdHead));
			m_listXmlParam.add(head);
			m_listRowSection.add(null);
		}
		for (int i = 0; i < section.m_arrayDisplay.length; i++) {
			String strVal = section.m_mapLabel.get(section.m_arrayDisplay[i]);
			if (strVal != null) {
				StructXmlParam row = new StructXmlParam();
				row.setXmlVal(strVal);
				row.setOptionName(section.m_arrayOption[i]);
				row.setLabel(section.m_arrayDisplay[i]);
				if (section.m_strSet == null) {
					row.setType(StructXmlParam.TYPE_TEXT_RO);
				}
				onRow(row);
				m_listXmlParam.add(row);
				m_listRowSection.add(section);
			}
		}
		m_adapterSetting.notifyDataSetChanged();
		if (section.m_strSet != null) {
			m_btnSave.setVisibility(View.VISIBLE);
		}
	}

	/** Lets a page give a row its selector names or display form. */
	protected void onRow(StructXmlParam row) {
	}

	protected void onRowClick(int position) {
		StructXmlParam row = m_listXmlParam.get(position);
		// Head rows and rows of read-only sections open no editor.
		if (m_listRowSection.get(position) == null || m_listRowSection.get(position).m_strSet == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("TITLE", row.getOptionName());
		intent.putExtra("POSITION", position);
		// Selectors without names, and types other than text or number, open nothing.
		if (row.getType() == StructXmlParam.TYPE_SELECTOR && row.getSelectorNames() != null) {
			intent.putExtra("STRING_LIST", row.getSelectorNames());
			intent.putExtra("SEL_ITEM_POS", row.getSelPosition());
			intent.setClass(this, SettingSimpleListActivity.class);
		} else if (row.getType() == StructXmlParam.TYPE_TEXT || row.getType() == StructXmlParam.TYPE_NUMBER) {
			intent.putExtra("PARA", row.getXmlVal());
			intent.setClass(this, SettingEditParaActivity.class);
		} else {
			return;
		}
		// The row position is the request code, so onActivityResult can write the result back to
		// that row.
		startActivityForResult(intent, position);
	}

	protected void setValue(int position, String strXmlVal) {
		Section section = m_listRowSection.get(position);
		m_listXmlParam.get(position).setXmlVal(strXmlVal);
		// The row's label keys the section map, so the next save sends the new value; in record
		// mode this map is m_mapRecord.
		section.m_mapLabel.put(m_listXmlParam.get(position).getLabel(), strXmlVal);
		section.m_bIsChanged = true;
	}

	/** Pos of the record sent by a record editor. */
	protected int getPos() {
		return getIntent().getIntExtra("POSITION", 0);
	}

	protected void save() {
		// Each changed section is sent separately. The flag is cleared only by a successful Set
		// reply, so a section whose Set failed is sent again on the next Save. Record mode adds
		// Pos; for example, getPos() 3 gives "S32,0,255|3".
		for (Section section : m_listSection) {
			if (section.m_bIsChanged) {
				HashMap<String, String> map = new HashMap<String, String>(section.m_mapLabel);
				if (m_mapRecord != null) {
					map.put("Pos", "S32,0,255|" + getPos());
				}
				CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", section.m_strSet, map, section.m_arrayLabel);
				MaApplication.setIsSetPara(true);
			}
		}
	}

	/** The result a record editor returns after a successful save. */
	protected void onSaved(Intent data) {
		// POSITION echoes the caller's value, so the list can put the record back in the row it
		// came from.
		data.putExtra("POSITION", getIntent().getIntExtra("POSITION", 0));
		data.putExtra("HM_DATA", m_mapRecord);
		setResult(RESULT_OK, data);
	}

	/** Replies the page itself does not expect. */
	protected void onReply(StructDocument stDocument) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The size check drops request codes that no longer point at a row.
		if (resultCode == RESULT_OK && requestCode < m_listXmlParam.size()) {
			setValue(requestCode, data.getStringExtra("PARA"));
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	protected Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only replies with what 41222 are handled, and none after the back button has set
			// m_bIsActivityFinished.
			if (m_bIsActivityFinished || msg.what != 41222) {
				return false;
			}
			StructDocument stDocument = (StructDocument) msg.obj;
			String strLabel = stDocument.getLastLabel();
			// A reply counts as the pending Get only while loading in list mode and only when its
			// last label names the current section's Get. The index advances even when Err is not
			// "00", so a failed section is skipped rather than retried.
			if (m_mapRecord == null && m_s32Loading < m_listSection.size()
					&& m_listSection.get(m_s32Loading).m_strGet.equals(strLabel)) {
				Section section = m_listSection.get(m_s32Loading++);
				section.m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
				if ("00".equals(XmlDevice.getLabelResult(section.m_mapLabel.get("Err")))) {
					showSection(section);
				}
				if (m_s32Loading < m_listSection.size()) {
					requestSection();
				}
				return false;
			}
			// Set replies are matched by label. On success in record mode the edited record is set
			// as the result, though the page stays open.
			for (Section section : m_listSection) {
				if (strLabel != null && strLabel.equals(section.m_strSet)) {
					if (XmlDevice.parseSetIsSuccess(stDocument.getDocument(), "Host", strLabel)) {
						section.m_bIsChanged = false;
						if (m_mapRecord != null) {
							onSaved(new Intent());
						}
						ToastUtil.showToastTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showToastTips(R.string.all_ctrl_fail);
					}
					return false;
				}
			}
			onReply(stDocument);
			return false;
		}
	});
}
