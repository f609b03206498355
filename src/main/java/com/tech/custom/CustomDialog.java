/*
 * Builder collects a title, a message, two button texts and their listeners. build then inflates
 * dialog_base into a CustomDialog and binds them. Any text left null hides its view, buttons
 * included. A button with no listener just dismisses the dialog. A button with a listener hands
 * that listener the dialog and which button, so dismissing is then up to the listener.
 */
package com.tech.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrario.R;

/**
 * Confirm dialog (dialog_base): title, message and up to two buttons, each handing the dialog to its listener.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.DialogBase);
	}

	public static class Builder {
		protected final Context m_context;
		private String m_strTitle;
		private String m_strMessage;
		private String m_strPositive;
		private String m_strNegative;
		private DialogInterface.OnClickListener m_positiveListener;
		private DialogInterface.OnClickListener m_negativeListener;

		public Builder(Context context) {
			m_context = context;
		}

		public Builder setTitle(int resId) {
			// Resource overloads resolve the text at once through the context and delegate to the
			// String setters.
			return setTitle(m_context.getString(resId));
		}

		public Builder setTitle(String strTitle) {
			m_strTitle = strTitle;
			return this;
		}

		public Builder setMessage(int resId) {
			return setMessage(m_context.getString(resId));
		}

		public Builder setMessage(String strMessage) {
			m_strMessage = strMessage;
			return this;
		}

		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
			m_strPositive = m_context.getString(resId);
			m_positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
			m_strNegative = m_context.getString(resId);
			m_negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			return build(new CustomDialog(m_context));
		}

		/**
		 * Generic so a subclassed builder can pass its own CustomDialog subtype and get it back
		 * typed. setContentView must come first, because the lookups below search that layout.
		 */
		protected <T extends CustomDialog> T build(T dialog) {
			dialog.setContentView(R.layout.dialog_base);
			setText(dialog, R.id.tv_title, m_strTitle);
			setText(dialog, R.id.tv_content, m_strMessage);
			setButton(dialog, R.id.btn_positive, m_strPositive, m_positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.btn_negative, m_strNegative, m_negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private static void setText(Dialog dialog, int id, String strText) {
			TextView tv = (TextView) dialog.findViewById(id);
			tv.setText(strText);
			// Null hides the view with GONE, so it takes no space. An empty string keeps it
			// visible but blank.
			tv.setVisibility(strText == null ? View.GONE : View.VISIBLE);
		}

		private static void setButton(final Dialog dialog, int id, String strText, final DialogInterface.OnClickListener listener, final int which) {
			Button btn = (Button) dialog.findViewById(id);
			// A Button is a TextView, so this also hides a button whose label was never set.
			setText(dialog, id, strText);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener, dialog and which are captured final for the click handler.
					if (listener == null) {
						dialog.dismiss();
					} else {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
