/*
 * Shows a camera preview that decodes QR codes and reacts according to the ACTIVITY_CLASS extra it
 * was started with. The camera opens only once the preview surface exists: either directly in
 * onResume, or later in surfaceCreated. A CaptureActivityHandler is built after the driver opens,
 * and it reports each decoded result through handleDecode. handleDecode parses the text as JSON
 * and either returns the fields to the caller with setResult or, when adding an IPC, opens a
 * confirm dialog whose buttons either resume scanning or return the scanned id. onResume takes a
 * wake lock and prepares the beep; onPause tears down the handler, closes the camera driver and
 * releases the lock, so each resume rebuilds that state.
 */
package com.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.alrario.R;
import com.tech.util.LogUtil;
import com.util.ButtonUtil;
import com.util.CustomDialog;
import com.util.ViewUtil;
import com.view.ScanResultDeviceDialog;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Description : scan a QR code to add a device or create an account
 */
public class MaCaptureActivity extends Activity implements SurfaceHolder.Callback
{
    /**
     * Intent extra key whose value selects one of the three modes below; a missing extra reads as
     * 0 and ends in the default branch of handleDecode.
     */
    public static final String ACTIVITY_CLASS = "ACTIVITY_CLASS";
    public static final int ACTIVITY_ADD_IPC = 1;
    public static final int ACTIVITY_CREATE_ACCOUNT = 2;
    public static final int ACTIVITY_ADD_PERIPHERAL_DEVICE = 3;

