/*
 * Darkens everything except a centred square and sweeps a line down the square. Only that square
 * is redrawn, every 20 ms.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alrario.R;

/**
 * Drawn over the camera preview: a dimmed mask around a centred square with a moving scan line.
 */
public final class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 20L;
	private final Paint m_paint = new Paint();
	private int m_s32LinePos;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The square's side is three fifths of the shorter side. A 1080×1920 view gives side 648,
		// left 216 and top 636.
		int w = getWidth(), h = getHeight(), side = Math.min(w, h) * 3 / 5;
		int left = (w - side) / 2, top = (h - side) / 2, right = left + side, bottom = top + side;
		m_paint.setColor(getResources().getColor(R.color.viewfinder_mask));
		canvas.drawRect(0, 0, w, top, m_paint);
		canvas.drawRect(0, top, left, bottom, m_paint);
		canvas.drawRect(right, top, w, bottom, m_paint);
		canvas.drawRect(0, bottom, w, h, m_paint);
		if (side > 0) {
			// The line moves 5 px per frame and the modulo wraps it back to the top. With side 0
			// no frame is scheduled and the modulo is never reached.
			m_s32LinePos = (m_s32LinePos + 5) % side;
			m_paint.setColor(getResources().getColor(R.color.possible_result_points));
			canvas.drawRect(left, top + m_s32LinePos, right, top + m_s32LinePos + 2, m_paint);
			postInvalidateDelayed(ANIMATION_DELAY, left, top, right, bottom);
		}
	}

	public void drawViewfinder() {
		invalidate();
	}
}
