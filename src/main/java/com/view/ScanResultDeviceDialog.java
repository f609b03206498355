/*
 * Builds a DialogBase-styled dialog around a view the caller supplies. create uses whatever view
 * the Builder holds, so setContentView must be called before it.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.alrario.R;

/**
 * Dialog showing a scanned device; the caller supplies the whole content view.
 */
public class ScanResultDeviceDialog extends Dialog
{
	public ScanResultDeviceDialog(Context context)
	{
		super(context, R.style.DialogBase);
	}

	public static class Builder
	{
		private final Context m_context;
		private View m_view;

		public Builder(Context context)
		{
			m_context = context;
		}

		public Builder setContentView(View view)
		{
			m_view = view;
			return this;
		}

		public Dialog create()
		{
			ScanResultDeviceDialog dialog = new ScanResultDeviceDialog(m_context);
			dialog.setContentView(m_view);
			// Touches outside the dialog do not close it.
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}
}
