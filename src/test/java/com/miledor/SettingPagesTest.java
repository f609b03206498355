/*
 * Tests the settings screens built on SettingParamActivity, linked as in PanelScreenTest. Rows are
 * found by caption once the panel's data arrive, and their values are read as "head|value"
 * strings. Editors a row opens are mostly answered with a result built here, so only the screen
 * under test runs. After the save button, waitPanel polls m_panel until the stored field holds
 * every expected piece. A record screen opened from a list is built from the intent the list
 * started, and saved reads the result it hands back.
 */
package com.miledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.activity.MaAlarmSettingActivity;
import com.alrario.MaApplication;
import com.alrario.R;
import com.tech.struct.StructXmlParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** The settings screens built on SettingParamActivity, against the panel stand-in: each shows the panel's data and saves a change. */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest extends PanelScreenTest {
	/** Index of the row captioned strOption, waiting for it to arrive. */
	private static int row(final Activity activity, final String strOption) throws Exception {
		// An array, since the lambda cannot assign a local.
		final int[] pos = {-1};
		waitFor(() -> {
			// The list and adapter are fetched again on each poll, because the rows arrive later
			// and the found index must be in the adapter then in use.
			for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
				Object item = list(activity).getAdapter().getItem(i);
				// Only the first match is kept, so a repeated caption gives its earliest row;
				// items that are not StructXmlParam are skipped.
				if (pos[0] < 0 && item instanceof StructXmlParam && strOption.equals(((StructXmlParam) item).getOptionName())) {
					pos[0] = i;
				}
			}
			return pos[0] >= 0;
		});
		return pos[0];
	}

	private static String value(Activity activity, int position) {
		return ((StructXmlParam) list(activity).getAdapter().getItem(position)).getXmlVal();
	}

	/** Taps a row and answers the editor it opens with the given extras. */
	private static Intent edit(Activity activity, int position, Class<?> editor, String... extras) {
		ListView lv = list(activity);
		// The row view passed in is the adapter's own view, made by the inherited row(ListView,
		// int), not this class's caption lookup.
		lv.performItemClick(row(lv, position), position, position);
		// The tap must have started an activity for a result, and of the expected editor class.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(editor.getName(), started.getComponent().getClassName());
		Intent data = new Intent();
		// Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			data.putExtra(extras[i], extras[i + 1]);
		}
		// Delivers RESULT_OK to the screen as if the editor had saved.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
		return started;
	}

	private static void toggle(Activity activity, int position) {
		// Clicks the switch inside a row view built by the adapter.
		row(list(activity), position).findViewById(R.id.sbtn_enable).performClick();
	}

	/** Waits until the stand-in's field (a list item: its text) holds all the values. */
	private void waitPanel(final String strRecord, final String strField, final String... values) throws Exception {
		waitFor(() -> {
			String strStored = m_panel.getValue(strRecord, strField);
			for (String strValue : values) {
				// A missing field counts as not yet stored; a field that is a list item is matched
				// on its text.
				if (strStored == null || !strStored.contains(strValue)) {
					return false;
				}
			}
			return true;
		});
	}

	private static Activity open(Class<? extends Activity> clazz) {
		return Robolectric.buildActivity(clazz).setup().get();
	}

	/** Waits for the list's first row, taps it and opens the editor the list starts with its intent. */
	private static Intent editFirst(final Activity list) throws Exception {
		// More than one row is awaited before the first is tapped.
		waitFor(() -> list(list).getAdapter().getCount() > 1);
		list(list).performItemClick(null, 0, 0);
		// Callers build the record screen with the inherited open(Intent), which starts the class
		// that intent names.
		return shadowOf(list).getNextStartedActivityForResult().intent;
	}

	/** Waits for the record editor's result after a save. */
	private static Intent saved(final Activity activity) throws Exception {
		// The result appears only after the panel answers the save, hence the wait.
		waitFor(() -> shadowOf(activity).getResultIntent() != null);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void centreShowsThreePlatformsAndSavesRelayPort() throws Exception {
		Activity activity = open(SettingCenterActivity.class);
		assertEquals("STR,8|55501234", value(activity, row(activity, "Centre phone 1")));
		int s32Port = row(activity, "Port");
		assertEquals("S32,1,65535|7974", value(activity, s32Port));
		// The relay port row sits five rows below the port row; the ports differ, 7974 against
		// 7975.
		int s32RelayPort = s32Port + 5;
		assertEquals("S32,1,65535|7975", value(activity, s32RelayPort));
		edit(activity, s32RelayPort, SettingEditParaActivity.class, "PARA", "S32,1,65535|8000");
		activity.findViewById(R.id.btn_right).performClick();
		waitPanel("GetCenterNetRelay", "Port", "|8000");
		// Only the relay record changes; the first platform's port keeps 7974.
		assertEquals("S32,1,65535|7974", m_panel.getValue("GetCenterNet", "Port"));
	}

	@Test
	public void alarmCellTogglesAWayOfSending() throws Exception {
		Activity activity = open(SettingAlarmInfoActivity.class);
		int s32Sms = row(activity, "By SMS");
		assertEquals("BOL|F", value(activity, s32Sms));
		// The toggle changes the row locally; the save button sends it.
		toggle(activity, s32Sms);
		activity.findViewById(R.id.btn_right).performClick();
		waitPanel("GetSendby", "Sms", "BOL|T");
	}

	@Test
	public void aboutShowsVersionReadOnly() throws Exception {
		Activity activity = open(SettingAboutVersionActivity.class);
		assertEquals("STR,5|1.0.0", value(activity, row(activity, "Version")));
		assertEquals("S32,0,255|45", value(activity, row(activity, "Firmware")));
		// Read-only: the save button is hidden and tapping a row starts nothing.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_right).getVisibility());
		list(activity).performItemClick(null, 0, 0);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void phoneOnMaxPanelEditsNumberWithArea() throws Exception {
		MaApplication.saveLoginDevType(2);
		Activity activity = open(SettingPhoneActivity.class);
		assertEquals("S32,1,15|3", value(activity, row(activity, activity.getString(R.string.setting_phone_repeat_cnt))));
		// Phone numbers are captioned with the text followed by their number; phone 2 is the
		// panel's list item L1.
		int s32Phone = row(activity, activity.getString(R.string.setting_phone_telnum) + 2);
		Intent started = edit(activity, s32Phone, SettingEditParaMaxAreaActivity.class, "PARA", "STR,8|55519999", "Area", "BIT,4|0111");
		// The area editor receives the row's area digits without their head.
		assertEquals("0011", started.getStringExtra("AREA"));
		waitPanel("GetPhoneList", "L1", "STR,8|55519999", "BIT,4|0111");
	}

	@Test
	public void rfidCardOpensItsRecordAndSavesFunction() throws Exception {
		Activity cards = open(SettingRfidActivity.class);
		// Card 2 is captioned by the card id text followed by 2.
		assertEquals("STR,8|00D4E5F6", value(cards, row(cards, cards.getString(R.string.setting_rfid_card_id) + 2)));
		ListView lv = list(cards);
		lv.performItemClick(null, 1, 1);
		Intent started = shadowOf(cards).getNextStartedActivityForResult().intent;
		// The card record is opened with the same activity class, built from the intent the list
		// started.
		Activity card = Robolectric.buildActivity(SettingRfidActivity.class, started).setup().get();
		edit(card, row(card, "Function"), SettingSimpleListActivity.class, "PARA", "TYP,Disarm only|2");
		card.findViewById(R.id.btn_right).performClick();
		waitPanel("GetRfid", "L1", "STR,8|00D4E5F6", "TYP,Disarm only|2");
		// The result's POSITION is the tapped row, 1, so the list can update that row.
		assertEquals(1, saved(card).getIntExtra("POSITION", -1));
	}

	@Test
	public void bypassSwitchesAZone() throws Exception {
		Activity activity = open(SettingBypassActivity.class);
		int s32Zone2 = row(activity, activity.getString(R.string.all_zone) + 2);
		assertEquals("BOL|T", value(activity, s32Zone2));
		// No save button here: the toggle alone sends the change.
		toggle(activity, s32Zone2);
		waitPanel("GetByway", "L1", "BOL|F");
	}

	@Test
	public void fskListsDevicesLearnsAndDeletes() throws Exception {
		Activity activity = open(SettingFskWirelessConfigActivity.class);
		String[] arrayType = activity.getResources().getStringArray(R.array.FskWirelessDevType);
		// A device is captioned with its type name from the array, a space and its number.
		assertEquals("STR,6|A10002", value(activity, row(activity, arrayType[2] + " 2")));
		ListView lv = list(activity);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		// Confirming the delete dialog removes row 0 on the panel and in the list, leaving one
		// row.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		waitForToast(R.string.all_ctrl_success);
		assertEquals(1, lv.getAdapter().getCount());
		assertNull(m_panel.getValue("GetFskDev", "L0"));
		activity.findViewById(R.id.btn_right).performClick();
		// The learn dialog is shown and confirmed; the list must still hold one row afterwards.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
	}

	@Test
	public void alarmCodeLearningShowsStopUntilThePanelAnswers() throws Exception {
		MaAlarmSettingActivity activity = Robolectric.buildActivity(MaAlarmSettingActivity.class).setup().get();
		activity.findViewById(R.id.iv_config).performClick();
		// The label reads stop as soon as learning starts, and goes back to start when the panel's
		// answer brings the toast.
		assertEquals(activity.getString(R.string.all_stop), text(activity, R.id.tv_start));
		waitForToast(R.string.setting_add_alarm);
		assertEquals(activity.getString(R.string.all_start), text(activity, R.id.tv_start));
	}

	@Test
	public void sensorOfMaxPanelSavesItselfAndReturnsCodeAndArea() throws Exception {
		MaApplication.saveLoginDevType(2);
		Activity sensors = Robolectric.buildActivity(SettingWirelessDeviceActivity.class, new Intent().putExtra("TYPE", 1)).setup().get();
		Activity sensor = open(editFirst(sensors));
		// The sensor record opened from the type-1 list shows its areas as four binary digits.
		assertEquals("BIT,4|0001", value(sensor, row(sensor, "Areas")));
		edit(sensor, row(sensor, "Sensor type"), SettingSimpleListActivity.class, "PARA", "TYP,Smoke|2");
		sensor.findViewById(R.id.btn_right).performClick();
		waitPanel("GetSensorEx", "L0", "STR,9|002006001", "TYP,Smoke|2");
		// The result carries the sensor's code and its areas, each with its head, for the list
		// row.
		Intent result = saved(sensor);
		assertEquals("STR,9|002006001", result.getStringExtra("PARA"));
		assertEquals("BIT,4|0001", result.getStringExtra("Area"));
	}

	@Test
	public void switchRenamedInGb2312HexAndListShowsNewName() throws Exception {
		Activity switches = open(SettingSmartSwtichActivity.class);
		Intent started = editFirst(switches);
		Activity edit = open(started);
		int s32Name = row(edit, "Name");
		// the editor's limit is the panel's capacity (32 hex digits), not the current name's length
		assertEquals("STR,16|Lamp", value(edit, s32Name));
		list(edit).performItemClick(row(list(edit), s32Name), s32Name, s32Name);
		// The real editor runs here, through PanelScreenTest.edit, since the name must be
		// converted before it is sent.
		edit(edit, "Porch");
		edit.findViewById(R.id.btn_right).performClick();
		// The panel stores the name as hex digits under a head twice the editor's length, 32
		// digits for 16.
		waitPanel("GetSwitchInfo", "L0", "STR,32|506F726368");
		// The list's own result handler then puts the plain name back into its row.
		shadowOf(switches).receiveResult(started, Activity.RESULT_OK, saved(edit));
		assertEquals("Porch", ((StructXmlParam) list(switches).getAdapter().getItem(0)).getOptionName());
	}

	@Test
	public void zoneTypePickedFromNamesPassedIn() throws Exception {
		Activity zones = open(SettingZoneAreaActivity.class);
		Activity zone = open(editFirst(zones));
		int s32Type = row(zone, "Zone type");
		Intent picker = edit(zone, s32Type, SettingSimpleListActivity.class, "PARA", "TYP,Interior|2");
		// The picker gets the type names from the zone screen, and index 2 is the one picked.
		assertEquals("Interior", picker.getStringArrayExtra("STRING_LIST")[2]);
		zone.findViewById(R.id.btn_right).performClick();
		waitPanel("GetZone", "L0", "STR,16|Front door", "TYP,Interior|2");
		// The result carries the zone's fields as a map; the name passes back unchanged.
		assertEquals("STR,16|Front door", ((HashMap<?, ?>) saved(zone).getSerializableExtra("HM_DATA")).get("Name"));
	}

	@Test
	public void gprsAndEmailPagesSaveAnEditedField() throws Exception {
		Activity gprs = open(SettingAlarmGprsActivity.class);
		edit(gprs, row(gprs, "APN"), SettingEditParaActivity.class, "PARA", "STR,3|web");
		gprs.findViewById(R.id.btn_right).performClick();
		// Each page saves on its own button; the email page is opened only after the GPRS value is
		// stored.
		waitPanel("GetGprs", "Apn", "STR,3|web");
		Activity email = open(SettingEmailActivity.class);
		assertEquals("STR,63|home@example.com", value(email, row(email, "Send to")));
		toggle(email, row(email, "E-mail alarm"));
		email.findViewById(R.id.btn_right).performClick();
		waitPanel("GetEmail", "En", "BOL|T");
	}
}
