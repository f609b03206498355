/*
 * Wraps one SQLite file for the app. Every instance takes its connection from a single static open
 * helper, which is rebuilt only for a different application context. The helper's creation and
 * upgrade callbacks are empty, so no table exists up front. The account, domain and alarm log
 * tables need their create methods called before use, while the camera and alarm id methods create
 * their tables themselves on every call. Cursors returned here are left open for the caller to
 * close.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tech.struct.StructAccount;
import com.tech.struct.StructIpcInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: saved accounts, resolved domains, the cameras of each user, the alarm log
 * and the ids of alarms already received. Open once constructed; one connection per process, so
 * it may be used from any thread.
 */
public class MaDataBase {
	private static final String DB_NAME = "smartpanel.db";
	/**
	 * Shared by all instances and guarded by the synchronized open, together with the context it
	 * was made for.
	 */
	private static SQLiteOpenHelper m_helper;
	private static Context m_contextHelper;

	public static final String TABLE_ACCOUNT = UserDataBase.TABLE_ACCOUNT;
	public static final String KEY_ID = "_id";
	public static final String KEY_USER_ACCOUNT = "user_account";
	/**
	 * Column names do not all match the constant names (this one is stored as user_name,
	 * KEY_USER_TYPE as user_login), so go through the constants.
	 */
	public static final String KEY_USER_ID = "user_name";
	public static final String KEY_USER_PASSWORD = "user_password";
	public static final String KEY_USER_REMEMBER = "user_remember";
	public static final String KEY_USER_TYPE = "user_login";
	public static final String KEY_USER_IP = "user_ip";
	public static final String KEY_USER_PORT = "user_port";
	public static final String KEY_USER_UID = "user_uid";

	public static final String TABLE_DOMAIN = "table_domain";
	/**
	 * Unique, which lets insertDomainData replace the row for a host.
	 */
	private static final String KEY_DOMAIN_HOST = "domain";
	public static final String KEY_DOMAIN_IP = "ip";

	private static final String TABLE_IPC = "table_ipc";
	private static final String KEY_IPC_OWNER = "owner";
	private static final String KEY_IPC_DID = "did";
	private static final String KEY_IPC_USER_ID = "user_id";
	private static final String KEY_IPC_USER_PSW = "user_psw";
	private static final String KEY_IPC_ZONE = "zone";
	private static final String KEY_IPC_ENABLE = "enable";

	public static final String TABLE_ALARM_LOG = "table_alarm_log";
	public static final String KEY_ALARM_CID = "cid";
	public static final String KEY_ALARM_TIME = "time";
	public static final String KEY_ALARM_ZONE = "zone";
	public static final String KEY_ALARM_ZONE_NAME = "zone_name";

	private static final String TABLE_ALARM_ID = "table_alarm_id";
	private static final String KEY_ALARM_ID = "aid";

	/**
	 * Held per instance, but each comes from the shared helper, which hands out its one cached
	 * connection.
	 */
	private SQLiteDatabase m_db;

	public MaDataBase(Context context) {
		m_db = open(context);
	}

