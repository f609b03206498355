/*
 * Draws a pill-shaped on/off switch whose state is one flag. A tap goes through performClick,
 * which flips the flag and calls the listener. setCheck only changes the flag and redraws, so
 * setting it from code never calls the listener.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.util.ViewUtil;

/**
 * On/off switch: a tap flips it and tells the listener; setCheck sets it silently.
 */
public class SlipButton extends View
{
	public interface OnChangedListener
	{
		void OnChanged(View v, boolean checkState);
	}

	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_rect = new RectF();
	private boolean m_bIsCheck;
	private OnChangedListener m_listener;

	public SlipButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
	}

	public void setCheck(boolean bIsCheck)
	{
		m_bIsCheck = bIsCheck;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener listener)
	{
		m_listener = listener;
	}

	@Override
	public boolean performClick()
	{
		// The state flips before the listener runs, so the listener gets the new value, and super
		// still fires any click listener.
		setCheck(!m_bIsCheck);
		if (m_listener != null)
		{
			m_listener.OnChanged(this, m_bIsCheck);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The default size is 52 × 30 dp, which resolveSize gives up when the parent asks for an
		// exact or smaller size.
		setMeasuredDimension(resolveSize(ViewUtil.dp2px(52), widthMeasureSpec), resolveSize(ViewUtil.dp2px(30), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float h = getHeight();
		m_rect.set(0, 0, getWidth(), h);
		m_paint.setColor(m_bIsCheck ? 0xFF1E88E5 : 0xFFBDBDBD);
		canvas.drawRoundRect(m_rect, h / 2, h / 2, m_paint);
		m_paint.setColor(0xFFFFFFFF);
		// The knob's radius is h/2 - 3 px and it is centred h/2 from the left or right end. At 52
		// × 30 px it sits at x=15 when off and x=37 when on.
		canvas.drawCircle(m_bIsCheck ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 3, m_paint);
	}
}
