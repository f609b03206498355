/*
 * Keeps the stroke as an ordered list of point indices 0-8. Touch events fill the list, and it is
 * cleared when a stroke starts or ends. onDraw paints from that list plus the last touch position.
 * Point positions are computed from the current size on every use, so the pad follows layout
 * changes. finishInput turns the list into the password, compares it with the answer and counts
 * wrong strokes in a row.
 */
package com.tech.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture-lock pad: 3x3 points numbered 1-9 row by row in the largest centred square. A stroke joins the
 * points it touches; the password is their numbers in order ("1235"). When the stroke ends: onInputPwd(count),
 * then with no answer set onSavePwd(password), else onGestureEvent(password equals answer); every
 * MAX_WRONG-th wrong stroke in a row also gives onUnmatchedExceedBoundary.
 */
public class Drawl extends View {
	public interface GestureCallBack {
		void onInputPwd(int count);

		void onGestureEvent(boolean matched);

		void onUnmatchedExceedBoundary();

		void onBlockSelected(int cId);

		void onSavePwd(String strPwd);
	}

	private static final int MAX_WRONG = 5;
	private final GestureCallBack m_callBack;
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Indices 0-8 in touch order, each at most once; callers see index + 1.
	 */
	private final List<Integer> m_listPath = new ArrayList<Integer>();
	private String m_strAnswer;
	/**
	 * Wrong strokes in a row. A match, reaching MAX_WRONG, or setAnswer resets it to 0.
	 */
	private int m_s32WrongCnt;
	private float m_fX;
	private float m_fY;

	public Drawl(Context context, String strAnswer, GestureCallBack callBack) {
		super(context);
		m_strAnswer = strAnswer;
		m_callBack = callBack;
		m_paint.setStrokeWidth(6);
	}

	public void setAnswer(String strAnswer) {
		m_strAnswer = strAnswer;
		m_s32WrongCnt = 0;
		m_listPath.clear();
		invalidate();
	}

	private float getSide() {
		return Math.min(getWidth(), getHeight());
	}

	private float getPointX(int index) {
		// Column index%3 sits at 1/6, 3/6 or 5/6 of the square, offset by half the spare width.
		// Example: in a 600x900 view the side is 600, so index 4 is at x = 0 + 600*3/6 = 300.
		return (getWidth() - getSide()) / 2 + getSide() * (index % 3 * 2 + 1) / 6;
	}

	private float getPointY(int index) {
		// Row index/3 works the same way on the height. In the same 600x900 view, index 4 is at y
		// = 150 + 300 = 450, the centre.
		return (getHeight() - getSide()) / 2 + getSide() * (index / 3 * 2 + 1) / 6;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		m_fX = event.getX();
		m_fY = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new stroke starts empty, then falls into the move case so the down point
				// itself can select a point.
				m_listPath.clear();
				// fall through
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < 9; i++) {
					// Hit radius is side/8, e.g. 75 px for side 600, which is larger than the
					// drawn circle radius side/14. Points already in the path are skipped. One
					// event can add several points, in index order.
					if (!m_listPath.contains(i) && Math.hypot(m_fX - getPointX(i), m_fY - getPointY(i)) < getSide() / 8) {
						m_listPath.add(i);
						m_callBack.onBlockSelected(i + 1);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Reports the stroke before the path is cleared; cancel clears without reporting.
				finishInput();
				// fall through
			case MotionEvent.ACTION_CANCEL:
				m_listPath.clear();
				break;
		}
		invalidate();
		return true;
	}

	private void finishInput() {
		// A tap that touched no point produces no callback at all.
		if (m_listPath.isEmpty()) {
			return;
		}
		StringBuilder sbPwd = new StringBuilder();
		for (int index : m_listPath) {
			sbPwd.append(index + 1);
		}
		m_callBack.onInputPwd(m_listPath.size());
		// A null or empty answer means setting mode: the password is handed out, not compared, and
		// no wrong count is kept.
		if (m_strAnswer == null || m_strAnswer.length() == 0) {
			m_callBack.onSavePwd(sbPwd.toString());
			return;
		}
		boolean bIsMatched = m_strAnswer.equals(sbPwd.toString());
		m_callBack.onGestureEvent(bIsMatched);
		// Example with MAX_WRONG 5: four misses give counts 1-4, and the fifth triggers
		// onUnmatchedExceedBoundary and restarts the count at 0. Any match in between resets it.
		m_s32WrongCnt = bIsMatched ? 0 : m_s32WrongCnt + 1;
		if (m_s32WrongCnt >= MAX_WRONG) {
			m_s32WrongCnt = 0;
			m_callBack.onUnmatchedExceedBoundary();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		m_paint.setColor(0xFF1E88E5);
		// Joins consecutive path points, then draws from the last point to the finger. Once a
		// stroke ends the list is empty, so only the circles remain.
		for (int i = 1; i < m_listPath.size(); i++) {
			canvas.drawLine(getPointX(m_listPath.get(i - 1)), getPointY(m_listPath.get(i - 1)), getPointX(m_listPath.get(i)), getPointY(m_listPath.get(i)), m_paint);
		}
		if (!m_listPath.isEmpty()) {
			int last = m_listPath.get(m_listPath.size() - 1);
			canvas.drawLine(getPointX(last), getPointY(last), m_fX, m_fY, m_paint);
		}
		for (int i = 0; i < 9; i++) {
			m_paint.setColor(m_listPath.contains(i) ? 0xFF1E88E5 : 0xFFBDBDBD);
			canvas.drawCircle(getPointX(i), getPointY(i), getSide() / 14, m_paint);
		}
	}
}
