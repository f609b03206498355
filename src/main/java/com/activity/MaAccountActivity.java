/*
 * Lists saved accounts from the MaDataBase account table and lets the user add, edit or delete
 * them. onCreate creates the table if it is missing, and onResume builds a new adapter from a
 * fresh query each time, so changes made in MaCreateActivity show on return. Add and edit both
 * open MaCreateActivity with ACCOUNT_TYPE and with ACCOUNT_EDIT set to 0 for the add button or to
 * the row's KEY_ID. A long press opens a confirmation that deletes the row by KEY_ID and swaps a
 * refreshed cursor into the adapter.
 */
package com.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.adapter.AdapterAccount;
import com.database.MaDataBase;
import com.alrario.R;
import com.util.ButtonUtil;
import com.util.CustomDialog;

public class MaAccountActivity extends Activity {

	private MaDataBase m_dataBase;
	private ListView m_lvAccount;
	private AdapterAccount m_adapterAccount;
	private CustomDialog m_Dialog;
	private PopupWindow m_popup;
	/**
	 * Dialog id for CreatDialog(int, Cursor); it is the only case that switch builds.
	 */
	private final int DIALOG_DEL = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_account);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		/** 数据库操作**/
		m_dataBase = new MaDataBase(this);
		// The table has to exist before onResume queries it, which runs right after onCreate.
		if (!m_dataBase.isTableExist(MaDataBase.TABLE_ACCOUNT)) {
			m_dataBase.createTableAccount();
		}

		/** 控件初始化 **/
		m_lvAccount = (ListView) findViewById(R.id.lv_account);
		m_lvAccount.setOnItemClickListener(m_onItemClickListener);
		m_lvAccount.setOnItemLongClickListener(m_onItemLongListener);

		ButtonUtil.setButtonListener(this, R.id.btn_back, m_onClickListener);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.login_title_account);

		Button bt = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		bt.setText(R.string.account_add);
		bt.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		/** 数据库数据 **/
		Cursor cursor = m_dataBase.fetchAllAccountData();
		// A new adapter is made on every resume instead of reusing the old one, so the list
		// matches the table's current rows.
		if (cursor != null && cursor.getCount() >= 0) {

			// KEY_USER_TYPE binds to the icon view and KEY_USER_ACCOUNT to the name text, paired
			// by index.
			String[] from = new String[] {MaDataBase.KEY_USER_TYPE,MaDataBase.KEY_USER_ACCOUNT};
			int[] to = new int[] {R.id.iv_icon,R.id.tv_name};
			m_adapterAccount = new AdapterAccount(this, R.layout.item_common_h, cursor, from, to);
			m_lvAccount.setAdapter(m_adapterAccount);
		}
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.btn_back: {
					MaAccountActivity.this.finish();
					overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
					break;
				}
				// The add button opens MaCreateActivity for type 1 with ACCOUNT_EDIT 0, the value
				// used when no existing row is picked.
				case R.id.btn_right: {
					Intent intent = new Intent(MaAccountActivity.this,MaCreateActivity.class);
					intent.putExtra("ACCOUNT_EDIT", 0);
					intent.putExtra("ACCOUNT_TYPE", 1);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
					break;
				}
			}

		}
	};

	AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {

			// Lists are told apart by view id. lv_menu passes the row position as the type and
			// lv_list passes position + 1, so row 0 gives type 1. Any other list, such as
			// lv_account, is read as a cursor row whose KEY_ID and KEY_USER_TYPE are passed on.
			if (adapterView.getId() == R.id.lv_menu){
				m_popup.dismiss();
				Intent intent = new Intent(MaAccountActivity.this,MaCreateActivity.class);
				intent.putExtra("ACCOUNT_EDIT", 0);
				intent.putExtra("ACCOUNT_TYPE", position);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}else if (adapterView.getId() == R.id.lv_list){
				m_Dialog.dismiss();
				Intent intent = new Intent(MaAccountActivity.this,MaCreateActivity.class);
				intent.putExtra("ACCOUNT_EDIT", 0);
				intent.putExtra("ACCOUNT_TYPE", position+1);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			} else {
				ListView lv = (ListView) adapterView;
				Cursor cursor = (Cursor) lv.getItemAtPosition(position);
				int id = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID));
				int type = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_TYPE));
				Intent intent = new Intent(MaAccountActivity.this,MaCreateActivity.class);
				intent.putExtra("ACCOUNT_EDIT", id);
				intent.putExtra("ACCOUNT_TYPE", type);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		}
	};

	AdapterView.OnItemLongClickListener m_onItemLongListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

			ListView lv = (ListView) adapterView;
			Cursor cursor = (Cursor) lv.getItemAtPosition(position);
			CreatDialog(DIALOG_DEL, cursor);

			// Returning true consumes the long press, so no ordinary item click follows it.
			return true;
		}
	};

	/** 删除确认dialog */
	public void CreatDialog(final Cursor cursor) {
		// AlertDialog version of the delete confirmation; the long press uses the CustomDialog
		// overload instead.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.all_del) + cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The id is read when the user confirms, from the cursor captured at the long
				// press.
				int id = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID));
				m_dataBase.deleteAccountData(id);

				/** 更新UI **/
				Cursor cursor = m_dataBase.fetchAllAccountData();
				// changeCursor swaps in the fresh query, which drops the deleted row, and closes
				// the cursor it replaces.
				m_adapterAccount.changeCursor(cursor);
				m_adapterAccount.notifyDataSetChanged();

				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Builds the delete confirmation with CustomDialog, keeps it in m_Dialog and widens it to 80%
	 * of the display width.
	 */
	public void CreatDialog(int id, final Cursor cursor) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);

		switch (id) {
			case DIALOG_DEL:
				builder.setTitle(R.string.all_tips);
				builder.setMessage(getString(R.string.all_del) + cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
				builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int id = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID));
						m_dataBase.deleteAccountData(id);

						/** 更新UI **/
						Cursor cursor = m_dataBase.fetchAllAccountData();
						m_adapterAccount.changeCursor(cursor);
						m_adapterAccount.notifyDataSetChanged();

						dialog.dismiss();
					}
				});

				builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				break;
		}

		m_Dialog = builder.create();
		m_Dialog.show();
		WindowManager.LayoutParams layoutParams = m_Dialog.getWindow().getAttributes();
		// Example: a 1080-pixel-wide display gives an 864-pixel dialog; the int cast drops any
		// fraction.
		layoutParams.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		m_Dialog.getWindow().setAttributes(layoutParams);
	}

}
