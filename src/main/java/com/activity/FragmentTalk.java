/*
 * Inflates a panel with talk and audio buttons and forwards each click to setTalkBack or setAudio
 * on the hosting activity. That activity must be a MaVideoManageMultiDevActivity or the cast
 * throws ClassCastException.
 */
package com.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrario.R;
import com.util.ViewUtil;

public class FragmentTalk extends Fragment {
	
	View.OnClickListener m_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_talk:
			{
				// A click that arrives after the fragment is detached finds no activity and does
				// nothing.
				if (getActivity() != null){
					((MaVideoManageMultiDevActivity) getActivity()).setTalkBack();
				}
				break;
			}

			case R.id.btn_audio:
			{
				if (getActivity() != null){
					((MaVideoManageMultiDevActivity) getActivity()).setAudio();
				}
				break;
			}

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_talk, null);
		ViewUtil.setViewListener(view, R.id.btn_talk, m_listener);
		ViewUtil.setViewListener(view, R.id.btn_audio, m_listener);
		return view;
	}

}
