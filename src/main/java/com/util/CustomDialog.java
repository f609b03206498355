package com.util;

import android.content.Context;

/**
 * The confirm dialog of com.tech.custom.CustomDialog under the name some screens import.
 */
public class CustomDialog extends com.tech.custom.CustomDialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder extends com.tech.custom.CustomDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		public CustomDialog create() {
			// Overridden so create returns this subclass, and callers keep the com.util type.
			return build(new CustomDialog(m_context));
		}
	}
}
