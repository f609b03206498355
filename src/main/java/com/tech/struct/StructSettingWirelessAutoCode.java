package com.tech.struct;

/**
 * The result of a wireless code study: error number, learnt code and device type.
 */
public class StructSettingWirelessAutoCode {
	/**
	 * -1 when the reply had no numeric Err; "00" gives 0.
	 */
	private int m_s32ErrNo;
	private String m_strCode;
	/**
	 * setWirelessSave sends this back unchanged as Type.
	 */
	private int m_s32Type;

	public int getErrNo() {
		return m_s32ErrNo;
	}

	public void setErrNo(int errNo) {
		m_s32ErrNo = errNo;
	}

	public String getCode() {
		return m_strCode;
	}

	public void setCode(String code) {
		m_strCode = code;
	}

	public int getType() {
		return m_s32Type;
	}

	public void setType(int type) {
		m_s32Type = type;
	}
}