    /**
     * Created in initCamera only after the driver opens, and set to null in onPause, so it can be
     * null whenever no camera session is active.
     */
    private CaptureActivityHandler m_handler;
    private RelativeLayout m_layoutCamera;
    private ViewfinderView m_viewfinderView;
    /**
     * Tracks whether the preview surface currently exists; it decides whether onResume opens the
     * camera or waits for surfaceCreated.
     */
    private boolean m_bIshasSurface;
    /**
     * Reset to null on every resume and passed as is to the handler constructor.
     */
    private Vector<BarcodeFormat> m_vecDecodeFormats;
    private String m_strCharacterSet;
    private InactivityTimer m_inactivityTimer;
    private MediaPlayer m_mediaPlayer;
    private boolean m_bIsplayBeep;
    /**
     * Same level for the left and right channels, on MediaPlayer's 0.0 to 1.0 volume scale.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private boolean m_bIsVibrate;
    private PowerManager.WakeLock m_wakeLock;
    private SurfaceView m_surfaceView;
    /**
     * Also used as the wake lock tag.
     */
    private final String TAG = "SmartPanel_" + getClass().getSimpleName();
    private int m_s32ActivityType;
    /**
     * Value of the "S" field from an IPC code; it is shown in the confirm dialog and appended to
     * the result string when the user accepts.
     */
    private String m_strId;
    private Dialog m_sureDialog;
    /**
     * Vibration length in milliseconds.
     */
    public static final long VIBRATE_DURATION = 200L;
    private TextView m_tvTitle;
    /**
     * False until onResume completes; onPause closes the camera driver only when it is true.
     */
    private boolean m_bIsOk;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        /* set the screen will be always bright */
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ma_capture);

        m_layoutCamera = (RelativeLayout) findViewById(R.id.layout_camera);
        m_tvTitle = ((TextView)findViewById(R.id.tv_title));
        m_viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        m_surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);

        // Defaults to 0 when the caller gives no mode, which matches none of the constants.
        m_s32ActivityType = getIntent().getIntExtra(ACTIVITY_CLASS, 0);
        m_bIshasSurface = false;
        m_bIsOk = false;
        /* the CameraManager initialization */
        CameraManager.init(getApplication());
        m_inactivityTimer = new InactivityTimer(this);

        if (m_s32ActivityType == ACTIVITY_ADD_IPC || m_s32ActivityType == ACTIVITY_ADD_PERIPHERAL_DEVICE)
        {
            m_tvTitle.setText(R.string.capture_scan_code_adding_device);
        }else if (m_s32ActivityType == ACTIVITY_CREATE_ACCOUNT)
        {
            m_tvTitle.setText(R.string.account_scan_code_adding);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        /* acquire a wake lock to keep the screen on */
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new lock is made on each resume and released in onPause; the isHeld check avoids
        // acquiring it twice.
        m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ON_AFTER_RELEASE, TAG);
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }

        /* open the camera once the surface is available */
        SurfaceHolder surfaceHolder = m_surfaceView.getHolder();
        // A surface that survived the pause can be used at once; otherwise the camera opens from
        // surfaceCreated through this callback.
        if (m_bIshasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        m_vecDecodeFormats = null;
        m_strCharacterSet = null;
        m_bIsplayBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, turns the beep off for
        // this session.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            m_bIsplayBeep = false;
        }
        // Builds the player only once, because it checks for an existing instance first.
        initBeepSound();
        m_bIsVibrate = true;
        m_bIsOk = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler is stopped and dropped before the driver closes, so initCamera makes
        // a new one on the next resume.
        if (m_handler != null) {
            m_handler.quitSynchronously();
            m_handler = null;
        }
        // Skipped when pause comes before onResume has finished setting the flag.
        if (m_bIsOk)
        {
            CameraManager.get().closeDriver();
        }
        /* release the wake lock */
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        // The media player is released only if initBeepSound managed to build it.
        m_inactivityTimer.shutdown();
        if (m_mediaPlayer != null) {
            m_mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Finish the process after a image scanning
     */
    public void handleDecode(Result result, Bitmap barcode)
    {
        m_inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        final String resultString = result.getText();
        LogUtil.d("handleDecode, activity type = " + m_s32ActivityType);
        // A malformed string or a missing key throws from the JSON calls and ends in the catch
        // below, which shows the failure toast and finishes.
        try {
            switch (m_s32ActivityType)
            {
                //Add IPC equipment
                case ACTIVITY_ADD_IPC:
                    // Unlike the other modes, this does not finish: for text {"S":"ABC"}, m_strId
                    // becomes "ABC" and the confirm dialog shows it.
                    JSONObject jsonIpc = new JSONObject(resultString);
                    m_strId = jsonIpc.getString("S");
                    showSureDialog();
                    break;
                //Create account
                case ACTIVITY_CREATE_ACCOUNT:
                    // All four keys are required; if, say, "Pwd" is absent, getString throws and
                    // no result is set.
                    JSONObject jsonAccount = new JSONObject(resultString);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("Ip", jsonAccount.getString("Ip"));
                    resultIntent.putExtra("Port", jsonAccount.getString("Port"));
                    resultIntent.putExtra("Id", jsonAccount.getString("Id"));
                    resultIntent.putExtra("Pwd", jsonAccount.getString("Pwd"));
                    this.setResult(RESULT_OK, resultIntent);
                    this.finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                case ACTIVITY_ADD_PERIPHERAL_DEVICE:
                    // Only "WlId" is read; any other fields in the code are ignored.
                    JSONObject jsonDevice = new JSONObject(resultString);
                    Intent resultIntent1 = new Intent();
                    resultIntent1.putExtra("WlId", jsonDevice.getString("WlId"));
                    this.setResult(RESULT_OK, resultIntent1);
                    this.finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                default:
                    // Reached when the mode extra was missing or unknown; the activity finishes
                    // without setting a result.
                    Toast.makeText(MaCaptureActivity.this,
                            getResources().getString(R.string.all_ctrl_fail) + "," +
                                    getResources().getString(R.string.capture_code_error),
                            Toast.LENGTH_SHORT).show();
                    this.finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MaCaptureActivity.this,
                    getResources().getString(R.string.all_ctrl_fail) + ","
                            + getResources().getString(R.string.capture_code_error),
                    Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    /**
     * Open the camera
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // An IOException aborts silently, and no decode handler is created.
            CameraManager.get().openDriver(surfaceHolder, m_layoutCamera);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (RuntimeException e)
        {
            // A RuntimeException blacks out the preview and shows the permission prompt dialog;
            // again no decode handler is created.
            e.printStackTrace();
            m_surfaceView.setBackgroundResource(R.color.black);
            m_viewfinderView.setBackgroundResource(R.color.black);
            CustomDialog.Builder builder = new CustomDialog.Builder(MaCaptureActivity.this);
            builder.setTitle(R.string.capture_camera_permissions_prompt);
            builder.setMessage(R.string.capture_all_permissions_prompt_content);
            builder.setNegativeButton(R.string.all_sure,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
            return;
        }
        // The decode handler is built only after the driver opened successfully, and only if none
        // exists yet.
        if (m_handler == null) {
            m_handler = new CaptureActivityHandler(MaCaptureActivity.this,
                    m_vecDecodeFormats, m_strCharacterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps repeated callbacks from opening the camera twice.
        if (!m_bIshasSurface) {
            m_bIshasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        m_bIshasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return m_viewfinderView;
    }

    /**
     * May return null before the camera opens or after onPause.
     */
    public Handler getHandler() {
        return m_handler;
    }

    public void drawViewfinder() {
        if (m_viewfinderView != null)
        {
            m_viewfinderView.drawViewfinder();
        }
    }

    private void initBeepSound() {
        // Runs only when beeping is enabled and no player exists; if preparing fails, the player
        // is set back to null, so playBeepSoundAndVibrate skips the sound.
        if (m_bIsplayBeep && m_mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            m_mediaPlayer = new MediaPlayer();
            m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            m_mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                m_mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The descriptor is closed once setDataSource has returned.
                file.close();
                m_mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                m_mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                m_mediaPlayer = null;
            }
        }
    }

    /**
     * Caught when a two-dimensional code is decoded successfully
     */
    private void playBeepSoundAndVibrate() {
        // Both conditions are needed: the ringer-mode flag and a successfully prepared player.
        if (m_bIsplayBeep && m_mediaPlayer != null) {
            m_mediaPlayer.start();
        }
        if (m_bIsVibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private final OnCompletionListener beepListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so that the next decode starts the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    public View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_back:
                    // Back returns RESULT_CANCELED so the caller can tell it apart from a scan.
                    MaCaptureActivity.this.setResult(RESULT_CANCELED);
                    finish();
                    break;
                // Confirm dialog positive button: discards the scanned id and resumes decoding
                // through the handler.
                case R.id.btn_positive:
                    m_handler.restartPreviewAndDecode();
                    m_sureDialog.cancel();
                    break;
                // Confirm dialog negative button: for id "ABC", it returns "STR,31|ABC" under
                // DID_XMLVAL, with FROM_ACTIVITY set to "ADD".
                case R.id.btn_negative:
                    m_sureDialog.cancel();
                    Intent resultIntent = new Intent();
                    String strResult = "STR,31|" + m_strId;
                    resultIntent.putExtra("DID_XMLVAL", strResult);
                    resultIntent.putExtra("FROM_ACTIVITY", "ADD");
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Pop up a notification dialog
     */
    public void showCameraDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.capture_capture_scan_tips_dialog));
        builder.setPositiveButton(R.string.all_sure,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    public void showSureDialog()
    {
        // Both dialog buttons go to m_onClickListener, and the dialog is kept in m_sureDialog so
        // that listener can cancel it.
        ScanResultDeviceDialog.Builder customBuilder = new ScanResultDeviceDialog.Builder(this);
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_scan_result_device, null);
        TextView tvContent = (TextView)view.findViewById(R.id.tv_deviceId);
        ButtonUtil.setButtonListener(view, R.id.btn_positive, this.m_onClickListener);
        ButtonUtil.setButtonListener(view, R.id.btn_negative, this.m_onClickListener);
        tvContent.setText(m_strId);
        customBuilder.setContentView(view);
        m_sureDialog = customBuilder.create();
        m_sureDialog.show();
    }

    public void showWrongDialog()
    {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.capture_scan_wrong));
        builder.setMessage(getString(R.string.capture_scan_wrong_tips));
        // Confirming restarts preview and decoding through m_handler, so scanning continues after
        // the wrong-code notice.
        builder.setPositiveButton(R.string.all_sure,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        m_handler.restartPreviewAndDecode();
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
}
