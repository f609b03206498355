/*
 * Shows the wireless remotes, sensors and switches stored on the alarm panel in one list, and lets
 * the user pair a new device or delete one with a long press. onCreate asks for the first page of
 * remotes, and every answer comes back through m_handler, which dispatches on the document's last
 * label. The handler pages through GetRemote, then GetSensor, then GetSwitch, turning each stored
 * ID into a StructMainPanelParaMux row for the adapter. Pairing runs add button, WlsStudy, confirm
 * dialog, WlsSave, then a full reload. Deletion runs long press, confirm dialog, then a set
 * request that names the row's slot.
 */
package com.miledor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaDeviceConfigAdapter;
import com.seldeto.manage.CtrlManage;
import com.alrario.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMainPanelParaMux;
import com.tech.struct.StructSettingWireless;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.util.LogUtil;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.ButtonUtil;
import com.util.ViewUtil;

import java.util.ArrayList;

public class SettingAlarmDevConfigActivity extends MaBaseActivity {
    private ListView m_lvList;
    private MaDeviceConfigAdapter m_adapterDeviceConfig;
    private Button m_btnAdd;
    private boolean m_bIsAdd = false;
    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;

    /**
     * Raw ID lists gathered across all pages of each kind, including entries skipped for display;
     * their sizes give the numbering and slot offset for the next page.
     */
    private StructSettingWireless m_stRemote;
    private StructSettingWireless m_stSensor;
    private StructSettingWireless m_stSwitch;

    /**
     * Rows shown by the adapter, in load order: remotes, then sensors, then switches; m_s32DelPos
     * indexes into this list.
     */
    private ArrayList<StructMainPanelParaMux> m_listStructMainPanelParaMux;

    private StructSettingWirelessAutoCode m_stWirelessAutoCode;

    // 弹出框临时变量
    private Dialog m_dialog = null;
    private CustomDialog.Builder m_dialogBuilder;

    private String[] m_arrayDevTypes;

    /**
     * Values for the type argument of showCodeDialog, which picks the message and buttons.
     */
    private final int DIALOG_TYPE_WAIT = 0;
    private final int DIALOG_TYPE_CHECK = 1;
    private final int DIALOG_TYPE_WRONG = 2;
    private final int DIALOG_TYPE_TIMEOUT = 3;
    private final int DIALOG_TYPE_REMOTE = 4;

