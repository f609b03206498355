package com.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.seldeto.manage.NetProcess;
import com.alrario.MaApplication;
import com.alrario.R;

/**
 * Fragment-based twin of MaBaseActivity with the same lifecycle rules; changes to one should be
 * mirrored in the other.
 */
public class MaBaseFragmentActivity extends FragmentActivity
{
	protected boolean m_bIsActivityFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		MaApplication.addActivity(this);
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
		// Cleared on every resume; a handler in a subclass may act again once the activity is
		// visible.
		m_bIsActivityFinished = false;
		/**
		 * Start the service when the program is switched from background phone to front
		 * <p/>
		 * When the application starts but the phone is locked,it will not go in the code block
		 */
		if (!MaApplication.getIsAppForeground() && !MaApplication.isScreenLocked()) {
			// Set before setup so the network module starts only once per move to the foreground.
			MaApplication.setIsAppOnForeground(true);
			//Start the network connection module in front page application
			NetProcess.setup(this);
		}

		super.onResume();
	}

	@Override
	protected void onStop() {
		/**
		 * Close service when the program is switched from front to background
		 */

		if (MaApplication.getIsAppForeground() && !MaApplication.isAppOnForeground()) {
			// Shuts down the network module only when the stored flag says foreground but the live
			// check says not.
			MaApplication.setIsAppOnForeground(false);
			//Shut down the network connection module
			NetProcess.destroy(this);
		}

		super.onStop();
	}

	@Override
	protected void onDestroy()
    {
        // Marked finished before removal and before super.onDestroy.
        m_bIsActivityFinished = true;
		MaApplication.removeActivity(this);
		super.onDestroy();
	}
}
