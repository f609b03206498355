/*
 * Shows and edits a device's time settings. On create it requests the Host/GetTime parameters
 * through CtrlManage and shows a loading animation. The handler parses the reply into m_mapLabel
 * and builds the list rows: a single Time row when the login device type is 2, otherwise rows
 * chosen by the "En" value. Edits from the text, selector and date/time screens write into both
 * the row list and m_mapLabel, and the save button sends the whole map with SetTime. m_mapLabel
 * stays null until a GetTime reply is parsed, so save does nothing before then.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseFragmentActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.DateTimePicker.date.DatePickerDialog;
import com.tech.custom.DateTimePicker.time.RadialPickerLayout;
import com.tech.custom.DateTimePicker.time.TimePickerDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both picker listeners so that a date choice in onDateSet leads to the time picker,
 * whose result comes back in onTimeSet.
 */
public class SettingTimeServerActivity extends MaBaseFragmentActivity implements
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private ListView m_lvSettingTimeServer;
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterSetting;
    /**
     * Label-to-value map parsed from the GetTime reply. Every edit is written here too, and the
     * whole map is what save sends.
     */
    private HashMap<String, String> m_mapLabel;
    /**
     * TimeGMT strings, passed to the selector screen and set as the selector names of the "Type"
     * row.
     */
    private String[] m_selectors;
    /**
     * m_arrayOption and m_arrayLabel are read with the same index i, so entry i of one names the
     * row for entry i of the other.
     */
    private String[] m_arrayOption;
    private String[] m_arrayLabel;
    private static String secondLabel = "Host";
    private static String thirdLabelGet = "GetTime";
    private static String thirdLabelSet = "SetTime";
    private AnimationDrawable m_loadAnim;
    private Button m_btnSave;
    private ImageView m_loadingView;
    /**
     * Becomes true after the first successful GetTime parse. Row clicks are ignored until then,
     * and later GetTime replies no longer rebuild the list.
     */
    private boolean m_bIsEdit;
    /**
     * Row index of the tapped date row, kept because the picker callbacks do not carry it.
     */
    private int m_s32TimePosition;
    /**
     * Date prefix built in onDateSet in the form yyyy.MM.dd. with a trailing dot, so onTimeSet can
     * append the time directly.
     */
    private String m_selectDate;
    private DatePickerDialog m_datePickerDialog;
    private TimePickerDialog m_timePickerDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        ((TextView) findViewById(R.id.tv_title))
                .setText(getString(R.string.setting_time));
        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        m_arrayOption = getResources().getStringArray(R.array.GetTimeOption);
        m_arrayLabel = getResources()
                .getStringArray(R.array.GetTimeSettingLabel);
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_lvSettingTimeServer = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_listXmlParam);
        m_lvSettingTimeServer.setAdapter(m_adapterSetting);
        m_lvSettingTimeServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Rows are not editable until the first GetTime reply has filled the list.
                if (m_bIsEdit) {
                    if (m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_TEXT) {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listXmlParam.get(position)
                                .getOptionName());
                        intent.putExtra("PARA", m_listXmlParam.get(position)
                                .getXmlVal());
                        intent.setClass(SettingTimeServerActivity.this, SettingEditParaActivity.class);
                        // The row position is used as the request code so onActivityResult knows
                        // which row to update.
                        startActivityForResult(intent, position);
                    } else if (m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_SELECTOR) {
                        Intent intent = new Intent();
                        intent.putExtra("TITLE", m_listXmlParam.get(position)
                                .getOptionName());
                        intent.putExtra("STRING_LIST", m_selectors);
                        intent.putExtra("SEL_ITEM_POS", m_listXmlParam
                                .get(position).getSelPosition());
                        intent.setClass(SettingTimeServerActivity.this, SettingSimpleListActivity.class);
                        startActivityForResult(intent, position);
                    } else if (m_listXmlParam.get(position).getType() == StructXmlParam.TYPE_DATE) {
                        m_s32TimePosition = position;
                        // datePicker
                        m_datePickerDialog.setVibrate(false);
                        // Limits the picker to years 2000 through 2099.
                        m_datePickerDialog.setYearRange(2000, 2099);
                        m_datePickerDialog.setCloseOnSingleTapDay(false);
                        m_datePickerDialog.show(getSupportFragmentManager(),
                                DATEPICKER_TAG);
                    }

                }
            }
        });
        m_adapterSetting.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int action, int index, String data) {
                // Only callbacks with action 0 and non-empty data update the outgoing map. A
                // change to "En" rebuilds the list because it switches between the NTP and full
                // layouts.
                if (action == 0 && !TextUtils.isEmpty(data)) {
                	// index is a list position, so the label comes from the row currently at that
                	// position.
                	String label=m_listXmlParam.get(index).getLabel();
                    m_mapLabel.put(label, data);
                    
                    // "BOL|T" switches to the NTP layout, which shows only En, Time and Dst. Any
                    // other value shows every label present in the map.
                    if ("En".equals(label)) {
                        if(data.equals("BOL|T")){
                        	displaySpecialItem(true);
                        }else {
                        	displaySpecialItem(false);
						}
                    }
                }
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before finishing so the handler drops any reply that arrives
                        // afterwards.
                        m_bIsActivityFinished = true;
                        SettingTimeServerActivity.this.finish();
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    }
                });
        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_mapLabel != null) {
                    // Sends every entry of m_mapLabel, with m_arrayLabel giving the labels. The
                    // result returns to m_handler as message 41222 with last label SetTime.
                    CtrlManage.getSingleton().reqSimpleSet(m_handler,
                            secondLabel, thirdLabelSet, m_mapLabel,
                            m_arrayLabel);
                    // Hides save and shows the spinner until a reply or a timeout resets the
                    // state.
                    changeState(1);
                    MaApplication.setIsSetPara(true);
                }
            }
        });
        m_selectors = this.getResources().getStringArray(
                R.array.TimeGMT);
        // The reply arrives in m_handler as 41222 with last label GetTime.
        CtrlManage.getSingleton().reqSimpleGetParam(m_handler,
                secondLabel, thirdLabelGet, R.array.GetTimeSettingLabel);
        changeState(1);
        final Calendar now = Calendar.getInstance();
        // Both pickers are created once, starting at the current date and time, and are reused on
        // every tap.
        m_datePickerDialog = DatePickerDialog.newInstance(
                SettingTimeServerActivity.this, now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), false);
        m_timePickerDialog = TimePickerDialog.newInstance(
                SettingTimeServerActivity.this, now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), false, false);
    }

    /**
     * Rebuilds the rows in m_arrayLabel order and skips labels that are absent or null in
     * m_mapLabel. With isNtp, only En, Time and Dst get rows. Otherwise every present label gets a
     * row, and the Type row also gets the GMT selector names.
     */
    private void displaySpecialItem(boolean isNtp){
    	m_listXmlParam.clear();
    	for (int i = 0; i < m_arrayLabel.length; i++) {
            if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) !=null ) {
                StructXmlParam structXmlParam = new StructXmlParam();
                if (isNtp) {
					if (m_arrayLabel[i].equals("En")
							||m_arrayLabel[i].equals("Time")
							||m_arrayLabel[i].equals("Dst")) {
						structXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
		                structXmlParam.setOptionName(m_arrayOption[i]);
		                structXmlParam.setLabel(m_arrayLabel[i]);
		                m_listXmlParam.add(structXmlParam);
					}
				}else {
					structXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
	                structXmlParam.setOptionName(m_arrayOption[i]);
	                structXmlParam.setLabel(m_arrayLabel[i]);
	                if (m_arrayLabel[i].equals("Type")) {
						structXmlParam.setSelectorNames(m_selectors);
					}
	                m_listXmlParam.add(structXmlParam);
				}
            }
            m_adapterSetting.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes anything. The returned PARA string goes into the row at
        // requestCode and into the map under that row's label.
        if (resultCode == RESULT_OK) {
            String strPara = data.getExtras().getString("PARA");
            m_listXmlParam.get(requestCode).setXmlVal(strPara);
            m_mapLabel.put(m_listXmlParam.get(requestCode).getLabel(),strPara);
            m_adapterSetting.notifyDataSetChanged();
        }
    }

    /**
     * 0 stops the animation and shows save. 1 hides save and starts the animation. Other values do
     * nothing.
     */
    private void changeState(int state) {
        switch (state) {
        case 0: // stop
            m_loadAnim.stop();
            m_loadingView.setVisibility(View.INVISIBLE);
            m_btnSave.setVisibility(View.VISIBLE);
            break;
        case 1:// search
            m_btnSave.setVisibility(View.INVISIBLE);
            m_loadingView.setVisibility(View.VISIBLE);
            m_loadAnim.start();
            break;
        default:
            break;
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // After back is pressed, every message is ignored.
            if (m_bIsActivityFinished == false) {
                switch (msg.what) {
                // A timeout stops the spinner so save can be retried.
                case 12287: // socket timeout
                    changeState(0);
                    ToastUtil.showToastTips(R.string.all_network_timeout);
                    break;

                case 41222: // simple set/get param result
                    StructDocument structDocument = (StructDocument) msg.obj;
                    // A reply without a last label cannot be matched to GetTime or SetTime, so it
                    // is dropped.
                    if (structDocument.getLastLabel() == null) {
                        return false;
                    }
                    if (structDocument.getLastLabel().equals(thirdLabelGet)) {
                        changeState(0);
                        // Replaces the map with the parsed reply, so it now holds the device's
                        // current values.
                        m_mapLabel = XmlDevice.parseThird(structDocument.getDocument());
                        // Rows are built only when the Err result is "00" and the list has not
                        // been built yet, which keeps repeated replies from duplicating rows.
                        if(XmlDevice.getLabelResult(m_mapLabel.get("Err"))!=null
                        		&&XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00") && !m_bIsEdit){
                        	// Device type 2 gets a single row, titled with the set-time string,
                        	// and only if Time is non-empty.
                        	if (MaApplication.getLoginDevType() == 2) {
                        		if (m_mapLabel.containsKey("Time") 
                        				&&!TextUtils.isEmpty(m_mapLabel.get("Time"))) {
                        			StructXmlParam structXmlParam = new StructXmlParam();
                        			structXmlParam.setXmlVal(m_mapLabel.get("Time"));
                        			structXmlParam.setOptionName(getResources().getString(R.string.all_set_time));
                        			structXmlParam.setLabel("Time");
                        			m_listXmlParam.add(structXmlParam);
								}
                        		m_adapterSetting.notifyDataSetChanged();
							}else {
								// Other devices choose the layout from En: "BOL|T" gives the NTP
								// subset, and any other value gives the full list. If En is
								// missing, no rows are added, but editing is still switched on.
								if (m_mapLabel.containsKey("En") 
										&& m_mapLabel.get("En")!=null ) {
			                        if(m_mapLabel.get("En").equals("BOL|T")){
			                        	displaySpecialItem(true);
			                        }else {
			                        	displaySpecialItem(false);
									}
			                    }								
							}
                    		m_bIsEdit=true;
                        }
                    }else if (structDocument.getLastLabel().equals(thirdLabelSet)) {
                        changeState(0);
                        // The toast reports whether the device's SetTime reply parsed as a
                        // success.
                        if (XmlDevice.parseSetIsSuccess(
                                structDocument.getDocument(), secondLabel,
                                thirdLabelSet)) {
                            ToastUtil.showToastTips(R.string.all_ctrl_success);
                        } else {
                            ToastUtil.showToastTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;
                default:
                    break;
                }
            }
            // Returning false leaves the message unconsumed in every branch.
            return false;
        }
    });

    public static final String TIMEPICKER_TAG = "timepicker";
    public static final String DATEPICKER_TAG = "datepicker";
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Appends hour, minute and zero seconds to the date prefix. For example, hour 9 and minute
        // 5 add "09.05.00".
        String time = String.format(m_selectDate + "%02d.%02d.00", hourOfDay,
                minute);
        // Keeps the text before the first "|" of the row's current value as the prefix. A value
        // with no "|" is kept whole as strArr[0].
        String[] strArr = (m_listXmlParam.get(m_s32TimePosition).getXmlVal().split("\\|"));
        if(strArr.length>=1&&m_mapLabel!=null){
        	m_listXmlParam.get(m_s32TimePosition).setXmlVal(strArr[0] + "|" + time);
        	// The value is stored under "Time" whatever the tapped row's label is.
        	m_mapLabel.put("Time", strArr[0] + "|" + time);
        	m_adapterSetting.notifyDataSetChanged();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
            int dayOfMonth) {
        // monthOfYear is zero-based, so 0 becomes "01". Each part is zero-padded, and the trailing
        // dot separates the date from the time appended later.
        m_selectDate = String.format("%04d.%02d.%02d.", year, monthOfYear + 1,
                dayOfMonth);
        // Opening the time picker right after the date is chosen makes date and time one combined
        // step.
        m_timePickerDialog.setVibrate(false);
        m_timePickerDialog.setCloseOnSingleTapMinute(false);
        m_timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
    }

}
