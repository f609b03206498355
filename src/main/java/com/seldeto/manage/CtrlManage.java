/*
 * Wraps one native ComCore handle that exchanges XML with a device host, shared through a lazily
 * created singleton. setNetInfo opens the handle once, registers this object as its callback
 * target, passes the serialized network info and starts it running. The request methods build XML
 * bytes with XmlDevice or XmlServer and send them through that handle; most of them first replace
 * the shared m_handler, so replies go to the latest caller. Replies come back through XPCallBack,
 * which parses them, posts them to m_handler as message 41222, then acts on the last XML label.
 * finalClose releases the handle and zeroes it, so a later setNetInfo can open a new one.
 */
package com.seldeto.manage;

import android.os.Handler;
import android.os.Message;

import com.database.MaDataBase;
import com.seldeto.api.ComCore;
import com.alrario.MaApplication;
import com.tech.struct.StructDocument;
import com.tech.struct.StructIpcInfo;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.tech.xml.XmlServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.w3c.dom.Document;

public class CtrlManage {
    private static volatile CtrlManage m_singleton;

    /**
     * Native handle from CMOpenHandle; zero means none is open. setNetInfo opens one only while
     * this is zero, and finalClose and resetManage set it back to zero.
     */
    private long m_s64CtrlManage = 0L;
    /**
     * Counter behind getPackNum, kept in the range 1 to 9999 once it has been read.
     */
    private int m_s32PackNum = 0;

    /**
     * Receiver of every parsed reply. Most request methods overwrite it, so only the most recent
     * caller gets replies.
     */
    private Handler m_handler;
    /**
     * Extra receiver for "Alarm" replies and successful "IpcDel" replies, set through
     * setAlarmHandler.
     */
    private Handler m_handlerAlarm;

    private String m_strP2pCodeHead = "FOUS";
    private String m_strHostId = null;

    /**
     * Last value passed to setDevStatus; receivers of message 4660 read it back through
     * getDevStatus.
     */
    private int m_s32DevStatus;

    private CtrlManage() {}

    /**
     * Double-checked lazy creation; m_singleton is volatile, so no thread sees it half made.
     */
    public static CtrlManage getSingleton() {
        if (m_singleton == null) {
            synchronized (CtrlManage.class) {
                if (m_singleton == null) {
                    m_singleton = new CtrlManage();
                }
            }
        }

        return m_singleton;
    }

    public void registerHandler(Handler handler) {
        m_handler = handler;
    }

    /**
     * Does nothing while a handle is already open, so new network info given on a second call is
     * ignored. The callback is registered before CMStartRun, so this object is already the target
     * when the run starts.
     */
    public void setNetInfo(StructNetInfo tNetInfo) {
        if (m_s64CtrlManage == 0L) {
            m_s64CtrlManage = ComCore.CMOpenHandle();
            ComCore.CMSetCallBack(m_s64CtrlManage, this);

            try {
                ByteArrayOutputStream bos = tNetInfo.getByteArrayOutputStream();
                ComCore.CMSetNetInfo(m_s64CtrlManage, bos.toByteArray(), bos.size());
            } catch (IOException e) {
                e.printStackTrace();
            }

            ComCore.CMStartRun(m_s64CtrlManage);
        }
    }

    /**
     * Increments before returning, so the first call gives 1. After 9999 the counter reaches
     * 10000, fails the check and wraps back to 1.
     */
    public int getPackNum() {
        m_s32PackNum++;
        if (m_s32PackNum > 9999) {
            m_s32PackNum = 1;
        }

        return m_s32PackNum;
    }

