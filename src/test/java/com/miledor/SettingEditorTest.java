/*
 * Runs the three editor screens alone, fed hand-built intents, with no panel link. A value travels
 * as "head|value", and the head carries its type and limits: S32 with a minimum and maximum, STR
 * and PWD with a maximum length, BIT with a digit count, TYP with a name. A refused value leaves
 * the editor open with a toast, while an accepted one finishes with RESULT_OK, the same head in
 * front of the new text and the caller's POSITION passed back.
 */
package com.miledor;

import static com.alrario.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alrario.MaApplication;
import com.alrario.R;

import org.junit.Test;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The editors the settings screens open: the value's head sets what is refused; results keep the head. */
@RunWith(RobolectricTestRunner.class)
public class SettingEditorTest {

	/** Editors and the gesture screens set no panel link up while the app counts as in front. */
	@Before
	public void setUp() {
		MaApplication.setIsAppOnForeground(true);
	}

	/**
	 * Position 3 is echoed back in the result, which lets the caller know which row the value
	 * belongs to.
	 */
	private static Activity save(String strPara, String strValue) throws Exception {
		return PanelScreenTest.save(new Intent(RuntimeEnvironment.getApplication(), SettingEditParaActivity.class)
				.putExtra("PARA", strPara).putExtra("POSITION", 3), strValue);
	}

	/**
	 * Only the start of the toast is compared, so any text the editor adds after the message does
	 * not matter.
	 */
	private static void assertRefused(Activity editor, int resId) {
		assertFalse(editor.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(RuntimeEnvironment.getApplication().getString(resId)));
	}

	@Test
	public void badValuesAreRefused() throws Exception {
		// The maximum is 255, so 256 is one past it.
		assertRefused(save("S32,0,255|30", "256"), R.string.all_number_range_err);
		assertRefused(save("STR,15|192.168.1.1", ""), R.string.all_content_null);
		// Five characters against a limit of four.
		assertRefused(save("STR,4|abcd", "abcde"), R.string.all_set_input_reach_max);
		// The head asks for four binary digits; three digits including a 2 fit neither part.
		assertRefused(save("BIT,4|0001", "012"), R.string.all_set_format_err);
	}

	@Test
	public void goodValueReturnsWithHeadAndPosition() throws Exception {
		// A null value leaves the field as opened, showing only the text after the head.
		Activity editor = save("S32,0,255|30", null);
		assertEquals("30", text(editor, R.id.edt_content));
		// 255 is the maximum itself and is accepted, so the range is inclusive.
		editor = save("S32,0,255|30", "255");
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertEquals("S32,0,255|255", shadowOf(editor).getResultIntent().getStringExtra("PARA"));
		assertEquals(3, shadowOf(editor).getResultIntent().getIntExtra("POSITION", 0));
		// Unlike STR, an empty PWD value is accepted and returned as the head with nothing after
		// the bar.
		assertEquals("PWD,63|", shadowOf(save("PWD,63|secret", "")).getResultIntent().getStringExtra("PARA"));
	}

	@Test
	public void listReturnsPickedTypeAndBackCancels() {
		Intent intent = new Intent().putExtra("STRING_LIST", new String[] {"Open", "WEP", "WPA"}).putExtra("SEL_ITEM_POS", 2)
				.putExtra("POSITION", 1);
		Activity list = Robolectric.buildActivity(SettingSimpleListActivity.class, intent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_setting_system);
		// The list's checked row comes from SEL_ITEM_POS.
		assertEquals(2, lv.getCheckedItemPosition());
		lv.performItemClick(null, 1, 1);
		// The result is "TYP," plus the picked name, a bar and the picked index: item 1, WEP,
		// gives TYP,WEP|1.
		assertEquals("TYP,WEP|1", shadowOf(list).getResultIntent().getStringExtra("PARA"));
		assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("POSITION", 0));

		// The same intent, lacking PARA, is enough for the back button to finish with
		// RESULT_CANCELED.
		Activity editor = Robolectric.buildActivity(SettingEditParaActivity.class, intent).setup().get();
		editor.findViewById(R.id.btn_back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
	}

	@Test
	public void maxAreaReturnsCodeAndAreaMask() {
		// The area string is read from its right end: the last digit, 1, checks area 1 and the one
		// before it, 0, leaves area 2 clear.
		Intent intent = new Intent().putExtra("PARA", "STR,9|001005001").putExtra("AREA", "0101");
		Activity editor = Robolectric.buildActivity(SettingEditParaMaxAreaActivity.class, intent).setup().get();
		assertTrue(((CheckBox) editor.findViewById(R.id.cb_area1)).isChecked());
		assertFalse(((CheckBox) editor.findViewById(R.id.cb_area2)).isChecked());
		((CheckBox) editor.findViewById(R.id.cb_area4)).setChecked(true);
		((EditText) editor.findViewById(R.id.edt_content)).setText("001005009");
		editor.findViewById(R.id.btn_right).performClick();
		assertEquals("STR,9|001005009", shadowOf(editor).getResultIntent().getStringExtra("PARA"));
		// Checking area 4 sets the first digit, turning 0101 into 1101; the mask returns under
		// "Area" with a BIT,4 head, not under the "AREA" key it came in.
		assertEquals("BIT,4|1101", shadowOf(editor).getResultIntent().getStringExtra("Area"));
	}
}