	// The helper is made again only for another application context (a new process or test).
	private static synchronized SQLiteDatabase open(Context context) {
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		if (m_helper == null || m_contextHelper != app) {
			// Version 1 with empty callbacks: the file starts with no tables, and nothing migrates
			// when columns change.
			m_helper = new SQLiteOpenHelper(app, DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
			m_contextHelper = app;
		}
		// Opens or creates the file on the calling thread and throws if the database cannot be
		// opened.
		return m_helper.getWritableDatabase();
	}

	public int getVersion() {
		return m_db.getVersion();
	}

	public void deleteTable(String table) {
		// The name is joined into the SQL unquoted, so it must be a plain table name.
		m_db.execSQL("DROP TABLE IF EXISTS " + table);
	}

	public boolean isTableExist(String table) {
		if (table == null) {
			return false;
		}
		Cursor cursor = m_db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] {table.trim()});
		try {
			// count(*) always yields one row; a count above zero means the table exists.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	public void createTableAccount() {
		m_db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ACCOUNT + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_USER_ACCOUNT + " TEXT, " + KEY_USER_ID + " TEXT, " + KEY_USER_PASSWORD + " TEXT, "
				+ KEY_USER_REMEMBER + " INTEGER, " + KEY_USER_TYPE + " INTEGER, " + KEY_USER_IP + " TEXT, "
				+ KEY_USER_PORT + " INTEGER, " + KEY_USER_UID + " TEXT)");
	}

	public Cursor fetchAllAccountData() {
		// Ordered by _id, which is the order the rows were inserted.
		return m_db.query(TABLE_ACCOUNT, null, null, null, null, null, KEY_ID);
	}

	/**
	 * The account row with this id; the cursor is already on the row.
	 */
	public Cursor fetchAccountData(int keyId) {
		Cursor cursor = m_db.query(TABLE_ACCOUNT, null, KEY_ID + " = ?", new String[] {"" + keyId}, null, null, null);
		// The result of moveToFirst is ignored: with no such id the cursor is empty, and reading a
		// column from it throws.
		cursor.moveToFirst();
		return cursor;
	}

	public long insertAccountData(StructAccount account) {
		return m_db.insert(TABLE_ACCOUNT, null, accountValues(account));
	}

	public boolean updateUserData(long rowId, StructAccount account) {
		// True when at least one row changed; insert and update both write all eight columns from
		// accountValues.
		return m_db.update(TABLE_ACCOUNT, accountValues(account), KEY_ID + " = ?", new String[] {"" + rowId}) > 0;
	}

	public boolean deleteAccountData(long rowId) {
		return m_db.delete(TABLE_ACCOUNT, KEY_ID + " = ?", new String[] {"" + rowId}) > 0;
	}

	public void createTableDomain() {
		m_db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOMAIN + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_DOMAIN_HOST + " TEXT UNIQUE, " + KEY_DOMAIN_IP + " TEXT)");
	}

	public Cursor fetchDomainData(String host) {
		// "" + host turns a null host into the string "null", so it never matches a row whose host
		// is NULL.
		return m_db.query(TABLE_DOMAIN, null, KEY_DOMAIN_HOST + " = ?", new String[] {"" + host}, null, null, null);
	}

	/**
	 * Caches the address a host name resolved to, replacing an older one.
	 */
	public void insertDomainData(String ip, String host) {
		ContentValues values = new ContentValues();
		values.put(KEY_DOMAIN_HOST, host);
		values.put(KEY_DOMAIN_IP, ip);
		// When the host is already present, REPLACE deletes the old row and inserts a new one, so
		// that host gets a new _id.
		m_db.insertWithOnConflict(TABLE_DOMAIN, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Replaces the cameras stored for this user with the given list.
	 */
	public void insertIpcListData(String userId, List<StructIpcInfo> list) {
		createTableIpc();
		// The delete and the inserts commit together. If an exception escapes, endTransaction
		// without setTransactionSuccessful rolls back and the old list stays. An empty list just
		// clears the user's cameras.
		m_db.beginTransaction();
		try {
			m_db.delete(TABLE_IPC, KEY_IPC_OWNER + " = ?", new String[] {"" + userId});
			for (StructIpcInfo info : list) {
				m_db.insert(TABLE_IPC, null, ipcValues(userId, info));
			}
			m_db.setTransactionSuccessful();
		} finally {
			m_db.endTransaction();
		}
	}

	public List<StructIpcInfo> fetchIpcListDataWithUser(String userId) {
		createTableIpc();
		List<StructIpcInfo> list = new ArrayList<StructIpcInfo>();
		// Ordered by _id, so cameras come back in the order they were stored.
		Cursor cursor = m_db.query(TABLE_IPC, null, KEY_IPC_OWNER + " = ?", new String[] {"" + userId}, null, null, KEY_ID);
		while (cursor.moveToNext()) {
			StructIpcInfo info = new StructIpcInfo();
			info.setDid(cursor.getString(cursor.getColumnIndex(KEY_IPC_DID)));
			info.setUserId(cursor.getString(cursor.getColumnIndex(KEY_IPC_USER_ID)));
			info.setUserPsw(cursor.getString(cursor.getColumnIndex(KEY_IPC_USER_PSW)));
			info.setZone(cursor.getString(cursor.getColumnIndex(KEY_IPC_ZONE)));
			info.setEnable(cursor.getString(cursor.getColumnIndex(KEY_IPC_ENABLE)));
			list.add(info);
		}
		cursor.close();
		return list;
	}

	public void deleteOneIpcData(String userId, String did) {
		createTableIpc();
		m_db.delete(TABLE_IPC, KEY_IPC_OWNER + " = ? AND " + KEY_IPC_DID + " = ?", new String[] {"" + userId, "" + did});
	}

	/**
	 * Updates the user's camera with this did, or adds it when the user has none.
	 */
	public void updateOneIpcData(String userId, StructIpcInfo info) {
		createTableIpc();
		String[] args = new String[] {"" + userId, "" + info.getDid()};
		// update returns the number of rows changed; zero means there is no row for this owner and
		// did, so one is inserted. Several rows with the same owner and did are all updated.
		if (m_db.update(TABLE_IPC, ipcValues(userId, info), KEY_IPC_OWNER + " = ? AND " + KEY_IPC_DID + " = ?", args) == 0) {
			m_db.insert(TABLE_IPC, null, ipcValues(userId, info));
		}
	}

	/**
	 * The did of a camera bound to this zone, or null.
	 */
	public String fetchIpcDidWithZone(String zone) {
		createTableIpc();
		// Searches all owners; ordering by _id with a limit of 1 returns the earliest stored
		// camera bound to the zone.
		Cursor cursor = m_db.query(TABLE_IPC, new String[] {KEY_IPC_DID}, KEY_IPC_ZONE + " = ?", new String[] {"" + zone},
				null, null, KEY_ID, "1");
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public void createTableAlarmLog() {
		m_db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALARM_LOG + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_ALARM_CID + " TEXT, " + KEY_ALARM_TIME + " TEXT, " + KEY_ALARM_ZONE + " TEXT, "
				+ KEY_ALARM_ZONE_NAME + " TEXT)");
	}

	public void insertAlarmLogsData(String cid, String time, String zone, String zoneName) {
		ContentValues values = new ContentValues();
		values.put(KEY_ALARM_CID, cid);
		values.put(KEY_ALARM_TIME, time);
		values.put(KEY_ALARM_ZONE, zone);
		values.put(KEY_ALARM_ZONE_NAME, zoneName);
		m_db.insert(TABLE_ALARM_LOG, null, values);
	}

	/**
	 * Newest first (panel times "yyyy.MM.dd.HH.mm.ss" sort as text).
	 */
	public Cursor fetchAllAlarmLogsDataSortByTime() {
		// Rows with equal times fall back to _id descending, so the later insert comes first.
		return m_db.query(TABLE_ALARM_LOG, null, null, null, null, null, KEY_ALARM_TIME + " DESC, " + KEY_ID + " DESC");
	}

	public Cursor fetchAllAlarmLogsData() {
		return m_db.query(TABLE_ALARM_LOG, null, null, null, null, null, KEY_ID);
	}

	public void deleteAlarmLogsData() {
		// Deletes every row but keeps the table.
		m_db.delete(TABLE_ALARM_LOG, null, null);
	}

	/**
	 * Records an alarm id; true when it had not been seen before.
	 */
	public boolean isInsertAlarmId(String aid) {
		// The table is made here on each call, so this method needs no setup.
		m_db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALARM_ID + " (" + KEY_ALARM_ID + " TEXT PRIMARY KEY)");
		ContentValues values = new ContentValues();
		values.put(KEY_ALARM_ID, aid);
		// IGNORE makes a repeated id return -1: the first call with A1 stores it and returns true,
		// and a second call with A1 returns false. Any other failed insert also returns -1, hence
		// false.
		return m_db.insertWithOnConflict(TABLE_ALARM_ID, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}

	private void createTableIpc() {
		m_db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_IPC + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_IPC_OWNER + " TEXT, " + KEY_IPC_DID + " TEXT, " + KEY_IPC_USER_ID + " TEXT, " + KEY_IPC_USER_PSW + " TEXT, "
				+ KEY_IPC_ZONE + " TEXT, " + KEY_IPC_ENABLE + " TEXT)");
	}

	private ContentValues accountValues(StructAccount account) {
		ContentValues values = new ContentValues();
		values.put(KEY_USER_ACCOUNT, account.getAccount());
		values.put(KEY_USER_ID, account.getId());
		values.put(KEY_USER_PASSWORD, account.getPsw());
		values.put(KEY_USER_REMEMBER, account.getRemember());
		values.put(KEY_USER_TYPE, account.getType());
		values.put(KEY_USER_IP, account.getIp());
		values.put(KEY_USER_PORT, account.getPort());
		values.put(KEY_USER_UID, account.getUid());
		return values;
	}

	private ContentValues ipcValues(String userId, StructIpcInfo info) {
		ContentValues values = new ContentValues();
		// Uses the same "" + userId form as the queries, so a null user is stored as the text null
		// and found again the same way.
		values.put(KEY_IPC_OWNER, "" + userId);
		values.put(KEY_IPC_DID, info.getDid());
		values.put(KEY_IPC_USER_ID, info.getUserId());
		values.put(KEY_IPC_USER_PSW, info.getUserPsw());
		values.put(KEY_IPC_ZONE, info.getZone());
		values.put(KEY_IPC_ENABLE, info.getEnable());
		return values;
	}
}
