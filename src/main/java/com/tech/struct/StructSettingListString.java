package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of plain values (zone types, voice types).
 */
public class StructSettingListString {
	/**
	 * Created empty, never null, and filled in place through getList.
	 */
	private List<String> m_list = new ArrayList<String>();

	public List<String> getList() {
		return m_list;
	}
}
