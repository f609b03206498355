package com.alrario;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.database.MaDataBase;
import com.seldeto.api.PushCore;
import com.seldeto.manage.CtrlManage;
import com.server.PushService;
import com.tech.struct.StructAccount;
import com.tech.struct.StructNetInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import panel.PanelStandIn;

/** Tests' shared help: subclasses get the panel stand-in (seed.xml) on a free loopback port; waits and view helpers. */
public abstract class AppTest {
	protected PanelStandIn m_panel;
	protected int m_s32Port;
	/**
	 * Only pushFromPanel sets this. stopPanel closes its push handle when it is set.
	 */
	protected PushService m_pushService;

	@Before
	public void startPanel() throws Exception {
		m_panel = new PanelStandIn(new File("stubs/panel/seed.xml"));
		// Port 0 lets start pick a free port. Every later link and saved login uses the returned
		// m_s32Port.
		m_s32Port = m_panel.start(0);
		// a screen that sets the link up by itself reaches the stand-in, not the address in the code
		MaApplication.saveLoginIp("127.0.0.1");
		MaApplication.saveLoginPort(m_s32Port);
	}

	@After
	public void stopPanel() throws Exception {
		if (m_pushService != null) {
			// m_s64AlivePush is a private field, so it is read by reflection. Its long value is
			// the handle passed to XPCloseHandle.
			java.lang.reflect.Field f = PushService.class.getDeclaredField("m_s64AlivePush");
			f.setAccessible(true);
			PushCore.XPCloseHandle(f.getLong(m_pushService));
		}
		// CtrlManage is a singleton that outlives the test. It is stopped and closed before the
		// panel goes down, so the next test links afresh.
		CtrlManage.getSingleton().stopRun();
		CtrlManage.getSingleton().finalClose();
		m_panel.stop();
	}

	/** Starts the stand-in again on seed.xml with the first edits[i] in it made edits[i + 1], each pair in turn. */
	protected void reseed(String... edits) throws Exception {
		// The seed is read from the file each time, so edits from an earlier reseed call do not
		// pile up.
		String strSeed = new String(Files.readAllBytes(new File("stubs/panel/seed.xml").toPath()), "UTF-8");
		// edits come in pairs of search and replacement, and only the first match is replaced.
		// Both are quoted, so "|" and "$" stay literal. An odd count throws on the last search.
		for (int i = 0; i < edits.length; i += 2) {
			strSeed = strSeed.replaceFirst(Pattern.quote(edits[i]), Matcher.quoteReplacement(edits[i + 1]));
		}
		CtrlManage.getSingleton().stopRun();
		CtrlManage.getSingleton().finalClose();
		m_panel.stop();
		m_panel = new PanelStandIn(new ByteArrayInputStream(strSeed.getBytes("UTF-8")));
		// The new panel gets a new free port, which is saved as the login port. Callers must link
		// again to reach it.
		m_s32Port = m_panel.start(0);
		MaApplication.saveLoginPort(m_s32Port);
	}

	/** Points the control link at the stand-in. */
	protected void link() {
		StructNetInfo info = new StructNetInfo();
		info.setDomain("127.0.0.1");
		info.setPort(m_s32Port);
		CtrlManage.getSingleton().setNetInfo(info);
	}

	/** The link of a finished login. */
	protected void login() {
		MaApplication.setIsAppOnForeground(true);
		link();
		CtrlManage.getSingleton().login("admin", "123456");
	}

	/** The login settings a finished login saves. */
	protected void saveLogin() {
		MaApplication.saveLoginIp("127.0.0.1");
		MaApplication.saveLoginPort(m_s32Port);
		MaApplication.saveLoginUserPwd("123456");
		MaApplication.setIsLogin(true);
	}

