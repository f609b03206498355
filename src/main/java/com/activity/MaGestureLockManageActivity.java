/*
 * Drives one pattern pad through five modes held in m_s32Mode. The switch and the change-pattern
 * row pick a mode through changeMode, which loads the pattern to compare against and shows or
 * hides the pad. The pad's callbacks then move on according to the mode. Checking the saved
 * pattern leads either to setting a new one (change) or to clearing it (off), and setting takes
 * the same pattern twice before saving it and turning the lock on.
 */
package com.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.custom.ContentView;
import com.tech.custom.Drawl;
import com.tech.util.ToastUtil;
import com.view.SlipButton;

/**
 * Gesture lock switch: turning it on draws a new pattern twice; changing or turning it off first asks
 * for the current pattern.
 */
public class MaGestureLockManageActivity extends MaBaseActivity {
	private static final int MODE_IDLE = 0;
	private static final int MODE_CHECK_CHANGE = 1;
	private static final int MODE_CHECK_CLEAR = 2;
	private static final int MODE_SET_FIRST = 3;
	private static final int MODE_SET_SECOND = 4;
	/**
	 * In MODE_IDLE the pad is hidden, the two check modes compare against the saved pattern, and
	 * the two set modes record new ones.
	 */
	private int m_s32Mode = MODE_IDLE;
	private String m_strFirstPwd;
	private SlipButton m_sbtnLock;
	private TextView m_tvTips;
	private FrameLayout m_layoutBody;
	private ContentView m_contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_setting_gesturelock);
		setTitle(R.string.setting_title_gesture_pwd);
		setBackButton();
		m_tvTips = (TextView) findViewById(R.id.tv_tips);
		m_layoutBody = (FrameLayout) findViewById(R.id.body_layout);
		m_sbtnLock = (SlipButton) findViewById(R.id.sbtn_gestruelock);
		m_sbtnLock.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(View v, boolean checkState) {
				if (checkState) {
					changeMode(MODE_SET_FIRST, R.string.setting_title_gesture_first);
				} else if (MaApplication.isEnableGestureLock()) {
					changeMode(MODE_CHECK_CLEAR, R.string.setting_title_gesture_draw);
				} else {
					changeMode(MODE_IDLE, 0);
				}
			}
		});
		findViewById(R.id.layout_change_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMode(MODE_CHECK_CHANGE, R.string.setting_title_gesture_draw);
			}
		});
		// The empty answer is only a start; changeMode sets the answer each mode needs.
		m_contentView = new ContentView(this, "", new Drawl.GestureCallBack() {
			@Override
			public void onInputPwd(int count) {
			}

			@Override
			public void onGestureEvent(boolean matched) {
				// A wrong pattern only shows an error and keeps the mode, so the user can try
				// again.
				if (!matched) {
					m_tvTips.setText(R.string.setting_title_gesture_err);
				} else if (m_s32Mode == MODE_CHECK_CHANGE) {
					changeMode(MODE_SET_FIRST, R.string.setting_title_gesture_first);
				} else {
					MaApplication.saveGestureSwitch(false);
					MaApplication.saveGestureLockPwd("");
					changeMode(MODE_IDLE, 0);
				}
			}

			@Override
			public void onUnmatchedExceedBoundary() {
			}

			@Override
			public void onBlockSelected(int cId) {
			}

			@Override
			public void onSavePwd(String strPwd) {
				// The first drawing is held in m_strFirstPwd and the second must equal it. A
				// mismatch starts over from the first drawing and shows the error tip.
				if (m_s32Mode == MODE_SET_FIRST) {
					m_strFirstPwd = strPwd;
					changeMode(MODE_SET_SECOND, R.string.setting_title_gesture_second);
				} else if (strPwd.equals(m_strFirstPwd)) {
					MaApplication.saveGestureLockPwd(strPwd);
					MaApplication.saveGestureSwitch(true);
					ToastUtil.showToastTips(R.string.setting_title_gesture_setpwd_success);
					changeMode(MODE_IDLE, 0);
				} else {
					changeMode(MODE_SET_FIRST, R.string.setting_title_gesture_setpwd_err);
				}
			}
		});
		m_contentView.setParentView(m_layoutBody);
		// The screen starts with the pad hidden, and the switch and the change row follow the
		// saved state.
		changeMode(MODE_IDLE, 0);
	}

	/**
	 * Shows the pattern pad for a mode (checking asks for the saved pattern, setting for a new one) or,
	 * idle, hides it and shows the saved state.
	 */
	private void changeMode(int s32Mode, int s32TipsId) {
		m_s32Mode = s32Mode;
		boolean bIsEnable = MaApplication.isEnableGestureLock();
		// Only the check modes load the saved pattern; the set modes pass an empty answer.
		m_contentView.setAnswer(s32Mode == MODE_CHECK_CHANGE || s32Mode == MODE_CHECK_CLEAR ? MaApplication.getGestureLockPwd() : "");
		m_layoutBody.setVisibility(s32Mode == MODE_IDLE ? View.INVISIBLE : View.VISIBLE);
		m_tvTips.setText(s32TipsId == 0 ? "" : getString(s32TipsId));
		if (s32Mode == MODE_IDLE) {
			// The switch is reset only when idle, so a finished or abandoned flow shows the saved
			// state again. During a flow the switch keeps the position the user gave it.
			m_sbtnLock.setCheck(bIsEnable);
		}
		// Changing the pattern is offered only while a lock is saved.
		findViewById(R.id.layout_change_pwd).setVisibility(bIsEnable ? View.VISIBLE : View.GONE);
	}
}
