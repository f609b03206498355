/*
 * Handles incoming Firebase data messages, but only when MaApplication.isDoublePush() is true. It
 * acts only on a message that has key "a" and whose alarm id passes MaDataBase.isInsertAlarmId.
 * For such a message it reads the optional fields c, z, n and t and writes an alarm-log row. When
 * PushUtil.isDestroyMainActivity() is true it shows a system notification itself. Otherwise it
 * forwards the raw fields in a "SmartPanel_PushServer" broadcast that only this package receives.
 */
package com.google;

import android.content.Intent;
import android.text.TextUtils;

import com.database.MaDataBase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.util.LogUtil;
import com.util.PushUtil;
import com.util.StringUtil;

import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        LogUtil.d("onMessageReceived()");

        if (MaApplication.isDoublePush()) {
            Map<String, String> data = remoteMessage.getData();

            if (data.containsKey("a")) {
                String strAid = data.get("a");
                // Absent keys leave these as empty strings, so the later length() and equals()
                // checks have a value to work on.
                String strCid = "";
                String strZone = "";
                String strName = "";
                String strTime = "";

                MaDataBase dataBase = new MaDataBase(this);
                // Check alarm id
                if (!TextUtils.isEmpty(strAid) && dataBase.isInsertAlarmId(strAid)) {
                    LogUtil.d("strAid = " + strAid);

                    if (data.containsKey("c")) {
                        strCid = data.get("c");
                    }

                    if (data.containsKey("z")) {
                        strZone = data.get("z");
                    }

                    if (data.containsKey("n")) {
                        strName = data.get("n");
                    }

                    if (data.containsKey("t")) {
                        strTime = data.get("t");
                    }

                    // The alarm-log table is created lazily, right before the first row could be
                    // written to it.
                    if (!dataBase.isTableExist(MaDataBase.TABLE_ALARM_LOG)) {
                        dataBase.createTableAlarmLog();
                    }

                    // A log row needs both a code and a time; zone and name may be empty strings.
                    if (!TextUtils.isEmpty(strCid) && !TextUtils.isEmpty(strTime)) {
                        dataBase.insertAlarmLogsData(strCid, strTime, strZone, strName);
                    }

                    boolean bDestroyMainActivity = PushUtil.isDestroyMainActivity();

                    if (bDestroyMainActivity) {
                        // Only four-character codes produce a notification; any other length is
                        // dropped without notice on this path.
                        if (strCid.length() == 4) {
                            int nZone = -1;
                            String strDateTime = StringUtil.formatDateTime(strTime);

                            // nZone stays -1 when z is empty or not numeric, for example "" gives
                            // -1, which then appears as "(-1)" in the zone text.
                            try {
                                nZone = Integer.parseInt(strZone);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            // Apart from 3441, 1401 and 3401, every code goes to PushUtil; those
                            // three get text assembled here from string resources.
                            if (!strCid.equals("3441") && !strCid.equals("1401") && !strCid.equals("3401")) {
                                PushUtil.notifyAlarmMessage(nZone, strName, strCid, strDateTime);
                            } else {
                                String strZoneName = "";
                                String strTitle = "";
                                String strDescription = "";
                                String strText = "";

                                if (strName != null && !strName.equals("")) {
                                    // For example, n "Door" with z "5" gives the alarm_zone text
                                    // followed by "Door(5)"; an empty n gives that text followed
                                    // by "5".
                                    strZoneName = this.getString(R.string.alarm_zone) + strName + "(" + String.valueOf(nZone) + ")";
                                } else {
                                    strZoneName = this.getString(R.string.alarm_zone) + String.valueOf(nZone);
                                }

                                if (strCid.equals("3441")) {
                                    strTitle = this.getString(R.string.alarm_3441);
                                    strDescription = this.getString(R.string.alarm_3441);
                                    strText = strDateTime + " " + strZoneName + " " + this.getString(R.string.all_system_stay);
                                } else if (strCid.equals("1401")) {
                                    strTitle = this.getString(R.string.alarm_1401);
                                    strDescription = this.getString(R.string.alarm_1401);
                                    strText = strDateTime + " " + strZoneName + " " + this.getString(R.string.all_system_disarm);
                                } else if (strCid.equals("3401")) {
                                    strTitle = this.getString(R.string.alarm_3401);
                                    strDescription = this.getString(R.string.alarm_3401);
                                    strText = strDateTime + " " + strZoneName + " " + this.getString(R.string.all_system_arm);
                                }

                                PushUtil.notifyMessage(strTitle, strDescription, strText);
                            }
                        }
                    } else {
                        // The broadcast carries the unparsed strings: the time is not formatted
                        // and the zone is not converted to a number.
                        Intent intent = new Intent("SmartPanel_PushServer");
                        intent.setPackage(getPackageName());
                        intent.putExtra("ALARM_CID", strCid);
                        intent.putExtra("ALARM_ZONE", strZone);
                        intent.putExtra("ALARM_ZONE_NAME", strName);
                        intent.putExtra("ALARM_TIME", strTime);
                        sendBroadcast(intent);
                    }

                }
            }
        }
    }

}
