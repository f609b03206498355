/*
 * Plays one camera in a RealView that onStart creates and onStop tears down, so video runs only
 * while the screen is visible. Buttons here handle back, recording and four PTZ directions, and
 * the public methods act on whichever surface the current onStart made. m_bIsPlayback records
 * whether that surface shows live video or recordings, and each onStart resets it to live.
 */
package com.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrario.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.ViewUtil;
import com.view.RealView;
import com.view.VideoSurface;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Live view of one camera (extra DID) in a RealView, playing while the screen is shown: record, PTZ, and through
 * FragmentMore / FragmentTalk snapshot, playback of the camera's recordings (today's), audio and talk.
 */
public class MaVideoManageMultiDevActivity extends MaBaseFragmentActivity {
	/**
	 * A button's position in this array is the value passed to setPtz; for example,
	 * btn_circleLeft2 sends 2.
	 */
	private static final int[] PTZ_BUTTONS = {R.id.btn_circleUp2, R.id.btn_circleDown2, R.id.btn_circleLeft2, R.id.btn_circleRight2};
	private String m_strDid;
	private LinearLayout m_layoutVideo;
	private RealView m_realView;
	private VideoSurface m_videoSurface;
	private boolean m_bIsTalk;
	private boolean m_bIsPlayback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_video_manage_multi_dev);
		m_strDid = getIntent().getStringExtra("DID");
		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		for (int id : new int[] {R.id.btn_back, R.id.btn_mode_record, R.id.layout_more, R.id.layout_talkback}) {
			ViewUtil.setViewListener(this, id, m_onClickListener);
		}
		for (int id : PTZ_BUTTONS) {
			ViewUtil.setViewListener(this, id, m_onClickListener);
		}
		showFragment(new FragmentMore());
	}

	private void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, fragment).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		((TextView) findViewById(R.id.tv_title)).setText(m_strDid);
		// A new RealView is built on every start because onStop destroys the previous one.
		m_realView = new RealView(this, 0);
		// the player inside the RealView
		m_videoSurface = (VideoSurface) m_realView.getChildAt(0);
		m_layoutVideo.addView(m_realView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDid(m_strDid);
		m_videoSurface.setNetInfo(stNetInfo);
		m_videoSurface.startPlayReal(0);
		// Starting always returns to live view, so coming back from the background never resumes
		// playback.
		m_bIsPlayback = false;
	}

	@Override
	protected void onStop() {
		if (m_realView != null) {
			// An active recording is stopped before the player and the view are torn down.
			if (m_videoSurface.isRecord()) {
				m_videoSurface.stopRecordVideo();
			}
			m_videoSurface.stopPlayReal(0);
			m_layoutVideo.removeAllViews();
			m_realView.destroy();
			// Null marks the view as gone, so a stop without a new start does nothing.
			m_realView = null;
		}
		super.onStop();
	}

	public void setTakePicture() {
		m_videoSurface.shotScreen();
	}

	// toggles between live view and the camera's recordings from today's start until now
	public void setPlayback() {
		HashMap<String, String> params = new HashMap<String, String>();
		Calendar calendar = Calendar.getInstance();
		// End is read before the calendar is moved back to midnight. For example, at 14:30:05 the
		// range runs from 00:00:00 to 14:30:05 of the same day.
		params.put("End", XmlDevice.setStrValue(DateFormat.format("yyyy.MM.dd.HH.mm.ss", calendar).toString()));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		params.put("Start", XmlDevice.setStrValue(DateFormat.format("yyyy.MM.dd.HH.mm.ss", calendar).toString()));
		params.put("Ch", XmlDevice.setS32Value(0));
		// In playback, the same range is passed to stop the replay and live view restarts; in live
		// view, live video stops and the replay waits for the range.
		if (m_bIsPlayback) {
			m_videoSurface.stopTimeBarReplay(params);
			m_videoSurface.startPlayReal(0);
		} else {
			m_videoSurface.stopPlayReal(0);
			m_videoSurface.setWaitReplayTime(params);
		}
		m_bIsPlayback = !m_bIsPlayback;
		((TextView) findViewById(R.id.tv_title)).setText(m_bIsPlayback ? getString(R.string.video_title_replay) : m_strDid);
	}

	public void setTalkBack() {
		// Talk needs video playing; otherwise the flag keeps its value.
		if (!m_videoSurface.isPlay()) {
			ToastUtil.showToastTips(R.string.video_open_please);
			return;
		}
		m_bIsTalk = !m_bIsTalk;
		ToastUtil.showToastTips(m_bIsTalk ? R.string.talkback_open_success : R.string.talkback_close);
	}

	public void setAudio() {
		// The surface is asked each time, so no audio flag is kept here.
		if (m_videoSurface.isAudio()) {
			m_videoSurface.closeAudio(0);
		} else {
			m_videoSurface.openAudio(0);
		}
	}

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_mode_record:
				if (m_videoSurface.isRecord()) {
					m_videoSurface.stopRecordVideo();
				} else {
					m_videoSurface.startRecordVideo();
				}
				break;
			case R.id.layout_more:
				showFragment(new FragmentMore());
				break;
			case R.id.layout_talkback:
				showFragment(new FragmentTalk());
				break;
			default:
				// Any other view is a PTZ button, and its index in PTZ_BUTTONS is the direction
				// sent.
				for (int i = 0; i < PTZ_BUTTONS.length; i++) {
					if (v.getId() == PTZ_BUTTONS[i]) {
						m_videoSurface.setPtz(i);
					}
				}
				break;
			}
		}
	};
}
