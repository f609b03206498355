package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page of a paged list whose items carry fields: offset is the index of the page's first item.
 */
public class StructMutilList {
	/**
	 * Created once and never null; callers add items through getList, since there is no setter.
	 */
	private List<HashMap<String, String>> m_list = new ArrayList<HashMap<String, String>>();
	private int m_s32Total;
	private int m_s32Offset;

	public List<HashMap<String, String>> getList() {
		return m_list;
	}

	public int getTotal() {
		return m_s32Total;
	}

	public void setTotal(int total) {
		m_s32Total = total;
	}

	public int getOffset() {
		return m_s32Offset;
	}

	public void setOffset(int offset) {
		m_s32Offset = offset;
	}
}
