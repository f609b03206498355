/*
 * Drives the zone menu, the zone list, relation-zone groups and keyboard areas against m_panel
 * under Robolectric. Menu clicks are checked by the class of the screen they start, which depends
 * on the login device type. Edits made on a zone's own screen come back through a faked activity
 * result. Keyboard areas are edited in place and saved. Two tests rewrite the panel's seed to
 * cover a zone with no name and an empty keyboard list. One stops the panel to cover the save
 * timeout.
 */
package com.miledor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alrario.MaApplication;
import com.alrario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Zone menu, zone list, relation zones and keyboard areas against the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingZoneTest extends PanelScreenTest {

	@Test
	public void zonesAndRelationZonesOpenTheirRecords() throws Exception {
		Activity menu = Robolectric.setupActivity(SettingZoneActivity.class);
		ListView lvMenu = (ListView) menu.findViewById(R.id.lv_setting_system);
		// With the default device type, menu row 1 opens the relation-zone groups.
		lvMenu.performItemClick(null, 1, 1);
		assertEquals(SettingZoneGroupActivity.class.getName(), opened(menu));

		Activity zones = Robolectric.setupActivity(SettingZoneAreaActivity.class);
		ListView lv = (ListView) zones.findViewById(R.id.lv_list);
		waitFor(() -> count(lv) == 2);
		assertEquals("Window", text(row(lv, 1), R.id.tv_content));
		lv.performItemClick(null, 1, 1);
		Intent intent = shadowOf(zones).getNextStartedActivity();
		// The zone screen receives the list of zone type names along with the record.
		assertArrayEquals(new String[] {"Delay", "Perimeter", "Interior"}, intent.getStringArrayExtra("ZONE_TYPES"));
		HashMap<String, String> zone = new HashMap<String, String>();
		zone.put("Name", "STR,16|Back door");
		// Fakes the zone screen returning an edited record for position 1; the row updates from
		// its Name, which loses the "STR,16|" prefix when shown.
		shadowOf(zones).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("POSITION", 1).putExtra("HM_DATA", zone));
		assertEquals("Back door", text(row(lv, 1), R.id.tv_content));

		Activity groups = Robolectric.setupActivity(SettingZoneGroupActivity.class);
		ListView lvGroups = (ListView) groups.findViewById(R.id.lv_list);
		waitFor(() -> count(lvGroups) == 1);
		lvGroups.performItemClick(null, 0, 0);
		// Group row 0 passes its record, whose Zone2 holds 2 within 0..99.
		assertEquals("S32,0,99|2", ((HashMap<?, ?>) shadowOf(groups).getNextStartedActivity().getSerializableExtra("HM_DATA")).get("Zone2"));
	}

	@Test
	public void keyboardAreaIsEditedAndSaved() throws Exception {
		// Device type 2 makes the same menu row 1 open keyboard areas instead.
		MaApplication.saveLoginDevType(2);
		Activity menu = Robolectric.setupActivity(SettingZoneActivity.class);
		((ListView) menu.findViewById(R.id.lv_setting_system)).performItemClick(null, 1, 1);
		assertEquals(SettingZoneKeyboardActivity.class.getName(), opened(menu));

		Activity keyboard = Robolectric.setupActivity(SettingZoneKeyboardActivity.class);
		ListView lv = (ListView) keyboard.findViewById(R.id.lv_list);
		waitFor(() -> count(lv) == 2);
		lv.performItemClick(null, 1, 1);
		// Four area bits, saved as BIT,4 on the keyboard's own label.
		edit(keyboard, "0110");
		waitForToast(R.string.all_ctrl_success);
		assertEquals("BIT,4|0110", m_panel.getValue("GetKeyboard", "L1"));
	}

	@Test
	public void zoneWithoutNameKeepsItsRow() throws Exception {
		// Strips the Name from zone L0, so the first zone has no name.
		reseed("<L0><Name>STR,16|Front door</Name>", "<L0>");
		Activity zones = Robolectric.setupActivity(SettingZoneAreaActivity.class);
		ListView lv = (ListView) zones.findViewById(R.id.lv_list);
		// Both rows still load, and row 1 keeps its own name and record.
		waitFor(() -> count(lv) == 2);
		assertEquals("Window", text(row(lv, 1), R.id.tv_content));
		lv.performItemClick(null, 1, 1);
		assertEquals("STR,16|Window", ((HashMap<?, ?>) shadowOf(zones).getNextStartedActivity().getSerializableExtra("HM_DATA")).get("Name"));
	}

	@Test
	public void emptyKeyboardListEndsLoading() throws Exception {
		// Removes both keyboard records, so the panel returns no rows.
		reseed("<L0><Area>BIT,4|0001</Area></L0>", "", "<L1><Area>BIT,4|0010</Area></L1>", "");
		Activity keyboard = Robolectric.setupActivity(SettingZoneKeyboardActivity.class);
		ListView lv = (ListView) keyboard.findViewById(R.id.lv_list);
		// While loading, the last adapter position is the footer; its first child must end up GONE
		// even though no row arrives.
		View footer = ((ViewGroup) row(lv, lv.getAdapter().getCount() - 1)).getChildAt(0);
		waitFor(() -> footer.getVisibility() == View.GONE);
	}

	@Test
	public void keyboardSaveWithoutReplyTimesOutAndStopsTheSpinner() throws Exception {
		Activity keyboard = Robolectric.setupActivity(SettingZoneKeyboardActivity.class);
		ListView lv = (ListView) keyboard.findViewById(R.id.lv_list);
		waitFor(() -> count(lv) == 2);
		// With the panel stopped, the keyboard save gets no reply.
		m_panel.stop();
		lv.performItemClick(null, 1, 1);
		edit(keyboard, "0110");
		assertEquals(View.VISIBLE, keyboard.findViewById(R.id.iv_more).getVisibility());
		waitFor(20, () -> keyboard.findViewById(R.id.iv_more).getVisibility() == View.INVISIBLE);
		// Once iv_more hides, the network timeout toast must have been shown.
		assertTrue(toast(R.string.all_network_timeout));
	}
}