	/** Login's setupPushService starts PushService; alarms pushed by the panel stand-in until one is logged. */
	protected void pushFromPanel(String strCid, int s32Zone, String strName) throws Exception {
		MaApplication.setupPushService();
		Intent intent;
		do {
			// Skips services queued before PushService, taking the next started one until its
			// component matches.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!new ComponentName(RuntimeEnvironment.getApplication(), PushService.class).equals(intent.getComponent()));
		m_pushService = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1).get();
		// the push link may not be up yet: the alarm is pushed again each second
		long[] s64Next = {0};
		waitFor(() -> {
			// Pushes at most once a second, while waitFor polls about every 50 ms.
			if (System.currentTimeMillis() >= s64Next[0]) {
				s64Next[0] = System.currentTimeMillis() + 1000;
				m_panel.pushAlarm(strCid, s32Zone, strName);
			}
			return rows() > 0;
		});
	}

	protected static int rows() {
		MaDataBase db = new MaDataBase(RuntimeEnvironment.getApplication());
		// The alarm table is made only when needed. Until then the count is 0, rather than a query
		// on a missing table.
		if (!db.isTableExist(MaDataBase.TABLE_ALARM_LOG)) {
			return 0;
		}
		Cursor c = db.fetchAllAlarmLogsData();
		int s32Count = c.getCount();
		c.close();
		return s32Count;
	}

	protected long addAccount(String strName, String strPsw) {
		MaDataBase db = new MaDataBase(RuntimeEnvironment.getApplication());
		db.createTableAccount();
		StructAccount st = new StructAccount();
		st.setAccount(strName);
		st.setIp("127.0.0.1");
		st.setPort(m_s32Port);
		st.setId("admin");
		st.setPsw(strPsw);
		// Returns the new row's id from insertAccountData.
		return db.insertAccountData(st);
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		waitFor(10, done);
	}

	/** Runs the main looper (its clock too, for the screens' short delays) until done, then once more for what came with it. */
	public static void waitFor(int s32Seconds, Callable<Boolean> done) throws Exception {
		ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
		// Wall-clock deadline: with 10 s it is now + 10000 ms. s32Seconds * 1000 is int
		// arithmetic.
		long s64End = System.currentTimeMillis() + s32Seconds * 1000;
		// Runs what is already due first, so done may hold without any polling.
		looper.idle();
		while (!done.call()) {
			// Fails the test with "nothing in 10 s" once the deadline passes.
			assertTrue("nothing in " + s32Seconds + " s", System.currentTimeMillis() < s64End);
			// poll waits up to 50 ms for messages posted from other threads. idleFor then moves
			// the looper clock 50 ms, so delayed posts fall due.
			looper.poll(50);
			looper.idleFor(Duration.ofMillis(50));
		}
		// One more idle runs whatever the last step queued.
		looper.idle();
	}

	public static boolean toast(int resId) {
		// Only the latest toast counts. A match that a later toast replaced is missed, and with no
		// toast the text is null and this is false.
		return RuntimeEnvironment.getApplication().getString(resId).equals(ShadowToast.getTextOfLatestToast());
	}

	public static void waitForToast(int resId) throws Exception {
		waitFor(() -> toast(resId));
	}

	/** The view of row i of a list, as its adapter draws it. */
	public static View row(ListView lv, int i) {
		// convertView is null, so the adapter builds a fresh view. Changing it does not change the
		// row on screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Class name of the next activity the activity started. */
	public static String opened(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Draws points (1-9, row by row) on a gesture pad sized 300 x 300. */
	public static void stroke(View pad, int... points) {
		pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		pad.layout(0, 0, 300, 300);
		int action = MotionEvent.ACTION_DOWN;
		for (int point : points) {
			// Point p sits at x = 50 + (p-1)%3*100, y = 50 + (p-1)/3*100, the centre of a 100-px
			// cell. For example, 5 gives (150,150) and 9 gives (250,250).
			pad.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50 + (point - 1) % 3 * 100, 50 + (point - 1) / 3 * 100, 0));
			action = MotionEvent.ACTION_MOVE;
		}
		// The first point went as ACTION_DOWN and the rest as MOVE. This UP ends the stroke.
		pad.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
