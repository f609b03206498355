package com.zxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// Unfinished: written so that MaCaptureActivity compiles; its job belongs to issue 8 (QR code).
public final class ViewfinderView extends View {
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
