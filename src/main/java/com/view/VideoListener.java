package com.view;

/**
 * Player events of a VideoSurface (codes: see VideoSurface.VPCallBack).
 */
public interface VideoListener
{
	/**
	 * VideoSurface calls this on player events. RealView takes them and ignores them.
	 */
	void onVideoCallBack(int code, int param);
}
