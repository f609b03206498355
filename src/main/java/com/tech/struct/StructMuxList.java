package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list held either as field maps (labelData) or as raw leaf values (stringData).
 */
public class StructMuxList {
	/**
	 * Each parse fills only one of the two lists; the other stays empty, never null.
	 */
	private List<Object> m_listLabelData = new ArrayList<Object>();
	private List<String> m_listStringData = new ArrayList<String>();
	/**
	 * Both lists are created here and filled in place through the getters.
	 */
	private int m_s32Total;
	private int m_s32Offset;

	public List<Object> getLabelData() {
		return m_listLabelData;
	}

	public List<String> getStringData() {
		return m_listStringData;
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
