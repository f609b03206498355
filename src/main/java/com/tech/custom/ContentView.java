/*
 * Wraps a full-size Drawl in a frame so the pad can be added to a parent layout. setAnswer passes
 * through, which also resets the pad's wrong count and stroke.
 */
package com.tech.custom;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holder of the gesture-lock pad (Drawl); setParentView puts it into a screen's layout.
 */
public class ContentView extends FrameLayout {
	private final Drawl m_drawl;

	public ContentView(Context context, String strAnswer, Drawl.GestureCallBack callBack) {
		super(context);
		m_drawl = new Drawl(context, strAnswer, callBack);
		addView(m_drawl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setParentView(ViewGroup parent) {
		// Fills the parent. Adding it to a second parent without removing it first throws, since a
		// view can have only one parent.
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAnswer(String strAnswer) {
		m_drawl.setAnswer(strAnswer);
	}
}
