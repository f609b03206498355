package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A filled centre circle; while radiating, rings grow from it to the view's edge and fade, a new one
 * leaving when the last has gone a third of the way.
 */
public class RadiationView extends View
{
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<Float> m_listRadius = new ArrayList<Float>();
	private int m_s32MinRadius;
	private int m_s32Speed;
	private boolean m_bIsRadiating;

	public RadiationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_paint.setColor(0xFF1E88E5);
	}

	// dp
	public void setMinRadius(int radius)
	{
		// Kept in px because onDraw compares it with view sizes in px.
		m_s32MinRadius = ViewUtil.dp2px(radius);
		invalidate();
	}

	// tenths of a dp per 40 ms frame
	public void setSpeed(int speed)
	{
		// The value is converted each frame: speed 15 at density 2 gives dp2px(15) / 10 = 3 px a
		// frame.
		m_s32Speed = speed;
	}

	public void startRadiate()
	{
		m_bIsRadiating = true;
		invalidate();
	}

	public void stopRadiate()
	{
		m_bIsRadiating = false;
		m_listRadius.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		float max = Math.min(x, y);
		// A view no larger than the centre circle gets no rings, which also keeps the alpha
		// divisor above zero.
		if (m_bIsRadiating && max > m_s32MinRadius)
		{
			int size = m_listRadius.size();
			// For example, with min 20 and max 80, a new ring starts once the newest passes 20 +
			// 60 / 3 = 40.
			if (size == 0 || m_listRadius.get(size - 1) > m_s32MinRadius + (max - m_s32MinRadius) / 3)
			{
				m_listRadius.add((float) m_s32MinRadius);
			}
			// The loop runs backwards so remove(i) does not shift rings not yet visited.
			for (int i = m_listRadius.size() - 1; i >= 0; i--)
			{
				float radius = m_listRadius.get(i);
				if (radius >= max)
				{
					m_listRadius.remove(i);
					continue;
				}
				// Alpha falls linearly from 160 at the centre circle to 0 at the edge.
				m_paint.setAlpha((int) (160 * (max - radius) / (max - m_s32MinRadius)));
				canvas.drawCircle(x, y, radius, m_paint);
				m_listRadius.set(i, radius + ViewUtil.dp2px(m_s32Speed) / 10f);
			}
			// Runs at about 25 frames a second. Once stopRadiate clears the flag, the next frame
			// skips this block and the loop ends.
			postInvalidateDelayed(40);
		}
		m_paint.setAlpha(255);
		// Drawn last at full alpha, so it covers the inner rings and undoes their alpha.
		canvas.drawCircle(x, y, m_s32MinRadius, m_paint);
	}
}
