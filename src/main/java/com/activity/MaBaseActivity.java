package com.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.seldeto.manage.NetProcess;
import com.alrario.MaApplication;
import com.alrario.R;

/**
 * Base for plain activities: fixes portrait orientation, tracks the activity in MaApplication and
 * starts or stops the network module when the app changes foreground state.
 */
public class MaBaseActivity extends Activity
{
	/**
	 * Handlers in subclasses check this to drop replies after the activity is finishing or
	 * destroyed; onResume clears it again.
	 */
	protected boolean m_bIsActivityFinished = false;
	protected final int LOADING_VIEW_DISMISS = 0;
	protected final int LOADING_VIEW_SHOW = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must be balanced by removeActivity in onDestroy.
		MaApplication.addActivity(this);
	}

	public void setTitle(int resId)
    {
		((TextView)findViewById(R.id.tv_title)).setText(resId);
	}

	public void setTitle(String title)
    {
		((TextView)findViewById(R.id.tv_title)).setText(title);
	}

	public void setBackButton()
    {
		// Unlike MaAlarmSettingActivity's own back handler, this one does not set
		// m_bIsActivityFinished before finishing.
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			return false;
		}
		return false;
	}

	@Override
	protected void onResume()
	{
		m_bIsActivityFinished = false;
		/**
		 * Start the service when the program is switched from background phone to front
		 * <p/>
		 * When the application starts but the phone is locked,it will not go in the code block
		 */
		if (!MaApplication.getIsAppForeground() && !MaApplication.isScreenLocked()) {
			// The flag is set before setup so that a second activity resuming during the same
			// switch does not start the module twice.
			MaApplication.setIsAppOnForeground(true);
			//Start the network connection module in front page application
			NetProcess.setup(this);
		}

		// The network module is started before super.onResume runs.
		super.onResume();
	}

	@Override
	protected void onStop() {
		/**
		 * Close service when the program is switched from front to background
		 */

		if (MaApplication.getIsAppForeground() && !MaApplication.isAppOnForeground()) {
			// getIsAppForeground is the stored flag and isAppOnForeground the live check; both
			// must disagree for the module to be shut down, so stopping one activity while another
			// takes over leaves it running.
			MaApplication.setIsAppOnForeground(false);
			//Shut down the network connection module
			NetProcess.destroy(this);
		}

		super.onStop();
	}

	@Override
	protected void onDestroy()
    {
        // Set before super.onDestroy so late handler messages are dropped.
        m_bIsActivityFinished = true;
		MaApplication.removeActivity(this);
		super.onDestroy();
	}
}
