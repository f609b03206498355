package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.alrario.R;

/**
 * Account rows: the account type (KEY_USER_TYPE) shows as the account icon, the account name as text.
 */
public class AdapterAccount extends SimpleCursorAdapter {

	public AdapterAccount(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// Every row gets the same icon; the value bound from the cursor is not used.
		v.setImageResource(R.drawable.account_platform);
	}
}
