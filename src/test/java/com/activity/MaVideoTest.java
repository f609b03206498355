/*
 * Checks the live video screen and the screens that show its output: snapshots and recordings
 * written to the app's picture and video folders, their listing and deletion, and a push alarm
 * opening the camera tied to the alarm's zone. Each test starts with the camera link running and
 * the app marked as in front, and tearDown clears the cameras and destroys the link. The player
 * helper takes the VideoSurface from the first slot of layout_video, which the live, replay and
 * alarm screens all use. files sorts a folder's listing, so counts and indexes are stable.
 */
package com.activity;

import static com.alrario.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alrario.MaApplication;
import com.alrario.R;
import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructIpcInfo;
import com.view.VideoSurface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Live view with snapshot and recording, pictures and recordings deleted, the alarm's camera. */
@RunWith(RobolectricTestRunner.class)
public class MaVideoTest {
	/**
	 * The camera every test plays or ties to an alarm zone.
	 */
	private static final String DID = "FOUS-000001-ABCDE";

	@Before
	public void setUp() {
		// the camera link is up (as after login); screens don't start the panel link
		MaApplication.setIsAppOnForeground(true);
		NetManageAll.getSingleton().init();
		NetManageAll.getSingleton().startRun();
	}

	@After
	public void tearDown() {
		NetManageAll.getSingleton().clearAllDeviceIpc();
		NetManageAll.getSingleton().destroy();
	}