    /**
     * Entry point for raw XML replies from the handle registered in setNetInfo. Any exception
     * below is printed and swallowed, so it never reaches the caller.
     */
    public void XPCallBack(byte[] bData) {
        try {
            LogUtil.d(new String(bData));

            InputStream inputStream = new ByteArrayInputStream(bData);
            Document document = XmlDevice.parseInStreamToDoc(inputStream);

            if (document == null) {
                LogUtil.d("Document is null");
                return;
            }

            String[] arrayLabels = XmlDevice.getXmlLabel(document);
            // The last label picks the branch below, and replies with fewer than three labels are
            // dropped.
            if (arrayLabels == null || arrayLabels.length < 3) {
                LogUtil.d("ArrayLabels is null or ArrayLabels.length < 3 !");
                return;
            }

            Message msg = new Message();

            StructDocument stcD = new StructDocument();
            stcD.setDocument(document);
            stcD.setArrayLabels(arrayLabels);

            // For example, labels ending in "IpcDel" take the IpcDel branch.
            String strLabel = arrayLabels[arrayLabels.length - 1];
            stcD.setLastLabel(strLabel);

            msg.obj = stcD;
            msg.what = 41222;
            // stcD is never null here. A missing m_handler returns before the label branches, so
            // keep-alive, database and alarm updates are skipped too.
            if (m_handler == null || stcD == null) {
                LogUtil.d("m_handler is null or stDocument is null");
                return;
            }
            m_handler.sendMessage(msg);

            // A successful "Client" reply switches keep-alive on for the handle.
            if (strLabel.equals("Client")) {
                if (XmlDevice.parseReqIsSuccess(document) == true) {
                    ComCore.CMKeepAlive(m_s64CtrlManage, true);
                }
            } else if (strLabel.equals("IpcDel")) {
                // On success the device named by "Did" is removed from the logged-in user's
                // database rows and from NetManageAll. The same StructDocument is then also posted
                // to the alarm handler.
                if (XmlDevice.parseReqIsSuccess(document) == true) {
                    HashMap<String, String> hashMap = XmlDevice.parseThird(document);
                    String strDid = XmlDevice.getStrResult(hashMap.get("Did"));

                    MaDataBase dataBase = new MaDataBase(MaApplication.getContext());
                    dataBase.deleteOneIpcData(MaApplication.getLoginUserId(), strDid);
                    NetManageAll.getSingleton().deleteOneIpcInfo(strDid);

                    if (m_handlerAlarm != null) {
                        Message msgDel = new Message();
                        msgDel.what = 41222;
                        msgDel.obj = stcD;
                        m_handlerAlarm.sendMessage(msgDel);
                    }
                }
            } else if (strLabel.equals("IpcEdit")) {
                // On success the stored row is updated with the fields echoed in the reply.
                if (XmlDevice.parseReqIsSuccess(document) == true) {
                    HashMap<String, String> hashMap = XmlDevice.parseThird(document);

                    StructIpcInfo info = new StructIpcInfo();
                    info.setDid(XmlDevice.getStrResult(hashMap.get("Did")));
                    info.setUserId(XmlDevice.getStrResult(hashMap.get("UserId")));
                    info.setUserPsw(XmlDevice.getStrResult(hashMap.get("UserPsw")));
                    info.setZone(XmlDevice.getStrResult(hashMap.get("Zone")));
                    info.setEnable(XmlDevice.getStrResult(hashMap.get("Enable")));

                    MaDataBase dataBase = new MaDataBase(MaApplication.getContext());
                    dataBase.updateOneIpcData(MaApplication.getLoginUserId(), info);
                }
            } else if (strLabel.equals("IpcAdd")) {
                // On success the device is registered with NetManageAll with run flag 1, and its
                // row is written with updateOneIpcData.
                if (XmlDevice.parseReqIsSuccess(document) == true) {
                    HashMap<String, String> hashMap = XmlDevice.parseThird(document);

                    StructP2pDevInfo devInfo = new StructP2pDevInfo();
                    devInfo.setDid(XmlDevice.getStrResult(hashMap.get("Did")));
                    devInfo.setPsw(XmlDevice.getStrResult(hashMap.get("UserPsw")));
                    devInfo.setRunFlag(1);
                    NetManageAll.getSingleton().addIpcInfo(devInfo, true);

                    StructIpcInfo ipcInfo = new StructIpcInfo();
                    ipcInfo.setDid(XmlDevice.getStrResult(hashMap.get("Did")));
                    ipcInfo.setUserId(XmlDevice.getStrResult(hashMap.get("UserId")));
                    ipcInfo.setUserPsw(XmlDevice.getStrResult(hashMap.get("UserPsw")));
                    ipcInfo.setZone(XmlDevice.getStrResult(hashMap.get("Zone")));
                    ipcInfo.setEnable(XmlDevice.getStrResult(hashMap.get("Enable")));

                    MaDataBase dataBase = new MaDataBase(MaApplication.getContext());
                    dataBase.updateOneIpcData(MaApplication.getLoginUserId(), ipcInfo);
                }
            } else if (strLabel.equals("Alarm")) {
                // Alarms go to the alarm handler in addition to the m_handler message posted
                // above.
                if (m_handlerAlarm != null) {
                    Message msgAlarm = new Message();
                    msgAlarm.what = 41222;
                    msgAlarm.obj = stcD;
                    m_handlerAlarm.sendMessage(msgAlarm);
                } else {
                    LogUtil.d("m_handlerAlarm is null !");
                }
            }
            LogUtil.d("XPCallback() finish");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends over the current handle, so setNetInfo must have opened one; otherwise the zero handle
     * is passed. This overload redirects replies to the given handler.
     */
    public void login(Handler handler, String s8ClientID, String s8Pwd) {
        m_handler = handler;

        byte[] bContent = XmlServer.login(s8ClientID, s8Pwd);
        ComCore.CMReqXmlLogin(m_s64CtrlManage, bContent, bContent.length);
    }

    /**
     * Same request as the other login overload, but replies keep going to the handler already
     * registered.
     */
    public void login(String s8ClientID, String s8Pwd) {
        byte[] bContent = XmlServer.login(s8ClientID, s8Pwd);
        ComCore.CMReqXmlLogin(m_s64CtrlManage, bContent, bContent.length);
    }

    /**
     * Posts message 4660 with a StructDocument labelled "CurrentStatus" that carries no Document,
     * so receivers must read the value with getDevStatus.
     */
    public void setDevStatus(int s32Status) {
        StructDocument stcD = new StructDocument();
        stcD.setLastLabel("CurrentStatus");

        m_s32DevStatus = s32Status;

        Message msg = new Message();
        msg.what = 4660;
        msg.obj = stcD;

        if (m_handler != null) {
            m_handler.sendMessage(msg);
        }
    }

    public int getDevStatus() {
        return m_s32DevStatus;
    }

    public String getHostId() {
        return m_strHostId;
    }

    public String getP2pCodeHead() {
        return m_strP2pCodeHead;
    }

    public void setHostId(String s8HostId) {
        m_strHostId = s8HostId;
    }

    public long getManage() {
        return m_s64CtrlManage;
    }

    /**
     * Zeroes the stored handle without calling CMCloseHandle, so the next setNetInfo opens a fresh
     * handle.
     */
    public void resetManage() {
        m_s64CtrlManage = 0L;
    }

    public void stopRun() {
        LogUtil.i("stopRun");
        // Only stopRun and finalClose guard against a zero handle; startRun and isRunning pass
        // whatever is stored.
        if (m_s64CtrlManage != 0L) {
            ComCore.CMStopRun(m_s64CtrlManage);
        }
    }

    public void startRun() {
        ComCore.CMStartRun(m_s64CtrlManage);
    }

    public boolean isRunning() {
        return ComCore.CMIsRunning(m_s64CtrlManage);
    }

    public void finalClose() {
        // Closes the native handle if one is open. The field is zeroed in both cases, so repeated
        // calls are harmless.
        if (m_s64CtrlManage != 0L) {
            ComCore.CMCloseHandle(m_s64CtrlManage);
        }
        m_s64CtrlManage = 0L;
    }

    /**
     * Every req method follows this pattern: redirect replies to the handler, build the XML, send
     * it with CMReqXml. The answer arrives later in XPCallBack, not as a return value.
     */
    public void reqP2PServer(Handler handler) {
        m_handler = handler;
        byte[] bMsg = XmlDevice.getP2PServer();
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    /**
     * Leaves m_handler unchanged, so the token reply reaches whichever handler was registered
     * last.
     */
    public void syncToken() {
        LogUtil.d("syncToken");
        byte[] bMsg = XmlDevice.getTokenServer();
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    public void reqSettingByway(Handler handler, int s32Pos, String s8Value) {
        m_handler = handler;
        byte[] bMsg = XmlDevice.setByway(s32Pos, s8Value);
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    /**
     * The caller supplies the complete XML bytes, which are sent unchanged.
     */
    public void reqSimpleSet(Handler handler, byte[] bMsg) {
        m_handler = handler;
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    public void reqSetWirelessByName(Handler handler, String strName, int s32Pos, String value) {
        m_handler = handler;
        byte[] bMsg = XmlDevice.SetWireless(strName, s32Pos, value);
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    // 无线遥控器配置
    public void reqWirelessStudy(Handler handler) {
        m_handler = handler;
        byte[] bMsg = XmlDevice.getWirelessStudy();
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    public void reqWirelessAlarmStudy(Handler handler) {
        m_handler = handler;
        byte[] bMsg = XmlDevice.getWirelessAlarmStudy();
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    public void reqFskWirelessStudy(Handler handler, boolean isStart) {
        m_handler = handler;
        byte[] bMsg = XmlDevice.startFskWirelessStudy(isStart);
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    public void reqWirelessSave(Handler handler, StructSettingWirelessAutoCode stSetWAutoCode) {
        m_handler = handler;
        byte[] bMsg = XmlDevice.setWirelessSave(stSetWAutoCode);
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    public void reqGetSendby(Handler handler, String value) {
        m_handler = handler;
        byte[] bMsg = XmlDevice.getSendby(value);
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    public void deleteFskWirelessDev(Handler handler, int devId) {
        m_handler = handler;
        byte[] bMsg = XmlDevice.deleteFskWirelessDev(devId);
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    public void reqFskSingleDevStatus(Handler handler, int devId) {
        m_handler = handler;
        byte[] bMsg = XmlDevice.getFskSingleDevStatus(devId);
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    public void reqReboot(Handler handler) { //重启主机
        m_handler = handler;
        byte[] bMsg = XmlDevice.reqRebootHost();
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    public void reqScanWirelessSwitch(Handler handler) { //扫描无线开关
        m_handler = handler;
        byte[] bMsg = XmlDevice.scanWirelessSwitch();
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    /**
     * Only successful "IpcDel" and all "Alarm" replies in XPCallBack are forwarded here; a null
     * handler just stops that forwarding.
     */
    public void setAlarmHandler(Handler handler) {
        m_handlerAlarm = handler;
    }

    // 通用的接口
    public void reqSimpleGetParam(Handler handler, String strNode, String strParam, int resIdSequence) {
        // resIdSequence is handed to XmlDevice as it is, unlike the reqListbyName overload that
        // resolves its resource id here.
        m_handler = handler;
        byte[] bMsg = XmlDevice.reqSimpleGet(strNode, strParam, resIdSequence);
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    // 通用的接口
    public void reqSimpleGetParam(Handler handler, String strNode, String strParam, String[] strSequence) {
        m_handler = handler;
        byte[] bMsg = XmlDevice.reqSimpleGet(strNode, strParam, strSequence);
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    // 通用的接口
    public void reqSimpleSet(Handler handler, String strNode,
            String strParam, HashMap<String, String> params, String[] strSequence) {
        // params are passed with strSequence, which the method name suggests sets the order of the
        // written fields.
        m_handler = handler;
        byte[] bMsg = XmlDevice.setSimpleParaOrderly(strNode, strParam, params, strSequence);
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    // 通用的接口
    public void reqSimpleSet(Handler handler, String strNode,
            String strParam, HashMap<String, String> params, int resIdSequence) {
        m_handler = handler;
        byte[] bMsg = XmlDevice.setSimpleParaOrderly(strNode, strParam, params, resIdSequence);
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    public void reqListbyName(Handler handler, int s32Offset, String strListName) {
        m_handler = handler;
        byte[] bMsg = XmlDevice.getList(s32Offset, strListName);
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    // 通用的接口
    public void reqListbyName(Handler handler, int s32Offset, String strNode,
            String strParam, int resId) {
        // The resource id is turned into a string array from the application resources at call
        // time, before the list request is built.
        m_handler = handler;
        byte[] bMsg = XmlDevice.getList(s32Offset, strNode, strParam,
                MaApplication.getContext().getResources().getStringArray(resId));
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    // 通用的接口
    public void reqListbyName(Handler handler, int s32Offset, String strNode,
            String strParam, String[] strSequence) {
        m_handler = handler;
        byte[] bMsg = XmlDevice.getList(s32Offset, strNode, strParam, strSequence);
        ComCore.CMReqXml(m_s64CtrlManage, bMsg, bMsg.length);
    }

    /**
     * Unlike login, the logout request needs no XML body, only the handle; the reply still goes to
     * the given handler.
     */
    public void reqUnLogin(Handler handler) {
        m_handler = handler;
        ComCore.CMReqXmlUnLogin(m_s64CtrlManage);
    }
}
