package com.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One video tile: a VideoSurface (player) filling a frame that can show a border and reports taps.
 */
public class RealView extends FrameLayout implements VideoListener
{
	/**
	 * mask is the one given to the constructor. param is always 0 from this class.
	 */
	public interface ICallBack
	{
		void onClickView(int mask, int param);
	}

	private final VideoSurface m_videoSurface;
	private final int m_s32Mask;

	public RealView(Context context, int mask)
	{
		super(context);
		m_s32Mask = mask;
		m_videoSurface = new VideoSurface(context, mask);
		m_videoSurface.setVideoListener(this);
		// The surface fills the frame. Only the padding from setShowBorder lets the background
		// show around it.
		addView(m_videoSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShowBorder(boolean bIsShow)
	{
		// Padding is in px, so the border does not scale with density.
		int s32Border = bIsShow ? 2 : 0;
		setPadding(s32Border, s32Border, s32Border, s32Border);
		// 0 is fully transparent, so no border shows.
		setBackgroundColor(bIsShow ? 0xFF1E88E5 : 0);
	}

	// A local file needs no device link: nothing to set up for it.
	public void setPlayFileMode()
	{
	}

	/**
	 * This replaces any earlier click listener on the frame. callBack is called without a null
	 * check.
	 */
	public void setOnClick(final ICallBack callBack)
	{
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Every tap reports the tile's own mask, so one callback can serve many tiles.
				callBack.onClickView(m_s32Mask, 0);
			}
		});
	}

	// The player's events have no use here yet; taking them keeps VideoSurface from a null listener.
	@Override
	public void onVideoCallBack(int code, int param)
	{
	}

	public boolean isPlay()
	{
		return m_videoSurface.isPlay();
	}

	public boolean isAudio()
	{
		return m_videoSurface.isAudio();
	}

	public boolean isFast()
	{
		return m_videoSurface.isFast();
	}

	public void setFast()
	{
		m_videoSurface.setFast();
	}

	public void setNormal()
	{
		m_videoSurface.setNormal();
	}

	public void startPlayLocalFile(String strPath)
	{
		m_videoSurface.startPlayLocalFile(strPath);
	}

	public void stopPlayLocalFile()
	{
		m_videoSurface.stopPlayLocalFile();
	}

	public void stopPlayback()
	{
		m_videoSurface.stopPlayback();
	}

	public boolean shotScreen()
	{
		return m_videoSurface.shotScreen();
	}

	public void destroy()
	{
		m_videoSurface.finalClose();
	}
}
