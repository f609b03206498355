/*
 * Exercises the camera list and LAN search screens against a panel on the loopback link, using
 * AppTest's helpers for login, waiting and reading rows. Tests that need a running link call
 * linkUp, which logs in and then starts the camera link. Each test drives the screens and checks
 * the outcome in up to three places: the list view, the app's database through dbCameras, and the
 * panel's own camera list through panelCameras. tearDown clears the cameras and destroys the link
 * manager after each test.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alrario.AppTest;
import com.alrario.MaApplication;
import com.alrario.R;
import com.database.MaDataBase;
import com.seldeto.manage.CtrlManage;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructDocument;
import com.tech.struct.StructIpcInfo;
import com.tech.xml.XmlDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The cameras list (login, add, edit, delete) and the LAN search, against the panel stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MaIpcListActivityTest extends AppTest {

	/**
	 * Runs after every test, including the one that logs in through the login screen rather than
	 * linkUp.
	 */
	@After
	public void tearDown() {
		NetManageAll.getSingleton().clearAllDeviceIpc();
		NetManageAll.getSingleton().destroy();
	}

	/** The link of a finished login: control link to the panel, camera link running. */
	private void linkUp() {
		// login comes first so the control link exists; the camera link is then initialised and
		// started, in that order.
		login();
		NetManageAll.getSingleton().init();
		NetManageAll.getSingleton().startRun();
	}

	/** "did zone" of each camera in the app's database. */
	private static List<String> dbCameras() {
		List<String> list = new ArrayList<String>();
		// Read for the user admin; an empty list means the database holds no camera for that user.
		for (StructIpcInfo info : new MaDataBase(RuntimeEnvironment.getApplication()).fetchIpcListDataWithUser("admin")) {
			list.add(info.getDid() + " " + info.getZone());
		}
		return list;
	}

	/** "did zone" of each camera in the panel's list, asked for through the control link. */
	private static List<String> panelCameras() throws Exception {
		// The reply arrives on another thread, so it is handed over through a blocking queue.
		BlockingQueue<StructDocument> queue = new LinkedBlockingQueue<StructDocument>();
		// The reply handler gets its own HandlerThread so messages are delivered while this thread
		// blocks on the queue.
		HandlerThread thread = new HandlerThread("list");
		thread.start();
		// The callback keeps only messages with what 41222 whose document's last label is IpcList;
		// since queue.add returns true, such a message is reported as handled and any other as
		// not.
		CtrlManage.getSingleton().reqListbyName(new Handler(thread.getLooper(), msg -> msg.what == 41222
				&& "IpcList".equals(((StructDocument) msg.obj).getLastLabel()) && queue.add((StructDocument) msg.obj)), 0, "IpcList");
		// Waits up to ten seconds; on timeout doc is null and getDocument below throws, failing
		// the test.
		StructDocument doc = queue.poll(10, TimeUnit.SECONDS);
		// quit stops the looper so the thread does not outlive the call.
		thread.quit();
		List<String> list = new ArrayList<String>();
		for (HashMap<String, String> map : XmlDevice.parseMultilList(doc.getDocument(), "IpcList").getList()) {
			// getStrResult reduces each stored value to the plain text the tests compare, joined
			// as "did zone".
			list.add(XmlDevice.getStrResult(map.get("Did")) + " " + XmlDevice.getStrResult(map.get("Zone")));
		}
		return list;
	}

	/** Fills the open camera dialog's fields (null keeps one) and confirms. */
	private static void confirmEdit(String... values) {
		// The dialog's view is expected to hold one EditText per value as direct children, in the
		// order the values are passed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup layout = (ViewGroup) shadowOf(dialog).getView();
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				((EditText) layout.getChildAt(i)).setText(values[i]);
			}
		}
		// The effect of confirming is not visible at once, so callers wait for it afterwards.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void loginListsPanelCamerasOnline() throws Exception {
		// The account must be stored first so the login screen has one to log into.
		addAccount("Home", "123456");
		MaLoginActivity login = Robolectric.setupActivity(MaLoginActivity.class);
		login.findViewById(R.id.btn_login).performClick();
		// Login counts as done once the screen starts its next activity.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		ListView lv = (ListView) Robolectric.setupActivity(MaIpcListActivity.class).findViewById(R.id.lv_setting_system);
		// The list comes from the panel at login, so exactly its one camera is expected.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("FOUS-000001-ABCDE", text(row(lv, 0), R.id.tv_name));
		// Online status comes later than the name, so it is waited for.
		waitFor(() -> text(row(lv, 0), R.id.tv_status).equals(lv.getContext().getString(R.string.all_online)));
	}

	@Test
	public void addEditDeleteChangePanelAndDatabase() throws Exception {
		linkUp();
		MaIpcListActivity list = Robolectric.setupActivity(MaIpcListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_setting_system);
		// add the camera a LAN search found
		list.findViewById(R.id.btn_right).performClick();
		// Item 0 of the add menu opens the LAN search screen, checked next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent search = shadowOf(list).getNextStartedActivity();
		assertEquals(MaSearchDeviceActivity.class.getName(), search.getComponent().getClassName());
		// The search result is fed back as if a camera were chosen, which opens the camera dialog.
		shadowOf(list).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("DID_XMLVAL", "STR,17|FOUS-000002-FGHIJ"));
		// Only the third and fourth fields are typed, 123456 and zone 2; the first two keep what
		// the dialog filled from the result.
		confirmEdit(null, null, "123456", "2");
		waitFor(() -> dbCameras().contains("FOUS-000002-FGHIJ 2"));
		assertEquals("FOUS-000002-FGHIJ", text(row(lv, 0), R.id.tv_name));
		assertTrue(panelCameras().contains("FOUS-000002-FGHIJ 2"));
		// edit its zone
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		confirmEdit(null, null, null, "5");
		waitFor(() -> dbCameras().contains("FOUS-000002-FGHIJ 5"));
		assertTrue(text(row(lv, 0), R.id.tv_content).endsWith("5"));
		assertTrue(panelCameras().contains("FOUS-000002-FGHIJ 5"));
		// delete it after confirming
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Deletion asks for confirmation, and the dialog's positive button goes ahead.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		waitFor(() -> dbCameras().isEmpty());
		assertEquals(0, lv.getAdapter().getCount());
		// The panel keeps only the camera it held before the test.
		assertEquals("[FOUS-000001-ABCDE 1]", panelCameras().toString());
	}

	@Test
	public void searchListsPanelCameras() throws Exception {
		linkUp();
		MaSearchDeviceActivity search = Robolectric.setupActivity(MaSearchDeviceActivity.class);
		ListView lv = (ListView) search.findViewById(R.id.lv_list);
		// Both cameras the panel reports are waited for, since search results arrive later.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// the details of the first one
		row(lv, 0).findViewById(R.id.btn_info).performClick();
		// The details dialog of a camera lists four entries.
		assertEquals(4, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).getAdapter().getCount());
		// choosing the second returns it
		lv.performItemClick(null, 1, 1);
		// The chosen row comes back in the same DID_XMLVAL form the list screen receives.
		assertEquals("STR,17|FOUS-000002-FGHIJ", shadowOf(search).getResultIntent().getStringExtra("DID_XMLVAL"));
	}

	@Test
	public void searchDetailsAreOfTheRowShown() throws Exception {
		// the first camera found is of another type, so it is not listed
		reseed("<DevType>S32,0,255|1</DevType>", "<DevType>S32,0,255|2</DevType>");
		linkUp();
		MaSearchDeviceActivity search = Robolectric.setupActivity(MaSearchDeviceActivity.class);
		ListView lv = (ListView) search.findViewById(R.id.lv_list);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		row(lv, 0).findViewById(R.id.btn_info).performClick();
		// The details hold the listed camera's id rather than the first one found, so they follow
		// the row and not the search order.
		assertEquals("FOUS-000002-FGHIJ", text(row((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview), 0), R.id.tv_content));
	}
}
