/*
 * Wraps one native NetCore handle in a process-wide singleton that manages peer-to-peer devices.
 * It opens, starts, stops and closes the handle, registers devices by ID, and sends XML login and
 * request payloads. In init it registers itself as the callback target, and replies arrive in
 * NACallBack. NACallBack reads a 32-byte device ID, parses the rest as XML, updates the cached
 * device list and the shared status fields, and forwards a StructDocument to the stored Handler.
 * The stored Handler is replaced by registerHandler and by most request methods, so only the
 * latest caller receives messages.
 */
package com.seldeto.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.seldeto.api.NetCore;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class NetManageAll {
	/**
	 * Kept as an opaque token; it is never decoded or used.
	 */
	private static final String DEFAULT_P2P_SERV = "EBGAEDBDKKJEHBJBEEGEEMEMHJMPGPNLGEENAJCGBPINKELACDBDDNOHHFKMJOKNBKNHLLCAPGNPAFDGIGMKICBFNKOBBJ";
	/**
	 * Created lazily by getSingleton; every caller shares this one instance and its device list.
	 */
	private static NetManageAll m_singleton = null;
	/**
	 * Native handle, where zero means not opened or already released. Most methods check it before
	 * calling NetCore. resetManageAll zeroes it without closing it, so whoever read the value must
	 * close it.
	 */
	private long m_s64NetManageBase = 0;
	/**
	 * Written into the StructNetInfo that addDevice builds for each device.
	 */
	private int m_s32P2pLocalPort = 8800;
	/**
	 * ID from the most recent addDevice call, even a failed one. isConnected checks only this
	 * device.
	 */
	private String m_strDid = "";
	/**
	 * Kept so the no-argument setP2pServerAddr can apply the same address again.
	 */
	private String m_strP2pServer = null;
	/**
	 * These status fields hold values from whichever device reported last, not one set per device.
	 * setLoginInfo, setDevStatus and the CurrentStatus and SetAlarmStatus replies write them.
	 */
	private int m_s32DevStatus;
	private int m_s32DevType;
	private int m_s32Version;
	private int m_s32Ch;
	private int m_s32VideoStatus;
	private StructNetInfo m_stNetInfo;
	/**
	 * Device cache. The index positions used by updateIpc and getIpcInfo(int) refer to this list.
	 */
	private List<StructP2pDevInfo> m_listP2pDevInfo = new ArrayList<StructP2pDevInfo>();
	
	private Handler m_handler;
	
	private NetManageAll(){
		m_s64NetManageBase = 0;
	}
	
	/**
	 * Double-checked locking: the lock is taken only while the instance is still null.
	 */
	public static NetManageAll getSingleton(){
		if(m_singleton == null){
			synchronized (NetManageAll.class){
				if(m_singleton == null){
					m_singleton = new NetManageAll();
				}
			}
		}
		return m_singleton;
	}
	
	public void registerHandler(Handler handler){
		m_handler = handler;
	}
	
	void sendMessage(Handler handler, Message message){
		if(handler != null)
			handler.sendMessage(message);
	}
	
	/**
	 * The value is always stored, but it reaches native code only if the handle is already open.
	 */
	public void setNetInfo(StructNetInfo stNetInfo){
		m_stNetInfo = stNetInfo;
		if(m_s64NetManageBase != 0){
			try {
				ByteArrayOutputStream out = stNetInfo.getByteArrayOutputStream();
				NetCore.NASetNetInfo(m_s64NetManageBase, out.toByteArray(), out.size());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The handle is passed to NetCore without a zero check, so call this after init.
	 */
	public void setP2pServerAddr(String strP2pServer){
		m_strP2pServer = strP2pServer;
		NetCore.NASetServer(m_s64NetManageBase, strP2pServer);
	}
	
	public void setP2pServerAddr(){
		NetCore.NASetServer(m_s64NetManageBase, m_strP2pServer);
	}
	
	/**
	 * Calling this again has no effect once a handle exists. The callback target is set before
	 * NAInit runs.
	 */
	public void init(){
		if(m_s64NetManageBase == 0){
			m_s64NetManageBase = NetCore.NAOpenHandle(4);
			NetCore.NASetCallBack(m_s64NetManageBase, this);
			NetCore.NAInit(m_s64NetManageBase);			
		}
	}
	
	public void startRun(){
		NetCore.NAStartRun(m_s64NetManageBase);
	}
	
	public void stopRun(){
		if(m_s64NetManageBase != 0){
			if(NetCore.NAIsRunning(m_s64NetManageBase)){
				NetCore.NAStopRun(m_s64NetManageBase);
			}
		}
	}
	
	public boolean isRunning(){
		if(m_s64NetManageBase != 0){
			return NetCore.NAIsRunning(m_s64NetManageBase);
		}
		return false;
	}
	
	/**
	 * NAStopRun and NAUnInit are reached only when the handle reports that it is running.
	 */
	public void unInit(){
		if(m_s64NetManageBase != 0){
			if(NetCore.NAIsRunning(m_s64NetManageBase)){
				NetCore.NAStopRun(m_s64NetManageBase);
				NetCore.NAUnInit(m_s64NetManageBase);
			}
		}
	}
	
	public void destroy(){
		if(m_s64NetManageBase != 0){
			NetCore.NACloseHandle(m_s64NetManageBase);
		}
		m_s64NetManageBase = 0;
	}
	
	/**
	 * Forgets the handle without closing it; the caller that read getManageAll closes it.
	 */
	public void resetManageAll(){
		m_s64NetManageBase = 0;
	}
	
	public long getManageAll(){
		return m_s64NetManageBase;
	}
	
	public boolean isConnected(){
		boolean result = false;
		if(m_strDid != "" && m_s64NetManageBase != 0){
			result = NetCore.NAIsConnected(m_s64NetManageBase, m_strDid);
		}
		return result;
	}
	
	public String getDid(){
		return m_strDid;
	}
	
	public int setDownLoadPath(Handler handler, String strDevPath, String strPcPath){
		m_handler = handler;
		return NetCore.NASetDownloadPath(m_s64NetManageBase, strDevPath, strPcPath);
	}
	
	//Add Device
	public int addDevice(String strDid){
		// Builds the net info from the device ID and the local port, then hands its serialized
		// bytes to NAAddDev. Returns NAAddDev's result, or -1 when the handle is zero or
		// serialization throws.
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDid(strDid);
		stNetInfo.setPort(m_s32P2pLocalPort);
		m_strDid = strDid;
		try {
			ByteArrayOutputStream out = stNetInfo.getByteArrayOutputStream();
			if(m_s64NetManageBase != 0)
				return NetCore.NAAddDev(m_s64NetManageBase, out.toByteArray(), out.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Each field is encoded as "TYPE,byteLength|value", with the length counted in the platform
	 * default charset; for example, user "abc" becomes "STR,3|abc". A null user leaves out UserId,
	 * and a null password becomes "PWD,0|". The request is sent only if the handle is open.
	 */
	public void reqLogin(Handler handler, String strDid, String strUser, String strPsw){
		m_handler = handler;
		HashMap<String, String> params = new HashMap<String, String>();
		if(strUser != null)
			params.put("UserId", "STR,"+strUser.getBytes().length+"|"+strUser);
		if(strPsw != null)
			params.put("UserPsw", "PWD,"+strPsw.getBytes().length+"|"+strPsw);
		else
			params.put("UserPsw", "PWD,0|");
		byte[] bXml = XmlDevice.setSimpleParaNoPrefix("Client", "Login", params, R.array.LoginLabel);
		if(m_s64NetManageBase != 0){
			NetCore.NAReqDeviceXmlLogin(m_s64NetManageBase, strDid, bXml, bXml.length);
		}
	}
	
	/**
	 * A null ID drops the request silently. bXml must not be null because its length is read.
	 */
	public void reqDeviceXml(Handler handler, String strDid, byte[] bXml){
		m_handler = handler;
		if(strDid != null)
			NetCore.NAReqDeviceXml(m_s64NetManageBase, strDid, bXml, bXml.length);
	}
	
	/**
	 * The string-array resource gives the order of the XML fields.
	 */
	public void reqSimpleSet(Handler handler, String strDid, String strLabel1, String strLabel2, HashMap<String, String> params, int resIdSequence){
		Context context = MaApplication.getContext();
		byte[] bXml = XmlDevice.setSimpleParaNoPrefix(strLabel1, strLabel2, params, context.getResources().getStringArray(resIdSequence));
		reqDeviceXml(handler, strDid, bXml);
	}
	
	public void reqSimpleSet(Handler handler, String strDid, String strLabel1, String strLabel2, HashMap<String, String> params, String[] data){
		byte[] bXml = XmlDevice.setSimpleParaNoPrefix(strLabel1, strLabel2, params, data);
		reqDeviceXml(handler, strDid, bXml);
	}
	
	public void sendDocXmlRequest(Handler handler, String strDid, Document xmlData){
		reqDeviceXml(handler, strDid, XmlDevice.docToBytes(xmlData));
	}
	
	/**
	 * Runs one search; results come back through NACallBack to the handler stored here.
	 */
	public void startSearchInfo(Handler handler){
		m_handler = handler;
		if(m_s64NetManageBase != 0){
			NetCore.NASearchOnce(m_s64NetManageBase);
		}
	}
	
	public void stopSearchInfo(){
		if(m_s64NetManageBase != 0){
			NetCore.NAStopSearchInfo(m_s64NetManageBase);
		}
	}
	
	/**
	 * The payload is a 32-byte GBK device ID followed by XML. The XML parser reads the same
	 * ByteArrayInputStream, so parsing starts right after the ID bytes.
	 */
	public void NACallBack(byte[] bBytes){
		LogUtil.d("NACallBack data = "+bBytes.length);
		ByteArrayInputStream inStream = new ByteArrayInputStream(bBytes);
		ReverseDataInput inDataStream = new ReverseDataInput(new DataInputStream(inStream));
		
		Message msg;
		String strDid;
		Document rootDoc;
		StructDocument doc;
		String[] label;
		try {
			strDid = StreamUtil.readStringGbk(inDataStream, 32);
			msg = new Message();
			// For this fixed ID, a payload of exactly 32 bytes (the ID alone) posts what 12285. A
			// longer payload is parsed and posted as what 4660.
			if(strDid.equals("0000-000000-00000")){
				if(bBytes.length == 32){
					msg.what = 12285;
					if(m_handler != null)
						m_handler.sendMessage(msg);
				}else if(bBytes.length > 32){
					rootDoc = XmlDevice.parseInStreamToDoc(inStream);
					label = XmlDevice.getXmlLabel(rootDoc);
					if(label == null)
						return;
					// Needs at least three label levels. The deepest non-null label becomes the
					// last label; for example, labels {Root, Client, null} give "Client".
					if(3 <= label.length){
						doc = new StructDocument();
						doc.setDocument(rootDoc);
						if(label[2] != null)
							doc.setLastLabel(label[2]);
						else if(label[1] != null)
							doc.setLastLabel(label[1]);
						else if(label[0] != null)
							doc.setLastLabel(label[0]);
						
						msg.what = 4660;
						msg.obj = doc;
						if(m_handler != null)
							m_handler.sendMessage(msg);
					}
				}
			}else{
				rootDoc = XmlDevice.parseInStreamToDoc(inStream);
				label = XmlDevice.getXmlLabel(rootDoc);
				if(label == null)
					return;
				// Answers Alive by sending root XML back to the same device ID.
				if (label[0] != null && label[0].equals("Alive")) {
					byte[] bXml = XmlDevice.root();
					if(m_s64NetManageBase != 0)
						NetCore.NAReqDeviceXml(m_s64NetManageBase, strDid, bXml, bXml.length);
					LogUtil.i("Req a alive to server");
				} else if (label[0] != null && label[0].equals("NmxOnline")) {
				} else if (label[0] != null && label[0].equals("NmxOffline")) {
					// Run flag 1 is also the value that NetProcess gives devices at start.
					// processDevLogin sets it to 0 after a successful login.
					updateDevOnlineStatus(strDid, 1);
				} else if (label[0] != null && label[0].equals("Root")
						&& label[1] == null) {
					LogUtil.i("Recv a alive from server");
				} else if (label[1] != null && label[1].equals("Alarm")
						&& label[2] != null && label[2].equals("Info")) {
					doc = new StructDocument();
					doc.setDocument(rootDoc);
				} else if(3 <= label.length){
					doc = new StructDocument();
					doc.setDocument(rootDoc);	
					if(label[2] != null){
						doc.setLastLabel(label[2]);
						// Keep-alive is switched on for this device before the login fields are
						// copied into the cache.
						if(label[2] != null && label[2].equals("Login")){
							if(m_s64NetManageBase != 0)
								NetCore.NAKeepAlive(m_s64NetManageBase, strDid, true);
							processDevLogin(XmlDevice.parseThird(doc.getDocument()), strDid);
						}
						else if(label[2] != null && label[2].equals("CurrentStatus")){
							HashMap<String, String> result = XmlDevice.parseThird(doc.getDocument());
							if(result.containsKey("DevStatus")){
								String strDevStatus = XmlDevice.getLabelResult(result.get("DevStatus"));
								// A non-numeric DevStatus keeps the previous value. A non-numeric
								// VideoStatus throws into the outer catch, so no message is
								// posted.
								try {
									m_s32DevStatus = Integer.parseInt(strDevStatus);
								} catch (Exception e) {
									
								}
							}
							if(result.containsKey("VideoStatus")){
								m_s32VideoStatus = Integer.parseInt(XmlDevice.getLabelResult(result.get("VideoStatus")));
							}
							updateDevStatus(strDid, m_s32DevStatus);
						}
						else if(label[2] != null && label[2].equals("SetAlarmStatus")){
							HashMap<String, String> result = XmlDevice.parseThird(doc.getDocument());
							// The status is applied only when Err is "00".
							if(XmlDevice.getLabelResult(result.get("Err")) != null && XmlDevice.getLabelResult(result.get("Err")).equals("00")){
								if(result.containsKey("DevStatus")){
									m_s32DevStatus = Integer.parseInt(XmlDevice.getLabelResult(result.get("DevStatus")));
									updateDevStatus(strDid, m_s32DevStatus);
								}
							}
						}
					}else if(label[1] != null)
						doc.setLastLabel(label[1]);
					else if(label[0] != null)
						doc.setLastLabel(label[0]);
					// Posted for each reply that reaches this general branch, after any status
					// handling above.
					msg.what = 4660;
					msg.obj = doc;
					if(m_handler != null)
						m_handler.sendMessage(msg);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
			LogUtil.e("NACallBack Exception:");
		}
		LogUtil.d("NACallBack finish");
	}
	
	/**
	 * Posts a CurrentStatus document that carries no XML, so receivers read the new value through
	 * getDevStatus.
	 */
	public void setDevStatus(int value){
		StructDocument doc = new StructDocument();
		doc.setLastLabel("CurrentStatus");
		m_s32DevStatus = value;
		
		Message msg = new Message();
		msg.what = 4660;
		msg.obj = doc;
		if(m_handler != null)
			m_handler.sendMessage(msg);
	}
	
	public void setLoginInfo(int devStatus, int devType, int version, int ch, int videoStatus)
	{
		m_s32DevStatus = devStatus;
		m_s32DevType = devType;
		m_s32Version = version;
		m_s32Ch = ch;
		m_s32VideoStatus = videoStatus;
	}
	
	public int getDevType(){
		return m_s32DevType;
	}
	
	public int getDevStatus(){
		return m_s32DevStatus;
	}
	
	public int getCh(){
		return m_s32Ch;
	}
	
	public int getVideoStatus(){
		return m_s32VideoStatus;
	}
	
	
	public int getVideoListSize(){
		return m_listP2pDevInfo.size();
	}
	
	/**
	 * Only the upper bound is checked; a negative position throws from List.set.
	 */
	public int updateIpc(int position, StructP2pDevInfo ipcInfo){
		if(position < m_listP2pDevInfo.size()){
			m_listP2pDevInfo.set(position, ipcInfo);
			return 0;
		}else{
			return -1;
		}
	}
	
	public StructP2pDevInfo getIpcInfo(int position){
		if(position < m_listP2pDevInfo.size()){
			return m_listP2pDevInfo.get(position);
		}else{
			return null;
		}
	}
	
	public List<StructP2pDevInfo> getIpcInfoList(){
		return m_listP2pDevInfo;
	}
	
	/**
	 * Linear search that returns the first matching index, or -1.
	 */
	public int getIpcPosition(String strDid){
		for(int i=0; i<m_listP2pDevInfo.size(); i++){
			StructP2pDevInfo p2pInfo = m_listP2pDevInfo.get(i);
			if(null != p2pInfo.getDid() && null != strDid){
				if(strDid.equals(p2pInfo.getDid())){
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Returns null for a null or empty ID, otherwise the first entry whose ID matches.
	 */
	public synchronized StructP2pDevInfo getIpcInfo(String strDid){
		if(null == strDid || strDid.equals(""))
			return null;
		
		for(int i=0; i<m_listP2pDevInfo.size(); i++){
			StructP2pDevInfo p2pInfo = m_listP2pDevInfo.get(i);
			if(null != p2pInfo.getDid() && null != strDid){
				if(strDid.equals(p2pInfo.getDid())){
					return p2pInfo;
				}
			}
		}
		return null;
	}
	
	/**
	 * An empty ID is ignored. An ID already in the list is appended again, and a login is
	 * requested each time.
	 */
	public void addIpcInfo(StructP2pDevInfo ipcInfo, boolean isReqLogin){
		String did = ipcInfo.getDid();
		if(TextUtils.isEmpty(did))
			return;
		else{
			m_listP2pDevInfo.add(ipcInfo);
			reqSingleDevLogin(did);
		}
	}
	
	/**
	 * Removes every entry that matches. The i-- keeps the element that shifts into slot i from
	 * being skipped.
	 */
	public void deleteOneIpcInfo(String did) {
		LogUtil.e("deleteOneIpcInfo");
		for (int i = 0; i < m_listP2pDevInfo.size(); i++) {
			StructP2pDevInfo stP2pDevInfo = m_listP2pDevInfo.get(i);
			if (stP2pDevInfo != null && stP2pDevInfo.getDid() != null) {
				LogUtil.e("stP2pDevInfo =" + stP2pDevInfo.getDid());
				if (stP2pDevInfo.getDid().equals(did)) {
					if (m_s64NetManageBase != 0) {
						NetCore.NADelDev(m_s64NetManageBase,
								stP2pDevInfo.getDid());
					}
					m_listP2pDevInfo.remove(i--);
					LogUtil.e("delete=" + stP2pDevInfo.getDid());
				}
			}
		}

	}
	
	/**
	 * Each device is removed from the native handle before the list is cleared.
	 */
	public void clearAllDeviceIpc(){
		if(m_listP2pDevInfo != null){
			for(int i=0; i<m_listP2pDevInfo.size(); i++){
				StructP2pDevInfo p2pInfo = m_listP2pDevInfo.get(i);
				if(p2pInfo != null && p2pInfo.getDid() != null){
					if(m_s64NetManageBase != 0){
						NetCore.NADelDev(m_s64NetManageBase, p2pInfo.getDid());
					}
				}
			}
			m_listP2pDevInfo.clear();
		}
	}
	
	/**
	 * addDevice registers the ID with the native handle before the login XML is sent. The password
	 * comes from the cached entry, which addIpcInfo has already appended; it is empty if the entry
	 * is not cached.
	 */
	public void reqSingleDevLogin(String strDid){
		addDevice(strDid);
		StructP2pDevInfo ipcInfo = getSingleton().getIpcInfo(strDid);
		reqLogin(m_handler, strDid, "admin", ipcInfo!=null ? ipcInfo.getPsw() : "");
	}
	
	/**
	 * Applies only when Err is "00". Missing keys default to 0, or null for the name. Fills the
	 * cached entry, sets its run flag to 0 and broadcasts that the device is online.
	 */
	private void processDevLogin(HashMap<String, String> xml, String strDid){
		LogUtil.d("processDevLogin()");
		String strErr = XmlDevice.getLabelResult(xml.get("Err"));
		if(strErr.equals("00")){
			int devStatus = 0;
			int devType = 0;
			int version = 0;
			int video = 0;
			int videoStatus = 0;
			String devName = null;
			int userNo = 0;
			if(xml.containsKey("DevStatus"))
				devStatus = Integer.parseInt(XmlDevice.getLabelResult(xml.get("DevStatus")));
			if(xml.containsKey("DevType"))
				devType = Integer.parseInt(XmlDevice.getLabelResult(xml.get("DevType")));
			if(xml.containsKey("Version"))
				version = Integer.parseInt(XmlDevice.getLabelResult(xml.get("Version")));
			if(xml.containsKey("Ch"))
				video = Integer.parseInt(XmlDevice.getLabelResult(xml.get("Ch")));
			if(xml.containsKey("VideoStatus"))
				videoStatus = Integer.parseInt(XmlDevice.getLabelResult(xml.get("VideoStatus")));
			if(xml.containsKey("DevName"))
				if(xml.get("DevName") != null)
					devName = XmlDevice.getStrResult(xml.get("DevName"));
			if(xml.containsKey("UserNo"))
				if(xml.get("UserNo") != null)
					userNo = XmlDevice.getS32Value(xml.get("UserNo"));
			
			int position = getIpcPosition(strDid);
			if(position != -1){
				StructP2pDevInfo stP2pDevInfo = getIpcInfo(position);
				if(stP2pDevInfo != null){					
						LogUtil.d("processDevLogin() stP2pDevInfo");
						stP2pDevInfo.setDevStatus(devStatus);
						stP2pDevInfo.setDevType(devType);
						stP2pDevInfo.setVersion(version);
						stP2pDevInfo.setVideoCh(video);
						stP2pDevInfo.setVideoStatus(videoStatus);
						stP2pDevInfo.setRunFlag(0);
						stP2pDevInfo.setName(devName);
						stP2pDevInfo.setDevNum(userNo);
						m_listP2pDevInfo.set(position, stP2pDevInfo);
						sendBroadcastOnline(strDid);
				}
			}
		}
	}
	
	/**
	 * Does nothing for an ID that is not cached. Otherwise it posts a CurrentStatus document with
	 * no XML.
	 */
	public void updateDevStatus(String strDid, int devStatus){
		StructP2pDevInfo p2pInfo = getIpcInfo(strDid);
		if(p2pInfo != null){
			p2pInfo.setDevStatus(devStatus);
			Message msg = new Message();
			StructDocument doc = new StructDocument();
			doc.setLastLabel("CurrentStatus");
			msg.what = 4660;
			msg.obj = doc;
			if(m_handler != null)
				m_handler.sendMessage(msg);
		}
	}
	
	private void updateDevOnlineStatus(String strDid, int runFlag)
	{
		StructP2pDevInfo p2pInfo = getIpcInfo(strDid);
		if(p2pInfo != null){
			p2pInfo.setRunFlag(runFlag);
		}
	}
	
	/**
	 * Receivers read the device ID from the "Did" extra.
	 */
	private void sendBroadcastOnline(String strDid){
		Intent intent = new Intent("ACTION_DEVICE_ONLINE-SmartPanel");
		intent.putExtra("Did", strDid);
		MaApplication.getContext().sendBroadcast(intent);
	}
	
	public String getP2pServer(){
		return m_strP2pServer;
	}
	
	
}
