/*
 * Shows a full-screen splash for two seconds and then routes the user. With a stored login, it
 * rebuilds the connection settings, logs in, starts the peer-to-peer manager with each device
 * stored for that user, starts the push and polling services and opens the main screen. Without a
 * stored login, or when any of those login steps throws, it opens the login screen instead. The
 * splash finishes itself on every path.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.database.MaDataBase;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.alrario.MaApplication;
import com.alrario.R;
import com.server.PollingUtils;
import com.server.PushService;
import com.tech.struct.StructIpcInfo;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;

import java.util.List;

public class MaSplashActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_ma_splash);
		
		// The handler is created on the main thread, so the routing runnable, including the login
		// and database work, runs on the main thread after 2000 ms.
		new Handler().postDelayed(m_runnable, 2000);
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// Applies a slide animation to every finish of this screen, including the finishes in the
		// routing runnable.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	Runnable m_runnable = new Runnable()
	{		
		@Override
		public void run()
		{
			if ( MaApplication.isLogin() )
			{
				try
				{
					String domain = MaApplication.getLoginIp();
					int port = MaApplication.getLoginPort();
					String id = MaApplication.getLoginUserId();
					String pwd = MaApplication.getLoginUserPwd();
					
					StructNetInfo structNetInfo = new StructNetInfo();
					structNetInfo.setDomain(domain);
					structNetInfo.setPort(port);
					structNetInfo.setId(id);
					structNetInfo.setPsw(pwd);
					CtrlManage.getSingleton().setNetInfo(structNetInfo);
					CtrlManage.getSingleton().login(structNetInfo.getId(), structNetInfo.getPsw());
					
					// Loads the devices stored in the local database under the logged-in user ID.
					MaDataBase dataBase = new MaDataBase(MaApplication.getContext());
					List<StructIpcInfo> listData = dataBase.fetchIpcListDataWithUser(MaApplication.getLoginUserId());
					
					String strP2pServer = MaApplication.getLoginP2pAddr();
					// The manager is initialised, given the stored server address and started
					// before any device is added.
					NetManageAll.getSingleton().init();
					NetManageAll.getSingleton().setP2pServerAddr(strP2pServer);
					NetManageAll.getSingleton().startRun();
					for (int i = 0; i < listData.size(); i++)
					{
						StructP2pDevInfo structP2pDevInfo = new StructP2pDevInfo();
						structP2pDevInfo.setDid(listData.get(i).getDid());
						structP2pDevInfo.setPsw(listData.get(i).getUserPsw());
						// Each stored device is added with its Did, its stored user password and
						// run flag 1.
						structP2pDevInfo.setRunFlag(1);
						NetManageAll.getSingleton().addIpcInfo(structP2pDevInfo, true);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any failure clears the login flag and sends the user to the login screen;
					// returning here skips the push and polling setup below.
					MaApplication.setIsLogin(false);
					startActivity(new Intent(MaSplashActivity.this, MaLoginActivity.class));
					MaSplashActivity.this.finish();
					return;
				}
				
				MaApplication.setIsAppOnForeground(true);
				
				MaApplication.setupPushService();
				
				PollingUtils.startPollingService(MaSplashActivity.this, 60, PushService.class, "SmartPanel_PushServer");
				
				startActivity(new Intent(MaSplashActivity.this, MaMainActivity.class));
			}
			else
			{
				startActivity(new Intent(MaSplashActivity.this, MaLoginActivity.class));
			}
			
			MaSplashActivity.this.finish();
		}
	};
}
