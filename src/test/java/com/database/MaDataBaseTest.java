/*
 * Drives MaDataBase directly on the Robolectric application, with a new instance made before each
 * test. The tests cover account rows, a domain cache that keeps one address per name, per-user
 * camera lists, the alarm log and its time order, and a record of alarm ids already seen.
 */
package com.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.tech.struct.StructAccount;
import com.tech.struct.StructIpcInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaDataBaseTest {
	private MaDataBase m_db;

	@Before
	public void setUp() {
		m_db = new MaDataBase(RuntimeEnvironment.getApplication());
	}

	private static StructIpcInfo ipc(String did, String zone) {
		StructIpcInfo info = new StructIpcInfo();
		info.setDid(did);
		info.setUserPsw("pw" + did);
		info.setZone(zone);
		return info;
	}

	@Test
	public void accountIsStoredUpdatedAndDeleted() {
		assertEquals(1, m_db.getVersion());
		m_db.createTableAccount();
		StructAccount account = new StructAccount();
		account.setAccount("home");
		account.setId("alice");
		account.setPort(18034);
		// The row id comes back as a long; the update, fetch and delete calls below take it as an
		// int.
		int id = (int) m_db.insertAccountData(account);
		account.setId("bob");
		assertTrue(m_db.updateUserData(id, account));
		Cursor cursor = m_db.fetchAccountData(id);
		// The cursor is read without a move call, so fetchAccountData must hand it back already on
		// the row.
		assertEquals("bob", cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ID)));
		assertEquals(18034, cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT)));
		assertTrue(m_db.deleteAccountData(id));
		assertEquals(0, m_db.fetchAllAccountData().getCount());
		m_db.deleteTable(MaDataBase.TABLE_ACCOUNT);
		assertFalse(m_db.isTableExist(MaDataBase.TABLE_ACCOUNT));
	}

	@Test
	public void domainCacheKeepsLatestAddress() {
		m_db.createTableDomain();
		m_db.insertDomainData("10.0.0.1", "panel.example");
		// The same name inserted twice leaves one row holding the second address, so an insert
		// replaces the cached entry instead of adding one.
		m_db.insertDomainData("10.0.0.2", "panel.example");
		Cursor cursor = m_db.fetchDomainData("panel.example");
		assertEquals(1, cursor.getCount());
		assertTrue(cursor.moveToNext());
		assertEquals("10.0.0.2", cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_DOMAIN_IP)));
	}

	@Test
	public void ipcListIsPerUserAndUpdateAddsUnknownCamera() {
		m_db.insertIpcListData("alice", Arrays.asList(ipc("D1", "1"), ipc("D2", "2")));
		// Replaces the whole list: the user then has only D1, so after D9 is added below the list
		// holds exactly two cameras.
		m_db.insertIpcListData("alice", Arrays.asList(ipc("D1", "3")));
		m_db.updateOneIpcData("alice", ipc("D9", "9"));
		// Updating a known camera changes its zone, here from 3 to 4; the zone lookup below finds
		// D1 by that new zone.
		m_db.updateOneIpcData("alice", ipc("D1", "4"));
		// An update for a user with no list creates that user's list with one camera, leaving the
		// other user's list untouched.
		m_db.updateOneIpcData("bob", ipc("D5", "5"));
		List<StructIpcInfo> list = m_db.fetchIpcListDataWithUser("alice");
		assertEquals(2, list.size());
		assertEquals("pwD1", list.get(0).getUserPsw());
		assertEquals("D1", m_db.fetchIpcDidWithZone("4"));
		m_db.deleteOneIpcData("alice", "D9");
		assertNull(m_db.fetchIpcDidWithZone("9"));
		assertEquals(1, m_db.fetchIpcListDataWithUser("bob").size());
	}

	@Test
	public void alarmLogIsNewestFirstAndCleared() {
		m_db.createTableAlarmLog();
		// A null name is accepted; times are dotted fields, and the second log's later time puts
		// it first in the sorted cursor.
		m_db.insertAlarmLogsData("1100", "2024.01.02.03.04.05", "3", null);
		m_db.insertAlarmLogsData("1401", "2024.02.01.00.00.00", "1", "Door");
		Cursor cursor = m_db.fetchAllAlarmLogsDataSortByTime();
		assertTrue(cursor.moveToFirst());
		assertEquals("1401", cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_ALARM_CID)));
		m_db.deleteAlarmLogsData();
		assertEquals(0, m_db.fetchAllAlarmLogsData().getCount());
	}

	@Test
	public void alarmIdIsNewOnlyOnce() {
		assertTrue(m_db.isInsertAlarmId("A00001"));
		// A new MaDataBase still reports the id as seen, so the record lives in the database, not
		// in the object.
		assertFalse(new MaDataBase(RuntimeEnvironment.getApplication()).isInsertAlarmId("A00001"));
	}
}