	private static VideoSurface player(Activity activity) {
		// The surface must be the first child of the first child of layout_video, or the casts
		// fail.
		return (VideoSurface) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.layout_video)).getChildAt(0)).getChildAt(0);
	}

	private static File[] files(String dir) {
		// The folder must exist: listFiles gives null otherwise and the sort throws.
		File[] files = new File(dir).listFiles();
		// Sorting by path gives a stable order, so 1.bmp, 2.bmp and 3.bmp index as 0, 1 and 2.
		Arrays.sort(files);
		return files;
	}

	private static void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted, such as deleting and refreshing
		// the list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void snapshotAndRecordingCreatedAndListed() {
		MaVideoManageMultiDevActivity video = Robolectric.buildActivity(MaVideoManageMultiDevActivity.class,
				new Intent().putExtra("DID", DID)).setup().get();
		// Idled so the player has started before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		VideoSurface player = player(video);
		assertTrue(player.isPlay());
		// A snapshot, then a recording started and stopped; each leaves one file, counted below.
		video.findViewById(R.id.btn_pic_screen).performClick();
		video.findViewById(R.id.btn_mode_record).performClick();
		assertTrue(player.isRecord());
		video.findViewById(R.id.btn_mode_record).performClick();
		assertFalse(player.isRecord());
		assertEquals(1, files(MaApplication.getPicPath()).length);
		assertEquals(1, files(MaApplication.getLocalVideoPath()).length);

		// The grid and local replay screens list those folders, so each shows one item.
		Activity grid = Robolectric.setupActivity(MaImageGridViewActivity.class);
		assertEquals(1, ((AdapterView<?>) grid.findViewById(R.id.gv_picture)).getAdapter().getCount());
		Activity replay = Robolectric.setupActivity(MaLocalReplayActivity.class);
		ListView lvReplay = (ListView) replay.findViewById(R.id.lv_local_video);
		assertEquals(1, lvReplay.getAdapter().getCount());
		// Choosing the recording plays it in the replay screen's own player.
		lvReplay.performItemClick(null, 0, 0);
		assertTrue(player(replay).isPlay());
	}

	@Test
	public void oneLivePlayerThroughPauseAndStop() {
		ActivityController<MaVideoManageMultiDevActivity> controller = Robolectric.buildActivity(MaVideoManageMultiDevActivity.class,
				new Intent().putExtra("DID", DID)).setup();
		MaVideoManageMultiDevActivity video = controller.get();
		// setPlayback switches the title to replay; the lifecycle steps below must bring the live
		// view back.
		video.setPlayback();
		assertEquals(video.getString(R.string.video_title_replay), text(video, R.id.tv_title));
		// an alarm dialog over the live view
		controller.pause().resume();
		// Pausing and resuming must not add a second player to layout_video.
		assertEquals(1, ((ViewGroup) video.findViewById(R.id.layout_video)).getChildCount());
		// A full stop and restart also leaves one player, with the live title and the stream
		// playing again.
		controller.pause().stop().restart().resume();
		assertEquals(1, ((ViewGroup) video.findViewById(R.id.layout_video)).getChildCount());
		assertEquals(DID, text(video, R.id.tv_title));
		assertTrue(player(video).isPlay());
	}

	@Test
	public void picturesAndRecordingsDeleted() throws Exception {
		// Empty files are enough, since only names and counts are checked.
		for (String name : new String[] {"1.bmp", "2.bmp", "3.bmp"}) {
			new FileOutputStream(new File(MaApplication.getPicPath(), name)).close();
		}
		for (String name : new String[] {"1.h264", "2.h264"}) {
			new FileOutputStream(new File(MaApplication.getLocalVideoPath(), name)).close();
		}
		// one picture in the pager
		File[] pictures = files(MaApplication.getPicPath());
		// The pager takes all paths and a starting position; position 1 is 2.bmp in sorted order.
		ArrayList<String> listPath = new ArrayList<String>();
		for (File file : pictures) {
			listPath.add(file.getPath());
		}
		Activity page = Robolectric.buildActivity(MaImagePageViewActivity.class, new Intent()
				.putExtra("IMAGE_POSITION", 1).putStringArrayListExtra("IMAGE_PATH", listPath)).setup().get();
		page.findViewById(R.id.btn_right).performClick();
		// On this dialog the negative button confirms, so the middle picture is deleted.
		clickDialog(R.id.btn_negative);
		assertFalse(pictures[1].exists());
		page.findViewById(R.id.btn_back).performClick();
		// Going back returns the two remaining paths.
		assertEquals(2, shadowOf(page).getResultIntent().getStringArrayListExtra("IMAGE_PATH").size());
		// the rest in the grid: select all, delete
		Activity grid = Robolectric.setupActivity(MaImageGridViewActivity.class);
		// The grid's menu is a private popup, reached by reflection.
		PopupWindow popup = ReflectionHelpers.getField(grid, "m_popupCtrl");
		popup.getContentView().findViewById(R.id.layout_select_all).performClick();
		popup.getContentView().findViewById(R.id.layout_delete).performClick();
		// Here the positive button confirms.
		clickDialog(R.id.btn_positive);
		assertEquals(0, files(MaApplication.getPicPath()).length);
		assertEquals(0, ((AdapterView<?>) grid.findViewById(R.id.gv_picture)).getAdapter().getCount());
		// recordings: edit menu select all, delete
		Activity replay = Robolectric.setupActivity(MaLocalReplayActivity.class);
		ListView lvMenu = ((PopupWindow) ReflectionHelpers.getField(replay, "mPopupEdit")).getContentView().findViewById(R.id.popup_edit_area_listview);
		// Menu items 1 and 3 are clicked in that order, and the dialog's negative button confirms.
		lvMenu.performItemClick(null, 1, 1);
		lvMenu.performItemClick(null, 3, 3);
		clickDialog(R.id.btn_negative);
		assertEquals(0, files(MaApplication.getLocalVideoPath()).length);
		assertEquals(0, ((ListView) replay.findViewById(R.id.lv_local_video)).getAdapter().getCount());
	}

	@Test
	public void alarmVideoOpensZoneCamera() throws Exception {
		StructIpcInfo info = new StructIpcInfo();
		info.setDid(DID);
		info.setZone("3");
		// The camera is stored for zone 3 under the logged-in user, so the alarm can find it.
		new MaDataBase(RuntimeEnvironment.getApplication()).insertIpcListData(MaApplication.getLoginUserId(), Arrays.asList(info));
		// the alarm sound: a chosen file, which Robolectric's player is told exists
		File sound = new File(MaApplication.getRootPath(), "alarm.wav");
		new FileOutputStream(sound).close();
		MaApplication.saveAlarmSoundPath(sound.getPath());
		// Every data source is reported as playable, so the alarm sound can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());

		// The alarm names zone 3, matching the stored camera.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MaApplication.ACTION_PUSH_NAME)
				.putExtra("ALARM_CID", "1131").putExtra("ALARM_ZONE", "3").putExtra("ALARM_TIME", "2024.01.02.03.04.05"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		// Other activities may be started first, so started intents are skipped until the alarm
		// video one; if none is left, getNextStartedActivity returns null and the loop throws.
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (!intent.getComponent().getClassName().equals(MaAlarmVideoActivity.class.getName()));
		assertEquals("ALARM", intent.getStringExtra("FROM_ACTIVITY"));
		// The screen is built from the captured intent so it sees the same extras.
		Activity video = Robolectric.buildActivity(MaAlarmVideoActivity.class, intent).setup().get();
		assertEquals(DID, text(video, R.id.tv_title));
		assertTrue(player(video).isPlay());
	}
}
