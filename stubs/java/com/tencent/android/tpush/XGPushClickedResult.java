package com.tencent.android.tpush;

/** Stand-in for the Tencent XG push SDK's notification-click result (SDK not served; not selected by the app). */
public class XGPushClickedResult {
	private final long m_s64ActionType;
	private final String m_strContent;

	public XGPushClickedResult(long actionType, String content) {
		m_s64ActionType = actionType;
		m_strContent = content;
	}

	public long getActionType() {
		return m_s64ActionType;
	}

	public String getContent() {
		return m_strContent;
	}
}
