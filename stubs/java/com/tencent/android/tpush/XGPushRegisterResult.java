package com.tencent.android.tpush;

/** Stand-in for the Tencent XG push SDK's register result (SDK not served; not selected by the app). */
public class XGPushRegisterResult {
	private final String m_strToken;

	public XGPushRegisterResult(String token) {
		m_strToken = token;
	}

	public String getToken() {
		return m_strToken;
	}
}
