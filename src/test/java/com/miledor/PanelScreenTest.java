package com.miledor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrario.MaApplication;
import com.alrario.R;
import com.seldeto.manage.CtrlManage;
import com.tech.struct.StructNetInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import panel.PanelStandIn;

/** Settings screens against the panel stand-in on a free loopback port (login DevType 0, version 45). */
public abstract class PanelScreenTest {
	protected PanelStandIn m_panel;

	@Before
	public void setUp() throws Exception {
		m_panel = new PanelStandIn(new File("stubs/panel/seed.xml"));
		StructNetInfo info = new StructNetInfo();
		info.setDomain("127.0.0.1");
		info.setPort(m_panel.start(0));
		MaApplication.setIsAppOnForeground(true);
		MaApplication.saveLoginDevType(0);
		MaApplication.saveLoginDevVersion(45);
		CtrlManage.getSingleton().setNetInfo(info);
	}

	@After
	public void tearDown() {
		CtrlManage.getSingleton().stopRun();
		CtrlManage.getSingleton().finalClose();
		m_panel.stop();
	}

	/** Runs the main looper (its clock too, for the screens' short delays) until done, at most 10 s. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
		long s64End = System.currentTimeMillis() + 10000;
		looper.idle();
		while (!done.call()) {
			assertTrue("nothing in 10 s", System.currentTimeMillis() < s64End);
			looper.poll(50);
			looper.idleFor(Duration.ofMillis(50));
		}
	}

	protected static void waitForToast(int resId) throws Exception {
		final String strText = RuntimeEnvironment.getApplication().getString(resId);
		waitFor(() -> strText.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The view of row i of a list, as its adapter draws it. */
	protected static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static int count(ListView lv) {
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	/** Runs the editor the caller just started: types the value, saves, hands the result back. */
	protected static Activity edit(Activity caller, String strValue) throws Exception {
		Intent intent = shadowOf(caller).getNextStartedActivity();
		Activity editor = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		((EditText) editor.findViewById(R.id.edt_content)).setText(strValue);
		editor.findViewById(R.id.btn_right).performClick();
		shadowOf(caller).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		return editor;
	}

	/** Clicks a picker row and picks an item in the list screen it opens. */
	protected static void pick(Activity caller, ListView lv, int s32Row, int s32Item) {
		lv.performItemClick(null, s32Row, s32Row);
		Intent intent = shadowOf(caller).getNextStartedActivity();
		Activity list = Robolectric.buildActivity(SettingSimpleListActivity.class, intent).setup().get();
		((ListView) list.findViewById(R.id.lv_setting_system)).performItemClick(null, s32Item, s32Item);
		shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
	}
}
