/*
 * Shows a pageable list of overlap-zone entries fetched by the name "GetOverlapZone" and lets the
 * user open one for editing. onLoad asks CtrlManage for the next page, starting at the number of
 * entries already held. The reply comes back to m_handler, which appends one display row per entry
 * to m_list and the raw entries to m_stSettingZoneGroup, so the two lists stay index-aligned. A
 * row click passes the entry at the same index to SettingSingleZoneGroupActivity, and
 * onActivityResult writes the returned map back at that index. m_isLoading keeps a second request
 * from being sent while one is outstanding.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.CtrlManage;
import com.alrario.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructMutilList;
import com.tech.xml.XmlDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Logic describe: 设置 Zone group 界面
 */
public class SettingZoneGroupActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
    private PullableLoadMoreListView m_lvSettingZone;
    private List<StructEditItem> m_list; // 列表值
    private boolean m_isLoading; // 是否正在 加载
    /**
     * Accumulates every entry received so far, plus the offset and total from the last reply. Its
     * list size is the offset for the next request and is compared with total to decide when
     * loading is complete.
     */
    private StructMutilList m_stSettingZoneGroup; // 结构体
    private MaSimpleEditAdapter m_simpleTextAdapter; // list 适配器

    /**
     * Messages are ignored once m_bIsActivityFinished is set (the back button sets it), so no view
     * is touched after finish().
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (!m_bIsActivityFinished) {
                switch (msg.what) {
                    case 41222: // 收到 返回的 xml
                        StructDocument structdoc = (StructDocument) msg.obj;
                        // Only a reply whose last label is GetOverlapZone is handled; any other
                        // reply with this message code falls through untouched.
                        if (structdoc.getLastLabel() != null
                                && structdoc.getLastLabel().equals("GetOverlapZone")) {
                            m_isLoading = false;
                            m_lvSettingZone.finishLoading();
                            StructMutilList smc = XmlDevice.parseMultilList(structdoc.getDocument(), "GetOverlapZone");
                            // A null parse result is treated as the end of the list.
                            if (smc == null) {
                                m_lvSettingZone.finishAllLoading();
                            } else {
                                // Row labels are numbered from the size before the new entries are
                                // added, so this loop must run before addAll. With 20 entries held
                                // and 3 received, the new rows read 21, 22 and 23.
                                for (int i = 0; i < smc.getList().size(); i++) {
                                    StructEditItem sti = new StructEditItem(
                                            getString(R.string.setting_relation_zone)
                                                    + String.valueOf(m_stSettingZoneGroup.getList().size() + 1 + i) + ":",
                                            "", 9);
                                    m_list.add(sti);
                                }
                                m_stSettingZoneGroup.getList().addAll(smc.getList());
                                m_stSettingZoneGroup.setOffset(smc.getOffset());
                                m_stSettingZoneGroup.setTotal(smc.getTotal());
                                m_simpleTextAdapter.notifyDataSetChanged();
                                // Once every entry the device reports is held, the list is marked
                                // fully loaded; for example, total 23 with 23 held.
                                if (m_stSettingZoneGroup.getTotal() <= m_stSettingZoneGroup.getList().size()) {
                                    m_lvSettingZone.finishAllLoading();
                                }
                            }
                        }
                        break;
                    // A timeout clears the loading flag and also marks the list fully loaded.
                    case 12287: // 超时
                        m_isLoading = false;
                        m_lvSettingZone.finishAllLoading();
                        Toast.makeText(SettingZoneGroupActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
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

        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.setting_relation_zone));
        m_lvSettingZone = (PullableLoadMoreListView) findViewById(R.id.lv_list);
        m_list = new ArrayList<StructEditItem>();
        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
        m_lvSettingZone.setAdapter(m_simpleTextAdapter);
        m_lvSettingZone.setOnLoadListener(this);

        m_lvSettingZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows of type 9 open the editor. The click position indexes both m_list and
                // the entry list because they grow together, and it is also used as the request
                // code.
                if (m_list.get(position).getType() == 9) {
                    Intent i = new Intent();
                    i.putExtra("TITLE", m_list.get(position).getTitle());
                    i.putExtra("POSITION", position);
                    i.putExtra("HM_DATA", (Serializable) m_stSettingZoneGroup.getList().get(position));
                    i.setClass(SettingZoneGroupActivity.this, SettingSingleZoneGroupActivity.class);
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

        m_stSettingZoneGroup = new StructMutilList();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The returned POSITION falls back to the request code, which was set to the row
            // position when the editor was started. The entry there is replaced by the map the
            // editor returned.
            int position = data.getIntExtra("POSITION", requestCode);
            HashMap<String, String> hm = (HashMap<String, String>) data.getSerializableExtra("HM_DATA");
            m_stSettingZoneGroup.getList().set(position, hm);
            m_simpleTextAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoad(PullableLoadMoreListView pullToRefreshView) {
        // The check runs from a one-millisecond delayed message on the main thread rather than
        // directly inside the listener callback.
        new Handler() {
            public void handleMessage(android.os.Message msg) {
                // A request is sent only when none is in flight and either total is 0 (treated as
                // not yet known) or fewer entries are held than total. For example, 10 held of 23
                // requests from offset 10.
                if (!m_isLoading && (m_stSettingZoneGroup.getTotal() == 0 || m_stSettingZoneGroup.getList().size() < m_stSettingZoneGroup.getTotal())) {
                    CtrlManage.getSingleton().reqListbyName(
                            m_handler, m_stSettingZoneGroup.getList().size(), "GetOverlapZone");
                    m_isLoading = true;
                    m_lvSettingZone.setLoading();
                }
            }
        }.sendEmptyMessageDelayed(0, 1);
    }
}
