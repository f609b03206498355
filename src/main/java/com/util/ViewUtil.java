package com.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Finds a view by id and gives it a listener in one call; dp to px conversion.
 */
public class ViewUtil {

	public static View setViewListener(Activity activity, int id, View.OnClickListener listener) {
		// The decor view holds the whole window, so the same views are found as with
		// activity.findViewById.
		return setViewListener(activity.getWindow().getDecorView(), id, listener);
	}

	public static View setViewListener(View parent, int id, View.OnClickListener listener) {
		View view = parent.findViewById(id);
		// An id not in the tree gives null here, and this line throws.
		view.setOnClickListener(listener);
		return view;
	}

	public static View setViewListenerEx(Activity activity, int id, View.OnClickListener listener) {
		return setViewListener(activity, id, listener);
	}

	public static View setViewLongListener(Activity activity, int id, View.OnLongClickListener listener) {
		View view = activity.findViewById(id);
		view.setOnLongClickListener(listener);
		return view;
	}

	// Drops the menu below the anchor, right edges aligned.
	public static void showRightTopMenu(Activity activity, PopupWindow popup, View anchor) {
		// A second call closes the open popup, so one anchor both opens and closes it.
		if (popup.isShowing()) {
			popup.dismiss();
		} else {
			// The x offset moves the popup left by its width minus the anchor's, so the right
			// edges line up.
			popup.showAsDropDown(anchor, anchor.getWidth() - popup.getWidth(), 0);
		}
	}

	public static int dp2px(int dp) {
		// Uses the system display metrics. The + 0.5f rounds, so 3 dp at density 1.5 is 4.5 + 0.5
		// = 5 px.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
