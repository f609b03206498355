/*
 * In onCreateDialog, builds an AlertDialog around a platform DatePicker that is limited to the
 * year range and preset to the date given to newInstance. Confirm copies the picker's date into
 * the fields and reports it. Cancel only closes the dialog. setYearRange must be called before the
 * dialog is created, because the range is read only in onCreateDialog.
 */
package com.tech.custom.DateTimePicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.alrario.R;

import java.util.Calendar;

/**
 * Date picker dialog on android's DatePicker; the chosen date (month from 0) goes to the OnDateSetListener.
 */
public class DatePickerDialog extends DialogFragment {
	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	private OnDateSetListener m_listener;
	/**
	 * Zero-based as in Calendar and DatePicker, so 0 is January.
	 */
	private int m_s32Year;
	private int m_s32Month;
	private int m_s32Day;
	/**
	 * Default range runs from 1900 to 2100, both whole years included.
	 */
	private int m_s32MinYear = 1900;
	private int m_s32MaxYear = 2100;
	private boolean m_bIsVibrate;
	private boolean m_bIsCloseOnSingleTapDay;

	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth, boolean bIsVibrate) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.m_listener = listener;
		dialog.m_s32Year = year;
		dialog.m_s32Month = monthOfYear;
		dialog.m_s32Day = dayOfMonth;
		dialog.m_bIsVibrate = bIsVibrate;
		return dialog;
	}

	public void setVibrate(boolean bIsVibrate) {
		m_bIsVibrate = bIsVibrate;
	}

	public void setYearRange(int minYear, int maxYear) {
		m_s32MinYear = minYear;
		m_s32MaxYear = maxYear;
	}

	public void setCloseOnSingleTapDay(boolean bIsClose) {
		m_bIsCloseOnSingleTapDay = bIsClose;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final DatePicker picker = new DatePicker(getActivity());
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time and all other fields, so each set below gives exactly
		// midnight of that date.
		calendar.clear();
		calendar.set(m_s32MinYear, 0, 1);
		picker.setMinDate(calendar.getTimeInMillis());
		// Months are zero-based, so 11 with day 31 is 31 December of the max year. The default
		// range is therefore 1 January 1900 to 31 December 2100.
		calendar.set(m_s32MaxYear, 11, 31);
		picker.setMaxDate(calendar.getTimeInMillis());
		// No change listener is attached; the date is read only when confirm is pressed.
		picker.init(m_s32Year, m_s32Month, m_s32Day, null);
		return new AlertDialog.Builder(getActivity()).setView(picker)
				.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						m_s32Year = picker.getYear();
						m_s32Month = picker.getMonth();
						m_s32Day = picker.getDayOfMonth();
						// The fields are updated before the call, so the fragment holds the chosen
						// date as well as the listener.
						m_listener.onDateSet(DatePickerDialog.this, m_s32Year, m_s32Month, m_s32Day);
					}
				})
				.setNegativeButton(R.string.all_cancel, null).create();
	}
}
