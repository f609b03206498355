/*
 * Searches the network for online devices, lists the ones that qualify in a pull-to-refresh list,
 * and returns the chosen device's Did to the activity that started this one. onCreate starts a
 * search through NetManageAll with m_handler as the reply target. m_handler acts only on the
 * SdOnlineDev reply: it ends the waiting state and calls processGetDev, which rebuilds the shown
 * rows in place. m_bIsRefreshing is shared between m_handler and the pull listener, so a new
 * search starts only after the previous reply has arrived. A Wi-Fi multicast lock is held between
 * onResume and onStop.
 */
package com.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.alrario.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.PullToRefreshLayout;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.ButtonUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaSearchDeviceActivity extends MaBaseActivity {
    /**
     * Unfiltered copy of the last parsed reply: every row, including rows dropped from the shown
     * list, plus its total and offset.
     */
    private StructMuxList m_stMuxList;
    private ListView m_lvList;
    private AdapterXmlParam m_adapterSetting;
    /**
     * Shown rows, also held by m_adapterSetting, so the list is changed in place and the adapter
     * notified rather than the list being replaced.
     */
    private List<StructXmlParam> m_listXmlParam;
    /**
     * True from sending a search until the SdOnlineDev reply arrives.
     */
    private boolean m_bIsRefreshing;

    private Context m_context;
    /**
     * Android discards Wi-Fi multicast packets unless a multicast lock is held; created in
     * onCreate, acquired in onResume and released in onStop.
     */
    private WifiManager.MulticastLock m_lock;

    private Dialog m_winDialog;
    private String[] m_arrayLabel; // 标签界面数组 显示
    private String[] m_arrayOption; // 选项界面名称数组，显示

    private LoadingDialog m_dialogWait;
    private PullToRefreshLayout m_pullLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_stMuxList = new StructMuxList();
        m_context = this;
        setContentView(R.layout.activity_ma_search_ipc);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.setting_search_device);
        m_lvList = (ListView) findViewById(R.id.lv_list);
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
        m_adapterSetting.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int action, int position, String info) {
                // Action 2 is the adapter's detail request; the bound check guards against a click
                // arriving after a refresh has shrunk the shown list.
                if (action == 2 && position < m_listXmlParam.size()) {
                    // The position is that of the shown (filtered) rows in m_listXmlParam.
                    HashMap<String, String> mapInfo = m_listXmlParam.get(position).getMapLabel();
                    showInfoDialog(mapInfo);
                }
            }
        });

        m_lvList.setAdapter(m_adapterSetting);
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                // Ignores taps on positions the current list no longer has, for example after a
                // refresh with fewer results.
                if (position < m_listXmlParam.size()) {
                    Intent intent = new Intent();

                    HashMap<String, String> mapInfo= m_listXmlParam.get(position).getMapLabel();
                    // A non-empty Did is returned as-is; otherwise a placeholder is built from the
                    // P2P code head, e.g. head "AB" gives "STR,31|AB-000000-00000".
                    if (mapInfo != null && mapInfo.containsKey("Did") && mapInfo.get("Did") != null && !mapInfo.get("Did").equals("")) {
                        intent.putExtra("DID_XMLVAL", mapInfo.get("Did"));
                    }
                    else {
                        intent.putExtra("DID_XMLVAL", "STR,31|" + CtrlManage.getSingleton().getP2pCodeHead()
                                + "-000000-00000");
                    }
                    // The caller receives the Did and the "ADD" marker together with RESULT_OK;
                    // this activity then closes.
                    intent.putExtra("FROM_ACTIVITY", "ADD");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        m_pullLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        m_pullLayout.setOnRefreshListener(m_onRefreshListerner);

        ButtonUtil.setButtonListener(this, R.id.btn_back, listener);

        // Used as parallel arrays in showInfoDialog: index i pairs a map key with its display
        // name, so both arrays must keep the same order and the option array must be at least as
        // long.
        m_arrayLabel = getResources().getStringArray(R.array.SearchIpcInfoLabel);
        m_arrayOption = getResources().getStringArray(R.array.SearchIpcInfoLabelOption);

        m_dialogWait = new LoadingDialog(this);
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Only created here; onResume, which follows onCreate, does the acquire.
        m_lock = wifi.createMulticastLock("SmartHomeLock");

        // The first search starts at once; setting the flag makes a pull during this search send
        // nothing, and the wait dialog stays up until the reply.
        NetManageAll.getSingleton().startSearchInfo(m_handler);
        m_bIsRefreshing = true;
        m_dialogWait.show();
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_back) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();

        // The isHeld checks keep acquire and release paired across repeated onResume/onStop
        // cycles.
        if (m_lock != null && m_lock.isHeld()) {
            m_lock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (m_lock != null && !m_lock.isHeld()) {
            m_lock.acquire();
        }
    }

    /**
     * Created during construction on the main thread, so replies are handled on that thread and
     * can update views directly.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Messages with this code carry a StructDocument; replies with any other last
                // label are ignored and leave the refresh flag set.
                case 4660: {
                    StructDocument structDocument = (StructDocument) msg.obj;
                    if (structDocument.getLastLabel() == null) {
                        return;
                    }

                    // 只处理在线设备列表的回复
                    if (structDocument.getLastLabel() != null && structDocument.getLastLabel().equals("SdOnlineDev")) {
                        if (m_dialogWait != null && m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }
                        m_bIsRefreshing = false;
                        // Ends the pull-down animation whether the search came from onCreate or
                        // from a pull.
                        m_pullLayout.refreshFinish(0);
                        processGetDev(structDocument);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    // 刷新器
    PullToRefreshLayout.OnRefreshListener m_onRefreshListerner = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // A pull while a search is outstanding sends nothing; the outstanding reply will
            // finish the refresh.
            if (!m_bIsRefreshing) {
                NetManageAll.getSingleton().startSearchInfo(m_handler);
                m_bIsRefreshing = true;
            }
        }
    };

    // 在线设备
    private void processGetDev(StructDocument structDocument) {
        LogUtil.d("processGetDev()");
        // Reads the device rows under Ndk/SdOnlineDev; on null the previous rows stay shown.
        StructMuxList stDev = XmlDevice.parseListDataFourLabel(structDocument.getDocument(), "Ndk", "SdOnlineDev");

        if (stDev == null) {
            return;
        }

        // Cleared first so the shown rows come only from this reply.
        m_listXmlParam.clear();
        for (int i = 0; i < stDev.getLabelData().size(); i++) {
            HashMap<String, String> itemInfo = (HashMap<String, String>) stDev.getLabelData().get(i);

            StructXmlParam stXmlParam = new StructXmlParam();
            // A row is kept only if it has a Did, its DevType parses to 1 and the Did's string
            // value starts with the P2P code head; with head "AB", a Did yielding "AB-123" is kept
            // and "CD-123" is dropped.
            if (!itemInfo.containsKey("Did") || itemInfo.get("Did") == null) {
                continue;
            }

            if (!itemInfo.containsKey("DevType") || XmlDevice.getS32Value(itemInfo.get("DevType")) != 1) {
                continue;
            }

            stXmlParam.setType(StructXmlParam.TYPE_SEARCH_IPC);
            String strDid = itemInfo.get("Did");
            String strCode = CtrlManage.getSingleton().getP2pCodeHead();
            if (strCode != null && XmlDevice.getStrResult(strDid) != null
                    && XmlDevice.getStrResult(strDid).startsWith(strCode)) {
                itemInfo.put("Did", strDid);
                stXmlParam.setMapLabel(itemInfo);
                m_listXmlParam.add(stXmlParam);
            }
        }
        // Stores every parsed row, not only the shown ones.
        m_stMuxList.getLabelData().clear();
        m_stMuxList.getLabelData().addAll(stDev.getLabelData());
        m_stMuxList.setTotal(stDev.getTotal());
        m_stMuxList.setOffset(stDev.getOffset());
        m_adapterSetting.notifyDataSetChanged();
    }

    /**
     * Builds a read-only detail dialog for one device; labels missing from the map or mapped to
     * null are skipped, so only present values appear, in m_arrayLabel order.
     */
    private void showInfoDialog(HashMap<String, String> mapLabel) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_listview_bg_grey, null);
        final TextView textview = (TextView) layout.findViewById(R.id.tv_title);
        final ListView listview = (ListView) layout.findViewById(R.id.listview);
        final Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // m_winDialog is replaced on every call, so this closes the dialog created most
                // recently.
                m_winDialog.dismiss();
            }
        });

        List<StructXmlParam> listInfo = new ArrayList<StructXmlParam>();

        // 设置选项界面
        for (int i = 0; i < m_arrayLabel.length; i++) {
            // 显示选项界面的数据
            if (mapLabel.containsKey(m_arrayLabel[i]) && mapLabel.get(m_arrayLabel[i]) != null) {
                StructXmlParam stXmlDate = new StructXmlParam();
                stXmlDate.setXmlVal(mapLabel.get(m_arrayLabel[i]));
                stXmlDate.setOptionName(m_arrayOption[i]);
                stXmlDate.setLabel(m_arrayLabel[i]);
                stXmlDate.setDisplayType(StructXmlParam.TYPE_DISPLAY_TWO_ROW);
                listInfo.add(stXmlDate);
            }
        }

        listview.setAdapter(new AdapterXmlParam(this, listInfo));
        m_winDialog = new Dialog(m_context, R.style.DialogBase);
        m_winDialog.setContentView(layout);
        // Touching outside does not close it; the cancel button does.
        m_winDialog.setCanceledOnTouchOutside(false);
        m_winDialog.show();
    }
}
