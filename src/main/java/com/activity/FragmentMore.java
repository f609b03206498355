/*
 * Inflates a panel with playback and screenshot buttons and forwards each click to setPlayback or
 * setTakePicture on the hosting activity. That activity must be a MaVideoManageMultiDevActivity or
 * the cast throws ClassCastException.
 */
package com.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrario.R;
import com.util.ViewUtil;

public class FragmentMore extends Fragment {

	View.OnClickListener m_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btn_playback:
			{
				// getActivity() is null once the fragment is detached, so a late click is ignored.
				if (getActivity() != null){
					((MaVideoManageMultiDevActivity) getActivity()).setPlayback();
				}
				break;
			}

			case R.id.btn_pic_screen:
			{
				if (getActivity() != null){
					((MaVideoManageMultiDevActivity) getActivity()).setTakePicture();
				}
				break;
			}

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_more, null);
		ViewUtil.setViewListener(view, R.id.btn_pic_screen, m_listener);
		ViewUtil.setViewListener(view, R.id.btn_playback, m_listener);
		return view;
	}

}
