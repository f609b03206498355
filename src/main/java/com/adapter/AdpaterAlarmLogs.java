/*
 * Fills each alarm log row straight from the cursor. The stored panel time is reformatted, the CID
 * becomes alarm text, and the zone line prefers the zone name.
 */
package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.alrario.R;
import com.database.MaDataBase;
import com.tech.define.AlarmDef;
import com.util.StringUtil;

/**
 * Alarm log rows: time, alarm text for the CID, zone and zone name (bound by hand: the caller's from/to differ in length).
 */
public class AdpaterAlarmLogs extends SimpleCursorAdapter {

	public AdpaterAlarmLogs(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String strCid = cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_ALARM_CID));
		String strZone = cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_ALARM_ZONE));
		String strName = cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_ALARM_ZONE_NAME));
		// A CID missing from AlarmDef.ALARM gives null, so the title falls back to the alarm_wrong
		// text plus the raw CID. The content shows the zone alone when the name is empty, else the
		// name then the zone in brackets; for example, zone 3 named Door gives Door(3).
		Integer s32AlarmId = AlarmDef.ALARM.get(strCid);
		((TextView) view.findViewById(R.id.tv_log_time)).setText(
				StringUtil.formatDateTime(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_ALARM_TIME))));
		((TextView) view.findViewById(R.id.tv_log_title)).setText(
				null != s32AlarmId ? context.getString(s32AlarmId) : context.getString(R.string.alarm_wrong) + " " + strCid);
		((TextView) view.findViewById(R.id.tv_log_content)).setText(context.getString(R.string.alarm_zone)
				+ (TextUtils.isEmpty(strName) ? strZone : strName + "(" + strZone + ")"));
	}
}
