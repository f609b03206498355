/*
 * ListView adapter over the list of StructXmlParam rows it is given, which the owning page keeps
 * filling. getItemViewType first settles each row's type through getType, writing it into the row,
 * and picks one of seven layouts; getView then binds that layout according to the type. In-row
 * switches and number fields write the new value into the row and report it through the listener,
 * so the owning page can record the change.
 */
package com.miledor.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;
import com.view.SlipButton;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of xml values. A row without a type gets it from its value's head: BOL slip button, TYP selector,
 * S32 number (edited in the row on a number page, else text), a panel time date, any other text.
 * In-row changes go to the CallBackListener as (0, row, value); the search row's info button as (2, row, null).
 */
public class AdapterXmlParam extends BaseAdapter {
	/**
	 * Indexed by the view type from getItemViewType; getViewTypeCount returns its length, so a
	 * recycled view always comes from the same layout.
	 */
	private static final int[] LAYOUTS = {R.layout.item_ma_simple_edit, R.layout.item_ma_simple_edit_number,
			R.layout.item_ma_enable_slide, R.layout.item_ma_pair_text, R.layout.item_two_row_text,
			R.layout.item_system_logs, R.layout.item_ma_search_dev};
	private Context m_context;
	private List<StructXmlParam> m_list;
	private CallBackListener m_callBackListener;
	/**
	 * Affects only rows whose type is still unset when they are first shown.
	 */
	private boolean m_bIsNumberPage;
	/**
	 * Fallback names for selector rows that carry none.
	 */
	private String[] m_arraySelectors;

	public AdapterXmlParam(Context context, List<StructXmlParam> list) {
		m_context = context;
		m_list = list;
	}

	public void setCallBackListener(CallBackListener listener) {
		m_callBackListener = listener;
	}

	public void setIsNumberPage(boolean bIsNumberPage) {
		m_bIsNumberPage = bIsNumberPage;
	}

	public void setSelectors(String[] selectors) {
		m_arraySelectors = selectors;
	}

	@Override
	public int getCount() {
		// A null list counts as no rows.
		return m_list == null ? 0 : m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return LAYOUTS.length;
	}

	@Override
	public int getItemViewType(int position) {
		StructXmlParam item = m_list.get(position);
		// The two-row display overrides the type and skips getType; getView returns early for that
		// layout.
		if (item.getDisplayType() == StructXmlParam.TYPE_DISPLAY_TWO_ROW) {
			return 4;
		}
		switch (getType(item)) {
			case StructXmlParam.TYPE_NUMBER:
				return 1;
			case StructXmlParam.TYPE_SLIP_BUTTON:
			case StructXmlParam.TYPE_SMART_SWITCH:
				return 2;
			case StructXmlParam.TYPE_PAIR_TEXT:
				return 3;
			case StructXmlParam.TYPE_LOGS:
				return 5;
			case StructXmlParam.TYPE_SEARCH_IPC:
				return 6;
			default:
				return 0;
		}
	}

	/**
	 * The row's type, derived from the value's head (and written back) while it is unset; a selector's
	 * position always follows its value.
	 */
	private int getType(StructXmlParam item) {
		String strVal = item.getXmlVal();
		String strHead = getHead(strVal);
		// Type -1 marks a row not yet typed. Once a type is set, later changes to the value or to
		// m_bIsNumberPage do not retype the row.
		if (item.getType() == -1) {
			if (strVal == null) {
				item.setType(StructXmlParam.TYPE_TEXT_RO);
			} else if (strHead.startsWith("BOL")) {
				item.setType(StructXmlParam.TYPE_SLIP_BUTTON);
			} else if (strHead.startsWith("TYP")) {
				item.setType(StructXmlParam.TYPE_SELECTOR);
			} else if (strHead.startsWith("S32")) {
				item.setType(m_bIsNumberPage ? StructXmlParam.TYPE_NUMBER : StructXmlParam.TYPE_TEXT);
			} else if (XmlDevice.getStrResult(strVal).matches("\\d{4}(\\.\\d{2}){5}")) {
				item.setType(StructXmlParam.TYPE_DATE);
			} else {
				item.setType(StructXmlParam.TYPE_TEXT);
			}
		}
		if (item.getType() == StructXmlParam.TYPE_SELECTOR && strVal != null) {
			item.setSelPosition(XmlDevice.getS32Value(strVal));
		}
		return item.getType();
	}

