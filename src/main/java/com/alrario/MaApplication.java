/*
 * Holds the app's process-wide state: a static application context, cached switches, an activity
 * registry, and getters and setters for SharedPreferences keyed by the SP_ constants, all kept in
 * one file named after the package. onCreate sets the context and starts push registration in
 * every process. Only the main process loads the cached switches, registers the broadcast
 * receiver, prepares the wake and keyguard locks and creates the alarm MediaPlayer. Pushed alarms
 * arrive as ACTION_PUSH_NAME broadcasts and go through processNewNotify. From there they either
 * update the arm status and post a notification, or ring and open an alarm screen while the app is
 * marked foreground, or post an alarm notification otherwise. Every static helper reads m_context,
 * so onCreate has to run before any of them is called.
 */
package com.alrario;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.activity.CrashHandler;
import com.activity.MaAlarmVideoActivity;
import com.activity.MaDeviceAlarmDialogActivity;
import com.activity.MaRestartAppActivity;
import com.database.MaDataBase;
import com.google.FcmPush;
import com.seldeto.manage.CtrlManage;
import com.server.PushService;
import com.tech.define.AlarmDef;
import com.tech.define.AppDef;
import com.tech.util.LogUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MaApplication extends Application
{
    /**
     * Activities registered by addActivity and addKeepActivity; exitActivityList finishes entries
     * from here and removes them as it goes.
     */
    private static List<Activity> m_listActivity = new ArrayList<Activity>();
    /**
     * Activities spared by exitActivityList(false); they are matched against m_listActivity by
     * toString(), and each one is also added to m_listActivity.
     */
    private static List<Activity> m_listActivityKeep = new ArrayList<Activity>();
    /**
     * Application context set first in onCreate; every static helper, for preferences and
     * broadcasts alike, dereferences it, so calls made before onCreate fail.
     */
    private static Context m_context = null;
    public static boolean m_bIsSetPara = false;
    public static boolean m_bIsSettingPage = false;
    public static boolean m_bIsReleaseVersion = false;

    /**
     * Kept by setIsAppOnForeground, not queried from the system; the screen-off handler clears it,
     * and processNewNotify reads it to choose between a popup and a notification.
     */
    private static boolean m_bIsAppOnForeground = true;
    /**
     * Cached copy of SP_ALARM_SWITCH; every alarm notification and popup in processNewNotify is
     * gated on it.
     */
    private static boolean m_bIsSetPushAlarm = false;

    // Main app is running
    private static boolean m_bIsMainAppRunning = false;
    /**
     * Ends up holding the lock made in onCreate, which replaces the one from
     * initSystemScreenLockResources; screen-off and releaseScreenLock re-enable the keyguard
     * through it.
     */
    private KeyguardManager.KeyguardLock m_keyguardLock;

    /**
     * Cached copies of SP_GESTURELOCK_SWITCH and SP_GESTRUELOCK_PWD, loaded in onCreate and
     * refreshed by the save and get methods.
     */
    private static boolean m_bIsGestureLock = false;
    private static String m_strGesturelockPwd;

    private static boolean m_bIsHadWeixinFunc = false;
    private static boolean m_bIsHadUpdateFunc = false;
    /**
     * Selects which of the two server addresses getServIp returns, and so the fallback for the
     * CMS, login and push IPs; it starts as true.
     */
    private static boolean m_bIsForeignVersion = true;

    private static String m_strDefaultServIp = "203.0.113.10";
    private static String m_strForeignServIp = "203.0.113.11";

    /**
     * While false, playAlarmVoice stops any sound and vibration already running before starting
     * the new alarm.
     */
    private static boolean m_bIsAgainAlarm = false;

    /**
     * Set by setIndexActivityContext; non-null means isIndexActivityCreated reports true.
     */
    private static Activity m_indexActivityContext = null;

    /**
     * Reset to 0 in onCreate; setDevType stores only 1 and maps every other value to 0.
     */
    private static int m_s32DevType = 0;

    /* Public static const variable */
    public static final String SP_IS_LOGIN 				    = "SP_IS_LOGIN";
    public static final String SP_IS_DOUBLE_PUSH 		    = "SP_IS_DOUBLE_PUSH";

    public static final String SP_LOGIN_IP 				    = "SP_LOGIN_IP";
    public static final String SP_LOGIN_PORT 			    = "SP_LOGIN_PORT";
    public static final String SP_LOGIN_USER_ID 		    = "SP_LOGIN_USER_ID";
    public static final String SP_LOGIN_USER_PWD 		    = "SP_LOGIN_USER_PWD";
    public static final String SP_LOGIN_P2P_ADDR 		    = "SP_LOGIN_P2P_ADDR";
    public static final String SP_LOGIN_P2P_FLAG 		    = "SP_LOGIN_P2P_FLAG";
    public static final String SP_LOGIN_DEV_VERSION 	    = "SP_LOGIN_DEV_VERSION";
    public static final String SP_LOGIN_DEV_TYPE 		    = "SP_LOGIN_DEV_TYPE";
    public static final String SP_LOGIN_MODE 			    = "SP_LOGIN_MODE";
    public static final String SP_PUSH_IP 	                = "SP_PUSH_IP";
    public static final String SP_PUSH_PORT 	            = "SP_PUSH_PORT";
    public static final String SP_PUSH_ID 	                = "SP_PUSH_ID";
    public static final String SP_PUSH_TOKEN 	            = "SP_PUSH_TOKEN";

    public static final String SP_ALARM_SWITCH 			    = "SP_ALARM_SWITCH";
    public static final String SP_ALARM_SOUND 		        = "SP_ALARM_SOUND";
    public static final String SP_GESTURELOCK_SWITCH 	    = "SP_GESTURELOCK_SWITCH";
    public static final String SP_GESTRUELOCK_PWD 	        = "SP_GESTRUELOCK_PWD";
    public static final String SP_DEVICE_UUID 	            = "SP_DEVICE_UUID";
    public static final String SP_CMS_IP 	                = "SP_CMS_IP";
    /**
     * Selector values for the push switches; initPush, destroyPushService and setupPushService
     * each switch on PUSH_MODE_FCM, so the FCM case is the one taken.
     */
    private static final int PUSH_MODE_XINGE        = 2;
    private static final int PUSH_MODE_FCM          = 3;

    public static final String APP_NAME = "SmartPanel";
    public static final String TAG = "SmartPanel";
    /**
     * Broadcast action names built from APP_NAME; the receiver registered in
     * registerBoradcastReceiver listens for the push, update-push and setting-param actions.
     */
    public static final String ACTION_SCREEN = APP_NAME + "_Screen";
    public static final String ACTION_PUSH_NAME = APP_NAME + "_PushServer";
    public static final String ACTION_UPDATE_PUSH = APP_NAME + "_UpdatePush";
    public static final String ACTION_SETTING_PARAM = APP_NAME + "_SettingParam";

    public MaApplication()
    {

    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // 初始化日志对象
        LogUtil.setCustomTagPrefix(APP_NAME);

        // The context must be set before initPush and before every preferences helper called
        // below, because all of them read m_context.
        m_context = getApplicationContext();
        // Runs in every process of the app, unlike the setup inside the main-process branch.
        initPush(m_context);

        // Secondary processes skip the receiver, the screen-lock resources and the MediaPlayer, so
        // the alarm popup path works only in the main process.
        if (isMainProcess())
        {
            // The cached switches are read before the receiver is registered, so the first
            // broadcast handled already sees them.
            m_bIsSetPushAlarm = getAlarmSwitch();
            m_bIsGestureLock = getGestureSwitch();
            m_strGesturelockPwd = getGestureLockPwd();


            // 注册广播
            registerBoradcastReceiver();

            // 初始化锁屏资源
            initSystemScreenLockResources();
            // Creates m_mediaPlay, which playAlarmVoice resets without a null check, so this must
            // run before any alarm popup.
            initAlarmSettings();

            m_s32DevType = 0;

            // The crash handler is installed only when the release flag is true at this point of
            // startup.
            if (m_bIsReleaseVersion)
            {
                // 设置全局异常捕获器
                CrashHandler crashHandler = CrashHandler.getInstance();
                crashHandler.init(this);
            }
            KeyguardManager manager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
            // Overwrites the keyguard lock made in initSystemScreenLockResources just above, so
            // later reenableKeyguard calls act on this one.
            m_keyguardLock = manager.newKeyguardLock("KeyguardLock");
        }
    }

    /**
     * Registers with the push provider picked by the switch; with PUSH_MODE_FCM only FcmPush.init
     * runs. In the XinGe case a successful registration hands back the token, which is stored and
     * then announced by an ACTION_UPDATE_PUSH broadcast.
     */
    public static void initPush(Context context)
    {
        LogUtil.d("initPush");
        switch (PUSH_MODE_FCM)
        {
            case PUSH_MODE_XINGE:
            {
                LogUtil.d("initPush: PUSH_MODE_XINGE");
                XGPushConfig.enableDebug(context, true);
                XGPushManager.registerPush(context, "APP", new XGIOperateCallback()
                {
                    @Override
                    public void onSuccess(Object data, int flag)
                    {
                        LogUtil.d("XinGe onSuccess(): " + data);

                        // The callback data is cast to a String token; savePushToken writes it
                        // with MODE_MULTI_PROCESS so that other processes can read it.
                        String strToken = (String) data;
                        savePushToken(strToken);

                        // Announces the new token so that the main-process receiver can sync it
                        // through CtrlManage.
                        Intent intent = new Intent();
                        intent.setAction(MaApplication.ACTION_UPDATE_PUSH);
                        m_context.sendBroadcast(intent);
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg)
                    {
                        LogUtil.e("XinGe onFail() : " + data + ", s32ErrCode = " + errCode + ", strMsg = " + msg);
                    }
                });
                XGPushManager.enableService(context, true);
                break;
            }
            case PUSH_MODE_FCM:
            {
                LogUtil.d("initPush: PUSH_MODE_FCM");
                FcmPush.init(context);

                break;
            }
            default:
            {
                LogUtil.d("Init meian push");

                break;
            }
        }
    }

    /**
     * Undoes initPush for the same provider: for FCM that is FcmPush.unRegister, and the default
     * case does nothing.
     */
    public static void destroyPushService(Context context)
    {
        LogUtil.d("destroyPushService");
        switch (PUSH_MODE_FCM)
        {
            case PUSH_MODE_XINGE:
            {
                XGPushManager.unregisterPush(context);
                XGPushManager.enableService(context, false);
                break;
            }
            case PUSH_MODE_FCM:
            {
                FcmPush.unRegister();
                break;
            }
            default:
            {

                break;
            }
        }
    }

    /**
     * Turns on the third-party service only when SP_IS_DOUBLE_PUSH is true, and for FCM that step
     * only logs. It then starts PushService in every case, whatever the flag says.
     */
    public static void setupPushService()
    {
        LogUtil.d("setupPushService");
        if (MaApplication.isDoublePush())
        {
            switch (PUSH_MODE_FCM)
            {
                case PUSH_MODE_XINGE:
                {
                    LogUtil.d("setupPushService PUSH_MODE_XINGE");
                    XGPushManager.enableService(m_context, true);
                    break;
                }
                case PUSH_MODE_FCM:
                {
                    LogUtil.d("setupPushService PUSH_MODE_FCM");
                    break;
                }
                default:
                {

                    break;
                }
            }
        }
        startMeiAnPush();
    }

    /**
     * Starts PushService with the saved login IP, port and user ID as the IP, PORT and ID extras;
     * unsaved values fall back to getServIp, port 18034 and a built-in user ID.
     */
    private static void startMeiAnPush()
    {
        LogUtil.d("startMeiAnPush");
        Intent intentPush = new Intent(m_context, PushService.class);
        intentPush.putExtra("IP", MaApplication.getLoginIp());
        intentPush.putExtra("PORT", MaApplication.getLoginPort());
        intentPush.putExtra("ID", MaApplication.getLoginUserId());
        m_context.startService(intentPush);
    }

    /**
     * 添加Activity到容器中
     */
    public static void addActivity(Activity activity)
    {
        // There is no duplicate check: adding the same activity twice leaves two entries, and
        // removeActivity drops only the first one.
        m_listActivity.add(activity);
    }

    /**
     * 从容器中删除Activity
     */
    public static void removeActivity(Activity activity)
    {
        m_listActivity.remove(activity);
    }

    public static Context getContext()
    {
        return m_context;
    }

    /**
     * Every preference in this class lives in this one file named after the package, so all
     * processes of the app share it.
     */
    public static String getPreferencesName()
    {
        return m_context.getPackageName();
    }

    public static boolean getIsReleaseVersion()
    {
        return m_bIsReleaseVersion;
    }

    /**
     * Returns the cached switch rather than a fresh read; saveAlarmSwitch and processSetParam keep
     * it current.
     */
    public static boolean isAlarm()
    {
        return m_bIsSetPushAlarm;
    }

    public static boolean isHadWeixinFunc()
    {
        return m_bIsHadWeixinFunc;
    }

    public static boolean isHadUpdateFunc()
    {
        return m_bIsHadUpdateFunc;
    }

    public static void setIsSetPara(boolean bFlag)
    {
        m_bIsSetPara = bFlag;
    }

    public static boolean isSetPara()
    {
        return m_bIsSetPara;
    }

    public static void setIsSettingPage(boolean bFlag)
    {
        m_bIsSettingPage = bFlag;
    }

    public static boolean isSettingPage()
    {
        return m_bIsSettingPage;
    }

    // 获取报警开关
    public static boolean getAlarmSwitch()
    {
        // Defaults to true, so alarms are on until the user turns them off.
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        boolean bValue = preferences.getBoolean(SP_ALARM_SWITCH, true);
        return bValue;
    }

    public static void saveAlarmSwitch(boolean bFlag)
    {
        // The cache changes before the write, so this process acts on the new value at once;
        // commit writes synchronously before returning.
        m_bIsSetPushAlarm = bFlag;
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_ALARM_SWITCH, bFlag);
        editor.commit();

        // Tells the other listeners about the change; processSetParam reads SETTING_WHAT and
        // SETTING_ISALARM from this intent.
        Intent intent = new Intent(ACTION_SETTING_PARAM);
        intent.putExtra("SETTING_WHAT", "SETTING_ISALARM");
        intent.putExtra("SETTING_ISALARM", m_bIsSetPushAlarm);
        m_context.sendBroadcast(intent);
    }

    // 保存手势锁开关
    public static void saveGestureSwitch(boolean bFlag)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_GESTURELOCK_SWITCH, bFlag);
        editor.commit();

        // Unlike saveAlarmSwitch, the cache is updated after the write and no broadcast is sent,
        // so other processes keep their old copy until they read the preference again.
        m_bIsGestureLock = bFlag;
    }

    // 获取手势锁开关
    public static boolean getGestureSwitch()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        // Defaults to false, so the gesture lock stays off until it is enabled.
        boolean bValue = preferences.getBoolean(SP_GESTURELOCK_SWITCH, false);
        return bValue;
    }

    // 获取当前手势锁开关状态（是否启用？）
    public static boolean isEnableGestureLock()
    {
        return m_bIsGestureLock;
    }

    /**
     * 保存报警声音文件路径
     * @param strPath  本地音频文件路径
     */
    public static void saveAlarmSoundPath(String strPath)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_ALARM_SOUND, strPath);
        editor.commit();

        // Updating the cache as well means the next playAlarmVoice uses the new file without
        // reloading preferences.
        m_strAlarmSoundSrc = strPath;
    }

    /**
     *  接收处理其他进程设置的的参数
     */
    private void processSetParam(Intent intent)
    {
        // Only the alarm switch is handled. The main process ignores the message, and a missing
        // boolean extra yields false.
        String strParam = intent.getStringExtra("SETTING_WHAT");
        if (null != strParam && !isMainProcess())
        {
            if (strParam.equals("SETTING_ISALARM"))
            {
                m_bIsSetPushAlarm = intent.getBooleanExtra("SETTING_ISALARM", false);
            }
        }
    }

    /** 注册广播接收器 */
    public void registerBoradcastReceiver()
    {
        // Screen on and off are system broadcasts; the other three actions are the app's own.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PUSH_NAME);
        intentFilter.addAction(ACTION_UPDATE_PUSH);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(ACTION_SETTING_PARAM);

        // Broadcasts reach this receiver only from senders holding the package's PUSH permission;
        // with a null handler, onReceive runs on the main thread.
        registerReceiver(m_broadcastReceiver, intentFilter, getPackageName() + ".permission.PUSH", null);
    }

    /**
     * Single receiver instance that dispatches on the action string; it is registered once, from
     * onCreate in the main process.
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String strAction = intent.getAction();
            // Only the main process, which owns the MediaPlayer and lock objects, handles a pushed
            // alarm.
            if (strAction.equals(ACTION_PUSH_NAME))
            {
                LogUtil.d("ACTION_PUSH_NAME");
                if (isMainProcess())
                {
                    processNewNotify(intent);
                }
            }
            else if (strAction.equals(ACTION_SCREEN))
            {
                LogUtil.d("ACTION_SCREEN");
                IntentFilter mFilter = new IntentFilter();

                registerReceiver(m_broadcastReceiver, mFilter);
            }
            else if (strAction.equals(Intent.ACTION_SCREEN_ON))
            {
                LogUtil.d("Screen on");

            }
            else if (strAction.equals(Intent.ACTION_SCREEN_OFF))
            {
                LogUtil.d("Screen off");
                // 释放keyguardLock
                if (null != m_keyguardLock)
                {
                    // Restores the keyguard when the screen goes off, so the lock screen applies
                    // again.
                    m_keyguardLock.reenableKeyguard();
                }

                // CtrlManage is stopped only if the screen turns off while the app is marked
                // foreground and CtrlManage reports a nonzero manage value and a running state.
                // The app is then marked background, so later alarms become notifications instead
                // of popups.
                if (getIsAppForeground() && (0 != CtrlManage.getSingleton().getManage()) && CtrlManage.getSingleton().isRunning())
                {
                    CtrlManage.getSingleton().stopRun();
                    setIsAppOnForeground(false);
                }
            }
            else if (strAction.equals(ACTION_SETTING_PARAM))
            {
                LogUtil.d("ACTION_UPDATE_PUSH");
                processSetParam(intent);
            }
            else if(strAction.equals(ACTION_UPDATE_PUSH))
            {
                LogUtil.d("ACTION_UPDATE_PUSH");

                /* main process syncs the push token while connected */
                if (isMainProcess() && MaApplication.isDoublePush() &&
                    MaApplication.getIsAppForeground() && (0 != CtrlManage.getSingleton().getManage()) && CtrlManage.getSingleton().isRunning())
                {
                    // If any of the five checks fails, nothing is synced here.
                    CtrlManage.getSingleton().syncToken();
                }
            }
        }
    };

    // 手机震动和系统报警声音
    private static Vibrator m_vibrator;
    /**
     * Shared across alarms: playAlarmVoice resets it or replaces it, and the 100 s timer,
     * stopPlaySound and setIsRunning stop it.
     */
    private static MediaPlayer m_mediaPlay;
    /**
     * Pending auto-stop for the current alarm sound; each new alarm cancels it before scheduling
     * its own.
     */
    private TimerTask m_task;
    private Timer m_timer;

    // 获取报警声音文件路径
    public static String getAlarmSoundPath()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        // Reading also refreshes the cached path; an empty string means no custom sound, so
        // playAlarmVoice plays the beep resource.
        m_strAlarmSoundSrc = preferences.getString(SP_ALARM_SOUND, "");
        return m_strAlarmSoundSrc;
    }

    private static String m_strAlarmSoundSrc;

    private void initAlarmSettings()
    {
        // Created once per main process; playAlarmVoice may later release it and swap in a new
        // player.
        m_mediaPlay = new MediaPlayer();
        getAlarmSoundPath();
    }

    /**
     * 处理接收到的报警
     */
    private void processNewNotify(Intent intent)
    {
        // All four extras arrive as strings; the zone is parsed to an int further down.
        String strCid = intent.getStringExtra("ALARM_CID");
        String strZone = intent.getStringExtra("ALARM_ZONE");
        String strZoneName = intent.getStringExtra("ALARM_ZONE_NAME");
        String strTime = intent.getStringExtra("ALARM_TIME");

        LogUtil.d("strCid = " + strCid);
        LogUtil.d("strTime = " + strTime);
        LogUtil.d("strCid.length = " + (strCid != null ? strCid.length() : 0));

        // A CID must be exactly four characters: "3441" passes, while "344" or a missing extra
        // returns with nothing shown.
        if (strCid == null || strCid.length() != 4)
        {
            return;
        }

        strTime = StringUtil.formatDateTime(strTime);
        // A missing or non-numeric zone leaves -1, so the zone description reads as the zone label
        // followed by -1.
        int s32Zone = -1;
        try
        {
            s32Zone = Integer.parseInt(strZone);
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        String strZoneDesc = null;
        boolean bExtraNotify = false;
        String strExtraMsg = null;
        String strExtraTicker = null;
        String strExtraTitle = null;
        int s32ArmStatus = 0;
        // Three CIDs carry arm-state changes, and each builds the same zone text: "3441" sets
        // status 2, "1401" sets 1 and "3401" sets 0. For zone 5 named Door the text is the zone
        // label plus Door(5); with no name it is the label plus 5.
        if (strCid.equals("3441"))
        {
            bExtraNotify = true;
            if (TextUtils.isEmpty(strZoneName))
            {
                strZoneDesc = getString(R.string.alarm_zone);
                strZoneDesc += String.valueOf(s32Zone);
            } else
            {
                strZoneDesc = getString(R.string.alarm_zone);
                strZoneDesc += strZoneName + "(" + String.valueOf(s32Zone) + ")";
            }
            strExtraTicker = getString(R.string.alarm_3441);
            strExtraTitle = getString(R.string.alarm_3441);
            strExtraMsg = strTime + " " + strZoneDesc + " " + getString(R.string.all_system_stay);
            s32ArmStatus = 2;
        } else if (strCid.equals("1401"))
        {
            bExtraNotify = true;
            if (TextUtils.isEmpty(strZoneName))
            {
                strZoneDesc = getString(R.string.alarm_zone);
                strZoneDesc += String.valueOf(s32Zone);
            } else
            {
                strZoneDesc = getString(R.string.alarm_zone);
                strZoneDesc += strZoneName + "(" + String.valueOf(s32Zone) + ")";
            }
            strExtraTicker = getString(R.string.alarm_1401);
            strExtraTitle = getString(R.string.alarm_1401);
            strExtraMsg = strTime + " " + strZoneDesc + " " + getString(R.string.all_system_disarm);
            s32ArmStatus = 1;
        } else if (strCid.equals("3401"))
        {
            bExtraNotify = true;
            if (TextUtils.isEmpty(strZoneName))
            {
                strZoneDesc = getString(R.string.alarm_zone);
                strZoneDesc += String.valueOf(s32Zone);
            } else
            {
                strZoneDesc = getString(R.string.alarm_zone);
                strZoneDesc += strZoneName + "(" + String.valueOf(s32Zone) + ")";
            }
            strExtraTicker = getString(R.string.alarm_3401);
            strExtraTitle = getString(R.string.alarm_3401);
            strExtraMsg = strTime + " " + strZoneDesc + " " + getString(R.string.all_system_arm);
            s32ArmStatus = 0;
        }
        // Arm-state changes skip the popup path. The notification honours the alarm switch, but
        // the device-status update and the ARM_STATUS_CHANGED broadcast happen regardless of it.
        if (bExtraNotify)
        {
            if (m_bIsSetPushAlarm)
            {
                notifyMessage(strExtraTicker, strExtraTitle, strExtraMsg);
            }
            // setDevStatus runs only when CtrlManage returns a nonzero manage value.
            if (0 != CtrlManage.getSingleton().getManage())
            {
                CtrlManage.getSingleton().setDevStatus(s32ArmStatus);
            }

            sendBoradcastReceiver(s32ArmStatus);

            return;
        }
        // Any other four-character CID is handled as an alarm. With the switch on, it pops up with
        // sound when the app is marked foreground and posts a notification otherwise; with the
        // switch off it is dropped.
        if (m_bIsSetPushAlarm)
        {
            LogUtil.d("getIsAppForeground=" + getIsAppForeground());
            if (getIsAppForeground())
            {
                popupAlarmNormal(s32Zone, strZoneName, strCid, strTime);
            } else
            {
                notifyAlarmMessage(s32Zone, strZoneName, strCid, strTime);
            }
        }

    }

    /**
     * Broadcasts ARM_STATUS_CHANGED with the 0, 1 or 2 chosen in processNewNotify as the
     * ARM_STATUS extra; it is sent with no permission, so any registered receiver gets it.
     */
    public void sendBoradcastReceiver(int s32ArmStatus)
    {
        Intent intent = new Intent();
        intent.setAction("ARM_STATUS_CHANGED");
        intent.putExtra("ARM_STATUS", s32ArmStatus);
        m_context.sendBroadcast(intent);
    }

    /**
     * Posts the arm-state notification with all default sound, vibration and lights; tapping it
     * opens MaRestartAppActivity with MAIN_ACTIVITY as the target.
     */
    public void notifyMessage(String strTicker, String strTitle, String strMsg)
    {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
            .setContentTitle(strTitle)
            .setContentText(strMsg)
            .setTicker(strTicker)
            .setOngoing(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setPriority(Notification.PRIORITY_LOW)
            .setAutoCancel(true);

        Intent resultIntent = new Intent(this, MaRestartAppActivity.class);
        resultIntent.putExtra("TARGET_ACTIVITY", "MAIN_ACTIVITY");
        // NEED_RESTART is the string FALSE in the main process and TRUE in any other process.
        if (isMainProcess())
        {
            resultIntent.putExtra("NEED_RESTART", "FALSE");
        } else
        {
            resultIntent.putExtra("NEED_RESTART", "TRUE");
        }
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification here reuses one
        // PendingIntent, whose extras are replaced by the newest ones.
        PendingIntent resultPendingIntent =
            PendingIntent.getActivity(
                this,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            );
        mBuilder.setContentIntent(resultPendingIntent);
        // Uses the same ID as notifyAlarmMessage, so a newer notification of either kind replaces
        // the one already shown.
        mNotificationManager.notify(AppDef.NOTIFICATION_ALARM_ID, mBuilder.build());
    }

    /**
     * Builds an alarm notification from the CID and zone. CIDs accepted by isAlarmCid get the
     * arm_sound tone and target the video activity with the zone; all others use every default and
     * target the main activity.
     */
    public void notifyAlarmMessage(int s32Zone, String strZoneName, String strCid, String strTime)
    {

        LogUtil.d("notifyAlarmMessage()");

        String strZoneDesc = null;

        if (TextUtils.isEmpty(strZoneName))
        {
            strZoneDesc = getString(R.string.alarm_zone);
            strZoneDesc += String.valueOf(s32Zone);
        } else
        {
            strZoneDesc = getString(R.string.alarm_zone);
            strZoneDesc += strZoneName + "(" + String.valueOf(s32Zone) + ")";
        }
        // Falls back to alarm_wrong when the AlarmDef lookup throws, and the exception is logged
        // along with the CID.
        int s32AlarmID = R.string.alarm_wrong;
        try
        {
            s32AlarmID = AlarmDef.ALARM.get(strCid);
        } catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.d("No this type strAlarmNum = " + strCid);
        }

        // The title is the status label followed by the alarm text; the body is the alarm text, a
        // space and the zone description.
        String strTitle = getString(R.string.all_alarm_status);
        strTitle += getString(s32AlarmID);
        String strTicker = strTitle;
        String strMsg = getString(s32AlarmID) + " " + strZoneDesc;
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
            .setContentTitle(strTitle)
            .setContentText(strMsg)
            .setTicker(strTicker)
            .setOngoing(true)
            .setDefaults(~Notification.DEFAULT_SOUND) // all defaults except sound
            .setWhen(System.currentTimeMillis())
            .setPriority(Notification.PRIORITY_LOW)
            .setAutoCancel(true);

        Intent resultIntent = new Intent();
        if (isAlarmCid(strCid))
        {
            LogUtil.d("isAlarmCid");
            // The defaults set above exclude DEFAULT_SOUND, so this raw resource is the only sound
            // for alarm CIDs.
            mBuilder.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.arm_sound));

            if (isMainProcess())
            {
                resultIntent.putExtra("NEED_RESTART", "FALSE");
            } else
            {
                resultIntent.putExtra("NEED_RESTART", "TRUE");
            }
            resultIntent.setClass(m_context, MaRestartAppActivity.class);
            resultIntent.putExtra("TARGET_ACTIVITY", "VIDEO_ACTIVITY"); // 启动目标activity
            // ZONE carries the parsed zone number, or -1 when parsing failed.
            resultIntent.putExtra("ZONE", s32Zone);
        } else
        {
            LogUtil.d("not isAlarmCid");
            if (isMainProcess())
            {
                resultIntent.putExtra("NEED_RESTART", "FALSE");
            } else
            {
                resultIntent.putExtra("NEED_RESTART", "TRUE");
            }
            resultIntent.setClass(m_context, MaRestartAppActivity.class);
            resultIntent.putExtra("TARGET_ACTIVITY", "MAIN_ACTIVITY"); // 启动目标activity
            // Replaces the earlier defaults, so non-alarm CIDs also get the default sound.
            mBuilder.setDefaults(Notification.DEFAULT_ALL); // all defaults including sound
        }
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent resultPendingIntent =
            PendingIntent.getActivity(
                this,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            );
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(AppDef.NOTIFICATION_ALARM_ID, mBuilder.build());
    }

    /**
     * Exact match against eight fixed CID strings; null and every other value return false.
     */
    private boolean isAlarmCid(String strCid)
    {
        if (strCid == null)
        {
            return false;
        }
        if (strCid.equals("1100") || strCid.equals("1101") || strCid.equals("1110") || strCid.equals("1120") || strCid.equals("1131") ||
            strCid.equals("1132") || strCid.equals("1133") || strCid.equals("1134"))
        {
            return true;
        }
        return false;
    }

    /**
     * 弹出报警（有声音、振动）
     */
    private int popupAlarmNormal(int s32Zone, String strZoneName, String strCid, String strTime)
    {
        // Sound and vibration start before the screen to open is chosen.
        playAlarmVoice();

        int s32Ret = 0;
        MaDataBase database = new MaDataBase(this);
        // The zone is looked up as a string, so zone 3 becomes "3". A non-null DID opens
        // MaAlarmVideoActivity with it; otherwise the alarm dialog gets all four alarm fields.
        String strDid = database.fetchIpcDidWithZone("" + s32Zone);
        if (strDid != null)
        {
            Intent intentVideo = new Intent();
            intentVideo.setClass(m_context, MaAlarmVideoActivity.class);
            intentVideo.putExtra("DID", strDid);
            intentVideo.putExtra("FROM_ACTIVITY", "ALARM");
            intentVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentVideo);
        } else
        {
            Intent intentDeviceAlarm = new Intent(m_context, MaDeviceAlarmDialogActivity.class);
            intentDeviceAlarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentDeviceAlarm.putExtra("ALARM_ZONE", s32Zone);
            intentDeviceAlarm.putExtra("ALARM_ZONE_NAME", strZoneName);
            intentDeviceAlarm.putExtra("ALARM_CID", strCid);
            intentDeviceAlarm.putExtra("ALARM_TIME", strTime);
            startActivity(intentDeviceAlarm);
        }
        // Always returns 0, because s32Ret is never changed.
        return s32Ret;
    }

    private void playAlarmVoice()
    {
        if (!m_bIsAgainAlarm)
        {
            stopPlaySound();
        }

        // Cancelling the previous timer and task keeps an earlier alarm's 100 s stop from cutting
        // this alarm short.
        if (null != m_timer)
        {
            m_timer.cancel();
        }
        if (null != m_task)
        {
            m_task.cancel();
        }

        // Fetched again into the static field each time, so stopPlaySound can cancel the current
        // vibration.
        m_vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        try
        {
            // reset returns the player to idle so that a new data source can be set.
            m_mediaPlay.reset();
            // 使用自定义声音或默认声音初始化音频播放器
            if (!TextUtils.isEmpty(m_strAlarmSoundSrc))
            {
                m_mediaPlay.setDataSource(m_strAlarmSoundSrc);
                m_mediaPlay.prepare();
            } else
            {
                // For an empty path the idle player is released and replaced by one built from
                // R.raw.beep, which MediaPlayer.create returns already prepared.
                m_mediaPlay.release();
                m_mediaPlay = MediaPlayer.create(m_context, R.raw.beep);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            // an unreadable custom sound falls back to the default one
            m_mediaPlay.release();
            m_mediaPlay = MediaPlayer.create(m_context, R.raw.beep);
        }
        // Looping keeps the sound going until stopPlaySound runs.
        m_mediaPlay.setLooping(true);
        m_mediaPlay.start();
        // The pattern waits 100 ms, vibrates 10 ms, pauses 100 ms and vibrates 1000 ms. Repeat
        // index 1 loops from the 10 ms step, so the cycle is 10 on, 100 off, 1000 on, and the
        // first 100 ms wait does not come back.
        long[] pattern = {100, 10, 100, 1000};
        m_vibrator.vibrate(pattern, 1);

        m_timer = new Timer();
        m_task = new TimerTask()
        {
            @Override
            public void run()
            {
                stopPlaySound();
            }
        };
        // 100000 ms, so sound and vibration stop after 100 seconds unless stopped sooner; run
        // executes on the Timer's own thread.
        m_timer.schedule(m_task, 100000);
    }

    /**
     * Static so that the timer thread and setIsRunning can call it; any exception thrown while
     * checking or stopping the player is ignored, and the vibrator is cancelled either way.
     */
    public static void stopPlaySound()
    {
        if (m_mediaPlay != null)
        {
            try
            {
                if (m_mediaPlay.isPlaying())
                {
                    m_mediaPlay.stop();
                }
            } catch (Exception e)
            {

            }
        }

        if (null != m_vibrator)
        {
            m_vibrator.cancel();
        }
    }

    /**
     * Dim-screen wake lock that also turns the screen on when acquired; releaseScreenLock frees it
     * only while it is held.
     */
    private PowerManager.WakeLock m_wakelock;

    /**
     * Each part is checked first, so when no wake lock is held this only re-enables the keyguard.
     */
    public void releaseScreenLock()
    {
        if (null != m_keyguardLock)
        {
            m_keyguardLock.reenableKeyguard();
        }
        if (null != m_wakelock && m_wakelock.isHeld())
        {
            m_wakelock.release();
        }
    }

    public void initSystemScreenLockResources()
    {
        PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
        m_wakelock = manager.newWakeLock(
            PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,
            "bright"
        );
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        //创建一个键盘锁
        m_keyguardLock = keyguardManager.newKeyguardLock("unLock");
    }

    /**
     * Matches this process's PID against the running processes and returns that entry's name, or
     * null when no entry matches.
     */
    public static String getCurProcessName(Context context)
    {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses())
        {
            if (appProcess.pid == pid)
            {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static boolean getIsAppForeground()
    {
        return m_bIsAppOnForeground;
    }

    public static void setIsAppOnForeground(boolean bIsOnForeground)
    {
        m_bIsAppOnForeground = bIsOnForeground;
    }

    /**
     * Queries the system instead of the cached flag: true only when a process named exactly as the
     * package has foreground importance, and a null list gives false.
     */
    public static boolean isAppOnForeground()
    {
        ActivityManager activityManager =
            (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = m_context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
        {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
        {
            if (appProcess.processName.equals(packageName)
                && appProcess.importance
                == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True while KeyguardManager reports that input is restricted by the keyguard.
     */
    public static boolean isScreenLocked()
    {
        android.app.KeyguardManager mKeyguardManager =
            (KeyguardManager) m_context.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    public static boolean isForeignVersion()
    {
        return m_bIsForeignVersion;
    }

    /**
     * Chooses by m_bIsForeignVersion, which starts true, so the foreign address is returned unless
     * that flag is changed.
     */
    public static String getServIp()
    {
        if (m_bIsForeignVersion)
        {
            return m_strForeignServIp;
        } else
        {
            return m_strDefaultServIp;
        }
    }

    /**
     * Also refreshes the cached password; an empty string is returned when none was saved.
     */
    public static String getGestureLockPwd()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        m_strGesturelockPwd = preferences.getString(SP_GESTRUELOCK_PWD, "");
        return m_strGesturelockPwd;
    }

    public static void saveGestureLockPwd(String strPwd)
    {
        m_strGesturelockPwd = strPwd;
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_GESTRUELOCK_PWD, m_strGesturelockPwd);
        editor.commit();
    }

    public static int getDevType()
    {
        return m_s32DevType;
    }

    public static void setDevType(int s32DevType)
    {
        // 只接受1，其余都按0处理
        if (s32DevType > 0 && s32DevType < 2)
        {
            // Only 1 passes the range check; 2, 0 or -1 fall to the else branch and store 0.
            m_s32DevType = s32DevType;
        } else
        {
            m_s32DevType = 0;
        }
    }

    /**
     * With true, finishes and removes entries from the front until the list is empty. With false,
     * finishes only the entries whose toString matches no keep entry.
     */
    public static void exitActivityList(boolean bKillMyself)
    {
        if (bKillMyself)
        {
            while ((m_listActivity.size()) > 0)
            {
                m_listActivity.get(0).finish();
                m_listActivity.remove(0);
            }
        } else
        {
            for (int i = 0; i < m_listActivity.size(); i++)
            {
                boolean bFinish = true;
                for (int j = 0; j < m_listActivityKeep.size(); j++)
                {
                    if (m_listActivity.get(i) != null && m_listActivityKeep.get(j) != null && m_listActivityKeep.get(j).toString() != null && m_listActivity.get(i).toString() != null &&
                        m_listActivityKeep.get(j).toString().equals(m_listActivity.get(i).toString()))
                    {
                        bFinish = false;
                    }
                }
                if (bFinish)
                {
                    m_listActivity.get(i).finish();
                    m_listActivity.remove(i);
                    // After a removal the next entry shifts into index i, so i-- lets the loop
                    // visit it. For example, removing index 0 of [A, B] makes B index 0 again.
                    i--;
                }
            }
        }
    }

    /**
     * Also adds to m_listActivity, so exitActivityList(true) finishes keep activities too.
     */
    public static void addKeepActivity(Activity activity)
    {
        if (m_listActivityKeep != null)
        {
            m_listActivityKeep.add(activity);
        }
        m_listActivity.add(activity);
    }

    /**
     * Finishes every non-null keep activity and empties the keep list; the same activities stay in
     * m_listActivity.
     */
    public static void removeAllKeepActivity()
    {
        if (null != m_listActivityKeep)
        {
            for (int i = 0; i < m_listActivityKeep.size(); i++)
            {
                if (null != m_listActivityKeep.get(i))
                {
                    m_listActivityKeep.get(i).finish();
                }
            }
            m_listActivityKeep.clear();
        }

    }

    /**
     * Passing null finishes the stored activity first; passing an activity replaces the stored one
     * without finishing it.
     */
    public static void setIndexActivityContext(Activity curActivityContext)
    {
        if (m_indexActivityContext != null && curActivityContext == null)
        {
            m_indexActivityContext.finish();
        }

        m_indexActivityContext = curActivityContext;
    }

    public static boolean isIndexActivityCreated()
    {
        if (m_indexActivityContext != null)
        {
            return true;
        }

        return false;
    }

    public static String getCmsIp()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        // Defaults to getServIp when no CMS IP has been saved.
        String strCmsIp = preferences.getString(SP_CMS_IP, getServIp());
        return strCmsIp;
    }

    public static void saveCmsIp(String strCmsIp)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_CMS_IP, strCmsIp);
        editor.commit();
    }

    /**
     * 获取系统数据存储路径
     */
    public static String getApkDataFilePath()
    {
        // The app's internal files directory, also the root used when external storage is not
        // mounted.
        return m_context.getFilesDir().toString();
    }

    /**
     * 获取根目录路径
     */
    public static String getRootPath()
    {
        String strPath;
        // With external storage mounted, the root is an APP_NAME folder on it; otherwise it is the
        // internal files directory. Either way the directory is created when missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_NAME;
        } else
        {
            Log.d(TAG, "No sd card !");
            strPath = getApkDataFilePath();
        }
        File file = new File(strPath);
        if (!file.exists())
        {
            file.mkdirs();
        }
        return strPath;
    }


    /**
     * 获取日志存储路径
     */
    public static String getLogsPath()
    {
        // Each sub-path helper appends one folder to getRootPath and creates it when missing, e.g.
        // Logs under the root.
        String strPath = getRootPath() + "/Logs";
        File file = new File(strPath);
        if (!file.exists())
        {
            file.mkdirs();
        }
        return strPath;
    }

    /**
     * 获取本地录像存储路径
     */
    public static String getLocalVideoPath()
    {
        String strPath = getRootPath() + "/Local";
        File file = new File(strPath);
        if (!file.exists())
        {
            file.mkdirs();
        }
        return strPath;
    }


    /**
     * 获取抓拍图片路径
     */
    public static String getPicPath()
    {
        String strPath = getRootPath() + "/Picture";
        File file = new File(strPath);
        if (!file.exists())
        {
            file.mkdirs();
        }
        return strPath;
    }

    public static void setIsRunning(boolean bIsRunning)
    {
        // Passing false stops the alarm sound and vibration and finishes every registered
        // activity; passing true only sets the flag.
        m_bIsMainAppRunning = bIsRunning;

        // 退出时停止报警声音和震动，并关闭所有Activity
        if (!m_bIsMainAppRunning)
        {
            MaApplication.stopPlaySound();
            MaApplication.exitActivityList(true);
        }
    }

    public static boolean getIsRunning()
    {
        return m_bIsMainAppRunning;
    }

    public static boolean isMainProcess()
    {
        String packageName = m_context.getPackageName();
        String processName = getCurProcessName(m_context);
        // A secondary process is named as the package plus a colon and a suffix, e.g. pkg:remote,
        // which gives false. The plain package name gives true, and an unknown name gives false.
        return processName != null && -1 == processName.indexOf(packageName + ":");
    }

    public static boolean checkMainAppIsRunning()
    {
        ActivityManager am = (ActivityManager) m_context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String strProcessName = m_context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processInfos)
        {

            // Exact name match, so only the process named as the package counts; secondary
            // processes never match.
            if (info.processName != null && (strProcessName != null && strProcessName.equals(info.processName)))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean getLoginMode()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        // Defaults to false when never saved.
        boolean bValue = preferences.getBoolean(SP_LOGIN_MODE, false);
        return bValue;
    }

    public static void saveLoginMode(boolean bLanOnly)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_LOGIN_MODE, bLanOnly);
        editor.commit();
    }

    //isLogin
    public static boolean isLogin()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        boolean bValue = preferences.getBoolean(SP_IS_LOGIN, false);
        return bValue;
    }

    public static void setIsLogin(boolean bIsLogin)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_IS_LOGIN, bIsLogin);
        editor.commit();
    }

    public static boolean isDoublePush()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        // Defaults to false; it gates the third-party service in setupPushService and the token
        // sync on ACTION_UPDATE_PUSH.
        boolean bValue = preferences.getBoolean(SP_IS_DOUBLE_PUSH, false);
        return bValue;
    }

    public static void setIsDoublePush(boolean bIsDoublePush)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_IS_DOUBLE_PUSH, bIsDoublePush);
        editor.commit();
    }

    public static String getLoginIp()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        // Login and push IPs fall back to getServIp, so the foreign flag picks the default
        // address.
        String strValue = preferences.getString(SP_LOGIN_IP, getServIp());
        return strValue;
    }

    public static void saveLoginIp(String strIp)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_LOGIN_IP, strIp);
        editor.commit();
    }

    public static int getLoginPort()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        // The port defaults to 18034 when not saved, and getPushPort uses the same default.
        int s32Value= preferences.getInt(SP_LOGIN_PORT, 18034);
        return s32Value;
    }

    public static void saveLoginPort(int s32Port)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_LOGIN_PORT, s32Port);
        editor.commit();
    }

    public static int getLoginDbKeyId()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        // This key is a literal rather than an SP_ constant; it defaults to 0.
        int s32Value= preferences.getInt("SP_LOGIN_DB_KEY_ID", 0);
        return s32Value;
    }

    public static void saveLoginDbKeyId(int s32KeyId)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("SP_LOGIN_DB_KEY_ID", s32KeyId);
        editor.commit();
    }

    public static String getLoginUserId()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        // Falls back to a built-in user ID when none is saved; getLoginUserPwd likewise has a
        // built-in default.
        String strValue = preferences.getString(SP_LOGIN_USER_ID, "admin");
        return strValue;
    }

    public static void saveLoginUserId(String strUserId)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_LOGIN_USER_ID, strUserId);
        editor.commit();
    }

    public static String getLoginUserPwd()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        String strValue = preferences.getString(SP_LOGIN_USER_PWD, "012345");
        return strValue;
    }

    public static void saveLoginUserPwd(String strUserPwd)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_LOGIN_USER_PWD, strUserPwd);
        editor.commit();
    }

    public static String getLoginP2pAddr()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        String strValue = preferences.getString(SP_LOGIN_P2P_ADDR, "");
        return strValue;
    }

    public static void saveLoginP2pAddr(String strP2pAddr)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_LOGIN_P2P_ADDR, strP2pAddr);
        editor.commit();
    }

    public static String getLoginP2pFlag()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        String strValue = preferences.getString(SP_LOGIN_P2P_FLAG, "");
        return strValue;
    }

    public static void saveLoginP2pFlag(String strP2pFlag)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_LOGIN_P2P_FLAG, strP2pFlag);
        editor.commit();
    }

    public static String getDeviceUuid()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        String strValue = preferences.getString(SP_DEVICE_UUID, "");
        return strValue;
    }

    public static void saveDeviceUuid(String strUuid)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_DEVICE_UUID, strUuid);
        editor.commit();
    }

    public static int getLoginDevVersion()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        // Returns -1 when never saved, as getLoginDevType does.
        int s32Value = preferences.getInt(SP_LOGIN_DEV_VERSION, -1);
        return s32Value;
    }

    public static void saveLoginDevVersion(int s32DevVersion)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_LOGIN_DEV_VERSION, s32DevVersion);
        editor.commit();
    }

    public static int getLoginDevType()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        int s32Value = preferences.getInt(SP_LOGIN_DEV_TYPE, -1);
        return s32Value;
    }

    public static void saveLoginDevType(int s32DevType)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_LOGIN_DEV_TYPE, s32DevType);
        editor.commit();
    }

    public static String getPushIp()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        String strValue = preferences.getString(SP_PUSH_IP, getServIp());
        return strValue;
    }

    public static void savePushIp(String strIp)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_PUSH_IP, strIp);
        editor.commit();
    }

    public static int getPushPort()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        int s32Value = preferences.getInt(SP_PUSH_PORT, 18034);
        return s32Value;
    }

    public static void savePushPort(int s32pushPort)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_PUSH_PORT, s32pushPort);
        editor.commit();
    }

    public static String getPushId()
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        String strValue = preferences.getString(SP_PUSH_ID, "");
        return strValue;
    }

    public static void savePushId(String strPushId)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_PUSH_ID, strPushId);
        editor.commit();
    }

    public static String getPushToken()
    {
        // MODE_MULTI_PROCESS is used only for the token, so a process can read a value written by
        // another process, such as the token saved in the push callback.
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        String strValue = preferences.getString(SP_PUSH_TOKEN, "");
        return strValue;
    }

    public static void savePushToken(String strToken)
    {
        SharedPreferences preferences = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_PUSH_TOKEN, strToken);
        editor.commit();
    }
}
