package com.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

/**
 * Finds a button by id and gives it a click listener in one call.
 */
public class ButtonUtil {

	public static Button setButtonListener(Activity activity, int id, View.OnClickListener listener) {
		// Searches the whole window from the decor view, not only the content view.
		return setButtonListener(activity.getWindow().getDecorView(), id, listener);
	}

	public static Button setButtonListener(View parent, int id, View.OnClickListener listener) {
		// Precondition: the id exists under parent and is a Button.
		Button button = (Button) parent.findViewById(id);
		button.setOnClickListener(listener);
		return button;
	}

	public static Button setButtonListenerEx(Activity activity, int id, View.OnClickListener listener) {
		return setButtonListener(activity, id, listener);
	}
}