	private static String getHead(String strVal) {
		// The head is everything before the first bar, or "" when there is no bar; for example,
		// "S32,0,255|12" gives "S32,0,255".
		return strVal == null || strVal.indexOf('|') < 0 ? "" : strVal.substring(0, strVal.indexOf('|'));
	}

	/**
	 * Shown text of an xml value: the part after the bar (the whole text without one), a password as stars.
	 */
	private static String getShowValue(String strVal) {
		String strValue = strVal == null || strVal.indexOf('|') < 0 ? strVal : XmlDevice.getStrResult(strVal);
		if (getHead(strVal).startsWith("PWD")) {
			// Each character becomes one star, so only the length shows.
			return strValue.replaceAll(".", "*");
		}
		return StringUtil.formatDateTime(strValue);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final StructXmlParam item = m_list.get(position);
		int s32Layout = LAYOUTS[getItemViewType(position)];
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(m_context).inflate(s32Layout, parent, false);
		}
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		TextView tvArea = (TextView) view.findViewById(R.id.tv_area);
		if (tvTitle != null) {
			// Pair rows take their title from getTitle; other rows show the option name.
			tvTitle.setText(item.getType() == StructXmlParam.TYPE_PAIR_TEXT ? item.getTitle() : item.getOptionName());
		}
		if (tvArea != null) {
			tvArea.setVisibility(setAreaText(tvArea, item.getDevArea()) ? View.VISIBLE : View.GONE);
		}
		// This layout is chosen only for the two-row display, whatever the row's type.
		if (s32Layout == R.layout.item_two_row_text) {
			tvContent.setText(getShowValue(item.getXmlVal()));
			return view;
		}
		// Types are already set here, because getItemViewType, called above, ran getType on this
		// row.
		switch (item.getType()) {
			case StructXmlParam.TYPE_NUMBER:
				bindNumber((EditText) view.findViewById(R.id.edt_edit), item, position);
				break;
			case StructXmlParam.TYPE_SLIP_BUTTON:
			case StructXmlParam.TYPE_SMART_SWITCH:
				bindSwitch((SlipButton) view.findViewById(R.id.sbtn_enable), item, position);
				break;
			case StructXmlParam.TYPE_PAIR_TEXT:
				tvContent.setText(getShowValue(item.getContent()));
				((TextView) view.findViewById(R.id.tv_title2)).setText(item.getTitle2());
				((TextView) view.findViewById(R.id.tv_content2)).setText(getShowValue(item.getContent2()));
				break;
			case StructXmlParam.TYPE_LOGS:
				HashMap<String, String> map = item.getMapLabel();
				((TextView) view.findViewById(R.id.tv_log_time)).setText(StringUtil.formatDateTime(XmlDevice.getStrResult(map.get("Time"))));
				((TextView) view.findViewById(R.id.tv_log_event)).setText(XmlDevice.getStrResult(map.get("Event")));
				((TextView) view.findViewById(R.id.tv_log_zone)).setText(XmlDevice.getStrResult(map.get("Zone")));
				TextView tvLogArea = (TextView) view.findViewById(R.id.tv_log_area);
				tvLogArea.setText(XmlDevice.getStrResult(map.get("Area")));
				// The area column shows only on login DevType 2.
				tvLogArea.setVisibility(MaApplication.getLoginDevType() == 2 ? View.VISIBLE : View.GONE);
				break;
			case StructXmlParam.TYPE_SEARCH_IPC:
				((TextView) view.findViewById(R.id.tv_name)).setText(XmlDevice.getStrResult(item.getMapLabel().get("DevName")));
				((TextView) view.findViewById(R.id.tv_did)).setText(XmlDevice.getStrResult(item.getMapLabel().get("Did")));
				view.findViewById(R.id.btn_info).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (m_callBackListener != null) {
							m_callBackListener.onVideoCallBack(2, position, null);
						}
					}
				});
				break;
			case StructXmlParam.TYPE_SELECTOR:
				// A position outside the names, or no names at all, falls back to the value text.
				String[] arrayNames = item.getSelectorNames() != null ? item.getSelectorNames() : m_arraySelectors;
				int s32Sel = item.getSelPosition();
				tvContent.setText(arrayNames != null && s32Sel >= 0 && s32Sel < arrayNames.length
						? arrayNames[s32Sel] : XmlDevice.getStringTypeValue(item.getXmlVal()));
				break;
			default:
				tvContent.setText(getShowValue(item.getXmlVal()));
				// Head and read-only rows hide the arrow.
				view.findViewById(R.id.iv_arrow).setVisibility(item.getType() == StructXmlParam.TYPE_TEXT_RO
						|| item.getType() == StructXmlParam.TYPE_HEAD_TIPS ? View.GONE : View.VISIBLE);
				break;
		}
		return view;
	}

	/**
	 * Area marks of a 4-char mask (char i from the right = area i+1); false when there are none.
	 */
	private boolean setAreaText(TextView tv, String strArea) {
		// For example, "0101" shows areas 1 and 3; a mask of any other length hides the view.
		if (strArea == null || strArea.length() != 4) {
			return false;
		}
		StringBuilder sb = new StringBuilder(m_context.getString(R.string.all_area));
		for (int i = 0; i < 4; i++) {
			if (strArea.charAt(3 - i) == '1') {
				sb.append(' ').append(i + 1);
			}
		}
		tv.setText(sb);
		return true;
	}

	private void bindSwitch(SlipButton sbtn, final StructXmlParam item, final int position) {
		final boolean bIsSmart = item.getType() == StructXmlParam.TYPE_SMART_SWITCH;
		// Smart switches read their status from a separate value and report a bare "T" or "F"
		// without changing the row. Plain switches store "BOL|T" or "BOL|F" in the row and report
		// that.
		sbtn.setCheck("T".equals(XmlDevice.getLabelResult(bIsSmart ? item.getSwitchStatusXmlVal() : item.getXmlVal())));
		sbtn.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(View v, boolean checkState) {
				String strValue = checkState ? "T" : "F";
				if (!bIsSmart) {
					strValue = "BOL|" + strValue;
					item.setXmlVal(strValue);
				}
				if (m_callBackListener != null) {
					m_callBackListener.onVideoCallBack(0, position, strValue);
				}
			}
		});
	}

	/**
	 * A number edited in the row: a value inside the head's range "S32,min,max" is stored and reported
	 * at once, any other gets an error mark.
	 */
	private void bindNumber(final EditText edt, final StructXmlParam item, final int position) {
		// A recycled field still carries the previous row's watcher in its tag; removing it first
		// keeps setText below from writing this row's value into that other row.
		if (edt.getTag() instanceof TextWatcher) {
			edt.removeTextChangedListener((TextWatcher) edt.getTag());
		}
		final String strHead = getHead(item.getXmlVal());
		String[] arrayHead = strHead.split(",");
		// The bounds come from the head: "S32,0,255" gives 0 to 255, and a head with fewer than
		// three parts leaves the range open.
		final int s32Min = arrayHead.length > 2 ? XmlDevice.getS32Value("|" + arrayHead[1]) : Integer.MIN_VALUE;
		final int s32Max = arrayHead.length > 2 ? XmlDevice.getS32Value("|" + arrayHead[2]) : Integer.MAX_VALUE;
		// setText runs before the new watcher is added, so showing the value is not reported as an
		// edit; the previous row's error mark is also cleared.
		edt.setText(XmlDevice.getStrResult(item.getXmlVal()));
		edt.setError(null);
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With a range of 0~255, typing "300" only shows the error and leaves the row
				// unchanged, while "12" stores "S32,0,255|12" and reports it with index 0.
				if (!StringUtil.isRegNumVal(s.toString(), s32Min, s32Max)) {
					edt.setError(m_context.getString(R.string.all_number_range_err) + " " + s32Min + "~" + s32Max);
					return;
				}
				item.setXmlVal(strHead + "|" + s.toString());
				if (m_callBackListener != null) {
					m_callBackListener.onVideoCallBack(0, position, item.getXmlVal());
				}
			}
		};
		edt.addTextChangedListener(watcher);
		edt.setTag(watcher);
	}
}
