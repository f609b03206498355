/*
 * Shows a form of five fields for a panel account stored in MaDataBase. With a nonzero
 * ACCOUNT_EDIT row id, the form is filled from that row and saving updates it; otherwise saving
 * inserts a new row. Scanning a code opens MaCaptureActivity, whose result fills every field
 * except the account. Saving checks the fields, builds a StructAccount, writes it and closes the
 * screen.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrario.R;
import com.database.MaDataBase;
import com.tech.struct.StructAccount;
import com.tech.util.ToastUtil;
import com.util.ButtonUtil;

/**
 * Adds (ACCOUNT_EDIT 0) or edits (ACCOUNT_EDIT = row id) a panel account.
 */
public class MaCreateActivity extends Activity {

	private MaDataBase m_dataBase;
	private int m_s32EditId;
	private int m_s32Type;
	private EditText[] m_arrayEdt;
	/**
	 * Column names are in the same order as m_arrayEdt, so index i of one matches index i of the
	 * other. saveAccount and onActivityResult depend on this order too: index 2 is the port and
	 * index 0 is the account.
	 */
	private final String[] m_arrayKey = {MaDataBase.KEY_USER_ACCOUNT, MaDataBase.KEY_USER_IP,
			MaDataBase.KEY_USER_PORT, MaDataBase.KEY_USER_ID, MaDataBase.KEY_USER_PASSWORD};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_create);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		m_dataBase = new MaDataBase(this);
		m_s32EditId = getIntent().getIntExtra("ACCOUNT_EDIT", 0);
		// When the extra is absent the type defaults to 1, and it is stored unchanged with the
		// account on save.
		m_s32Type = getIntent().getIntExtra("ACCOUNT_TYPE", 1);
		m_arrayEdt = new EditText[] {(EditText) findViewById(R.id.edt_account), (EditText) findViewById(R.id.edt_ip),
				(EditText) findViewById(R.id.edt_port), (EditText) findViewById(R.id.edt_id),
				(EditText) findViewById(R.id.edt_psw)};

		((TextView) findViewById(R.id.tv_title)).setText(R.string.login_title_account);
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_onClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_scan_code, m_onClickListener);
		Button bt = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		bt.setVisibility(View.VISIBLE);

		if (m_s32EditId != 0) {
			Cursor cursor = m_dataBase.fetchAccountData(m_s32EditId);
			// If no row exists for the id, the form stays empty but m_s32EditId stays set, so
			// saving still updates that id rather than inserting.
			if (cursor.getCount() > 0) {
				for (int i = 0; i < m_arrayKey.length; i++) {
					m_arrayEdt[i].setText(cursor.getString(cursor.getColumnIndex(m_arrayKey[i])));
				}
			}
			cursor.close();
		}
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back:
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					break;
				case R.id.btn_scan_code:
					Intent intent = new Intent(MaCreateActivity.this, MaCaptureActivity.class);
					intent.putExtra(MaCaptureActivity.ACTIVITY_CLASS, MaCaptureActivity.ACTIVITY_CREATE_ACCOUNT);
					// Request code 0 is not checked in onActivityResult, which accepts any OK
					// result that carries data.
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				case R.id.btn_right:
					saveAccount();
					break;
			}
		}
	};

	private void saveAccount() {
		String[] strValue = new String[m_arrayEdt.length];
		for (int i = 0; i < m_arrayEdt.length; i++) {
			// The first empty field stops the save with a single toast, and nothing is written.
			strValue[i] = m_arrayEdt[i].getText().toString().trim();
			// the port must also be a number (a scanned code may hold anything)
			if (TextUtils.isEmpty(strValue[i]) || (i == 2 && !strValue[i].matches("\\d{1,5}"))) {
				ToastUtil.showToastTips(R.string.all_content_null);
				return;
			}
		}
		StructAccount stAccount = new StructAccount();
		stAccount.setAccount(strValue[0]);
		stAccount.setIp(strValue[1]);
		// This parse cannot throw, because the check above allowed only 1 to 5 digits; for example
		// "8080" gives 8080.
		stAccount.setPort(Integer.parseInt(strValue[2]));
		stAccount.setId(strValue[3]);
		stAccount.setPsw(strValue[4]);
		stAccount.setType(m_s32Type);
		// 0 means a new account; any other value is the row id being edited.
		if (m_s32EditId == 0) {
			m_dataBase.insertAccountData(stAccount);
		} else {
			m_dataBase.updateUserData(m_s32EditId, stAccount);
		}
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// The result extras map to m_arrayEdt starting at index 1: Ip goes to edt_ip, Port to
			// edt_port, Id to edt_id and Pwd to edt_psw. The account field keeps whatever was
			// typed.
			String[] arrayResult = {"Ip", "Port", "Id", "Pwd"};
			for (int i = 0; i < arrayResult.length; i++) {
				m_arrayEdt[i + 1].setText(data.getStringExtra(arrayResult[i]));
			}
		}
	}
}
