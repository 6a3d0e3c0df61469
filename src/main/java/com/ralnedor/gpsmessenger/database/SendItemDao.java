/*
 * Reads and writes the SendItems table through a SQLiteDatabase obtained from DatabaseManager. The
 * handle is a static field shared by every instance and set only by open(), which the constructor
 * does not call, so open() must run before any query or write. Query methods turn cursor rows into
 * SendItem objects by column ordinal, using SendItem.columns as the projection. Rows are
 * identified by the iID column rather than the autoincrement _id.
 */
package com.ralnedor.gpsmessenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Kelas DAO untuk akses data tabel 'SendItems'.
 */
@SuppressWarnings("WeakerAccess")
public class SendItemDao {
    // Database aplikasi
    private static SQLiteDatabase database;

    // Database Helper
    private DatabaseManager dbHelper;

    public SendItemDao(Context context) {
        dbHelper = DatabaseManager.getInstance(context);
    }

    /**
     * Reads the cursor's current row by ordinal, so the cursor must come from a query projecting
     * SendItem.columns; _id at index 0 is skipped and the item's id comes from iID at index 1.
     */
    private SendItem cursorToSendItem(Cursor cursor) {
        SendItem item = new SendItem();
        item.setId(cursor.getLong(SendItem.SendItemColumn.iID.ordinal()));
        item.setSendToId(cursor.getString(SendItem.SendItemColumn.tSendToID.ordinal()));
        item.setMessage(cursor.getString(SendItem.SendItemColumn.tMessage.ordinal()));
        item.setLatitude(cursor.getDouble(SendItem.SendItemColumn.rLatitude.ordinal()));
        item.setLongitude(cursor.getDouble(SendItem.SendItemColumn.rLongitude.ordinal()));
        item.setAddress(cursor.getString(SendItem.SendItemColumn.tAddress.ordinal()));
        item.setMsgTypeId(cursor.getInt(SendItem.SendItemColumn.iMsgTypeID.ordinal()));
        item.setNumberOfDayOff(cursor.getInt(SendItem.SendItemColumn.iNumberOfDayOff.ordinal()));
        item.setSent(cursor.getString(SendItem.SendItemColumn.tSent.ordinal()));
        return item;
    }

    /**
     * Static so callers need no instance: it builds one and opens it to set the shared handle,
     * then deletes every row by passing a null where clause.
     */
    public static void deleteAll(Context context) {
        SendItemDao sendItemDao = new SendItemDao(context);
        sendItemDao.open();
        database.delete("SendItems", null, null);
        sendItemDao.close();
    }

    /**
     * Deletes by iID and returns true when at least one row went; because the schema does not make
     * iID unique, every row sharing that value is removed.
     */
    public boolean deleteById(long sendItemId) {
        return database.delete("SendItems",
                SendItem.SendItemColumn.iID.toString() + " = ?",
                new String[]{String.valueOf(sendItemId)}) > 0;
    }

    /**
     * Returns a new list of every item for one recipient, newest first by the text sort of tSent;
     * an unknown recipient yields an empty list, not null.
     */
    public List<SendItem> getByRecipient(String sendToId) {
        List<SendItem> items = new ArrayList<>();
        Cursor cursor = database.query("SendItems",
                SendItem.columns,
                SendItem.SendItemColumn.tSendToID.toString() + " = ?",
                new String[]{sendToId},
                null,
                null,
                SendItem.SendItemColumn.tSent.toString() + " DESC"
        );

        // moveToFirst returns false on an empty result, which skips the loop; the cursor is closed
        // on both paths.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                SendItem item = cursorToSendItem(cursor);
                items.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return items;
    }