    // 删除界面变量
    private String m_strSettingName = null;
    /**
     * Slot index of the device on the panel, sent in the delete request; unlike m_s32DelPos, it
     * counts skipped entries.
     */
    private int m_s32DevPosition;
    /**
     * Row index in m_listStructMainPanelParaMux, removed only after the panel confirms the delete.
     */
    private int m_s32DelPos;
    /**
     * Set while a delete request is pending so a second long press is ignored; cleared by the
     * matching answer or by the failure message.
     */
    private boolean m_bIsDeleting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_device_config);

        TextView txt = (TextView) this.findViewById(R.id.tv_title);
        txt.setText(R.string.device_config_title);

        m_lvList = (ListView) findViewById(R.id.lv_list);
        // The adapter starts with no data; rows are handed to it through updateData once remotes
        // finish loading.
        m_adapterDeviceConfig = new MaDeviceConfigAdapter(
                SettingAlarmDevConfigActivity.this, null);
        m_lvList.setAdapter(m_adapterDeviceConfig);

        m_lvList
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, int position, long id) {
                        // Long presses are ignored while a delete is pending, so m_s32DelPos and
                        // m_strSettingName keep their values until the answer arrives.
                        if (!m_bIsDeleting) {
                            m_s32DelPos = position;
                            StructMainPanelParaMux temp = m_listStructMainPanelParaMux
                                    .get(position);
                            int devType = temp.getDevType();
                            m_s32DevPosition = temp.getPosition();
                            // The request name is chosen by device kind, and the answer label
                            // later matched against it routes the reply to the delete branch; a
                            // row of any other kind keeps the previous name.
                            if (devType == StructXmlParam.DEV_REMOTE) {
                                m_strSettingName = "SetRemote";
                            } else if (devType == StructXmlParam.DEV_ZONE) {
                                m_strSettingName = "SetSensor";
                            } else if (devType == StructXmlParam.DEV_SWITCH) {
                                m_strSettingName = "SetSwitch";
                            }
                            showDelDialog();
                        }
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });

        ViewUtil.setViewListenerEx(SettingAlarmDevConfigActivity.this,
                R.id.btn_back, m_onClickListener);
        ViewUtil.setViewListenerEx(SettingAlarmDevConfigActivity.this,
                R.id.btn_sure, m_onClickListener);
        // The add button only sends a request once m_bIsAdd is set, after all three lists have
        // loaded.
        m_btnAdd = ButtonUtil.setButtonListener(
                SettingAlarmDevConfigActivity.this, R.id.btn_right,
                m_onClickListener);
        m_btnAdd.setBackgroundResource(R.drawable.all_add);
        m_btnAdd.setText("");
        m_btnAdd.setVisibility(View.VISIBLE);

        m_listStructMainPanelParaMux = new ArrayList<StructMainPanelParaMux>();

        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        // The animation comes from the loading_anim background, so it is started and stopped
        // through changeState.
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        m_arrayDevTypes = this.getResources().getStringArray(
                R.array.WirelessType);
        m_stRemote = new StructSettingWireless();
        m_stSensor = new StructSettingWireless();
        m_stSwitch = new StructSettingWireless();

        // Offset 0 asks for the first page; later pages are requested from the handler using the
        // offset in each answer.
        CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetRemote");

        // Shows the spinner and hides the add button until loading finishes.
        changeState(1);
        m_bIsDeleting = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels whichever dialog showCodeDialog last created, since m_dialog only holds the
        // newest one.
        if (m_dialog != null && m_dialog.isShowing()) {
            m_dialog.cancel();
        }
    }

    /**
     * 事件触发
     */
    public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.btn_back: {
                // Setting this flag makes m_handler drop answers that arrive after the screen
                // closes.
                m_bIsActivityFinished = true;
                SettingAlarmDevConfigActivity.this.finish();
                SettingAlarmDevConfigActivity.this.overridePendingTransition(
                        R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            }
            case R.id.btn_sure: {
                SettingAlarmDevConfigActivity.this.finish();
                SettingAlarmDevConfigActivity.this.overridePendingTransition(
                        R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            }
            case R.id.btn_right: {
                // Before loading completes m_bIsAdd is false, so a press does nothing.
                if (m_bIsAdd) {
                    CtrlManage.getSingleton().reqWirelessStudy(m_handler);
                    showCodeDialog(DIALOG_TYPE_WAIT, null, null, 0);
                }
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * 消息处理
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
            // After the back button sets the flag, late answers are dropped and touch no views.
            if (m_bIsActivityFinished) {
                return false;
            }
            switch (msg.what) {
            // request failed or timed out
            case 12287: {
                // A failed request ends every pending state at once: spinner, delete lock and any
                // open dialog.
                changeState(0);
                m_bIsDeleting = false;
                if (m_dialog != null) {
                    m_dialog.cancel();
                }
                ToastUtil.showToastTips(R.string.all_network_timeout);
                break;
            }
            // XML answer received
            case 41222: {
                StructDocument stDocument = (StructDocument) msg.obj;
                // Answers without a document or label cannot be routed and are ignored.
                if (stDocument == null || stDocument.getLastLabel() == null) {
                    return false;
                }
                LogUtil.d("stDocument.getLabel() = "
                        + stDocument.getLastLabel());

                if (stDocument.getLastLabel().equals("GetRemote")) {
                    StructSettingWireless stRemoteTemp = XmlDevice
                            .parseWireless(stDocument.getDocument(),
                                    "GetRemote", false);
                    // A null parse result sends no further request, so loading stops at this kind
                    // and the add button stays disabled.
                    if (null != stRemoteTemp) {
                        for (int i = 0; i < stRemoteTemp.getList().size(); i++) {
                            // Null entries and the nine-zero code get no row, but they stay in the
                            // raw list, so later numbering and slots still count them.
                            if (stRemoteTemp.getList().get(i) == null
                                    || stRemoteTemp.getList().get(i)
                                            .equals("000000000")) {
                                continue;
                            }
                            StructMainPanelParaMux stRemote = new StructMainPanelParaMux();
                            stRemote.setDevType(StructXmlParam.DEV_REMOTE);
                            // Names are numbered from 1 across pages; with 8 IDs already stored,
                            // index 2 of this page becomes name suffix 11 at slot 10.
                            stRemote
                                    .setRemoteName(getString(R.string.wireless_remote)
                                            + String.valueOf(1
                                                    + m_stRemote.getList()
                                                            .size() + i));
                            stRemote.setRemoteID(stRemoteTemp.getList().get(i));
                            stRemote.setPosition(m_stRemote.getList().size()
                                    + i);
                            m_listStructMainPanelParaMux.add(stRemote);
                        }

                        // Appending after the loop keeps m_stRemote's size at the page start while
                        // the loop computes offsets.
                        m_stRemote.getList().addAll(stRemoteTemp.getList());

                        // More pages: ask again from the returned offset, and only move on to
                        // sensors after the last one.
                        if (stRemoteTemp.isReqContinue()) {
                            CtrlManage.getSingleton().reqListbyName(m_handler,
                                    stRemoteTemp.getOffset(), "GetRemote");
                        } else {
                            // Both branches request sensors; only a non-empty remote list removes
                            // duplicates and hands the rows to the adapter.
                            if (m_stRemote.getList().size() > 0) {
                                filtedByRepeatCode();
                                m_adapterDeviceConfig
                                        .updateData(m_listStructMainPanelParaMux);
                                m_adapterDeviceConfig.notifyDataSetChanged();
                                CtrlManage.getSingleton().reqListbyName(
                                        m_handler, 0, "GetSensor");
                            } else {
                                m_adapterDeviceConfig.notifyDataSetChanged();
                                CtrlManage.getSingleton().reqListbyName(
                                        m_handler, 0, "GetSensor");
                            }
                        }
                    }
                } else if (stDocument.getLastLabel().equals("GetSensor")) {
                    StructSettingWireless stSensorTemp = XmlDevice.parseWireless(
                            stDocument.getDocument(), "GetSensor", false);
                    if (null != stSensorTemp) {
                        for (int i = 0; i < stSensorTemp.getList().size(); i++) {
                            if (stSensorTemp.getList().get(i) == null
                                    || stSensorTemp.getList().get(i)
                                            .equals("000000000")) {
                                continue;
                            }
                            StructMainPanelParaMux stSensor = new StructMainPanelParaMux();
                            stSensor.setDevType(StructXmlParam.DEV_ZONE);
                            stSensor.setZoneName(getString(R.string.wireless_sensor)
                                    + String.valueOf(1
                                            + m_stSensor.getList().size() + i));
                            stSensor.setZoneID(stSensorTemp.getList().get(i));
                            stSensor.setPosition(m_stSensor.getList().size()
                                    + i);
                            m_listStructMainPanelParaMux.add(stSensor);
                        }
                        m_stSensor.getList().addAll(stSensorTemp.getList());

                        if (stSensorTemp.isReqContinue()) {
                            CtrlManage.getSingleton().reqListbyName(m_handler,
                                    stSensorTemp.getOffset(), "GetSensor");
                        } else {
                            if (m_stSensor.getList().size() > 0) {
                                filtedByRepeatCode();
                                m_adapterDeviceConfig.notifyDataSetChanged();
                                CtrlManage.getSingleton().reqListbyName(
                                        m_handler, 0, "GetSwitch");
                            } else {
                                m_adapterDeviceConfig.notifyDataSetChanged();
                                CtrlManage.getSingleton().reqListbyName(
                                        m_handler, 0, "GetSwitch");
                            }
                        }
                    }
                } else if (stDocument.getLastLabel().equals("GetSwitch")) {
                    StructSettingWireless stSwitchTemp = XmlDevice.parseWireless(
                            stDocument.getDocument(), "GetSwitch", false);
                    if (null != stSwitchTemp) {
                        for (int i = 0; i < stSwitchTemp.getList().size(); i++) {
                            if (stSwitchTemp.getList().get(i) == null
                                    || stSwitchTemp.getList().get(i)
                                            .equals("000000000")) {
                                continue;
                            }
                            StructMainPanelParaMux stSwitch = new StructMainPanelParaMux();
                            stSwitch.setDevType(StructXmlParam.DEV_SWITCH);
                            stSwitch.setSwitchName(getString(R.string.wireless_switch)
                                    + String.valueOf(1
                                            + m_stSwitch.getList().size() + i));
                            // Switch IDs are shown in the form disposeParaGet returns, not as
                            // received.
                            stSwitch.setSwitchID(disposeParaGet(stSwitchTemp
                                    .getList().get(i)));
                            stSwitch.setPosition(m_stSwitch.getList()
                                    .size() + i);
                            m_listStructMainPanelParaMux.add(stSwitch);
                        }
                        m_stSwitch.getList().addAll(stSwitchTemp.getList());

                        if (stSwitchTemp.isReqContinue()) {
                            CtrlManage.getSingleton().reqListbyName(m_handler,
                                    stSwitchTemp.getOffset(), "GetSwitch");
                        } else {
                            if (m_stSwitch.getList().size() > 0) {
                                filtedByRepeatCode();
                                m_adapterDeviceConfig.notifyDataSetChanged();
                                changeState(0);
                                // Adding is enabled only here, after the last switch page, when
                                // all three kinds are loaded.
                                m_bIsAdd = true;
                            } else {
                                m_adapterDeviceConfig.notifyDataSetChanged();
                                changeState(0);
                                m_bIsAdd = true;
                            }
                        }
                    }
                } else if (stDocument.getLastLabel().equals("WlsStudy")) {
                    // The answer to WlsStudy closes the waiting dialog before the result is
                    // checked.
                    if (m_dialog != null) {
                        m_dialog.cancel();
                    }
                    m_stWirelessAutoCode = XmlDevice.parseWlsStudy(stDocument
                            .getDocument());
                    if (null != m_stWirelessAutoCode) {
                        if (checkAnswerErr(m_stWirelessAutoCode)) {
                            break;
                        }
                        // The learned type indexes the WirelessType string array, so a type past
                        // its end shows no confirm dialog.
                        if (m_stWirelessAutoCode.getType() < m_arrayDevTypes.length) {
                            showCodeDialog(DIALOG_TYPE_CHECK,
                                    m_stWirelessAutoCode.getCode(),
                                    m_arrayDevTypes[m_stWirelessAutoCode
                                            .getType()], 0);
                        }
                    }
                } else if (stDocument.getLastLabel().equals("WlsSave")) {
                    int s32Err = XmlDevice.parseErrNo(stDocument.getDocument(),
                            "Host", "WlsSave");
                    if (s32Err != 0) {
                        errTips(s32Err);
                    } else {
                        // After a save succeeds, every list is cleared and loading restarts from
                        // the first remote page, so new and old devices are numbered again in
                        // order.
                        m_listStructMainPanelParaMux.clear();
                        m_adapterDeviceConfig.notifyDataSetChanged();
                        m_stRemote.getList().clear();
                        m_stSensor.getList().clear();
                        m_stSwitch.getList().clear();
                        CtrlManage.getSingleton().reqListbyName(m_handler, 0,
                                "GetRemote");
                        changeState(1);
                    }
                } else if (stDocument.getLastLabel().equals(m_strSettingName)) {
                    // This branch handles the answer to a delete, whose label equals the request
                    // name stored at the long press.
                    changeState(0);
                    m_bIsDeleting = false;
                    boolean bIsOk = XmlDevice.parseSetSuccess(
                            stDocument.getDocument(), m_strSettingName);
                    if (bIsOk) {
                        ToastUtil.showToastTips(R.string.all_ctrl_success);
                        // The row is removed only on success, using the index saved at the long
                        // press.
                        m_listStructMainPanelParaMux.remove(m_s32DelPos);
                        m_adapterDeviceConfig
                                .updateData(m_listStructMainPanelParaMux);
                        m_adapterDeviceConfig.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToastTips(R.string.all_ctrl_fail);
                    }
                }
                break;
            }
            default:
                break;
            }
            return false;
        }
    });

    /**
     * 矫正接收到的id，使id符合界面设置
     * 
     * @param id
     *            需要处理的id
     * @return String返回id
     */
    private String disposeParaGet(String id) {
        // Rebuilds a 9-character ID with 112 added to its middle three digits; for example
        // 123045678 becomes 123157678.
        String sDevType = "";
        String sParaMid = "";
        String sDevNo = "";
        String sParaGet = "";
        int id1 = 0;
        // Input of any other length returns the empty string, and a non-numeric middle part makes
        // parseInt throw NumberFormatException.
        if (id.length() == 9) {
            sDevType = id.substring(0, 3);
            sParaMid = id.substring(3, 6);
            sDevNo = id.substring(6, 9);
            // The middle part becomes a number of 112 or more, so it is never zero-padded; a
            // middle of 999 gives 1111 and a 10-character result.
            id1 = Integer.parseInt(sParaMid) + 112;
            sParaGet = sDevType + id1 + sDevNo;
        }
        return sParaGet;
    }

    /**
     * 还原修改自动配对接收到的id的过程，即还原自动配对接收到的id
     * 
     * @param id
     *            需要处理的id
     * @return String返回id
     */
    private static String disposeParaSet(String id) {
        String sDevType = "";
        String sParaMid = "";
        String sDevNo = "";
        String sParaSet = "";
        int id1 = 0;
        // Subtracts 112 from the middle three digits and pads back to three; for example 123157678
        // becomes 123045678.
        if (id.length() == 9) {
            sDevType = id.substring(0, 3);
            sParaMid = id.substring(3, 6);
            sDevNo = id.substring(6, 9);
            // Results below zero are clamped, so 123050678 becomes 123000678.
            id1 = Integer.parseInt(sParaMid) - 112;
            if (id1 < 0) {
                id1 = 0;
            }
            // Padding by size: 100 and above stays as is, 10 to 99 gets one zero, and 0 to 9 gets
            // two zeros.
            if (id1 > 99) {
                sParaSet = sDevType + id1 + sDevNo;
            } else if (id1 > 9) {
                sParaSet = sDevType + "0" + id1 + sDevNo;
            } else {
                sParaSet = sDevType + "00" + id1 + sDevNo;
            }
        }
        return sParaSet;
    }

    /**
     * State 0 ends loading and shows the add button; state 1 hides it and runs the spinner, so no
     * add can start during a request.
     */
    private void changeState(int s32State) {
        switch (s32State) {
        // loading finished
        case 0: {
            m_loadAnim.stop();
            m_loadingView.setVisibility(View.INVISIBLE);
            m_btnAdd.setVisibility(View.VISIBLE);
            break;
        }
        // loading started
        case 1: {
            m_btnAdd.setVisibility(View.INVISIBLE);
            m_loadingView.setVisibility(View.VISIBLE);
            m_loadAnim.start();
            break;
        }
        default:
            break;
        }
    }

    /**
     * 自动编码dialog
     * 
     * @param type
     *            对话框类型
     */
    public void showCodeDialog(int type, String code, String sDevType,
            int dialogType) {
        // A new builder is made on every call, and m_dialog is replaced, so only the latest dialog
        // can be cancelled from elsewhere.
        m_dialogBuilder = new CustomDialog.Builder(
                SettingAlarmDevConfigActivity.this);
        m_dialogBuilder.setTitle(R.string.all_tips);

        if (type == DIALOG_TYPE_WAIT) {
            m_dialogBuilder
                    .setMessage(getString(R.string.device_config_dialog_tips));
            m_dialogBuilder.setPositiveButton(R.string.all_sure,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        } else if (type == DIALOG_TYPE_CHECK) {
            m_dialogBuilder
                    .setMessage(getString(R.string.device_config_dialog_sure_add)
                            + " " + sDevType + "\nID: " + code);
            m_dialogBuilder.setPositiveButton(R.string.all_sure,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Saves the code held in m_stWirelessAutoCode from the last WlsStudy
                            // answer; the WlsSave answer then reloads the list or shows an error.
                            CtrlManage.getSingleton().reqWirelessSave(m_handler,
                                    m_stWirelessAutoCode);
                            changeState(1);
                        }
                    });
            m_dialogBuilder.setNegativeButton(R.string.device_retry,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Retry opens the waiting dialog again and restarts learning, so the
                            // next WlsStudy answer comes back to the handler.
                            showCodeDialog(DIALOG_TYPE_WAIT, null, null, 0);
                            CtrlManage.getSingleton()
                                    .reqWirelessStudy(m_handler);
                        }
                    });
        } else if (type == DIALOG_TYPE_WRONG) {
            m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_worng));
            m_dialogBuilder.setPositiveButton(R.string.all_sure,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        } else if (type == DIALOG_TYPE_TIMEOUT) {
            m_dialogBuilder
                    .setMessage(getString(R.string.device_config_dialog_timeout));
            m_dialogBuilder.setPositiveButton(R.string.all_sure,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        // The dialog is shown right away; WAIT stays open until the user confirms or a WlsStudy
        // answer or failure message cancels it.
        m_dialog = m_dialogBuilder.create();

        m_dialog.show();
    }

    /**
     * 错误码
     */
    private boolean checkAnswerErr(StructSettingWirelessAutoCode stAutoCode) {
        // Returns true when the learned result must not be offered for saving.
        int s32Err = stAutoCode.getErrNo();

        if (s32Err != 0) {
            errTips(s32Err);
            return true;
        }

        // A missing or nine-zero code stops the flow without a toast, after the waiting dialog is
        // already closed.
        if (null == stAutoCode.getCode()
                || stAutoCode.getCode().equals("000000000")) {
            return true;
        }
        return false;
    }

    /**
     * 设置错误提示
     * 
     * @param s32Err
     *            错误码
     */
    private void errTips(int s32Err) {
        // Codes 1 and 2 show the same message, code 3 reports an unknown device, and any other
        // nonzero code shows nothing.
        switch (s32Err) {
        case 1:
            ToastUtil.showToastTips(R.string.device_config_dialog_worng);
            break;
        case 2:
            ToastUtil.showToastTips(R.string.device_config_dialog_worng);
            break;
        case 3:
            ToastUtil.showToastTips(R.string.wireless_unknown_dev);
            break;
        default:
            break;
        }
    }

    /**
     * 设置删除的dialog
     */
    public void showDelDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(
                SettingAlarmDevConfigActivity.this);
        builder.setTitle(R.string.setting_device_del);
        builder.setMessage(this.getString(R.string.setting_del_dialog_message));
        builder.setPositiveButton(R.string.all_sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty value is sent for the chosen slot; the answer comes back
                        // labelled with m_strSettingName.
                        CtrlManage.getSingleton().reqSetWirelessByName(
                                m_handler, m_strSettingName, m_s32DevPosition,
                                "");
                        changeState(1);
                        // The lock is set only once the user confirms, so cancelling leaves long
                        // presses enabled.
                        m_bIsDeleting = true;
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(R.string.all_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * 自动防止相同无线设备
     */
    private void filtedByRepeatCode() {
        // Loops over a copy because rows are removed from the live list during the scan.
        ArrayList<StructMainPanelParaMux> list = new ArrayList<StructMainPanelParaMux>();
        list.clear();
        list.addAll(m_listStructMainPanelParaMux);

        // For each row, matching rows of the same kind are counted in the live list; the first
        // match is kept and each later one is removed, so remotes A, B, A become A, B.
        for (int i = 0; i < list.size(); i++) {
            StructMainPanelParaMux temp_i = list.get(i);
            int repeatCount = 0;
            for (int j = 0; j < m_listStructMainPanelParaMux.size(); j++) {
                StructMainPanelParaMux temp_j = m_listStructMainPanelParaMux
                        .get(j);
                // Null rows are skipped and never removed.
                if ((temp_i == null) || (temp_j == null)) {
                    continue;
                }
                if (temp_j.getDevType() != temp_i.getDevType()) {
                    continue;
                }
                // IDs are compared only within the same kind, so a remote and a sensor with equal
                // IDs both stay.
                if (temp_j.getDevType() == StructXmlParam.DEV_REMOTE && temp_j.getRemoteID() != null
                        && temp_i.getRemoteID() != null) {
                    if (temp_i.getRemoteID().equals(temp_j.getRemoteID())) {
                        repeatCount++;
                        // Stepping j back after a removal makes the next row, now at the same
                        // index, still get checked.
                        if (repeatCount > 1) {
                            m_listStructMainPanelParaMux.remove(j);
                            j--;
                        }
                    }
                } else if (temp_j.getDevType() == StructXmlParam.DEV_ZONE
                        && temp_j.getZoneID() != null
                        && temp_i.getZoneID() != null) {
                    if (temp_i.getZoneID().equals(temp_j.getZoneID())) {
                        repeatCount++;
                        if (repeatCount > 1) {
                            m_listStructMainPanelParaMux.remove(j);
                            j--;
                        }
                    }
                } else if (temp_j.getDevType() == StructXmlParam.DEV_SWITCH
                        && temp_j.getSwitchID() != null
                        && temp_i.getSwitchID() != null) {
                    if (temp_i.getSwitchID().equals(temp_j.getSwitchID())) {
                        repeatCount++;
                        if (repeatCount > 1) {
                            m_listStructMainPanelParaMux.remove(j);
                            j--;
                        }
                    }
                }
            }
        }
    }
}
