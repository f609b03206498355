/*
 * Runs a wireless alarm code study. Tapping the config icon toggles between starting and stopping
 * it, and each tap flips the radiation animation and the start/stop label. Starting asks
 * CtrlManage to begin the study and passes m_handler as the place for the reply. The reply comes
 * back as message 41222 carrying a StructDocument, and a document whose last label is
 * "ConfigWlWaring" ends the study, resets the toggle and label, and shows a success or failure
 * toast. m_bIsAdding is shared by the click listener and the handler and must match whether the
 * animation is running.
 */
package com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seldeto.manage.CtrlManage;
import com.alrario.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.ViewUtil;
import com.view.RadiationView;

/**
 * 描述 ：无线报警码编码
 */
public class MaAlarmSettingActivity extends MaBaseActivity
{
    private RadiationView m_radiationView;
    private TextView m_tvStart;

    /**
     * True while a study is running; the click listener reads it to choose start or stop, and the
     * reply handler clears it.
     */
    private boolean m_bIsAdding = false;
    View.OnClickListener m_clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_config) {
                // Stopping only ends the animation and relabels the button; no request is sent
                // here.
                if (m_bIsAdding) {
                    // Stop rate alarm code study
                    m_radiationView.stopRadiate();
                    m_tvStart.setText(getString(R.string.all_start));
                } else {
                    // Start rate alarm code study
                    m_radiationView.startRadiate();
                    // m_handler is passed as the reply target, so the result arrives in
                    // handleMessage below.
                    CtrlManage.getSingleton().reqWirelessAlarmStudy(m_handler);
                    m_tvStart.setText(getString(R.string.all_stop));
                }
                // Flipped after either branch, so the next tap does the opposite action.
                m_bIsAdding = !m_bIsAdding;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_alarm_setting);
        setTitle(R.string.wireless_alarm_code);
        ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.wireless_alarm_code));

        ViewUtil.setViewListener(this, R.id.iv_config, m_clickListener);
        loadAnim();
        m_tvStart = (TextView)findViewById(R.id.tv_start);
        m_bIsAdding = false;

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finish so that a study reply arriving late is ignored by the handler
                // guard.
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            this.finish();
            return false;
        }
        return false;
    }

    /**
     * The loading animation
     */
    private void loadAnim()
    {
        m_radiationView = (RadiationView) findViewById(R.id.rv_view);
        m_radiationView.setMinRadius(80);  // The starting radius of the center
        m_radiationView.setSpeed(15);      // Spread speed
    }

    /**
     * Built during field initialisation on the thread that creates the activity, so replies are
     * handled on that thread's looper.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            // 41222: message carrying an xml protocol document
            if (!m_bIsActivityFinished && (msg.what == 41222))
            {
                StructDocument packet = (StructDocument) msg.obj;
                // Skips documents with no last label, so the equals call below never runs on null.
                if (packet != null && packet.getLastLabel() != null)
                {
                    if (packet.getLastLabel().equals("ConfigWlWaring"))
                    {
                        // Add a wireless alarm sensor
                        m_radiationView.stopRadiate();
                        m_bIsAdding = false;
                        // The outcome is read from the document under the "Host" and
                        // "ConfigWlWaring" labels; either way the label goes back to start,
                        // because the study has ended.
                        boolean isSuccess = XmlDevice.parseSetIsSuccess(packet.getDocument(), "Host", "ConfigWlWaring");
                        if (isSuccess)
                        {
                            // Successful alarm code study
                            m_tvStart.setText(getString(R.string.all_start));
                            ToastUtil.showToastTips(R.string.setting_add_alarm);
                        } else
                        {
                            // Failed alarm code study
                            m_tvStart.setText(getString(R.string.all_start));
                            ToastUtil.showToastTips(R.string.all_ctrl_fail);
                        }
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
}
