package com.tencent.android.tpush;

/** Stand-in for the Tencent XG push SDK's pass-through text message (SDK not served; not selected by the app). */
public class XGPushTextMessage {
	private final String m_strContent;

	public XGPushTextMessage(String content) {
		m_strContent = content;
	}

	public String getContent() {
		return m_strContent;
	}
}
