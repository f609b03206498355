package com.tech.struct;

/**
 * One row of a simple settings list: caption, shown content and row type (StructXmlParam.TYPE_*).
 */
public class StructEditItem {
	private String m_strTitle;
	private String m_strContent;
	private int m_s32Type;

	public StructEditItem(String title, String content, int type) {
		m_strTitle = title;
		m_strContent = content;
		m_s32Type = type;
	}

	public String getTitle() {
		return m_strTitle;
	}

	public String getContent() {
		return m_strContent;
	}

	/**
	 * Only the content can change: an edit replaces the shown value, while title and type stay as
	 * built.
	 */
	public void setContent(String content) {
		m_strContent = content;
	}

	public int getType() {
		return m_s32Type;
	}
}
