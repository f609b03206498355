/*
 * Builds an AlertDialog around a RadialPickerLayout, set to the 24-hour mode, hour and minute
 * passed to newInstance. Confirm reads the picker's current hour and minute back into the fields
 * and passes them, with the picker, to the listener. Cancel only closes the dialog.
 */
package com.tech.custom.DateTimePicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.alrario.R;

/**
 * Time picker dialog on a RadialPickerLayout; the chosen time goes to the OnTimeSetListener.
 */
public class TimePickerDialog extends DialogFragment {
	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	private OnTimeSetListener m_listener;
	/**
	 * Hour of day from 0 to 23 in either mode; the 12-hour view changes only how the hour is
	 * shown.
	 */
	private int m_s32Hour;
	private int m_s32Minute;
	private boolean m_bIs24Hour;
	private boolean m_bIsVibrate;
	private boolean m_bIsCloseOnSingleTapMinute;

	public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean bIs24Hour, boolean bIsVibrate) {
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.m_listener = listener;
		dialog.m_s32Hour = hourOfDay;
		dialog.m_s32Minute = minute;
		dialog.m_bIs24Hour = bIs24Hour;
		dialog.m_bIsVibrate = bIsVibrate;
		return dialog;
	}

	public void setVibrate(boolean bIsVibrate) {
		m_bIsVibrate = bIsVibrate;
	}

	public void setCloseOnSingleTapMinute(boolean bIsClose) {
		m_bIsCloseOnSingleTapMinute = bIsClose;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final RadialPickerLayout picker = new RadialPickerLayout(getActivity());
		picker.setIs24HourView(m_bIs24Hour);
		// TimePicker's setCurrentHour and getCurrentHour take and return Integer, so these int
		// fields are boxed here and unboxed on confirm.
		picker.setCurrentHour(m_s32Hour);
		picker.setCurrentMinute(m_s32Minute);
		return new AlertDialog.Builder(getActivity()).setView(picker)
				.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						m_s32Hour = picker.getCurrentHour();
						m_s32Minute = picker.getCurrentMinute();
						// The listener receives the picker view itself, not the dialog fragment.
						m_listener.onTimeSet(picker, m_s32Hour, m_s32Minute);
					}
				})
				.setNegativeButton(R.string.all_cancel, null).create();
	}
}
