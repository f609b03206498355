/*
 * Drives the alarm paths end to end: the panel push link via PushService, FCM data messages, the
 * Tencent receiver and the push broadcast. For each it checks the alarm log table, the alarm
 * dialog activity, the notification and the sound. When the double-push flag is on, a repeated
 * alarm id from any channel is logged and shown only once. Tests that fake a process list with
 * only the ":remote" process cover the notification path and the restart activity's routing from
 * it. The alarm log and alarm sound screens are also checked against the database and the saved
 * sound path. Each test logs in and marks the app as in the foreground before it starts.
 */
package com.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.widget.ListView;

import com.activity.MaAlarmLogsActivity;
import com.activity.MaAlarmVideoActivity;
import com.activity.MaDeviceAlarmDialogActivity;
import com.activity.MaMainActivity;
import com.activity.MaRestartAppActivity;
import com.activity.MaSettingActivity;
import com.activity.MaSettingAlarmSoundActivity;
import com.activity.MaSplashActivity;
import com.alrario.AppTest;
import com.alrario.MaApplication;
import com.alrario.R;
import com.database.MaDataBase;
import com.google.FcmMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tech.custom.PopupListView;
import com.tech.define.AppDef;
import com.tech.struct.StructIpcInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Alarm pushes from the panel stand-in, FCM data messages, notifications, the alarm screens and log. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushTest extends AppTest {
	/**
	 * The application context shared by every system service and database call below.
	 */
	private final Application m_app = RuntimeEnvironment.getApplication();
	private MaDataBase m_db;

	@Before
	public void setUp() {
		// Gives every media source a 1000 ms length so ShadowMediaPlayer can play whatever sound
		// the app opens.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		saveLogin();
		MaApplication.setIsAppOnForeground(true);
		// Opens the same database the app writes alarm logs to, so tests read what it stored.
		m_db = new MaDataBase(m_app);
	}

	/** The Alarm message as the push link hands it to PushService. */
	private void pushLink(String strAid, String strCid, int s32Zone) {
		// Built once and reused by later pushLink calls in the same test.
		if (m_pushService == null) {
			m_pushService = Robolectric.buildService(PushService.class).create().get();
		}
		// The Aid length comes from the string, so "77" becomes STR,2|77; Cid assumes four
		// characters.
		m_pushService.XPCallBack(("<Root><Host><Alarm><Aid>STR," + strAid.length() + "|" + strAid + "</Aid><Cid>STR,4|" + strCid
				+ "</Cid><Zone>S32,0,999|" + s32Zone + "</Zone><ZoneName>STR,4|Hall</ZoneName><Time>STR,19|2024.05.06.07.08.09</Time>"
				+ "<Err>ERR|00</Err></Alarm></Host></Root>").getBytes(StandardCharsets.UTF_8));
		// Runs the work PushService posts to the main looper before the test checks it.
		ShadowLooper.idleMainLooper();
	}

	/** Only the push service's own process is left: the main screen is gone. */
	private void onlyRemoteProcess() {
		// A process named after the package plus ":remote", with this pid, is listed as the only
		// one running.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
				m_app.getPackageName() + ":remote", android.os.Process.myPid(), null);
		shadowOf((ActivityManager) m_app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
	}

	private Notification notification() {
		return shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(AppDef.NOTIFICATION_ALARM_ID);
	}

	private Intent route(Intent intent) {
		Activity restart = Robolectric.buildActivity(MaRestartAppActivity.class, intent).setup().get();
		// The restart screen forwards and finishes at once; the activity it started is its routing
		// decision.
		assertTrue(restart.isFinishing());
		return shadowOf(restart).getNextStartedActivity();
	}

	private Intent nextActivity() {
		return shadowOf(m_app).getNextStartedActivity();
	}

	@Test
	public void pushedAlarmIsLoggedAndOpensAlarmDialog() throws Exception {
		pushFromPanel("1131", 3, "Door");
		Cursor c = m_db.fetchAllAlarmLogsDataSortByTime();
		c.moveToFirst();
		// The single pushed alarm is the first row, with its CID and zone name.
		assertEquals("1131", c.getString(c.getColumnIndex(MaDataBase.KEY_ALARM_CID)));
		assertEquals("Door", c.getString(c.getColumnIndex(MaDataBase.KEY_ALARM_ZONE_NAME)));

		Intent intent = nextActivity();
		assertEquals(MaDeviceAlarmDialogActivity.class.getName(), intent.getComponent().getClassName());
		Activity dialog = Robolectric.buildActivity(MaDeviceAlarmDialogActivity.class, intent).setup().get();
		// The zone line joins the zone label, the name and the zone number in brackets.
		assertEquals(m_app.getString(R.string.alarm_zone) + "Door(3)", text(dialog, R.id.tv_content));
		assertTrue(text(dialog, R.id.tv_alarm).endsWith(m_app.getString(R.string.alarm_1131)));
		// The time shows with dashes and a space, not the stored dots.
		assertTrue(text(dialog, R.id.tv_time).matches(".*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The dialog vibrates until OK closes it.
		assertTrue(shadowOf((Vibrator) m_app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void duplicateAidIsDropped() {
		// Turns on the check that drops alarms whose id was already seen.
		MaApplication.setIsDoublePush(true);
		pushLink("77", "1131", 3);
		// The first copy of id 77 is logged and opens the dialog.
		assertEquals(1, rows());
		assertEquals(MaDeviceAlarmDialogActivity.class.getName(), nextActivity().getComponent().getClassName());

		Map<String, String> data = new HashMap<String, String>();
		data.put("a", "77");
		data.put("c", "1131");
		data.put("z", "3");
		data.put("t", "2024.05.06.07.08.09");
		// The same id 77 arriving by FCM, and once more by the panel, adds no row and starts no
		// activity.
		Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
		pushLink("77", "1131", 3);
		assertEquals(1, rows());
		assertNull(nextActivity());

		// a new id that the Tencent channel brings first is shown there, and the panel's copy is dropped
		new XinGePushReceiver().onTextMessage(m_app, new XGPushTextMessage("{\"a\":\"78\",\"c\":\"1131\",\"z\":\"3\",\"t\":\"2024.05.06.07.08.09\"}"));
		ShadowLooper.idleMainLooper();
		// Id 78 is new, so the Tencent copy is logged and shown.
		assertEquals(2, rows());
		assertEquals(MaDeviceAlarmDialogActivity.class.getName(), nextActivity().getComponent().getClassName());
		pushLink("78", "1131", 3);
		assertEquals(2, rows());
		assertNull(nextActivity());
	}

	@Test
	public void unreadableCustomSoundPlaysTheDefault() throws Exception {
		// Opening this path throws, so the saved custom sound cannot be played.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/gone.mp3"), new IOException("gone"));
		MaApplication.saveAlarmSoundPath("/sdcard/gone.mp3");
		pushFromPanel("1131", 3, "Door");
		// Reads the static player by reflection; playing means a default sound took over.
		java.lang.reflect.Field f = MaApplication.class.getDeclaredField("m_mediaPlay");
		f.setAccessible(true);
		assertTrue(((MediaPlayer) f.get(null)).isPlaying());
	}

	@Test
	public void alarmSwitchOffInHelpTabStopsPopups() throws Exception {
		MaSettingActivity setting = Robolectric.setupActivity(MaSettingActivity.class);
		// Clicking the alarm switch in settings turns it off.
		setting.findViewById(R.id.sbtn_alarmSwitch).performClick();
		assertTrue(!MaApplication.getAlarmSwitch());
		pushFromPanel("1131", 3, "Door");
		// Alarms are still logged while the switch is off, but no dialog or notification appears.
		assertEquals(1, rows());
		assertNull(nextActivity());
		assertNull(notification());
		// nor a notification from the push process alone
		onlyRemoteProcess();
		pushLink("2", "1131", 3);
		assertEquals(2, rows());
		assertNull(notification());
	}

	@Test
	public void notificationWhenMainScreenGoneAndRestartRouting() {
		onlyRemoteProcess();
		pushLink("1", "1131", 3);
		assertEquals(1, rows());
		// The saved intent behind the notification's content intent is replayed through the
		// restart screen below.
		Intent intent = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals("VIDEO_ACTIVITY", intent.getStringExtra("TARGET_ACTIVITY"));
		assertEquals(3, intent.getIntExtra("ZONE", 0));
		// Without NEED_RESTART set to FALSE, routing starts at the splash screen.
		assertEquals(MaSplashActivity.class.getName(), route(intent).getComponent().getClassName());

		StructIpcInfo ipc = new StructIpcInfo();
		ipc.setDid("FOUS-000001-ABCDE");
		ipc.setZone("3");
		// A camera bound to zone 3 lets the video target find a DID for the alarm's zone.
		m_db.insertIpcListData("admin", Collections.singletonList(ipc));
		intent.putExtra("NEED_RESTART", "FALSE");
		Intent video = route(intent);
		assertEquals(MaAlarmVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("FOUS-000001-ABCDE", video.getStringExtra("DID"));
		// The MAIN_ACTIVITY target routes to the main screen instead.
		intent.putExtra("TARGET_ACTIVITY", "MAIN_ACTIVITY");
		assertEquals(MaMainActivity.class.getName(), route(intent).getComponent().getClassName());
	}

	@Test
	public void fcmDataMessageIsLoggedAndPopsUp() {
		MaApplication.setIsDoublePush(true);
		Intent token;
		// Skips other services started at launch until the instance-id event.
		do {
			token = shadowOf(m_app).getNextStartedService();
		} while (!"com.google.firebase.INSTANCE_ID_EVENT".equals(token.getAction()));
		Robolectric.buildService(com.google.FcmService.class, token).create().startCommand(0, 1);
		// Running that service stores a non-empty push token.
		assertTrue(MaApplication.getPushToken().length() > 0);

		Map<String, String> data = new HashMap<String, String>();
		data.put("a", "900");
		data.put("c", "1120");
		data.put("z", "5");
		data.put("n", "Garage");
		data.put("t", "2024.05.06.07.08.09");
		Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
		ShadowLooper.idleMainLooper();
		assertEquals(1, rows());
		Intent intent = nextActivity();
		assertEquals(MaDeviceAlarmDialogActivity.class.getName(), intent.getComponent().getClassName());
		// The zone number and name come from the "z" and "n" keys.
		assertEquals(5, intent.getIntExtra("ALARM_ZONE", 0));
		assertEquals("Garage", intent.getStringExtra("ALARM_ZONE_NAME"));
	}

	@Test
	public void receiverNotifiesArmStateInPushProcess() {
		onlyRemoteProcess();
		// CID 3441 with the zone passed as a string, sent while only the push process runs.
		m_app.sendBroadcast(new Intent("SmartPanel_PushServer").putExtra("ALARM_CID", "3441").putExtra("ALARM_ZONE", "2")
				.putExtra("ALARM_ZONE_NAME", "Hall").putExtra("ALARM_TIME", "2024.05.06.07.08.09"));
		ShadowLooper.idleMainLooper();
		Notification n = notification();
		// The title is the CID's alarm text.
		assertEquals(m_app.getString(R.string.alarm_3441), shadowOf(n).getContentTitle());
		// The text joins the reformatted time, the zone line and the stay text for 3441.
		assertEquals("2024-05-06 07:08:09 " + m_app.getString(R.string.alarm_zone) + "Hall(2) "
				+ m_app.getString(R.string.all_system_stay), shadowOf(n).getContentText());
	}

	@Test
	public void alarmLogNewestFirstAndDeleteAll() {
		m_db.createTableAlarmLog();
		m_db.insertAlarmLogsData("1131", "2024.05.06.07.08.09", "3", "Door");
		// A later time with an empty zone name.
		m_db.insertAlarmLogsData("1120", "2024.05.07.07.08.09", "5", "");
		MaAlarmLogsActivity logs = Robolectric.setupActivity(MaAlarmLogsActivity.class);
		ListView lv = (ListView) logs.findViewById(R.id.lv_setting_system);
		assertEquals(2, lv.getAdapter().getCount());
		// Sorted newest first, so the 1120 alarm from a day later is row 0.
		assertEquals("2024-05-07 07:08:09", text(row(lv, 0), R.id.tv_log_time));
		assertEquals(m_app.getString(R.string.alarm_1120), text(row(lv, 0), R.id.tv_log_title));
		// The older alarm shows as Door(3) on row 1.
		assertEquals(m_app.getString(R.string.alarm_zone) + "Door(3)", text(row(lv, 1), R.id.tv_log_content));

		logs.findViewById(R.id.btn_right).performClick();
		// Confirming delete-all empties both the list and the table.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(0, rows());
	}

	@Test
	public void alarmSoundIsSavedOnlyWhenSet() {
		// Columns of MediaStore audio rows, with one track whose file path is /music/bell.mp3.
		MatrixCursor tracks = new MatrixCursor(new String[] {"_id", "_display_name", "title", "duration", "artist", "_data"});
		tracks.addRow(new Object[] {1, "bell.mp3", "Bell", 1000, "Me", "/music/bell.mp3"});
		// Every query to the media authority returns this cursor, so the screen lists the one
		// track.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) { return tracks; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String sel, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
		});
		ActivityController<MaSettingAlarmSoundActivity> sound = Robolectric.buildActivity(MaSettingAlarmSoundActivity.class).setup();
		ListView lv = (ListView) sound.get().findViewById(R.id.lv_list);
		ListView popup = ((PopupListView) sound.get().findViewById(R.id.layout_popup)).getListView();
		lv.performItemClick(null, 0, 0);
		// Popup item 2 leaves the path empty when the screen stops.
		popup.performItemClick(null, 2, 2);
		sound.pause().stop();
		assertEquals("", MaApplication.getAlarmSoundPath());
		// The screen comes back through restart, start and resume before the next choice.
		sound.restart().start().resume();
		lv.performItemClick(null, 0, 0);
		// Popup item 0 saves the track's file path once the screen stops.
		popup.performItemClick(null, 0, 0);
		sound.pause().stop();
		assertEquals("/music/bell.mp3", MaApplication.getAlarmSoundPath());
	}
}
