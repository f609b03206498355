package com.tencent.android.tpush;

/** Stand-in for the Tencent XG push SDK's operation callback (SDK not served; not selected by the app). */
public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
