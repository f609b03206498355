/*
 * Android screen that sends Wi-Fi network credentials to nearby devices through the Esptouch
 * smart-config library. onCreate binds the views and sends clicks from the config button, the
 * Wi-Fi icon and the SSID field to one shared listener. onResume fills the SSID field with the
 * current network and builds a tap-to-pick list from the last Wi-Fi scan. The config button checks
 * the connection, then runs EsptouchAsyncTask behind a progress dialog. Each device reported
 * during the run shows a toast, and the final results are written into that same dialog.
 */
package com.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.espressif.iot.esptouch.EspWifiAdminSimple;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.alrario.R;
import com.tech.custom.CustomDialog;
import com.tech.util.ToastUtil;
import com.util.ButtonUtil;
import com.util.NetworkManager;
import com.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaWifiSmartConfigEsptouchAcitvity extends MaBaseActivity {
    private EspWifiAdminSimple m_wifiAdmin;
    private EditText m_etSsid;
    private EditText m_etPsw;
    private ProgressDialog m_progressDialog;
    private List<ScanResult> m_localList;
    /**
     * SSIDs in the same order as m_localList, so a list position indexes both. It stays null until
     * a scan returns at least one entry, and an empty later scan keeps the previous array.
     */
    private String[] m_ssidArray;
    /**
     * Created lazily; read it through getWiFiManagerInstance so it is never null.
     */
    private NetworkManager m_wifiManager;
    private ListView m_lvSsid;
    private LinearLayout m_layoutListSsid;

    /**
     * Message codes for showUserDialog; of these, only DIALOG_NO_NETWORK is passed in this class.
     */
    private final int DIALOG_CONNECTION_SUCCESS = 0;
    private final int DIALOG_CONNECTION_FAILURE = 1;
    private final int DIALOG_NO_NETWORK = 2;
    private final int DIALOG_CONNECTION_TIMEOUT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_wifi_smart_config_esptouch);
        setBackButton();
        setTitle(R.string.smartconfig_title);
        // Supplies the connected BSSID and converts the typed SSID in doInBackground.
        m_wifiAdmin = new EspWifiAdminSimple(this);
        m_progressDialog = new ProgressDialog(this);
        m_etSsid = (EditText) findViewById(R.id.et_ssid);
        m_etPsw = (EditText) findViewById(R.id.et_psw);
        m_lvSsid = (ListView) findViewById(R.id.lv_list);
        m_layoutListSsid = (LinearLayout) findViewById(R.id.layout_list_ssid);

        // All three clickable views share m_onClickListener, which switches on the view id.
        ButtonUtil.setButtonListener(this, R.id.btn_config,
                m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_wifi_icon, this.m_onClickListener);
        ViewUtil.setViewListener(this, R.id.et_ssid, this.m_onClickListener);
    }

    public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_config:
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the keyboard so it does not cover the dialog that follows.
                    imm.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // A missing Wi-Fi connection shows the no-network dialog and starts no task.
                    if (!checkNetwork()) return;

                    String apSsid = m_etSsid.getText().toString();
                    String apPassword = m_etPsw.getText().toString();
                    // BSSID of the access point the phone is connected to now, whatever SSID was
                    // typed.
                    String apBssid = m_wifiAdmin.getWifiConnectedBssid();
                    // Passed as text because all task parameters are Strings; doInBackground
                    // parses it back to 1 for executeForResults.
                    String deviceCountData = Integer.toString(1);

                    // Parameter order is fixed: doInBackground reads index 0 as SSID, 1 as BSSID,
                    // 2 as password, 3 as the result count.
                    new EsptouchAsyncTask().execute(apSsid, apBssid, apPassword, deviceCountData);
                    break;
                case R.id.ibtn_wifi_icon:
                case R.id.et_ssid:
                    InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Toggles the pick list only when there are SSIDs to show; otherwise it makes
                    // sure the list is hidden.
                    if(m_ssidArray != null && m_ssidArray.length > 0)
                    {
                        if(m_layoutListSsid.isShown())
                            m_layoutListSsid.setVisibility(View.GONE);
                        else
                            m_layoutListSsid.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        m_layoutListSsid.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    private class EsptouchAsyncTask extends AsyncTask<String, Void, List<IEsptouchResult>> {
        /**
         * Guards mEsptouchTask, which the background thread creates and the dialog's cancel
         * listener interrupts. If cancel comes before creation, the field is still null and
         * nothing is interrupted.
         */
        private final Object mLock = new Object();
        private IEsptouchTask mEsptouchTask;

        @Override
        protected void onPreExecute() {
            m_progressDialog.setMessage(getString(R.string.smartconfig_esptouch_configuring));
            m_progressDialog.setCanceledOnTouchOutside(false);
            m_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    synchronized (mLock) {
                        if (mEsptouchTask != null) {
                            mEsptouchTask.interrupt();
                        }
                    }
                }
            });
            // The button has an empty listener so that it exists to be disabled now and relabeled
            // when the task finishes. A click still dismisses the dialog by default.
            m_progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.all_please_wait), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            m_progressDialog.show();
            // getButton is only valid after show, which is why this line comes last.
            m_progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            int taskResultCount = -1;
            synchronized (mLock) {
                String apSsid = m_wifiAdmin.getWifiConnectedSsidAscii(params[0]);
                String apBssid = params[1];
                String apPassword = params[2];
                String taskResultCountStr = params[3];
            // Throws NumberFormatException on non-numeric text; the click handler always passes
            // "1".
            taskResultCount = Integer.parseInt(taskResultCountStr);
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, MaWifiSmartConfigEsptouchAcitvity.this);
                mEsptouchTask.setEsptouchListener(myListener);
            }
            // The blocking call runs outside the lock, so the cancel listener can take mLock and
            // interrupt it mid-run.
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            // Enables the button and relabels it so the user can dismiss the finished dialog.
            m_progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            m_progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.all_sure);

            // Relies on executeForResults returning at least one entry. Only the first entry
            // decides between cancelled, success and failure.
            IEsptouchResult firstResult = result.get(0);
            // On cancel, the message is left as it was.
            if (!firstResult.isCancelled()) {
                if (firstResult.isSuc()) {
                    StringBuilder sb = new StringBuilder();
                    int count = 0;

                    // Caps the list shown. For example, with 7 results the loop writes 5 lines and
                    // breaks when count reaches 5, then the note reports 2 more.
                    int maxDisplayCount = 5;
                    for (IEsptouchResult resultInList : result) {
                        sb.append(getString(R.string.smartconfig_esptouch_success) + " bssid = " + resultInList.getBssid() +
                                ",InetAddress = " + resultInList.getInetAddress().getHostAddress() + "\n");
                        if (++count >= maxDisplayCount) {
                            break;
                        }
                    }
                    // With 5 or fewer results, count equals size, so no note is added.
                    if (count < result.size()) {
                        sb.append("\nthere's " + (result.size() - count) + " more result(s) without showing\n");
                    }
                    m_progressDialog.setMessage(sb.toString());
                } else {
                    m_progressDialog.setMessage(getString(R.string.smartconfig_esptouch_failed));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pre-fills the SSID only while Wi-Fi is enabled; otherwise the field keeps its text.
        if (getWiFiManagerInstance().getWifiManager().isWifiEnabled()){
            m_etSsid.setText(getWiFiManagerInstance().getCurrentSSID());
        }

        // Reads the results of the most recent scan; this method does not start a new scan.
        m_localList = getWiFiManagerInstance().getWifiManager().getScanResults();
        int len = m_localList.size();
        if(len > 0)
        {
            m_ssidArray = new String[len];
            for (int i = 0; i < len; i++)
            {
                ScanResult sr = m_localList.get(i);
                m_ssidArray[i] = sr.SSID;
            }
        }

        // Each row is a map whose "ssid" key the adapter binds to tv_title.
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map = null;
        if(m_ssidArray != null && m_ssidArray.length > 0)
        {
            for (String ssid : m_ssidArray) {
                map = new HashMap<String, String>();
                map.put("ssid", ssid);
                data.add(map);
            }

            SimpleAdapter listAdapter = new SimpleAdapter(this, data,
                    R.layout.item_wifi_ssid_name, new String[]{"ssid"},
                    new int[]{R.id.tv_title});
            m_lvSsid.setAdapter(listAdapter);
            // Row positions match m_ssidArray indexes because data was built from it in order.
            m_lvSsid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    m_layoutListSsid.setVisibility(View.GONE);

                    // Bounds check before indexing; the listener reads the field at click time,
                    // not a copy from when it was set.
                    if(position < m_ssidArray.length)
                        m_etSsid.setText(m_ssidArray[position]);
                }
            });
        }
    }

    /**
     * Called by the Esptouch task as each device responds, on the task's thread, not the UI
     * thread.
     */
    private IEsptouchListener myListener = new IEsptouchListener() {
        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            onEsptoucResultAddedPerform(result);
        }
    };

    private boolean checkNetwork() {
        // Blocks the config run unless Wi-Fi is connected, not merely enabled.
        if (!getWiFiManagerInstance().isWifiConnected()) {
            showUserDialog(DIALOG_NO_NETWORK);
            return false;
        }
        return true;
    }

    /**
     * Builds a tips dialog for one of the DIALOG_ codes; any other code gives a dialog with a
     * title and OK button but no message.
     */
    private void showUserDialog(int icase) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.all_tips);
        if (icase == DIALOG_NO_NETWORK) {
            builder.setMessage(getString(R.string.alert_no_network_title));
        } else if (icase == DIALOG_CONNECTION_FAILURE) {
            builder.setMessage(getString(R.string.alert_network_connect_fail));
        } else if (icase == DIALOG_CONNECTION_TIMEOUT) {
            builder.setMessage(getString(R.string.all_network_timeout));
        } else if (icase == DIALOG_CONNECTION_SUCCESS) {
            builder.setMessage(getString(R.string.alert_network_connect_ok));
        }
        builder.setPositiveButton(R.string.all_sure,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Creates the NetworkManager on first use and reuses it afterward.
     */
    private NetworkManager getWiFiManagerInstance() {
        if (m_wifiManager == null) {
            m_wifiManager = new NetworkManager(this);
        }
        return m_wifiManager;
    }

    private void onEsptoucResultAddedPerform(final IEsptouchResult result) {
        // Posts to the UI thread because the listener runs on the task's worker thread and toasts
        // need the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = result.getBssid() + getString(R.string.smartconfig_esptouch_connected);
                ToastUtil.showToastTips(text);
            }
        });
    }

    @Override
    protected void onStop() {
        // dismiss does not fire the cancel listener, so a running task continues while the screen
        // is stopped.
        if(m_progressDialog.isShowing())
            m_progressDialog.dismiss();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // cancel() fires the cancel listener, which interrupts a task still running.
        m_progressDialog.cancel();
        super.onDestroy();
    }
}
