/*
 * Takes the text after the bar as the editable value and the part before it as a head, which picks
 * the keyboard and the checks run on save. Save rebuilds the value with the same head and lets a
 * subclass add extras through putResult. It then returns everything as the result; back closes
 * with no result set.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.activity.MaBaseActivity;
import com.alrario.R;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;

import java.nio.charset.Charset;

/**
 * Edits one xml value "HEAD|value" and returns PARA with the same head, echoing POSITION. The head sets the
 * rules: S32,min,max a number in range; BIT,n n digits 0/1; STR,n at most n bytes (n > 0) and not empty;
 * PWD,n the same but may be empty.
 */
public class SettingEditParaActivity extends MaBaseActivity {
	protected EditText m_edtContent;
	private String m_strHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		setTitle(getIntent().getStringExtra("TITLE"));
		String strPara = getIntent().getStringExtra("PARA");
		// With no PARA or no bar the head is STR,0, which accepts any non-empty text; S32,1,99|5
		// gives the head S32,1,99.
		m_strHead = strPara == null || strPara.indexOf('|') < 0 ? "STR,0" : strPara.substring(0, strPara.indexOf('|'));
		m_edtContent = (EditText) findViewById(R.id.edt_content);
		if (m_strHead.startsWith("S32")) {
			m_edtContent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		} else if (m_strHead.startsWith("PWD")) {
			m_edtContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		m_edtContent.setText(XmlDevice.getStrResult(strPara));
		Button btnSave = (Button) findViewById(R.id.btn_right);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strValue = m_edtContent.getText().toString();
				if (isValueCorrect(strValue)) {
					Intent intent = new Intent();
					intent.putExtra("PARA", m_strHead + "|" + strValue);
					intent.putExtra("POSITION", getIntent().getIntExtra("POSITION", 0));
					// putResult runs before setResult so subclass extras go out with the value.
					putResult(intent);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

	protected int getLayoutId() {
		return R.layout.activity_simple_edit;
	}

	protected void putResult(Intent intent) {
	}

	/**
	 * Checks the value against the head; a toast tells why it is refused.
	 */
	private boolean isValueCorrect(String strValue) {
		String[] arrayHead = m_strHead.split(",");
		// For S32,1,99 the parts are S32, 1 and 99. The second part is the minimum for S32, the
		// digit count for BIT and the byte limit otherwise.
		int s32Arg = arrayHead.length > 1 ? XmlDevice.getS32Value("|" + arrayHead[1]) : 0;
		if (strValue.length() == 0 && !m_strHead.startsWith("PWD")) {
			ToastUtil.showToastTips(R.string.all_content_null);
			return false;
		}
		if (m_strHead.startsWith("S32")) {
			// With no third part the only upper limit is Integer.MAX_VALUE.
			int s32Max = arrayHead.length > 2 ? XmlDevice.getS32Value("|" + arrayHead[2]) : Integer.MAX_VALUE;
			if (!StringUtil.isRegNumVal(strValue, s32Arg, s32Max)) {
				ToastUtil.showToastTips(R.string.all_number_range_err, " " + s32Arg + "~" + s32Max);
				return false;
			}
		} else if (m_strHead.startsWith("BIT")) {
			// BIT,4 gives [01]{4}: 0101 passes, while 101 and 0102 fail.
			if (!strValue.matches("[01]{" + s32Arg + "}")) {
				ToastUtil.showToastTips(R.string.all_set_format_err);
				return false;
			}
		} else if (s32Arg > 0 && strValue.getBytes(Charset.forName("UTF-8")).length > s32Arg) {
			ToastUtil.showToastTips(R.string.all_set_input_reach_max, " " + getString(R.string.setting_edit_input_length_tips, s32Arg));
			return false;
		}
		return true;
	}
}
