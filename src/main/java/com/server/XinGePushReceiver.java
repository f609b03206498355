/*
 * Receives callbacks from the XG push SDK. Most callbacks only log their result, and a shown
 * notification sends a fixed broadcast. onTextMessage runs only when double push is on. It reads
 * an alarm from JSON with the short keys a, c, z, n and t, skips ids already recorded, writes the
 * alarm log, and then notifies or broadcasts the same way PushService does.
 */
package com.server;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.database.MaDataBase;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.util.LogUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.util.PushUtil;
import com.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class XinGePushReceiver extends XGPushBaseReceiver {

    /**
     * One Intent instance is reused for every notification-shown broadcast.
     */
    private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
    
    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context,
            XGPushShowedResult notifiShowedRlt) {
        LogUtil.d("onNotifactionShowedResult");
        
        // A null context or result ends the call without broadcasting.
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        context.sendBroadcast(intent);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    	LogUtil.d("onUnregisterResult()");
        if (context == null) {
            return;
        }
        String text = "";
        // Code 0 is treated as success; any other code is logged with its value.
        if (errorCode == 0) {
            text = "onUnregisterResult success";
        } else {
            text = "onUnregisterResult fail:" + errorCode;
        }
        
        LogUtil.d(text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    	LogUtil.d("onSetTagResult()");
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\" setting success";
        } else {
            text = "\"" + tagName + "\" setting fail: " + errorCode;
        }
        
        LogUtil.d(text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    	LogUtil.d("onDeleteTagResult()");
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\" delete success";
        } else {
            text = "\"" + tagName + "\"delete fail:" + errorCode;
        }
        
        LogUtil.d(text);
    }

    @Override
    public void onNotifactionClickedResult(Context context,
            XGPushClickedResult message) {
        LogUtil.d("onNotifactionClickedResult()");
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Action types other than 0 and 2 leave the text empty.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "Notice open:" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "Notice clear :" + message;
        }
        
        // 获取自定义key-value
        String customContent = message.getContent();
        if (customContent != null && customContent.length() != 0) {
            // Custom content is not used
        }
        
        LogUtil.d(text);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
    	LogUtil.d("onRegisterResult()");
        if (context == null || message == null) {
            return;
        }
        String text = "";
		// The token is logged only on success.
		if (errorCode == 0) {
			text = message + "register success";
			LogUtil.d("strToken=" + message.getToken());
		} else {

			text = message + "register fail:" + errorCode;
		}
        
        LogUtil.d(text);
    }
    
    //消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // The message is logged even when double push is off, but it is then ignored.
        LogUtil.d("onTextMessage(): " + message.toString());
        if (MaApplication.isDoublePush()) {
        	String strContent = message.getContent();
    		if (TextUtils.isEmpty(strContent)) {
    			return;
    		}
    		
    		try {
    			JSONObject jsonObject = new JSONObject(strContent);
    			String cid = "";
    			String zone = "";
    			String zoneName = "";
    			String alarmTime = "";
    			String aid = null;
    			// A missing or null "a" drops the message.
    			if (jsonObject.isNull("a")) {
    				return;
    			}
    			aid = jsonObject.getString("a");
    			// The database is opened with the application context, not the receiver's context.
    			MaDataBase base = new MaDataBase(MaApplication.getContext());
    			// A present but empty aid skips the duplicate check, and the alarm is still
    			// processed.
    			if (!TextUtils.isEmpty(aid)) {
    				// As in PushService, an alarm whose id isInsertAlarmId rejects was seen
    				// already on the other channel and is skipped.
    				if (!base.isInsertAlarmId(aid)) {
    					return;
    				}
    			}
    			
    			// Absent keys stay "" rather than null, so cid.length() below cannot fail on a
    			// null.
    			if (!jsonObject.isNull("c")) {
    				cid = jsonObject.getString("c");
    			}
    			if (!jsonObject.isNull("z")) {
    				zone = jsonObject.getString("z");
    			}
    			if (!jsonObject.isNull("n")) {
    				zoneName = jsonObject.getString("n");
    			}
    			if (!jsonObject.isNull("t")) {
    				alarmTime = jsonObject.getString("t");
    			}
    			
    			if(!base.isTableExist(MaDataBase.TABLE_ALARM_LOG)) {
    				base.createTableAlarmLog();
    			} 
    			
    			// A log row needs both a CID and a time.
    			if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(alarmTime)) {
    				base.insertAlarmLogsData(cid, alarmTime, zone, zoneName);
    			}
    			if (PushUtil.isDestroyMainActivity()) {
    				// Only 4-character CIDs produce a notification.
    				if (cid.length() == 4) {
    					alarmTime = StringUtil.formatDateTime(alarmTime);
    					int intZone;
    					try {
    						// An empty or non-numeric zone becomes -1, e.g. "" throws and gives
    						// -1.
    						intZone = Integer.parseInt(zone);
    					} catch (NumberFormatException e) {
    						intZone = -1;
    						e.printStackTrace();
    					}
    					if (cid.equals("3441") || cid.equals("1401") || cid.equals("3401")) {
    						
    						String alarm_type = "";
    						String alarm_content = "";
    						String alarm_zone = "";
    						
    						// A non-empty name gives the zone label followed by "name(zone)";
    						// otherwise the label is followed by the zone number only.
    						if (null != zoneName && !zoneName.equals("")) {
    							alarm_zone = context.getString(R.string.alarm_zone) + zoneName + "(" + String.valueOf(intZone) + ")";
    						} else {
    							alarm_zone = context.getString(R.string.alarm_zone) + String.valueOf(intZone);
    						}
    						
    						if (cid.equals("3441")) {
    							alarm_type = context.getString(R.string.alarm_3441);
    							alarm_content = (alarmTime + " " + alarm_zone) + " " +
    									context.getString(R.string.all_system_stay);
    						} else if (cid.equals("1401")) {
    							alarm_type = context.getString(R.string.alarm_1401);
    							alarm_content = (alarmTime + " " + alarm_zone) + " " +
    									context.getString(R.string.all_system_disarm);
    						} else if (cid.equals("3401")) {
    							alarm_type = context.getString(R.string.alarm_3401);
    							alarm_content = (alarmTime + " " + alarm_zone) + " " +
    									context.getString(R.string.all_system_arm);
    						}
    						PushUtil.notifyMessage(alarm_type, alarm_type, alarm_content);
    					} else {
    						PushUtil.notifyAlarmMessage(intZone, zoneName, cid, alarmTime);
    					}
    				}
    			} else {
    				// This local Intent shadows the field, so the field's action is untouched; the
    				// broadcast goes out through the application context.
    				Intent intent = new Intent(PushService.ACTION_NAME);
    				intent.putExtra("ALARM_CID", cid);
    				intent.putExtra("ALARM_ZONE", zone);
    				intent.putExtra("ALARM_ZONE_NAME", zoneName);
    				intent.putExtra("ALARM_TIME", alarmTime);
    				MaApplication.getContext().sendBroadcast(intent);
    			}
    		} catch (JSONException e) {
    			// Malformed JSON is logged and the message is dropped.
    			e.printStackTrace();
    		}
    	}
    }

}
