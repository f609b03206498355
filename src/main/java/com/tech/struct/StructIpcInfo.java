/*
 * Plain mutable holder with a getter and setter per field and no checks; every field stays null
 * until its setter runs.
 */
package com.tech.struct;

/**
 * One camera bound to the panel, as the panel lists it (values without their type prefix).
 */
public class StructIpcInfo {
	/**
	 * Each value is kept as the string given to its setter, so Zone and Enable stay text and any
	 * conversion is left to the caller.
	 */
	private String m_strDid;
	private String m_strUserId;
	private String m_strUserPsw;
	private String m_strZone;
	private String m_strEnable;

	public String getDid() {
		return m_strDid;
	}

	public void setDid(String did) {
		m_strDid = did;
	}

	public String getUserId() {
		return m_strUserId;
	}

	public void setUserId(String userId) {
		m_strUserId = userId;
	}

	public String getUserPsw() {
		return m_strUserPsw;
	}

	public void setUserPsw(String userPsw) {
		m_strUserPsw = userPsw;
	}

	public String getZone() {
		return m_strZone;
	}

	public void setZone(String zone) {
		m_strZone = zone;
	}

	public String getEnable() {
		return m_strEnable;
	}

	public void setEnable(String enable) {
		m_strEnable = enable;
	}
}
