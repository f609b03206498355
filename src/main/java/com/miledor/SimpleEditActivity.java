/*
 * Edits one text value passed in by intent, checks it against the rule chosen by INPUT_REG_TYPE,
 * and returns it to the caller. onCreate reads the title, position, input type, length and number
 * limits and the current content from the extras. The right-hand button validates the text and, on
 * success, sets RESULT_OK with POSITION, CONTENT and EDIT_TYPE 1, then finishes. A failed check
 * shows a toast and keeps the screen open; the back button finishes without setting a result.
 */
package com.miledor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.MaBaseActivity;
import com.alrario.R;
import com.util.StringUtil;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Description: 简单编辑 activity, 校验后返回编辑内容
 */
public class SimpleEditActivity extends MaBaseActivity {
    private EditText m_edt;
    private String m_title;
    private String m_content;
    private int m_position;
    private int m_txtInputType;
    private int m_txtInputMaxLen;
    private int m_txtInputMinLen;
    /**
     * 1 means an IPv4 address, 2 digits within a length range or empty, 3 digits of exactly the
     * max length, and 4 a number within NUM_MIN to NUM_MAX; any other value skips validation.
     */
    private int m_inputRegType;
    private String m_hint;
    private int m_maxNum;
    private int m_minNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_edit);

        Intent intent = getIntent();
        m_title = intent.getStringExtra("TITLE");
        // Extras missing from the intent default to 0, so an absent INPUTTYPE leaves the layout's
        // input type and an absent INPUT_REG_TYPE turns checking off.
        m_position = intent.getIntExtra("POSITION", 0);
        m_txtInputType = intent.getIntExtra("INPUTTYPE", 0);
        m_content = intent.getStringExtra("TXTCONTENT");
        m_hint = intent.getStringExtra("HINT");
        m_txtInputMaxLen = intent.getIntExtra("INPUT_MAX_LEN", 0);
        m_txtInputMinLen = intent.getIntExtra("INPUT_MIN_LEN", 0);
        m_maxNum = intent.getIntExtra("NUM_MAX", 0);
        m_minNum = intent.getIntExtra("NUM_MIN", 0);
        m_inputRegType = intent.getIntExtra("INPUT_REG_TYPE", 0);

        ((TextView) findViewById(R.id.tv_title)).setText(m_title);
        m_edt = (EditText) findViewById(R.id.edt_content);

        // 不为 0 则设置输入类型, 并按最大长度限制输入字符量
        if (m_txtInputType != 0) {
            m_edt.setInputType(m_txtInputType);
            // A max length of 0 or less adds no filter, and no filter is added at all when
            // INPUTTYPE is 0.
            if (m_txtInputMaxLen > 0) {
                InputFilter[] filters = {new InputFilter.LengthFilter(m_txtInputMaxLen)};
                m_edt.setFilters(filters);
            }
        }
        // 内容为空且有提示时显示提示
        if (m_content != null && m_hint != null && m_content.equals("") && !m_hint.equals("")) {
            m_edt.setHint(m_hint);
        }
        m_edt.setText(m_content);

        Button btnRight = (Button) findViewById(R.id.btn_right);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_edt.setFocusable(true);
                m_edt.setFocusableInTouchMode(true);
                m_edt.requestFocus();
                m_edt.requestFocusFromTouch();
                // The keyboard is hidden before the text is read and focus is cleared; the checks
                // below use this snapshot.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                m_content = m_edt.getText().toString();
                m_edt.clearFocus();

                if (m_inputRegType == 1) { // IP 地址
                    if (!InetAddressUtils.isIPv4Address(m_content)) {
                        Toast.makeText(SimpleEditActivity.this, getString(R.string.all_set_format_err), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (m_inputRegType == 2) { // 长度范围内的数字, 可为空
                    // An empty string passes without calling StringUtil.
                    if (m_content.length() != 0 && !StringUtil.isRegNumLen(m_content, m_txtInputMinLen, m_txtInputMaxLen)) {
                        Toast.makeText(SimpleEditActivity.this, getString(R.string.all_set_format_err), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (m_inputRegType == 3) { // 固定长度数字, 最小长度取最大长度
                    // Min is overwritten with max, so INPUT_MAX_LEN 4 calls the check with 4 and
                    // 4; the field keeps this value for later clicks.
                    m_txtInputMinLen = m_txtInputMaxLen;
                    if (!StringUtil.isRegNumLen(m_content, m_txtInputMinLen, m_txtInputMaxLen)) {
                        Toast.makeText(SimpleEditActivity.this, getString(R.string.all_set_format_err), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (m_inputRegType == 4) { // 范围数字,具体数需提示
                    if (!StringUtil.isRegNumVal(m_content, m_minNum, m_maxNum)) {
                        // The message adds the allowed range, so NUM_MIN 1 and NUM_MAX 99 append "
                        // 1~99".
                        Toast.makeText(SimpleEditActivity.this, getString(R.string.all_number_range_err) + " " + m_minNum + "~" + m_maxNum, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // POSITION is echoed back unchanged so the caller knows which row was edited.
                Intent i = new Intent();
                i.putExtra("POSITION", m_position);
                i.putExtra("CONTENT", m_content);
                i.putExtra("EDIT_TYPE", 1);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED, so no content is
                // returned.
                finish();
            }
        });
    }
}
