/*
 * Plain mutable holder for one device row, with a getter and setter per field and no checks or
 * defaults beyond zero and null.
 */
package com.tech.struct;

/**
 * One learnt wireless device of the panel: type (1 sensor, 2 remote, 3 switch), panel slot, name
 * and code.
 */
public class StructMainPanelParaMux {
	private int m_s32DevType;
	/**
	 * Panel slot number stored as given; no range is checked here.
	 */
	private int m_s32Position;
	/**
	 * Separate name and ID pairs for remotes, zones and switches; nothing here ties them to
	 * m_s32DevType, so a reader picks the pair by the type itself and the other pairs may be null.
	 */
	private String m_strRemoteName;
	private String m_strRemoteID;
	private String m_strZoneName;
	private String m_strZoneID;
	private String m_strSwitchName;
	private String m_strSwitchID;

	public int getDevType() {
		return m_s32DevType;
	}

	public void setDevType(int devType) {
		m_s32DevType = devType;
	}

	public int getPosition() {
		return m_s32Position;
	}

	public void setPosition(int position) {
		m_s32Position = position;
	}

	public String getRemoteName() {
		return m_strRemoteName;
	}

	public void setRemoteName(String remoteName) {
		m_strRemoteName = remoteName;
	}

	public String getRemoteID() {
		return m_strRemoteID;
	}

	public void setRemoteID(String remoteID) {
		m_strRemoteID = remoteID;
	}

	public String getZoneName() {
		return m_strZoneName;
	}

	public void setZoneName(String zoneName) {
		m_strZoneName = zoneName;
	}

	public String getZoneID() {
		return m_strZoneID;
	}

	public void setZoneID(String zoneID) {
		m_strZoneID = zoneID;
	}

	public String getSwitchName() {
		return m_strSwitchName;
	}

	public void setSwitchName(String switchName) {
		m_strSwitchName = switchName;
	}

	public String getSwitchID() {
		return m_strSwitchID;
	}

	public void setSwitchID(String switchID) {
		m_strSwitchID = switchID;
	}
}
