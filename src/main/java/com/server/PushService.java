/*
 * Keeps one native PushCore connection open, receives alarm pushes as XML, and hands each one to
 * the main thread for logging and display. The server address comes from the start intent or,
 * failing that, from values saved earlier in MaApplication. A connection opens in a fixed order:
 * open the handle, set the callback, set the net info, set the registration info, then start the
 * run; teardown stops the run before closing the handle. XPCallBack parses the incoming bytes and
 * posts them to m_handler. The handler stores "Alarm" pushes in the alarm log, then either shows a
 * notification or broadcasts ACTION_NAME.
 */
package com.server;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.database.MaDataBase;
import com.seldeto.api.PushCore;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.tech.xml.XmlServer;
import com.util.PushUtil;
import com.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class PushService extends Service {
	private StructNetInfo m_stNetInfo;
	/**
	 * Native push handle; 0 means none is open, and every close path resets it to 0.
	 */
	private long m_s64AlivePush;
	/**
	 * Broadcast action for alarms sent to a running UI; XinGePushReceiver uses it too.
	 */
	public static final String ACTION_NAME = "SmartPanel_PushServer";
	private String m_strServerIp;
	private int m_s32ServerPort;
	private String m_strId;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		MaApplication.setIsRunning(MaApplication.checkMainAppIsRunning());
		// The first start opens a connection. A later start reconnects only when it carries a
		// non-empty IP extra; otherwise the existing connection is kept.
		if (m_s64AlivePush == 0) {
			startServerConnect(intent);
		} else {
			String strMeiIp = intent.getStringExtra("IP");
			if (!TextUtils.isEmpty(strMeiIp)) {
				PushCore.XPStopRun(m_s64AlivePush);
				PushCore.XPCloseHandle(m_s64AlivePush);
				m_s64AlivePush = 0;
				startServerConnect(intent);
			}
		}
	}
	
	/**
	 * An intent with a non-empty IP sets and saves the IP, port and ID. An intent without one, or
	 * a null intent, falls back to the saved values. The port defaults to 18034 when the extra is
	 * absent.
	 */
	private void startServerConnect(Intent intent) {
		if (null != intent) {
			m_strServerIp = intent.getStringExtra("IP");
			m_s32ServerPort = intent.getIntExtra("PORT", 18034);
			m_strId = intent.getStringExtra("ID");
			if (!TextUtils.isEmpty(m_strServerIp)) {
				MaApplication.savePushIp(m_strServerIp);
				MaApplication.savePushPort(m_s32ServerPort);
				MaApplication.savePushId(m_strId);
			} else {
				m_strServerIp = MaApplication.getPushIp();
				m_s32ServerPort = MaApplication.getPushPort();
				m_strId = MaApplication.getPushId();
			}
		} else {
			m_strServerIp = MaApplication.getPushIp();
			m_s32ServerPort = MaApplication.getPushPort();
			m_strId = MaApplication.getPushId();
		}
		
		// With no IP from either source, no handle is opened and m_s64AlivePush stays 0, so the
		// next onStart tries to connect again.
		if (!TextUtils.isEmpty(m_strServerIp)) {
			m_stNetInfo = new StructNetInfo();
			m_stNetInfo.setDomain(m_strServerIp);
			m_stNetInfo.setPort(m_s32ServerPort);
			//Open push handle
			m_s64AlivePush = PushCore.XPOpenHandle();
			//Set callback and server info
			PushCore.XPSetCallBack(m_s64AlivePush, this);
			// Net info goes to the native side as bytes plus their length; an IOException is only
			// logged, and setup continues without net info.
			try {
				ByteArrayOutputStream byteOutputStream = m_stNetInfo.getByteArrayOutputStream();
				PushCore.XPSetNetInfo(m_s64AlivePush, byteOutputStream.toByteArray(), byteOutputStream.size());
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The registration payload built from the ID must be set before XPStartRun.
			byte[] bytePushNotifyArry = XmlServer.pushRegister(m_strId);
			PushCore.XPSetMeiInfo(m_s64AlivePush, bytePushNotifyArry,
					bytePushNotifyArry.length);
			//Start service
			PushCore.XPStartRun(m_s64AlivePush);
		} else {
			LogUtil.d("m_strIp == null");
		}
	}
	
	/**
	 * Called through the callback registered with XPSetCallBack(this), with raw XML bytes. Any
	 * parse error is caught and logged, and then no message is posted. Posting to m_handler moves
	 * database and notification work onto the thread that created the service.
	 */
	public void XPCallBack(byte[] pData) {
		LogUtil.d("XPCallBack data = " +  new String(pData));
		ByteArrayInputStream in;
		Document document;
		try {
			in = new ByteArrayInputStream(pData);
			Message msg = new Message();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// Reject DTDs so external entities are never resolved
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Feature not supported by this parser
			}
			DocumentBuilder builder = dbf.newDocumentBuilder(); 
			document = builder.parse(in);
			// The top label is stored with the document so the handler can branch on it without
			// parsing again.
			String strLabel = XmlDevice.getHostThirdLabel(document);
			StructDocument stDoc = new StructDocument();
			stDoc.setLastLabel(strLabel);
			stDoc.setDocument(document);
			// 0x1234 is the only code the handler acts on.
			msg.what = 0x1234;
			msg.obj = stDoc;
			m_handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d("XPCallback finish");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		PushCore.XPStopRun(m_s64AlivePush);
		PushCore.XPCloseHandle(m_s64AlivePush);
		m_s64AlivePush = 0;
		super.onDestroy();
		// Exits the whole process after teardown, so everything else running in it stops as well.
		System.exit(0);
	}

	/**
	 * A Handler with no Looper argument binds to the creating thread's looper; for a service, that
	 * is the main thread.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
			case 0x1234: {
				StructDocument stDocument = (StructDocument)msg.obj;
				String strLabel = stDocument.getLastLabel();
				String strAid = null;
				if (!TextUtils.isEmpty(strLabel)) {
					// Only the "Alarm" label is handled; any other label is ignored.
					if (strLabel.equals("Alarm")) {
						HashMap<String, String> stMaClientAlarm = XmlDevice.parseThird(stDocument.getDocument());
						MaDataBase base = new MaDataBase(PushService.this);
						// With double push on, the same alarm may also come through
						// XinGePushReceiver. An alarm with no Aid, or one isInsertAlarmId rejects,
						// is dropped, as in XinGePushReceiver.onTextMessage.
						if (MaApplication.isDoublePush()) {
							if (stMaClientAlarm.containsKey("Aid")) {
								strAid = XmlDevice.getLabelResult(stMaClientAlarm.get("Aid"));
							} else {
								strAid = null;
							}
							if (TextUtils.isEmpty(strAid) || !base.isInsertAlarmId(strAid)) {
								return false;
							}
						}
						
						LogUtil.d("strAid = " + strAid);
						
						// Cid, Zone, Time and Aid are unwrapped with getLabelResult, while
						// ZoneName is read raw and decoded below.
						String cid = null;
						if (stMaClientAlarm.containsKey("Cid")) {
							cid = XmlDevice.getLabelResult(stMaClientAlarm.get("Cid"));
						} 
						
						String zone = null;
						if (stMaClientAlarm.containsKey("Zone")) {
							zone = XmlDevice.getLabelResult(stMaClientAlarm.get("Zone"));
						} 
						
						String zoneName = null;
						if (stMaClientAlarm.containsKey("ZoneName")) {
							zoneName = stMaClientAlarm.get("ZoneName");
							if (!TextUtils.isEmpty(zoneName)) {
								// ZoneName has the form "ENC,...|payload", and the encoding is the
								// text before the first comma. For example, "STR,1|Door" gives
								// "Door", and "UTF,1|<hex>" decodes the hex as UTF-8. An unknown
								// encoding keeps the payload as is, and a value without exactly
								// two parts becomes empty.
								String[] arrayParts = zoneName.split("\\|");
								if (arrayParts.length == 2) {
									String strEncoding = arrayParts[0].split(",")[0];
									zoneName = arrayParts[1];
									if (strEncoding != null && strEncoding.equals("STR")) {
										// Plain string, used as is
									} else if (strEncoding != null && strEncoding.equals("GBA")) {
										zoneName = StringUtil.HexStringToFormatCode(zoneName, "GB2312");
									} else if (strEncoding != null && strEncoding.equals("UTF")) {
										zoneName = StringUtil.HexStringToFormatCode(zoneName, "UTF-8");
									}
								} else {
									zoneName = "";
								}
							}
						}
						
						String alarmTime = null;
						if (stMaClientAlarm.containsKey("Time")) {
							alarmTime = XmlDevice.getLabelResult(stMaClientAlarm.get("Time"));
						} 
						
						// The alarm log table is created on first use, before any insert.
						if(!base.isTableExist(MaDataBase.TABLE_ALARM_LOG)) {
							base.createTableAlarmLog();
						} 
						
						// A row needs both a CID and a time; zone and zone name may be null.
						if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(alarmTime)) {
							base.insertAlarmLogsData(cid, alarmTime, zone, zoneName);
						}
						
						// With the main activity gone, the alarm becomes a system notification;
						// otherwise the raw values are broadcast to the running UI.
						if (PushUtil.isDestroyMainActivity()) {
							// Only 4-character CIDs produce a notification.
							if (cid != null && cid.length() == 4) {
								alarmTime = StringUtil.formatDateTime(alarmTime);
								int intZone;
								try {
									// A null or non-numeric zone is shown as -1.
									intZone = Integer.parseInt(zone);
								} catch (NumberFormatException e) {
									intZone = -1;
									e.printStackTrace();
								}
								// These three codes get a text notification with a mode string.
								// For example, zone "5" with name "Door" gives the zone label
								// followed by "Door(5)". Any other 4-character CID goes to
								// notifyAlarmMessage.
								if (cid.equals("3441") || cid.equals("1401") || cid.equals("3401")) {
									
									String alarm_type = "";
									String alarm_content = "";
									String alarm_zone = "";
									
									if (null != zoneName && !zoneName.equals("")) {
										alarm_zone = MaApplication.getContext().getString(R.string.alarm_zone) + zoneName + "(" + String.valueOf(intZone) + ")";
									} else {
										alarm_zone = MaApplication.getContext().getString(R.string.alarm_zone) + String.valueOf(intZone);
									}
									
									if (cid.equals("3441")) {
										alarm_type = MaApplication.getContext().getString(R.string.alarm_3441);
										alarm_content = (alarmTime + " " + alarm_zone) + " " +
												(MaApplication.getContext().getString(R.string.all_system_stay));
									} else if (cid.equals("1401")) {
										alarm_type = MaApplication.getContext().getString(R.string.alarm_1401);
										alarm_content = (alarmTime + " " + alarm_zone) + " " +
												(MaApplication.getContext().getString(R.string.all_system_disarm));
									} else if (cid.equals("3401")) {
										alarm_type = MaApplication.getContext().getString(R.string.alarm_3401);
										alarm_content = (alarmTime + " " + alarm_zone) + " " +
												(MaApplication.getContext().getString(R.string.all_system_arm));
									}
									PushUtil.notifyMessage(alarm_type, alarm_type, alarm_content);
								} else {
									PushUtil.notifyAlarmMessage(intZone, zoneName, cid, alarmTime);
								}
							}
						} else {
							// Time is sent unformatted here, since formatDateTime runs only on the
							// notification path.
							Intent intent = new Intent(ACTION_NAME);
							intent.putExtra("ALARM_CID", cid);
							intent.putExtra("ALARM_ZONE", zone);
							intent.putExtra("ALARM_ZONE_NAME", zoneName);
							intent.putExtra("ALARM_TIME", alarmTime);
							PushService.this.sendBroadcast(intent);
						}
						
					}
				}
				break;
			}
			default:
				LogUtil.e("CMD = " + msg.what);
			}
			// Returning false passes the message on to Handler.handleMessage, which this Handler
			// does not override.
			return false;
		}
	});
}
