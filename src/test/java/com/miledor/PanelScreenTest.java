package com.miledor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alrario.AppTest;
import com.alrario.MaApplication;
import com.alrario.R;
import com.seldeto.manage.CtrlManage;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import panel.PanelStandIn;

/** Settings screens against the panel stand-in, linked as after a login (DevType 0, version 45). */
public abstract class PanelScreenTest extends AppTest {

	@Before
	public void setUp() {
		MaApplication.setIsAppOnForeground(true);
		MaApplication.saveLoginDevType(0);
		MaApplication.setDevType(0);
		MaApplication.saveLoginDevVersion(45);
		link();
	}

	/** Starts the stand-in again on a seed with each text edits[i] replaced by edits[i + 1], and links to it. */
	protected void reseed(String... edits) throws Exception {
		String strSeed = new String(Files.readAllBytes(Paths.get("stubs/panel/seed.xml")), StandardCharsets.UTF_8);
		for (int i = 0; i < edits.length; i += 2) {
			strSeed = strSeed.replace(edits[i], edits[i + 1]);
		}
		CtrlManage.getSingleton().stopRun();
		CtrlManage.getSingleton().finalClose();
		m_panel.stop();
		m_panel = new PanelStandIn(new ByteArrayInputStream(strSeed.getBytes(StandardCharsets.UTF_8)));
		m_s32Port = m_panel.start(0);
		link();
	}

	protected static ListView list(Activity activity) {
		View lv = activity.findViewById(R.id.lv_setting_system);
		return (ListView) (lv != null ? lv : activity.findViewById(R.id.lv_list));
	}

	protected static int count(ListView lv) {
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	static Activity open(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** Opens the editor of the intent, types the value (null keeps it) and saves. */
	static Activity save(Intent intent, String strValue) throws Exception {
		Activity editor = open(intent);
		if (strValue != null) {
			((EditText) editor.findViewById(R.id.edt_content)).setText(strValue);
		}
		editor.findViewById(R.id.btn_right).performClick();
		return editor;
	}

	/** Runs the editor the caller just started: types the value, saves, hands the result back. */
	protected static void edit(Activity caller, String strValue) throws Exception {
		Intent intent = shadowOf(caller).getNextStartedActivity();
		Activity editor = save(intent, strValue);
		shadowOf(caller).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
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
