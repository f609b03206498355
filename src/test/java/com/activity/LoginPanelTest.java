/*
 * Robolectric tests that drive the account, create, login, splash, main and settings screens
 * through clicks and check what they leave behind. The checks cover rows in the account table,
 * MaApplication's login state, the CtrlManage link handle, toasts, and the values m_panel holds.
 * Tab hosting goes through the ShadowTabs shadows. Tests that need a live link first call loggedIn
 * with the device type that picks the device tab.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alrario.AppTest;
import com.alrario.MaApplication;
import com.alrario.R;
import com.database.MaDataBase;
import com.seldeto.manage.CtrlManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Accounts, login, saved login, main tabs and arm state, log out, against the panel stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTabs.class, ShadowTabs.Host.class, ShadowTabs.Spec.class})
public class LoginPanelTest extends AppTest {
	private MaDataBase m_db;

	// The account table is created before each test, and the asserts on row id 1 expect the first
	// account added to get id 1.
	@Before
	public void setUp() {
		m_db = new MaDataBase(RuntimeEnvironment.getApplication());
		m_db.createTableAccount();
	}

	/** What a finished login leaves: the saved login and a running link. */
	private void loggedIn(int s32DevType) {
		saveLogin();
		// The saved device type decides the device tab: 0 gives MaIndexActivity and 2 gives
		// MaIndexExActivity in the tests below.
		MaApplication.saveLoginDevType(s32DevType);
		login();
	}

	// Builds the expected tv_status text: the status prefix followed by the state's caption.
	private static String status(Activity activity, int resId) {
		return activity.getString(R.string.device_index_status) + activity.getString(resId);
	}

	// Saving with empty fields only shows a toast and writes no row. The scan is started with
	// ACTIVITY_CLASS 2, and its result extras fill the other fields before the account name is
	// typed. The port extra "18034" is read back from the table as the integer 18034.
	@Test
	public void createRefusesEmptyFieldAndSavesScannedAccount() {
		MaAccountActivity account = Robolectric.setupActivity(MaAccountActivity.class);
		account.findViewById(R.id.btn_right).performClick();
		MaCreateActivity create = Robolectric.buildActivity(MaCreateActivity.class,
				shadowOf(account).getNextStartedActivity()).setup().get();
		create.findViewById(R.id.btn_right).performClick();
		assertTrue(toast(R.string.all_content_null));
		assertEquals(0, m_db.fetchAllAccountData().getCount());

		create.findViewById(R.id.btn_scan_code).performClick();
		Intent scan = shadowOf(create).getNextStartedActivity();
		assertEquals(2, scan.getIntExtra(MaCaptureActivity.ACTIVITY_CLASS, 0));
		shadowOf(create).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("Ip", "127.0.0.1")
				.putExtra("Port", "18034").putExtra("Id", "admin").putExtra("Pwd", "123456"));
		((EditText) create.findViewById(R.id.edt_account)).setText("Home");
		create.findViewById(R.id.btn_right).performClick();
		assertTrue(create.isFinishing());
		Cursor cursor = m_db.fetchAccountData(1);
		assertEquals("Home", cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
		assertEquals(18034, cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT)));
		assertEquals("123456", cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
	}

	// A list item click starts the editor with the row id as ACCOUNT_EDIT, and saving a new name
	// updates that same row. A long click followed by a confirm deletes the row from both the
	// table and the list adapter.
	@Test
	public void accountEditAndDelete() {
		long s64Id = addAccount("Home", "123456");
		MaAccountActivity account = Robolectric.setupActivity(MaAccountActivity.class);
		ListView lv = (ListView) account.findViewById(R.id.lv_account);
		lv.performItemClick(null, 0, s64Id);
		Intent edit = shadowOf(account).getNextStartedActivity();
		assertEquals(s64Id, edit.getIntExtra("ACCOUNT_EDIT", 0));
		MaCreateActivity create = Robolectric.buildActivity(MaCreateActivity.class, edit).setup().get();
		assertEquals("Home", text(create, R.id.edt_account));
		((EditText) create.findViewById(R.id.edt_account)).setText("Office");
		create.findViewById(R.id.btn_right).performClick();
		Cursor cursor = m_db.fetchAccountData((int) s64Id);
		assertEquals("Office", cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, s64Id);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertEquals(0, m_db.fetchAllAccountData().getCount());
		assertEquals(0, lv.getAdapter().getCount());
	}

	// With two accounts the login screen starts on "Other". Picking position 0 in the account
	// popup switches to "Home", whose password lets the login open MaMainActivity and record its
	// port and row id 1.
	@Test
	public void loginWithPickedAccountOpensMain() throws Exception {
		addAccount("Home", "123456");
		addAccount("Other", "wrong");
		MaLoginActivity login = Robolectric.setupActivity(MaLoginActivity.class);
		assertEquals("Other", text(login, R.id.tv_userId));
		login.findViewById(R.id.layout_userId).performClick();
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_account);
		lv.performItemClick(null, 0, 1);
		assertEquals("Home", text(login, R.id.tv_userId));

		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MaMainActivity.class.getName(), opened(login));
		assertTrue(MaApplication.isLogin());
		assertEquals(m_s32Port, MaApplication.getLoginPort());
		assertEquals(1, MaApplication.getLoginDbKeyId());
	}

	// With the panel reseeded to Mode 0, login still completes and the saved login mode stays
	// false.
	@Test
	public void loginToLanPanelKeepsModeOff() throws Exception {
		reseed("<Mode>S32,0,1|1</Mode>", "<Mode>S32,0,1|0</Mode>");
		addAccount("Home", "123456");
		MaLoginActivity login = Robolectric.setupActivity(MaLoginActivity.class);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertFalse(MaApplication.getLoginMode());
	}

	// A wrong password ends with the login_fail toast and no started activity.
	@Test
	public void loginWithWrongPasswordFails() throws Exception {
		addAccount("Home", "wrong");
		MaLoginActivity login = Robolectric.setupActivity(MaLoginActivity.class);
		login.findViewById(R.id.btn_login).performClick();
		waitForToast(R.string.login_fail);
		assertEquals(null, shadowOf(login).peekNextStartedActivity());
	}

	// An empty password is refused before any link is set up. The toast shows at once with no
	// wait, and the CtrlManage handle stays 0.
	@Test
	public void loginWithEmptyPasswordDoesNotConnect() {
		addAccount("Home", "123456");
		MaLoginActivity login = Robolectric.setupActivity(MaLoginActivity.class);
		((EditText) login.findViewById(R.id.edv_psw)).setText("");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(toast(R.string.login_fail));
		assertEquals(0, CtrlManage.getSingleton().getManage());
	}

	// With a saved login, the splash opens MaMainActivity after two seconds of main-looper time
	// and leaves a live link handle.
	@Test
	public void splashWithSavedLoginRestoresLinkAndOpensMain() {
		saveLogin();
		MaSplashActivity splash = Robolectric.setupActivity(MaSplashActivity.class);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(MaMainActivity.class.getName(), opened(splash));
		assertTrue(CtrlManage.getSingleton().getManage() != 0);
	}

	// The panel's push comes before the taps. Arming and disarming are awaited through the status
	// text. Clearing the alarm shows a success toast while the panel's DevStatus reads
	// "TYP,ARM|0".
	@Test
	public void deviceTabFollowsArmStatePushedByPanel() throws Exception {
		loggedIn(0);
		ActivityController<MaMainActivity> main = Robolectric.buildActivity(MaMainActivity.class).setup();
		Activity index = main.get().getLocalActivityManager().getCurrentActivity();
		assertTrue(index instanceof MaIndexActivity);
		pushFromPanel("1401", 0, "");
		index.findViewById(R.id.btn_leaveDefense).performClick();
		waitFor(() -> text(index, R.id.tv_status).equals(status(index, R.string.all_system_arm)));
		index.findViewById(R.id.btn_clearAlarm).performClick();
		waitForToast(R.string.all_ctrl_success);
		assertEquals("TYP,ARM|0", m_panel.getValue("GetAlarmStatus", "DevStatus"));
		index.findViewById(R.id.btn_cancelDefense).performClick();
		waitFor(() -> text(index, R.id.tv_status).equals(status(index, R.string.all_system_disarm)));
	}

	// Device type 2 shows the multi-area tab with no area 3 button. After tapping area 2's button,
	// stay applies to area 1 alone: area 2 keeps arm both on screen and in m_panel, and Area3
	// never gets a value.
	@Test
	public void multiAreaDeviceTabSetsPickedAreasOnly() throws Exception {
		loggedIn(2);
		Activity index = Robolectric.buildActivity(MaMainActivity.class).setup().get().getLocalActivityManager().getCurrentActivity();
		assertTrue(index instanceof MaIndexExActivity);
		waitFor(() -> text(index, R.id.tv_area).contains("Area 2: " + index.getString(R.string.all_system_arm)));
		assertEquals(View.GONE, index.findViewById(R.id.ibtn_area_3).getVisibility());
		index.findViewById(R.id.ibtn_area_2).performClick();
		index.findViewById(R.id.btn_stayDefense).performClick();
		waitFor(() -> text(index, R.id.tv_area).contains("Area 1: " + index.getString(R.string.all_system_stay)));
		assertTrue(text(index, R.id.tv_area).contains("Area 2: " + index.getString(R.string.all_system_arm)));
		assertEquals("TYP,ARM|0", m_panel.getValue("GetAreaStatus", "Area2"));
		assertEquals("TYP,DISARM|1", m_panel.getValue("GetAreaStatus", "DevStatus"));
		assertEquals(null, m_panel.getValue("GetAreaStatus", "Area3"));
	}

	// Tab 2 is settings. Confirming quit clears the login and finishes the activity.
	@Test
	public void helpTabLogoutEndsSession() throws Exception {
		loggedIn(0);
		MaMainActivity main = Robolectric.buildActivity(MaMainActivity.class).setup().get();
		((android.widget.TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		Activity setting = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(setting instanceof MaSettingActivity);
		// the clean-up task would end the process (System.exit): keep it from running
		ShadowPausedAsyncTask.overrideExecutor(r -> { });
		setting.findViewById(R.id.layout_quit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		waitFor(() -> !MaApplication.isLogin());
		assertTrue(setting.isFinishing());
	}

	// An empty process list makes the app count as in the background on stop, which drops the link
	// handle to 0. Coming back to the front sets up a new handle.
	@Test
	public void backgroundTakesLinkDownAndFrontSetsItUp() {
		loggedIn(0);
		ActivityController<MaIndexActivity> index = Robolectric.buildActivity(MaIndexActivity.class).setup();
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		index.pause().stop();
		assertEquals(0, CtrlManage.getSingleton().getManage());
		assertFalse(MaApplication.getIsAppForeground());
		index.restart().start().resume();
		assertTrue(CtrlManage.getSingleton().getManage() != 0);
	}

	// Device type 1 is set before the settings screen opens. The reboot needs a confirm, after
	// which the success toast is awaited.
	@Test
	public void rebootAfterConfirmShowsResult() throws Exception {
		loggedIn(0);
		MaApplication.setDevType(1);
		MaSettingActivity setting = Robolectric.setupActivity(MaSettingActivity.class);
		setting.findViewById(R.id.layout_reboot).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		waitForToast(R.string.setting_reboot_success);
	}
}
