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

import org.junit.Before;
import org.robolectric.Robolectric;

/** Settings screens against the panel stand-in, linked as after a login (DevType 0, version 45). */
public abstract class PanelScreenTest extends AppTest {

	@Before
	public void setUp() {
		MaApplication.setIsAppOnForeground(true);
		// Sets both the saved login type and the current type; some screens read one, some the
		// other.
		MaApplication.saveLoginDevType(0);
		MaApplication.setDevType(0);
		MaApplication.saveLoginDevVersion(45);
		link();
	}

	/** The stand-in restarted on an edited seed (see AppTest), linked to. */
	@Override
	protected void reseed(String... edits) throws Exception {
		// The panel now listens on a new port, so CtrlManage is pointed at it again.
		super.reseed(edits);
		link();
	}

	protected static ListView list(Activity activity) {
		View lv = activity.findViewById(R.id.lv_setting_system);
		// Settings screens use one of two list ids; lv_setting_system is tried first.
		return (ListView) (lv != null ? lv : activity.findViewById(R.id.lv_list));
	}

	protected static int count(ListView lv) {
		// Footer rows are left out, so counts match the panel's data rows.
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	static Activity open(Intent intent) throws Exception {
		// Opens the activity class the intent names, with that intent's extras.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** Opens the editor of the intent, types the value (null keeps it) and saves. */
	static Activity save(Intent intent, String strValue) throws Exception {
		Activity editor = open(intent);
		// null leaves the editor's prefilled value untouched.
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
		// Robolectric does not route the editor's result to its caller, so it is handed to the
		// caller here.
		shadowOf(caller).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** Clicks a picker row and picks an item in the list screen it opens. */
	protected static void pick(Activity caller, ListView lv, int s32Row, int s32Item) {
		lv.performItemClick(null, s32Row, s32Row);
		Intent intent = shadowOf(caller).getNextStartedActivity();
		Activity list = Robolectric.buildActivity(SettingSimpleListActivity.class, intent).setup().get();
		((ListView) list.findViewById(R.id.lv_setting_system)).performItemClick(null, s32Item, s32Item);
		// Always passes RESULT_OK, whatever result code the list set itself.
		shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
	}
}
