/*
 * Puts an hour and a minute on two NumberPicker wheels of a given view and reads back the user's
 * pick. setCurrentHour and setCurrentMinute only store values, and initHourMinute applies the
 * range, the two-digit labels and those values. Call the setters first, or the wheels start at 0.
 */
package com.util;

import android.view.View;
import android.widget.NumberPicker;

import com.alrario.R;

/**
 * The hour and minute wheels (NumberPickers R.id.hour and R.id.minute) of dialog_hour_minute.
 */
public class WheelUtil {
	private final NumberPicker m_npHour;
	private final NumberPicker m_npMinute;
	private int m_s32Hour;
	private int m_s32Minute;

	public WheelUtil(View view) {
		m_npHour = (NumberPicker) view.findViewById(R.id.hour);
		m_npMinute = (NumberPicker) view.findViewById(R.id.minute);
	}

	public void setCurrentHour(int hour) {
		m_s32Hour = hour;
	}

	public void setCurrentMinute(int minute) {
		m_s32Minute = minute;
	}

	public void initHourMinute() {
		initWheel(m_npHour, 23, m_s32Hour);
		initWheel(m_npMinute, 59, m_s32Minute);
	}

	private static void initWheel(NumberPicker wheel, int max, int value) {
		wheel.setMinValue(0);
		wheel.setMaxValue(max);
		// Labels are zero-padded, so 7 shows as "07".
		wheel.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		});
		wheel.setValue(value);
	}

	/**
	 * Reads the wheel's current value, not the stored field.
	 */
	public int gethours() {
		return m_npHour.getValue();
	}

	public int getmins() {
		return m_npMinute.getValue();
	}
}
