/*
 * Starts and stops both network layers for the logged-in user. setup fills CtrlManage with the
 * login values stored in MaApplication and logs in. A background thread then opens NetManageAll,
 * sets its P2P server and registers each device stored for that user. destroy resets and closes
 * the CtrlManage handle, and a second thread removes all devices and closes the NetManageAll
 * handle.
 */
package com.seldeto.manage;

import android.content.Context;

import com.database.MaDataBase;
import com.seldeto.api.ComCore;
import com.seldeto.api.NetCore;
import com.alrario.MaApplication;
import com.tech.struct.StructIpcInfo;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;

import java.util.List;

public class NetProcess
{
	public static void setup(Context context)
	{
		LogUtil.e("setup()");
		
		String strServer = MaApplication.getLoginIp();
		int port = MaApplication.getLoginPort();
		String strId = MaApplication.getLoginUserId();
		String strPsw = MaApplication.getLoginUserPwd();
		
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(strServer);
		stNetInfo.setPort(port);
		stNetInfo.setId(strId);
		stNetInfo.setPsw(strPsw);
		CtrlManage.getSingleton().setNetInfo(stNetInfo);
		CtrlManage.getSingleton().login(stNetInfo.getId(), stNetInfo.getPsw());
		
		new ThreadP2pInfo().start();
		
		LogUtil.e("setup() finish!");
	}
	
	public static void destroy(Context context){
		LogUtil.e("destroy()");
		// The singleton forgets the handle before it is stopped and closed, so later callers see
		// zero.
		long ctrlManage = CtrlManage.getSingleton().getManage();
		if(ctrlManage != 0){
			CtrlManage.getSingleton().resetManage();
			ComCore.CMStopRun(ctrlManage);
			ComCore.CMCloseHandle(ctrlManage);
		}
		new ThreadP2pDestroy().start();
		LogUtil.e("destroy() finish!");
	}
	
	static class ThreadP2pInfo extends Thread{
		public void run(){
			List<StructIpcInfo> ipcInfos = new MaDataBase(MaApplication.getContext()).fetchIpcListDataWithUser(MaApplication.getLoginUserId());
			
			// init must come before setP2pServerAddr, which passes the handle without a zero
			// check. Devices are added only after startRun.
			NetManageAll.getSingleton().init();
			NetManageAll.getSingleton().setP2pServerAddr(MaApplication.getLoginP2pAddr());
			NetManageAll.getSingleton().startRun();
			for(int i=0; i<ipcInfos.size(); i++){
				StructP2pDevInfo stP2pDevInfo = new StructP2pDevInfo();
				stP2pDevInfo.setDid(ipcInfos.get(i).getDid());
				stP2pDevInfo.setPsw(ipcInfos.get(i).getUserPsw());
				// Marked 1 until processDevLogin sets it to 0 after a successful login.
				stP2pDevInfo.setRunFlag(1);
				NetManageAll.getSingleton().addIpcInfo(stP2pDevInfo, true);
			}
		}
	}
	
	static class ThreadP2pDestroy extends Thread{
		public void run(){
			NetManageAll.getSingleton().clearAllDeviceIpc();
			// Devices are deleted while the handle is still open; then the handle is stopped and
			// closed.
			long manageAll = NetManageAll.getSingleton().getManageAll();
			if(manageAll != 0){
				NetManageAll.getSingleton().resetManageAll();
				NetCore.NAStopRun(manageAll);
				NetCore.NACloseHandle(manageAll);
			}
		}
	}
}
