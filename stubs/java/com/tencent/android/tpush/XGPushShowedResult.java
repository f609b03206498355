package com.tencent.android.tpush;

/** Stand-in for the Tencent XG push SDK's notification-shown result (SDK not served; not selected by the app). */
public class XGPushShowedResult {
}
