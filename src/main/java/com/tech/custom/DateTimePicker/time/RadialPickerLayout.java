package com.tech.custom.DateTimePicker.time;

import android.content.Context;
import android.widget.TimePicker;

/**
 * The time picker view of TimePickerDialog (android's TimePicker).
 */
public class RadialPickerLayout extends TimePicker {

	/**
	 * Built in code only; inflating from XML needs a (Context, AttributeSet) constructor.
	 */
	public RadialPickerLayout(Context context) {
		super(context);
	}
}
