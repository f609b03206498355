package com.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.alrario.R;

/**
 * Wait dialog: a spinner and a line of text ("please wait" unless setText changes it).
 */
public class LoadingDialog extends Dialog
{
	public LoadingDialog(Context context)
	{
		super(context, R.style.DialogBase);
		// tv_text lives in dialog_wait, which setText needs in place.
		setContentView(R.layout.dialog_wait);
	}

	public void setText(int resId)
	{
		((TextView) findViewById(R.id.tv_text)).setText(resId);
	}
}
