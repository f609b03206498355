package com.tech.struct;

/**
 * One local recording and whether it is locked against deletion.
 */
public class StructFile {
	private String m_strFilePath;
	private boolean m_bIsLock;

	public String getFilePath() {
		return m_strFilePath;
	}

	public void setFilePath(String filePath) {
		m_strFilePath = filePath;
	}

	public boolean isLock() {
		return m_bIsLock;
	}

	/**
	 * Changes only this object; the saved lock marks are written by RecordFileManage.markLockFile.
	 */
	public void setLock(boolean isLock) {
		m_bIsLock = isLock;
	}
}
