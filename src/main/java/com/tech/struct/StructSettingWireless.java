/*
 * Filled by XmlDevice.parseWireless: one of the two lists gets the page's items, and offset, total
 * and the continue flag tell the caller whether another page is needed.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of wireless codes or wireless switches. Offset is where the next page starts.
 */
public class StructSettingWireless {
	private List<String> m_list = new ArrayList<String>();
	private List<WifiSwitch> m_listWifiSwitch = new ArrayList<WifiSwitch>();
	/**
	 * Set to -1 by the parser when Err holds no number.
	 */
	private int m_s32ErrNo;
	private int m_s32Total;
	/**
	 * Worked case: a reply with Offset 10 and five items stores 15; with Total 20 the continue
	 * flag is true, with Total 15 it is false.
	 */
	private int m_s32Offset;
	/**
	 * False on an empty page even when Total is larger, so an empty reply never asks for more.
	 */
	private boolean m_bIsReqContinue;

	/**
	 * Holds only the Mac value, already stripped of its type head.
	 */
	public static class WifiSwitch {
		private String m_strMac;

		public WifiSwitch(String mac) {
			m_strMac = mac;
		}

		public String getMac() {
			return m_strMac;
		}
	}

	public List<String> getList() {
		return m_list;
	}

	public List<WifiSwitch> getWifiSwitchList() {
		return m_listWifiSwitch;
	}

	public int getErrNo() {
		return m_s32ErrNo;
	}

	public void setErrNo(int errNo) {
		m_s32ErrNo = errNo;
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

	public boolean isReqContinue() {
		return m_bIsReqContinue;
	}

	public void setIsReqContinue(boolean isReqContinue) {
		m_bIsReqContinue = isReqContinue;
	}
}
