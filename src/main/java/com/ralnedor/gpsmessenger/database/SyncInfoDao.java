/*
 * Looks up, adds and updates the last-updated timestamp kept per table name in SyncInfo. The
 * database sits in a static field set by open(), which the constructor does not call, so open()
 * must come before findByTableName, insert or updateLastUpdated. Rows are located by table name
 * rather than by _id.
 */
package com.ralnedor.gpsmessenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Kelas DAO untuk akses data tabel 'SyncInfo'.
 *
 * Berisi waktu terakhir kali data sebuah tabel diperbarui.
 */
@SuppressWarnings("SameParameterValue")
public class SyncInfoDao {
    // Database aplikasi
    private static SQLiteDatabase database;

    // Database Helper
    private DatabaseManager dbHelper;

    public SyncInfoDao(Context context) {
        dbHelper = DatabaseManager.getInstance(context);
    }

    /**
     * Reads by enum ordinal, matching the SyncInfo.columns projection used in findByTableName.
     */
    private SyncInfo cursorToSyncInfo(Cursor cursor) {
        SyncInfo item = new SyncInfo();
        item.setId(cursor.getLong(SyncInfo.SyncInfoColumn._id.ordinal()));
        item.setTableName(cursor.getString(SyncInfo.SyncInfoColumn.tTableName.ordinal()));
        item.setLastUpdated(cursor.getString(SyncInfo.SyncInfoColumn.tLastUpdated.ordinal()));
        return item;
    }

    public static void deleteAll(Context context) {
        SyncInfoDao syncInfoDao = new SyncInfoDao(context);
        syncInfoDao.open();
        database.delete("SyncInfo", null, null);
        syncInfoDao.close();
    }

    /**
     * Returns the row for the name, or null when none exists; if several rows share a name, only
     * the first one the cursor yields is used.
     */
    public SyncInfo findByTableName(String tableName) {
        Cursor cursor = database.query("SyncInfo",
                SyncInfo.columns,
                SyncInfo.SyncInfoColumn.tTableName.toString() + " = ?",
                new String[] {tableName},
                null,
                null,
                null
        );
        if (cursor != null) {
            cursor.moveToFirst();
            SyncInfo item = cursor.getCount() > 0 ? cursorToSyncInfo(cursor) : null;
            cursor.close();
            return item;
        }
        return null;
    }

    /**
     * Adds a row without checking for an existing one, so calling it for a name already present
     * creates a second row; updateLastUpdated changes an existing name instead.
     */
    @SuppressWarnings("UnusedReturnValue")
    public long insert(String tableName, String lastUpdated) {
        ContentValues values = new ContentValues();
        values.put(SyncInfo.SyncInfoColumn.tTableName.toString(), tableName);
        values.put(SyncInfo.SyncInfoColumn.tLastUpdated.toString(), lastUpdated);
        return database.insert("SyncInfo", null, values);
    }

    public void open() {
        database = dbHelper.getDatabase();
    }

    public void close() {
    }

    /**
     * Changes only the timestamp; false means no row has that name and nothing was written.
     */
    public boolean updateLastUpdated(String tableName, String newLastUpdated) {
        ContentValues values = new ContentValues();
        values.put(SyncInfo.SyncInfoColumn.tLastUpdated.toString(), newLastUpdated);
        return database.update("SyncInfo", values, SyncInfo.SyncInfoColumn.tTableName + "=?",
                new String[] {String.valueOf(tableName)}) > 0;
    }
}
