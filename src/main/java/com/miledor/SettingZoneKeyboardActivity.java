/*
 * Loads the host's keyboard-address list page by page with GetKeyboard, shows one numbered row per
 * entry, and sends an edited Area value back with SetKeyboard. A pull calls onLoad, which sends
 * the first request. Each GetKeyboard reply appends entries, and while entries remain and the
 * follow-up count is under 5, m_handler requests the next block itself before refreshing the list.
 * Every request calls changeState(1), which shows a spinning indicator and arms a 15-second timer
 * that posts the timeout message; a reply or the timeout calls changeState(0) to stop both.
 * Editing a row passes the row index as request code, and onActivityResult uses it both to update
 * the local entry and as the position sent to the host.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.CtrlManage;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructMutilList;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * Logic describe: ZoneKeyboard配置界面
 */
public class SettingZoneKeyboardActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
    private PullableLoadMoreListView m_lvKeyboard;
    private List<StructEditItem> m_list; // 列表值
    /**
     * Counts follow-up requests sent automatically since the last onLoad request. It is reset to 0
     * there and capped, so one pull issues at most 6 requests: the first plus 5 follow-ups.
     */
    private int m_s32ReqCnt;
    /**
     * 0 when idle and 1 while a request is outstanding with the indicator and timer running. The
     * timer task reads it to decide whether to post a timeout.
     */
    private int m_s32State;
    private boolean m_bIsLoading;
    /**
     * Starts false, so the first onLoad always requests; it is set true after that, and later
     * pulls request only when idle and entries remain.
     */
    private boolean m_isFirstLoad;
    private StructMutilList m_stSettingZoneKeyboard; // 结构体
    private MaSimpleEditAdapter m_simpleTextAdapter; // list 适配器

    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;
    private Timer m_timer;
    private TimerTask m_task;

    /**
     * These label values are used both to build requests and to tell GetKeyboard replies from
     * SetKeyboard replies in m_handler.
     */
    private String m_thirdLabelGet = "GetKeyboard";
    private String m_thirdLabelSet = "SetKeyboard";

    private Handler m_handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (!m_bIsActivityFinished) {
                switch (msg.what) {
                    case 41222: // 收到 返回的 xml
                        StructDocument stdoc = (StructDocument) msg.obj;
                        Document document = stdoc.getDocument();
                        String[] arrThirdLabel = stdoc.getArrayLabels();
                        // The reply's last label decides which branch below runs.
                        String sThirdLabel = arrThirdLabel[arrThirdLabel.length - 1];
                        if (m_thirdLabelGet.equals(sThirdLabel)) {
                            changeState(0);
                            StructMutilList stMutilList = XmlDevice.parseMultilList(document, m_thirdLabelGet);
                            if (stMutilList == null) {
                                // A null parse result ends paging; the indicator was already
                                // stopped by changeState(0) above.
                                m_lvKeyboard.finishAllLoading();
                            } else {
                                // Labels are numbered from the count held before addAll runs, so
                                // with 8 held and 4 received the new rows are numbered 9 to 12.
                                for (int i = 0; i < stMutilList.getList().size(); i++) {
                                    StructEditItem sti = new StructEditItem(
                                            getString(R.string.setting_keyboard_address) + String.valueOf(m_stSettingZoneKeyboard.getList().size() + 1 + i) + ":",
                                            "", 9);
                                    m_list.add(sti);
                                }
                                m_stSettingZoneKeyboard.getList().addAll(stMutilList.getList());
                                m_stSettingZoneKeyboard.setOffset(stMutilList.getOffset());
                                m_stSettingZoneKeyboard.setTotal(stMutilList.getTotal());
                                // Traced: onLoad resets the count to 0, and replies at counts 0
                                // through 4 each request again. After the 5th follow-up the count
                                // is 5, so the next reply falls through to refresh the list even
                                // if entries remain. The adapter is not notified until this chain
                                // ends, so the accumulated rows appear at once.
                                if (m_s32ReqCnt < 5
                                        && m_stSettingZoneKeyboard.getList().size() < m_stSettingZoneKeyboard.getTotal()) {
                                    // ZoneKeyboard 列表获取不够，请求剩余没有获取的部分
                                    CtrlManage.getSingleton().reqListbyName(m_handler, m_stSettingZoneKeyboard.getList().size(), m_thirdLabelGet);
                                    changeState(1);
                                    ++m_s32ReqCnt;
                                    m_bIsLoading = true;
                                } else {
                                    // 达到 5 次请求或全部收完也要更新数据
                                    if (m_stSettingZoneKeyboard.getList().size() > 0) { // 收取过有数据的直接刷新, 为0的不刷新
                                        m_simpleTextAdapter.notifyDataSetChanged();
                                        m_lvKeyboard.finishLoading();
                                        m_bIsLoading = false;
                                        // The list is marked fully loaded only when total equals
                                        // the count held. Stopping at the 5-request cap with
                                        // entries left only ends this pull, and a later pull
                                        // continues from the current size.
                                        if (m_stSettingZoneKeyboard.getTotal() == m_stSettingZoneKeyboard.getList().size()) {
                                            m_lvKeyboard.finishAllLoading();
                                        }
                                    } else { // an empty list is loaded too
                                        m_lvKeyboard.finishAllLoading();
                                        m_bIsLoading = false;
                                    }
                                }
                            }
                        } else if (m_thirdLabelSet.equals(sThirdLabel)) {
                            // A SetKeyboard reply stops the indicator, records through
                            // MaApplication that a parameter was set, and lets XmlDevice show the
                            // result toast for the returned document.
                            changeState(0);
                            MaApplication.setIsSetPara(true);
                            XmlDevice.showXmlResultToastTips(document);
                        }
                        break;
                    // A timeout ends the loading state, so a later pull can request again.
                    case 12287: // 超时
                        // m_s32ReqCnt is not reset here; onLoad resets it on the next request.
                        changeState(0);
                        m_bIsLoading = false;
                        m_lvKeyboard.finishLoading();
                        Toast.makeText(SettingZoneKeyboardActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pullable_list);

        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.setting_keyboard_area));
        m_lvKeyboard = (PullableLoadMoreListView) findViewById(R.id.lv_list);
        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
        m_list = new ArrayList<StructEditItem>();
        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
        m_lvKeyboard.setAdapter(m_simpleTextAdapter);
        m_lvKeyboard.setOnLoadListener(this);

        m_lvKeyboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position becomes the request code, so onActivityResult writes back to
                // the same entry and sends that index as Pos.
                if (m_list.get(position).getType() == 9) {
                    Intent i = new Intent(SettingZoneKeyboardActivity.this, SettingEditParaActivity.class);
                    i.putExtra("TITLE", m_list.get(position).getTitle());
                    // This reads the "Area" value of the entry at the same index
                    // as the clicked row.
                    i.putExtra("PARA", m_stSettingZoneKeyboard.getList().get(position).get("Area"));
                    startActivityForResult(i, position);
                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        // Nothing is requested here; in this code the first request comes from onLoad.
        m_bIsLoading = false;
        m_s32ReqCnt = 0;
        m_stSettingZoneKeyboard = new StructMutilList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 此界面检索为回到后，动画进度条出现
            Bundle bundle = data.getExtras();
            String areaPara = bundle.getString("PARA");
            // The local entry takes the new Area right away, without waiting for the SetKeyboard
            // reply.
            m_stSettingZoneKeyboard.getList().get(requestCode).put("Area", areaPara);

            HashMap<String, String> hm = new HashMap<String, String>();
            // Pos carries the row index after a fixed prefix, so row 3 gives "S32,0,255|3". The
            // key array makes Pos precede Area in the built request.
            hm.put("Pos", "S32,0,255|" + requestCode);
            hm.put("Area", areaPara);
            byte[] data1 = XmlDevice.setSimpleParaOrderly("Host", m_thirdLabelSet,
                    hm, new String[]{"Pos", "Area"});
            CtrlManage.getSingleton().reqSimpleSet(m_handler, data1);
            // Starts the indicator and the 15-second timer; the SetKeyboard reply or the timeout
            // stops them.
            changeState(1);
        }
    }

    @Override
    public void onLoad(PullableLoadMoreListView pullToRefreshView) {
        // The check runs from a one-millisecond delayed message on the main thread rather than
        // directly inside the listener callback.
        new Handler() {
            public void handleMessage(android.os.Message msg) {
                // Requests when onLoad has not requested yet, or when no request is outstanding
                // and fewer entries are held than total. For example, 40 held of 64 requests from
                // offset 40.
                if (!m_isFirstLoad || (!m_bIsLoading && m_stSettingZoneKeyboard.getList().size() < m_stSettingZoneKeyboard.getTotal())) {
                    CtrlManage.getSingleton().reqListbyName(
                            m_handler, m_stSettingZoneKeyboard.getList().size(), m_thirdLabelGet);
                    changeState(1);
                    m_bIsLoading = true;
                    m_s32ReqCnt = 0;
                    m_isFirstLoad = true;
                } else {
                    // With nothing to request, the list footer either stays busy for the
                    // outstanding request or returns to idle.
                    if (m_bIsLoading) {
                        // 正在加载中, 保持加载状态
                        m_lvKeyboard.changeState(1);
                    } else {
                        m_lvKeyboard.finishLoading();
                        m_bIsLoading = false;
                    }
                }
            }
        }.sendEmptyMessageDelayed(0, 1);
    }

    /**
     * Logic describe: 状态
     */
    private void changeState(int nState) {
        // State 0 stops the animation, hides the indicator and cancels the timer; state 1 does the
        // reverse and arms a fresh timer.
        switch (nState) {
            case 0:
                m_s32State = 0;
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                stopTimer();
                break;
            case 1:
                // Returning when already in state 1 keeps a second Timer from being created. That
                // timer would overwrite m_timer and leave the first one running uncancelled.
                if (m_s32State == 1) return;
                m_s32State = 1;
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                startTimer();
                break;
            default:
                break;
        }
    }

    /**
     * Logic describe: 停止计时
     */
    private void stopTimer() {
        // Both references are set to null, so a later startTimer begins fresh and a repeated stop
        // does nothing.
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
        if (m_task != null) {
            m_task.cancel();
            m_task = null;
        }
    }

    /**
     * Logic describe: 开始计时
     */
    private void startTimer() {
        m_timer = new Timer();
        m_task = new TimerTask() {
            // 定义要执行的操作
            public void run() {
                // run() executes on the Timer's own thread. The timeout is handed to m_handler so
                // it is handled on the main thread, and only if the request has not already been
                // answered.
                if (m_s32State == 1) {
                    m_handler.sendEmptyMessage(12287);
                }
            }
        };
        // A one-shot schedule: the task fires at most once per startTimer call.
        m_timer.schedule(m_task, 15000L); // 15秒超时
    }

    /**
     * Logic describe: 销毁
     */
    @Override
    protected void onDestroy() {
        // Cancels any pending timer so no timeout message is posted after the activity is gone.
        stopTimer();
        super.onDestroy();
    }
}
