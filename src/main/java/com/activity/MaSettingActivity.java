/*
 * Settings screen that opens related screens, stores the alarm switch, reboots the host and quits
 * the app. Reboot and log-out requests go through CtrlManage with m_handler as reply target, which
 * handles the Reset and HostUnLogin replies. Quitting while logged in sends a log-out, stops the
 * push service, shows the wait dialog and arms m_timeoutHandler for 20 seconds; the HostUnLogin
 * reply, or the timeout if no reply comes, then runs exitApp. exitApp clears login flags and runs
 * processThread, which closes the native handles and push services on a background thread and then
 * ends the process. The back key moves the task to the background rather than closing this screen.
 */
package com.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.miledor.SettingAboutVersionActivity;
import com.seldeto.api.ComCore;
import com.seldeto.api.NetCore;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.alrario.MaApplication;
import com.alrario.R;
import com.server.PollingUtils;
import com.server.PushService;
import com.tech.custom.CustomDialog;
import com.tech.define.AppDef;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.ViewUtil;
import com.view.LoadingDialog;
import com.view.SlipButton;

import java.util.HashMap;

/**
 * @功能：设置界面
 */
public class MaSettingActivity extends MaBaseActivity {

    private LoadingDialog m_dialogWait;

    /**
     * 20 * 1000 ms = 20 s to wait for the log-out reply before quitting anyway.
     */
    private final int TIMEOUT_TIME = 20*1000;
    /**
     * Message code used both to arm and to remove the timeout; m_timeoutHandler itself exits on
     * any message regardless of code.
     */
    private final int HANDLE_WHAT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_setting);
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setCanceledOnTouchOutside(false);
        // Cancelling the wait dialog removes the pending timeout, so a cancelled wait does not end
        // in an exit.
        m_dialogWait.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
        	@Override
            public void onCancel(DialogInterface dialog)
            {
                // Field initializers run at construction, so m_timeoutHandler is already set when
                // onCreate runs.
                if (m_timeoutHandler != null)
                {
                    m_timeoutHandler.removeMessages(HANDLE_WHAT);
                }
            }
        });

        SlipButton sbtnSwitch = (SlipButton) findViewById(R.id.sbtn_alarmSwitch);
        // Starts at the stored value; each toggle is saved at once by m_changedListener.
        sbtnSwitch.setCheck(MaApplication.isAlarm());
        sbtnSwitch.setOnChangedListener(m_changedListener);
        
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText(getVersionName());
        
        ViewUtil.setViewListener(this, R.id.layout_record, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.layout_picture, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.layout_gesturelock, m_onClickListener);
        // Long press shows the push token in a dialog; returning false leaves the long press
        // unconsumed.
        ViewUtil.setViewLongListener(this, R.id.imageView1, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MaSettingActivity.this);
                builder.setMessage("PushToken:" + MaApplication.getPushToken() + "\nPem:26");
                builder.setTitle(R.string.all_tips);
                builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
                return false;
            }
        });
        // setViewListener returns the view, so these rows get a listener yet are hidden.
        ViewUtil.setViewListener(this, R.id.layout_alarm, m_onClickListener).setVisibility(View.GONE);
        ViewUtil.setViewListener(this, R.id.layout_alarmSound, m_onClickListener).setVisibility(View.GONE);
        ViewUtil.setViewListener(this, R.id.layout_device_info, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.layout_reboot, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.layout_quit, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.layout_version, m_onClickListener);

        // Hidden even though getVersionName filled tv_version above.
        findViewById(R.id.layout_version).setVisibility(View.GONE);

        // 是否显示RebootHost
        if (MaApplication.getDevType() == 1)
        {
        	findViewById(R.id.layout_reboot).setVisibility(View.VISIBLE);
        }
        else
        {
        	findViewById(R.id.layout_reboot).setVisibility(View.GONE);
        }
        
        // Registers with MaApplication's keep list, which processThread clears when quitting.
        MaApplication.addKeepActivity(this);
    }

    /**
     * Returns "V" plus the installed versionName, e.g. "V2.1", or an empty string if the package
     * lookup fails.
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        String versionName;

        try {
            versionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
            return ("V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    SlipButton.OnChangedListener m_changedListener = new SlipButton.OnChangedListener() {
        @Override
        public void OnChanged(View v, boolean checkState) {
        	MaApplication.saveAlarmSwitch(checkState);
        }
    };

    /** 点击事件 */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.layout_picture:// 图片
                    intent = new Intent(MaSettingActivity.this, MaImageGridViewActivity.class);
                    MaSettingActivity.this.startActivity(intent);
                    MaSettingActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                case R.id.layout_record:// 录像
                    intent = new Intent(MaSettingActivity.this, MaLocalReplayActivity.class);
                    MaSettingActivity.this.startActivity(intent);
                    MaSettingActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                case R.id.layout_alarmSound:// 声音
                    intent = new Intent(MaSettingActivity.this, MaSettingAlarmSoundActivity.class);
                    intent.putExtra("LOG_TYPE", 1);
                    MaSettingActivity.this.startActivity(intent);
                    MaSettingActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                case R.id.layout_gesturelock:// 手势密码
                    intent = new Intent(MaSettingActivity.this, MaGestureLockManageActivity.class);
                    MaSettingActivity.this.startActivity(intent);
                    MaSettingActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                case R.id.layout_device_info:// 设备信息
                    intent = new Intent(MaSettingActivity.this, SettingAboutVersionActivity.class);
                    MaSettingActivity.this.startActivity(intent);
                    MaSettingActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                case R.id.layout_reboot:// 重新启动
                    showUserDialog(1);
                    break;
                case R.id.layout_quit:// 退出
                    // ProgramFinish is sent only when not on the settings page and parameters were
                    // set; the flag is cleared first, so one round of settings sends it once.
                    if (!MaApplication.isSettingPage() && MaApplication.isSetPara())
                    {// 不在设置页面且存在参数设置时，通知主机编程结束
                        MaApplication.setIsSetPara(false);

                        reqProgramFinish();
                    }

                    // The quit confirmation follows whether or not ProgramFinish was sent.
                    showUserDialog(0);
                    break;
                default:
                    break;
            }
        }
    };

    private void reqProgramFinish()
    {
        //发送的XML
        HashMap<String, String> xmlLabel = new HashMap<String, String>();

        // Empty label map; the reply goes to m_handler, which acts only on Reset and HostUnLogin
        // replies and on code 12287.
        CtrlManage.getSingleton().reqSimpleSet(m_handler, "Host", "ProgramFinish", xmlLabel, null);
    }

    /**
     * Returning false lets Handler's own handleMessage run too, which does nothing here.
     */
    Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what)
            {
                case 41222: {
                    StructDocument structDoc = (StructDocument) msg.obj;
                    // Reset reply to the reboot request: closes the wait dialog and reports
                    // success or failure from the parsed result.
                    if(structDoc.getLastLabel() != null && structDoc.getLastLabel().equals("Reset")){
                        if(m_dialogWait.isShowing()){
                            m_dialogWait.dismiss();
                        }
                        if(XmlDevice.parseSetIsSuccess(structDoc.getDocument(), "Host", "Reset")){
                            ToastUtil.showToastTips(R.string.setting_reboot_success);
                        }
                        else {
                            ToastUtil.showToastTips(R.string.all_ctrl_fail);
                        }
                    }
                    else if("HostUnLogin".equals(structDoc.getArrayLabels()[0])){
                        if(m_dialogWait.isShowing()){
                            m_dialogWait.cancel();
                        }
                        m_timeoutHandler.removeMessages(HANDLE_WHAT);
                        exitApp();
                    }
                    break;
                }
                case 12287:
                {
                    // Only shows a toast; during a log-out the wait dialog and the 20 s timeout
                    // stay, so the app still exits when the timeout fires.
                    ToastUtil.showToastTips(R.string.all_network_timeout);
                    break;
                }
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * Type 1 builds the reboot confirmation and type 0 the quit confirmation; any other value
     * shows a dialog with no title, message or buttons set.
     */
    public void showUserDialog(int iDialogType){

        CustomDialog.Builder builder = new CustomDialog.Builder(this);

        if (iDialogType == 1)
        {
            builder.setTitle(R.string.all_tips);
            builder.setMessage(R.string.setting_reboot_check);
            builder.setNegativeButton(R.string.all_cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            builder.setPositiveButton(R.string.all_sure, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // No timeout is armed for reboot; the wait dialog closes on the Reset reply or
                    // when the user cancels it.
                    CtrlManage.getSingleton().reqReboot(m_handler);
                    m_dialogWait.setText(R.string.all_please_wait);
                    m_dialogWait.show();
                }
            });
        }
        else if (iDialogType == 0)
        {
            builder.setTitle(R.string.all_tips);
            builder.setMessage(R.string.all_decided_to_quit);
            builder.setNegativeButton(R.string.all_cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            builder.setPositiveButton(R.string.all_sure, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // When logged in, the exit waits for the log-out round trip; otherwise it
                    // happens at once.
                    if (MaApplication.isLogin()) {
                        CtrlManage.getSingleton().reqUnLogin(m_handler);
                        // 主动断开推送服务
                        MaApplication.destroyPushService(MaSettingActivity.this);
                        // 显示等待框并开始超时计时
                        m_dialogWait.show();
                        // Armed after the request is sent; the HostUnLogin reply removes it.
                        m_timeoutHandler.sendEmptyMessageDelayed(HANDLE_WHAT, TIMEOUT_TIME);
                    }
                    else {
                        exitApp();
                    }
                }
            });
        }

        builder.create().show();
    }

    @Override
    public void onDestroy()
    {
        // A dialog still showing when its activity is destroyed is reported as a leaked window, so
        // it is dismissed first.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Cancels the alarm notification, clears the foreground, login and double-push flags, starts
     * the teardown and finishes this activity while the teardown runs.
     */
    private void exitApp() {
        NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nManager.cancel(AppDef.NOTIFICATION_ALARM_ID);

        // 关闭双重推送
        MaApplication.setIsAppOnForeground(false);
        MaApplication.setIsLogin(false);
        MaApplication.setIsDoublePush(false);
        processThread();
        finish();
    }

    public void processThread() {

        // doInBackground runs on a worker thread, keeping the native stop and close calls off the
        // main thread; onPostExecute runs back on the main thread.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                long lClientHandle = CtrlManage.getSingleton().getManage();
                // A handle of 0 means there is nothing to close; the singleton is reset before the
                // handle is stopped and closed, so it no longer holds a handle being closed.
                if (lClientHandle != 0) {
                    CtrlManage.getSingleton().resetManage();
                    ComCore.CMStopRun(lClientHandle);
                    ComCore.CMCloseHandle(lClientHandle);
                }
                // 网络
                long lClientHandleAll = NetManageAll.getSingleton().getManageAll();
                if (lClientHandleAll != 0) {
                    NetManageAll.getSingleton().resetManageAll();
                    NetCore.NAStopRun(lClientHandleAll);
                    NetCore.NACloseHandle(lClientHandleAll);
                }

                // Clears every activity registered through addKeepActivity before the push service
                // and its polling are stopped.
                MaApplication.removeAllKeepActivity();
                // 停止长连接轮询服务
                Intent intent = new Intent(MaApplication.getContext(), PushService.class);
                MaApplication.getContext().stopService(intent);
                PollingUtils.stopPollingService(MaApplication.getContext(), PushService.class, "SmartPanel_PushServer");

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Ends the process once the teardown has finished.
                System.exit(0);
                super.onPostExecute(result);
            }
        }.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press sends the whole task to the background instead of finishing this
        // screen; held-down repeats go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            moveTaskToBack(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 超时处理器：注销请求超时未回调时直接退出
     */
    private Handler m_timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            exitApp();

            return false;
        }
    });
}
