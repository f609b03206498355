package com.tech.custom;

/**
 * Row events of a list adapter: action 0 = a value changed in the row, 2 = the row's info button.
 */
public interface CallBackListener {
	/**
	 * position is the row's index in the adapter; the meaning of value depends on action.
	 */
	void onVideoCallBack(int action, int position, String value);
}
