/*
 * Stores account rows in one SQLite file, user.db, inside a table whose name the caller picks at
 * run time. All instances share one DatabaseHelper. open() must run before any method that
 * queries, because those methods use the handle it stores. selectUserTable() must run before
 * createTable(), insertion, update or row deletion, because it sets the table name and CREATE
 * statement they use. Both values live in static fields, so a table selected through one instance
 * is the one every other instance then works on.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tech.struct.StructAccount;

public class UserDataBase {

    private final String TAG = "SmartPanel_" + getClass().getSimpleName();
    private static String DB_NAME = "user.db";
    private static int DB_VERSION = 1;

    private Context m_context = null;
    private SQLiteDatabase m_sqliteDatabase = null;
    private DatabaseHelper m_databaseHelper = null;

    public static class DatabaseHelper extends SQLiteOpenHelper {
        private static DatabaseHelper m_instance;

        /**
         * Builds the helper lazily once per process; only the context from the first call is kept,
         * and contexts passed later are ignored.
         */
        static synchronized DatabaseHelper getInstance(final Context context) {

            if (m_instance == null) {
                m_instance = new DatabaseHelper(context);
            }
            return m_instance;
        }

        DatabaseHelper(final Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Left empty, so opening a new file creates no table; tables come only from
         * selectUserTable() followed by createTable().
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        /**
         * Removes the whole user.db file, not a single table; the result reports whether the file
         * was deleted.
         */
        public boolean deleteDatabase(final Context context)
        {
            return context.deleteDatabase(DB_NAME);
        }
    }

    /**
     * Set by selectUserTable(); being static, the value is shared across all UserDataBase
     * instances.
     */
    private static String DB_CREATE_TABLE = "";
    private static String DB_TABLE = "";
    /**
     * deleteTable() appends the caller's table name directly after this prefix.
     */
    private static String NAME_TABLE_DELETE = "DROP TABLE ";

    public static String TABLE_ACCOUNT = "table_account";
    public static String KEY_ID = "_id";
    public static String KEY_USER_ACCOUNT = "user_account";
    public static String KEY_USER_USER_NAME = "user_name";
    public static String KEY_USER_PASSWORD = "user_password";
    public static String KEY_USER_REMEMBER = "user_remember";
    public static String KEY_USER_TYPE = "user_login";
    public static String KEY_USER_IP = "user_ip";
    public static String KEY_USER_PORT = "user_port";
    public static String KEY_USER_UID = "user_uid";

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param context the Context within which to work
     */
    public UserDataBase(Context context) {
        m_context = context;
        m_databaseHelper = DatabaseHelper.getInstance(m_context);
    }

    public int getVersion()
    {
        // m_sqliteDatabase is assigned only in open(), so calling this earlier throws a
        // NullPointerException.
        return m_sqliteDatabase.getVersion();
    }

    /**
     * Open the user database for writing.
     *
     * @throws SQLException if the database could be neither opened or created
     */
    public void open() throws SQLException {

        // Creates user.db on first use; onCreate runs then but adds nothing.
        m_sqliteDatabase = m_databaseHelper.getWritableDatabase();
    }

    public boolean isOpen() {
        return m_sqliteDatabase.isOpen();
    }

    public void createTable() {
        Log.d(TAG, "DB_CREATE_TABLE = " + DB_CREATE_TABLE);
        m_sqliteDatabase.execSQL(DB_CREATE_TABLE);
    }

    public void close() {
        // The helper is shared, so this closes the connection that every instance obtained through
        // it.
        m_databaseHelper.close();
    }

    public void deleteDatabase(final Context context)
    {
        m_databaseHelper.deleteDatabase(context);
    }

    public boolean deleteData(long rowId) {
        // The row id is written into the WHERE clause; true only when at least one row was
        // removed.
        return m_sqliteDatabase.delete(DB_TABLE, KEY_ID + "=" + rowId, null) > 0;
    }

    public void deleteTable(String table) {
        m_sqliteDatabase.execSQL(NAME_TABLE_DELETE + table);
    }

    /**
     * Looks the name up in sqlite_master after trimming spaces; a null name or any exception
     * during the query yields false.
     */
    public boolean tabIsExist(String tabName) {
        boolean result = false;
        if (tabName == null) {
            return false;
        }
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            Cursor cursor = m_sqliteDatabase.rawQuery(sql, new String[]{tabName.trim()});
            // A count query returns exactly one row, so moveToNext() succeeds and the count
            // decides the result.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    public void selectUserTable(String strTable) {
        DB_TABLE = strTable;
        // For example, selectUserTable("table_account") produces "CREATE TABLE table_account (_id
        // INTEGER PRIMARY KEY,user_account TEXT,..." with the remaining columns in the order
        // below.
        DB_CREATE_TABLE = "CREATE TABLE "
                + DB_TABLE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_USER_ACCOUNT + " TEXT,"
                + KEY_USER_USER_NAME + " TEXT,"
                + KEY_USER_PASSWORD + " TEXT,"
                + KEY_USER_REMEMBER + " INTERGER,"
                + KEY_USER_TYPE + " INTERGER,"
                + KEY_USER_IP + " TEXT,"
                + KEY_USER_PORT + " INTERGER,"
                + KEY_USER_UID + " TEXT)";
    }

    public boolean deleteAccountData(long rowId) {

        return m_sqliteDatabase.delete(DB_TABLE, KEY_ID + "=" + rowId, null) > 0;
    }

    public long insertAccountData(StructAccount account) {

        ContentValues m_userContentValues = new ContentValues();
        m_userContentValues.put(KEY_USER_ACCOUNT, account.getAccount());
        m_userContentValues.put(KEY_USER_USER_NAME, account.getId()); // id
        m_userContentValues.put(KEY_USER_PASSWORD, account.getPsw());
        m_userContentValues.put(KEY_USER_REMEMBER, account.getRemember());
        m_userContentValues.put(KEY_USER_TYPE, account.getType());
        m_userContentValues.put(KEY_USER_IP, account.getIp());
        m_userContentValues.put(KEY_USER_PORT, account.getPort());
        m_userContentValues.put(KEY_USER_UID, account.getUid());

        // KEY_ID is passed as the null-column hack; the new row id is returned, or -1 if SQLite
        // rejects the insert.
        return m_sqliteDatabase.insert(DB_TABLE, KEY_ID, m_userContentValues);
    }

    public boolean updateUserData(long rowId, StructAccount account) {

        ContentValues m_userContentValues = new ContentValues();
        m_userContentValues.put(KEY_USER_ACCOUNT, account.getAccount());
        m_userContentValues.put(KEY_USER_USER_NAME, account.getId());
        m_userContentValues.put(KEY_USER_PASSWORD, account.getPsw());
        m_userContentValues.put(KEY_USER_REMEMBER, account.getRemember());
        m_userContentValues.put(KEY_USER_TYPE, account.getType());
        m_userContentValues.put(KEY_USER_IP, account.getIp());
        m_userContentValues.put(KEY_USER_PORT, account.getPort());
        m_userContentValues.put(KEY_USER_UID, account.getUid());

        // Every account field overwrites the matching column of row rowId; true only when a row
        // was changed.
        return m_sqliteDatabase.update(DB_TABLE, m_userContentValues, KEY_ID + "=" + rowId, null) > 0;
    }
}