    /**
     * Fungsi untuk mencari pesan pada kolom MESSAGE.
     * @param msgTypeId tipe pesan
     * @param start batas awal pencarian
     * @param range jumlah maksimal hasil
     * @return List<SendItems>
     */
    public List<SendItem> searchMessages(long msgTypeId, String keyword, int start, int range) {
        List<SendItem> items = new ArrayList<>();
        // Doubling single quotes keeps the keyword inside the quoted LIKE literal built below,
        // e.g. it's becomes it''s.
        keyword = keyword.replace("'", "''");

        // DISTINCT over the message column alone collapses repeated texts, so each result is one
        // unique message and every other item field keeps its default.
        String sql = "SELECT DISTINCT " + SendItem.SendItemColumn.tMessage.toString() + " FROM SendItems";
        sql += " WHERE " + SendItem.SendItemColumn.tMessage.toString() + " LIKE '%" + keyword + "%'";
        sql += " AND " + SendItem.SendItemColumn.iMsgTypeID.toString() + " = " + msgTypeId;
        sql += " ORDER BY " + SendItem.SendItemColumn.tMessage.toString();
        // SQLite's LIMIT offset,count form: start 20 and range 10 give the 21st to 30th messages
        // in alphabetical order.
        sql += " LIMIT " + start + "," + range;

        Log.d("SendItemsDAO", sql);
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                SendItem item = new SendItem();
                item.setMessage(cursor.getString(0));
                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Returns the first row with that iID, or null when none matches.
     */
    public SendItem findById(long sendItemId) {
        Cursor cursor = database.query("SendItems",
                SendItem.columns,
                SendItem.SendItemColumn.iID.toString() + " = ?",
                new String[]{String.valueOf(sendItemId)}, null, null, null);
        SendItem item = null;
        if (cursor != null) {
            // The result of moveToFirst is ignored; getCount alone decides whether a row is read.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                item = cursorToSendItem(cursor);
            }
            cursor.close();
        }
        return item;
    }

    /**
     * Adds a new row and returns the rowid from SQLiteDatabase.insert, which is -1 on failure,
     * e.g. when a string for a NOT NULL column is null; id goes into iID while SQLite assigns _id.
     */
    @SuppressWarnings({"UnusedReturnValue", "SameParameterValue"})
    public long insert(long id, String sendToId, String message, double latitude, double longitude, String address, long msgTypeId, int numberOfDayOff, String sent) {
        ContentValues values = new ContentValues();
        values.put(SendItem.SendItemColumn.iID.toString(), id);
        values.put(InboxMessage.InboxColumn.tSendToID.toString(), sendToId);
        values.put(SendItem.SendItemColumn.tMessage.toString(), message);
        values.put(SendItem.SendItemColumn.rLatitude.toString(), latitude);
        values.put(SendItem.SendItemColumn.rLongitude.toString(), longitude);
        values.put(SendItem.SendItemColumn.tAddress.toString(), address);
        values.put(SendItem.SendItemColumn.iMsgTypeID.toString(), msgTypeId);
        values.put(SendItem.SendItemColumn.iNumberOfDayOff.toString(), numberOfDayOff);
        values.put(SendItem.SendItemColumn.tSent.toString(), sent);

        return database.insert("SendItems", null, values);
    }

    /**
     * Sets the static handle for all instances of this class, not just this one.
     */
    public void open() {
        database = dbHelper.getDatabase();
    }

    public void close() {
    }

    /**
     * Rewrites every column except iID for rows whose iID equals id, and returns true when at
     * least one row changed.
     */
    public boolean update(long id, String sendToId, String message, double latitude, double longitude, String address, long msgTypeId, int numberOfDayOff, String sent) {
        ContentValues values = new ContentValues();
        values.put(SendItem.SendItemColumn.tSendToID.toString(), sendToId);
        values.put(SendItem.SendItemColumn.tMessage.toString(), message);
        values.put(SendItem.SendItemColumn.rLatitude.toString(), latitude);
        values.put(SendItem.SendItemColumn.rLongitude.toString(), longitude);
        values.put(SendItem.SendItemColumn.tAddress.toString(), address);
        values.put(SendItem.SendItemColumn.iMsgTypeID.toString(), msgTypeId);
        values.put(SendItem.SendItemColumn.iNumberOfDayOff.toString(), numberOfDayOff);
        values.put(SendItem.SendItemColumn.tSent.toString(), sent);
        return database.update("SendItems", values, SendItem.SendItemColumn.iID +"='"+ id +"'", null) > 0;
    }
}
