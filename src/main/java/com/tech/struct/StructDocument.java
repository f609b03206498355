package com.tech.struct;

import org.w3c.dom.Document;

/**
 * One parsed reply: the document, its first three labels and the label it is routed on.
 */
public class StructDocument {
	/**
	 * The getters return the stored references and the array is not copied, so a caller's later
	 * change to it shows here.
	 */
	private Document m_document;
	private String[] m_arrayLabels;
	private String m_strLastLabel;

	public Document getDocument() {
		return m_document;
	}

	public void setDocument(Document document) {
		m_document = document;
	}

	public String[] getArrayLabels() {
		return m_arrayLabels;
	}

	public void setArrayLabels(String[] arrayLabels) {
		m_arrayLabels = arrayLabels;
	}

	public String getLastLabel() {
		return m_strLastLabel;
	}

	public void setLastLabel(String lastLabel) {
		m_strLastLabel = lastLabel;
	}
}
