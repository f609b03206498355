/*
 * Drives the sign-in screen: it fills the account and password fields from a local account
 * database, turns the account's host into an IP when it is a domain name (caching results in a
 * domain table), and starts a login through the CtrlManage singleton. Replies arrive on m_handler
 * as XML documents and are chained by their last label: Client picks P2P or direct mode, P2p
 * starts the P2P manager and asks for the camera list, IpcList is fetched page by page and stored,
 * and GetVersion finishes the login. A 15-second timer and the loading dialog's dismiss listener
 * handle timeouts and failure, tearing down the native handle unless m_bIsLoginSuccess is set. On
 * success the login details are saved, push polling starts and the main screen opens.
 */
package com.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.adapter.AdapterAccount;
import com.database.MaDataBase;
import com.database.UserDataBase;
import com.seldeto.api.ComCore;
import com.seldeto.api.NetCore;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.alrario.MaApplication;
import com.alrario.R;
import com.server.PollingUtils;
import com.server.PushService;
import com.tech.struct.StructAccount;
import com.tech.struct.StructDocument;
import com.tech.struct.StructIpcInfo;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.StringUtil;
import com.util.ViewUtil;
import com.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class MaLoginActivity extends Activity {

    private EditText m_edtPsw;
    private LoadingDialog m_dialogWait;
    private MaDataBase m_dataBase;
    /**
     * Kept across attempts: set when no cached IP exists for the account's domain or the last
     * lookup failed, so the next attempt resolves the domain again instead of trusting the cache.
     */
    private boolean m_bIsNeedRetry;
    private TextView m_tvUserId;
    private PopupWindow m_popupAccount;
    private LinearLayout m_layoutUserId;
    /**
     * The account currently selected, filled by onResume or the popup list; loginTask reads its
     * host, port and id from here.
     */
    private StructAccount m_stAccount;
    /**
     * Set only by loginSucess; the dismiss listener and the GetVersion branch check it so that a
     * finished login is neither torn down nor completed twice.
     */
    private boolean m_bIsLoginSuccess;

    private Timer m_timer;
    private LoginTimeoutTask m_task;
    /**
     * These four are copied from the attempt that was actually sent, so saveLoginInfo stores what
     * was used even if the fields are edited afterwards.
     */
    private String m_strIp; //记录登录信息
    private int m_s32Port;
    private String m_strUserId;
    private String m_strUserPwd;
    /**
     * Collects camera entries across all IpcList pages of one login; it is cleared when a page
     * with offset 0 arrives.
     */
    private List<StructIpcInfo> m_listIpcInfo; //设备信息表
    /**
     * Total reported by the first IpcList page, compared against m_s32IpcOffset to decide whether
     * to ask for another page.
     */
    private int m_s32IpcTotal;
    private int m_s32IpcOffset;
    /**
     * Stays 0 until a Client reply carries a Mode value; 1 means P2P login and is what
     * saveLoginInfo records.
     */
    private int m_s32Mode;
    /**
     * Runs whenever the loading dialog closes, whether by a failure reply, the timeout, onStop or
     * the user.
     */
    DialogInterface.OnDismissListener m_onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // On success loginSucess has already set the flag before finish() leads onStop to
            // dismiss the dialog, so the session is kept; any other dismissal throws the session
            // away.
            if (m_bIsLoginSuccess == false) {
                new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        // The handle is read before resetManage so the old native session can
                        // still be stopped and closed off the main thread.
                        long manage = CtrlManage.getSingleton().getManage();
                        CtrlManage.getSingleton().resetManage();
                        ComCore.CMStopRun(manage);
                        ComCore.CMCloseHandle(manage);
                        MaApplication.removeAllKeepActivity();
                        return null;
                    }
                }.execute();
            }
            // Cancelled in every case so a pending timeout cannot post to the handler after the
            // dialog is gone.
            stopTimeTask();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_ma_login);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        m_stAccount = new StructAccount();
        m_tvUserId = (TextView) findViewById(R.id.tv_userId);
        m_edtPsw = (EditText) findViewById(R.id.edv_psw);

        m_dialogWait = new LoadingDialog(this);
        // The dismiss listener is what tears down a failed or cancelled login, so it must be
        // attached before any login starts.
        m_dialogWait.setOnDismissListener(m_onDismissListener);
        // Touches outside do not close the dialog, which would otherwise abort the login through
        // the dismiss listener.
        m_dialogWait.setCanceledOnTouchOutside(false);

        ViewUtil.setViewListener(this, R.id.btn_login, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_account, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_wifi, m_onClickListener);
        m_layoutUserId = (LinearLayout) ViewUtil.setViewListener(this, R.id.layout_userId, m_onClickListener);
        m_listIpcInfo = new ArrayList<StructIpcInfo>();
        // Must run before onResume, which reads accounts from m_dataBase.
        initDb();
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login:
                    String strUserId = m_tvUserId.getText().toString();
                    String strPsw = m_edtPsw.getText().toString();
                    // Both the account shown and the typed password must be non-empty; otherwise
                    // no request is sent and only a failure toast appears.
                    if (TextUtils.isEmpty(strUserId) || TextUtils.isEmpty(strPsw)) {
                        ToastUtil.showToastTips(R.string.login_fail);
                    } else {
                        loginTask();
                    }
                    break;
                case R.id.btn_account:
                    startActivity(new Intent(MaLoginActivity.this, MaAccountActivity.class));
                    // Leaving for another screen cancels any pending login timeout.
                    stopTimeTask();
                    break;
                case R.id.btn_wifi:
                    showSelectWifiConfigDialog();
                    stopTimeTask();
                    break;
                case R.id.layout_userId:
                    showPopupWindow();
                    break;
                default:
                    break;
            }
        }
    };

    private void showSelectWifiConfigDialog() {
        // The order of these two labels matches the cases in the click handler: index 0 opens the
        // first smart-config screen, index 1 the Esptouch one.
        final String[] strWifiConfig = {getString(R.string.smartconfig_blue_host),getString(R.string.smartconfig_color_host)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.smartconfig_dialog_select_title);
        builder.setItems(strWifiConfig, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startActivity(new Intent(MaLoginActivity.this, MaWifiSmartConfigAcitvity.class));
                        break;
                    case 1:
                        startActivity(new Intent(MaLoginActivity.this, MaWifiSmartConfigEsptouchAcitvity.class));
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 弹出账户选择窗口
     */
    private void showPopupWindow() {
        // Builds a dropdown of all saved accounts under the user-id row; picking an entry goes
        // through m_itemClickListener.
        View contentView = getLayoutInflater().inflate(R.layout.popup_account, null);
        ListView lvAccount = (ListView) contentView.findViewById(R.id.lv_account);
        Cursor cursor = m_dataBase.fetchAllAccountData();
        if (cursor != null && cursor.getCount() >= 0) {
            // Each row binds the account type to the icon view and the account name to the text
            // view.
            String[] from = {MaDataBase.KEY_USER_TYPE, MaDataBase.KEY_USER_ACCOUNT};
            int[] to = {R.id.iv_icon, R.id.tv_name};
            AdapterAccount adapterAccount = new AdapterAccount(this, R.layout.item_common_h, cursor,
                    from, to);
            lvAccount.setAdapter(adapterAccount);
            lvAccount.setOnItemClickListener(m_itemClickListener);
        }
        // Width follows the user-id row so the list lines up under it; the final true makes the
        // popup focusable.
        m_popupAccount = new PopupWindow(contentView, m_layoutUserId.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        m_popupAccount.setOutsideTouchable(true);
        // A background drawable is set alongside outside-touchable so that a touch outside the
        // popup closes it.
        m_popupAccount.setBackgroundDrawable(new BitmapDrawable());
        m_popupAccount.showAsDropDown(m_layoutUserId, 0, 0);
    }

    AdapterView.OnItemClickListener m_itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup is closed first; the clicked row's cursor is then read to copy every
            // stored field into m_stAccount.
            m_popupAccount.dismiss();
            ListView listView = (ListView) parent;
            Cursor cursor = (Cursor) listView.getItemAtPosition(position);
            // Saving the row key lets onResume reload this same account the next time the screen
            // is shown.
            MaApplication.saveLoginDbKeyId(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID)));

            m_stAccount.setAccount(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
            m_stAccount.setId(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ID)));
            m_stAccount.setPsw(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
            m_stAccount.setRemember(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
            m_stAccount.setType(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
            m_stAccount.setIp(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_IP)));
            m_stAccount.setPort(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT)));
            m_stAccount.setUid(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_UID)));

            m_tvUserId.setText(m_stAccount.getAccount());
            m_edtPsw.setText(m_stAccount.getPsw());
        }
    };

    /**
     * Prepares the account table: when the database version is not 1 the old account table is
     * dropped, and a missing table is then created, so after this call the table always exists.
     */
    public void initDb() {
        m_dataBase = new MaDataBase(this);
        if (m_dataBase.getVersion() != 1) {
            m_dataBase.deleteTable(UserDataBase.TABLE_ACCOUNT);
        }
        if (!m_dataBase.isTableExist(UserDataBase.TABLE_ACCOUNT)) {
            m_dataBase.createTableAccount();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back (not auto-repeats) ends the whole process; every other key
        // is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            System.exit(0);
        }
        return false;
    }

    /**
     * Runs name resolution and the login request off the main thread, shows the loading dialog
     * beforehand, and arms the 15-second timeout once the request is sent.
     */
    private void loginTask() {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                m_dialogWait.show();
            }

            @Override
            protected Object doInBackground(Object... params) {
                String strIp = "";
                boolean bIsIp = false;
                // A host that is already an IP is used directly; otherwise the domain table is
                // consulted, and it is created empty if missing, which forces a fresh lookup.
                if (StringUtil.isIp(m_stAccount.getIp())) {
                    strIp = m_stAccount.getIp();
                    bIsIp = true;
                } else {
                    if (!m_dataBase.isTableExist(MaDataBase.TABLE_DOMAIN)) {
                        m_dataBase.createTableDomain();
                        m_bIsNeedRetry = true;
                    } else {
                        Cursor cursor = m_dataBase.fetchDomainData(m_stAccount.getIp());
                        if (cursor != null && cursor.moveToNext()) {
                            strIp = cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_DOMAIN_IP));
                        } else {
                            m_bIsNeedRetry = true;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // The native lookup runs only for a domain host with no usable cached IP, or after
                // a previous failure set m_bIsNeedRetry.
                if ((!bIsIp && m_bIsNeedRetry)) {

                    byte[] bIp = new byte[16];
                    byte[] bTemp;
                    NetCore.SIDomainToIp(bIp, m_stAccount.getIp());
                    int length = 0;
                    for (int i = 0; i < 16; i++) {
                        if (bIp[i] != 0) {
                            length++;
                        } else {
                            break;
                        }
                    }
                    bTemp = new byte[length];
                    System.arraycopy(bIp, 0, bTemp, 0, length);

                    String strResolvedIp = "";
                    try {
                        // ISO-8859-1 maps each byte to one character, so the copied bytes become
                        // the address text unchanged.
                        strResolvedIp = new String(bTemp, "ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // A valid result is cached against the domain and clears the retry flag;
                    // otherwise the raw domain text is passed on as the target and the next
                    // attempt will look it up again.
                    if (StringUtil.isIp(strResolvedIp)) {
                        m_dataBase.insertDomainData(strResolvedIp, m_stAccount.getIp());
                        m_bIsNeedRetry = false;
                        strIp = strResolvedIp;
                    } else {
                        strIp = m_stAccount.getIp();
                        m_bIsNeedRetry = true;
                    }
                }
                // The password typed now replaces the stored one for this attempt.
                m_stAccount.setPsw(m_edtPsw.getText().toString());
                StructNetInfo info = new StructNetInfo();
                info.setDomain(strIp);
                info.setPort(m_stAccount.getPort());
                // The target address and port are handed to the singleton first, then login is
                // requested with the account id and password; its replies come back through
                // m_handler.
                CtrlManage.getSingleton().setNetInfo(info);
                CtrlManage.getSingleton().login(m_handler, m_stAccount.getId(), m_stAccount.getPsw());
                m_strIp = strIp;
                m_s32Port = m_stAccount.getPort();
                m_strUserId = m_stAccount.getId();
                m_strUserPwd = m_stAccount.getPsw();
                m_timer = new Timer();
                m_task = new LoginTimeoutTask();
                // If no path has reached loginSucess or a failure branch within 15000 ms,
                // LoginTimeoutTask posts the timeout message.
                m_timer.schedule(m_task, 15000);
                return null;
            }
        }.execute();
    }

    /**
     * Created as a field of the activity, so messages are handled on the main thread, including
     * those posted from the timer thread.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Messages with this code carry a StructDocument reply; the last entry of its
                // label array tells which request it answers.
                case 41222:
                    StructDocument stDoc = (StructDocument) msg.obj;
                    Document doc = stDoc.getDocument();
                    String strLabels[] = stDoc.getArrayLabels();
                    String strLastLabel = strLabels[strLabels.length - 1];
                    // A Client reply that does not report success fails this test and, since it
                    // matches none of the other labels, ends in the final failure branch.
                    if ("Client".equals(strLastLabel) && XmlDevice.parseReqIsSuccess(doc)) {
                        if (XmlDevice.parseReqIsSuccess(doc)) {
                            HashMap<String, String> mapInfo = XmlDevice.parseThird(doc);
                            // Mode 1 asks for the P2P server next; any other value, or no Mode at
                            // all, skips straight to GetVersion.
                            if (mapInfo.containsKey("Mode") && mapInfo.get("Mode") != null) {
                                m_s32Mode = XmlDevice.getS32Value(mapInfo.get("Mode"));
                                if (m_s32Mode == 1) {
                                    //p2p模式登录
                                    MaApplication.saveLoginMode(true);
                                    CtrlManage.getSingleton().reqP2PServer(m_handler);
                                } else {
                                    MaApplication.saveLoginMode(false);
                                    CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetVersion",
                                            R.array.GetVersionLabel);
                                }
                            } else {
                                MaApplication.saveLoginMode(false);
                                CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetVersion",
                                        R.array.GetVersionLabel);
                            }

                            // Device version and type default to 0 when the reply leaves them out.
                            if (mapInfo.containsKey("DevVersion") && mapInfo.get("DevVersion") != null) {
                                MaApplication.saveLoginDevVersion(XmlDevice.getS32Value(mapInfo.get("DevVersion")));
                            } else {
                                MaApplication.saveLoginDevVersion(0);
                            }
                            if (mapInfo.containsKey("DevType") && mapInfo.get("DevType") != null) {
                                MaApplication.saveLoginDevType(XmlDevice.getS32Value(mapInfo.get("DevType")));
                            } else {
                                MaApplication.saveLoginDevType(0);
                            }

                            // Both flags depend only on whether the reply carries a Version entry.
                            MaApplication.setIsLogin(mapInfo.containsKey("Version"));
                            MaApplication.setIsDoublePush(mapInfo.containsKey("Version"));
                        }
                    } else if ("P2p".equals(strLastLabel)) {
                        HashMap<String, String> mapInfo = XmlDevice.parseThird(doc);
                        // With an address present, the P2P manager is initialised, pointed at that
                        // server and started before any camera is added to it.
                        if (mapInfo.containsKey("Addr") && mapInfo.get("Addr") != null) {
                            String strP2PServerAddr = XmlDevice.getStrResult(mapInfo.get("Addr"));
                            //保存P2P服务器的IP地址
                            MaApplication.saveLoginP2pAddr(strP2PServerAddr);
                            NetManageAll.getSingleton().init();
                            NetManageAll.getSingleton().setP2pServerAddr(strP2PServerAddr);
                            NetManageAll.getSingleton().startRun();
                        }
                        if (mapInfo.containsKey("Flag") && mapInfo.get("Flag") != null) {
                            MaApplication.saveLoginP2pFlag(XmlDevice.getStrResult(mapInfo.get("Flag")));
                        }
                        // The camera list is requested from offset 0 whether or not an address
                        // came back.
                        CtrlManage.getSingleton().reqListbyName(m_handler, 0, "IpcList");
                    } else if ("IpcList".equals(strLastLabel)) {
                        if (XmlDevice.parseReqIsSuccess(doc)) {
                            StructMutilList stMutilList = XmlDevice.parseMultilList(doc, "IpcList");
                            // A page at offset 0 starts a new list, so entries from an earlier
                            // attempt are dropped and the total is taken from it.
                            if (stMutilList.getOffset() == 0) {
                                m_s32IpcTotal = stMutilList.getTotal();
                                m_s32IpcOffset = 0;
                                m_listIpcInfo.clear();
                            }
                            // The offset advances by the page size; an empty page ends the list, as
                            // asking again would get the same offset.
                            m_s32IpcOffset += stMutilList.getList().size();
                            for (int i = 0; i < stMutilList.getList().size(); i++) {
                                HashMap<String, String> map = stMutilList.getList().get(i);
                                // Every entry with a Did key is stored in the list, but only a
                                // non-empty Did is also registered with the P2P manager, with run
                                // flag 1.
                                if (map.containsKey("Did") && map.get("Did") != null) {
                                    String strDid = XmlDevice.getStrResult(map.get("Did"));
                                    if (!TextUtils.isEmpty(strDid)) {
                                        StructP2pDevInfo p2pDevInfo = new StructP2pDevInfo();
                                        p2pDevInfo.setDid(strDid);
                                        p2pDevInfo.setPsw(XmlDevice.getStrResult(map.get("UserPsw")));
                                        p2pDevInfo.setRunFlag(1);
                                        NetManageAll.getSingleton().addIpcInfo(p2pDevInfo, true);
                                    }
                                    StructIpcInfo structIpcInfo = new StructIpcInfo();
                                    structIpcInfo.setDid(strDid);
                                    structIpcInfo.setUserId(XmlDevice.getStrResult(map.get("UserId")));
                                    structIpcInfo.setUserPsw(XmlDevice.getStrResult(map.get("UserPsw")));
                                    structIpcInfo.setZone(XmlDevice.getStrResult(map.get("Zone")));
                                    structIpcInfo.setEnable(XmlDevice.getStrResult(map.get("Enable")));
                                    m_listIpcInfo.add(structIpcInfo);
                                }
                            }
                            // For example, a total of 25 served as pages of 10, 10 and 5 gives
                            // offsets 10, 20 and 25; the third reply stops the paging, saves the
                            // list for this user id and moves on to GetVersion.
                            if (m_s32IpcOffset < m_s32IpcTotal && stMutilList.getList().size() > 0) {
                                CtrlManage.getSingleton().reqListbyName(m_handler, m_s32IpcOffset, "IpcList");
                            } else {
                                m_dataBase.insertIpcListData(m_strUserId, m_listIpcInfo);
                                CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetVersion",
                                        R.array.GetVersionLabel);
                            }
                        } else {
                            // A failed list reply does not stop the login; it still goes on to
                            // GetVersion.
                            CtrlManage.getSingleton().reqSimpleGetParam(m_handler, "Host", "GetVersion",
                                    R.array.GetVersionLabel);
                        }
                    } else if ("GetVersion".equals(strLastLabel)) {
                        // A failed GetVersion reply changes nothing here, so the login then ends
                        // only by the timeout.
                        if (XmlDevice.parseReqIsSuccess(doc)) {
                            HashMap<String, String> mapInfo = XmlDevice.parseThird(doc);
                            if (mapInfo.containsKey("DevType")) {
                                String strDevType = mapInfo.get("DevType");
                                // A WIFI type string sets device type 1; a numeric 2 is saved as
                                // the login device type, and anything else sets 0.
                                if ("WIFI".equals(XmlDevice.getStringTypeValue(strDevType))) {
                                    MaApplication.setDevType(1);
                                } else if (XmlDevice.getS32Value(strDevType) == 2) {
                                    MaApplication.saveLoginDevType(XmlDevice.getS32Value(strDevType));
                                } else {
                                    MaApplication.setDevType(0);
                                }
                            }
                            // Guards against finishing twice if another GetVersion reply arrives
                            // after success.
                            if (m_bIsLoginSuccess == false) {
                                loginSucess();
                            }
                        }
                    } else {
                        // Any label not handled above counts as a failed login: the dialog closes,
                        // which runs the teardown in the dismiss listener, and a failure toast is
                        // shown.
                        LogUtil.d("strLastLabel = " + strLastLabel);
                        m_dialogWait.dismiss();
                        stopTimeTask();
                        ToastUtil.showToastTips(R.string.login_fail);
                    }
                    break;
                // The code that LoginTimeoutTask posts; the dialog is dismissed so the dismiss
                // listener tears down the pending session.
                case 12287:
                    // login timed out
                    m_dialogWait.dismiss();
                    stopTimeTask();
                    ToastUtil.showToastTips(R.string.all_network_timeout);
                    break;
                default:
                    LogUtil.d("CMD = " + msg.what);
                    break;
            }
            return false;
        }
    });

    /**
     * Sets the success flag before anything else so the dismiss listener, run when onStop
     * dismisses the dialog after finish(), keeps the session alive.
     */
    private synchronized void loginSucess() {
        m_bIsLoginSuccess = true;
        stopTimeTask();
        saveLoginInfo();

        MaApplication.setupPushService();
        MaApplication.setIsAppOnForeground(true);
        // Starts the periodic push polling service with 60 as its interval argument, after the
        // push service has been set up and the app marked as in the foreground.
        PollingUtils.startPollingService(this, 60, PushService.class, "SmartPanel_PushServer");

        startActivity(new Intent(MaLoginActivity.this, MaMainActivity.class));
        finish();
    }

    @Override
    protected void onStop() {
        // Leaving the screen dismisses the dialog, which also triggers the dismiss listener's
        // teardown or timer cancel.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A saved key id that is non-zero reloads that account row; if the row no longer exists
        // keyId is reset to 0 so the fallback below runs.
        int keyId = MaApplication.getLoginDbKeyId();
        if (keyId != 0) {
            Cursor cursor = m_dataBase.fetchAccountData(keyId);
            if (cursor.getCount() > 0) {
                m_stAccount.setAccount(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
                m_stAccount.setId(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ID)));
                m_stAccount.setPsw(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
                m_stAccount.setRemember(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
                m_stAccount.setType(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
                m_stAccount.setIp(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_IP)));
                m_stAccount.setPort(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT)));
                m_stAccount.setUid(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_UID)));
                m_tvUserId.setText(m_stAccount.getAccount());
                m_edtPsw.setText(m_stAccount.getPsw());
            } else {
                keyId = 0;
            }
            cursor.close();
        }
        // With no usable saved key, the last row of the account table is shown and its key saved,
        // so the next resume loads it directly; an empty table leaves the fields as they are.
        if (keyId == 0) {
            Cursor cursor = m_dataBase.fetchAllAccountData();
            cursor.moveToLast();
            if (cursor != null && cursor.getCount() > 0) {
                MaApplication.saveLoginDbKeyId(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID)));
                m_stAccount.setAccount(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
                m_stAccount.setId(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ID)));
                m_stAccount.setPsw(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
                m_stAccount.setRemember(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
                m_stAccount.setType(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
                m_stAccount.setIp(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_IP)));
                m_stAccount.setPort(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT)));
                m_stAccount.setUid(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_UID)));
                m_tvUserId.setText(m_stAccount.getAccount());
                m_edtPsw.setText(m_stAccount.getPsw());
            }
            cursor.close();
        }
    }

    /**
     * Stores the address, port, user id and password recorded by loginTask together with the mode
     * from the Client reply, so they must be called only after a login attempt has run.
     */
    public void saveLoginInfo() {
        MaApplication.saveLoginIp(m_strIp);
        MaApplication.saveLoginPort(m_s32Port);
        MaApplication.saveLoginUserId(m_strUserId);
        MaApplication.saveLoginUserPwd(m_strUserPwd);
        // The login mode is the one the Client reply gave (1 is P2P).
        MaApplication.saveLoginMode(m_s32Mode == 1);
    }

    /**
     * Both objects are null until the first login attempt; cancelling the timer as well discards
     * its thread, and loginTask creates a fresh Timer for each attempt.
     */
    private void stopTimeTask() {
        if (m_task != null) {
            m_task.cancel();
        }

        if (m_timer != null) {
            m_timer.cancel();
        }
    }

    /**
     * Runs on the timer's own thread, so it only posts the timeout code to m_handler and leaves
     * all UI work to the main thread.
     */
    class LoginTimeoutTask extends TimerTask {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 12287;
            m_handler.sendMessage(msg);
        }
    }

    /**
     * Every screen started from here, including the main screen after login and the smart-config
     * screens, opens with the slide animation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
}
