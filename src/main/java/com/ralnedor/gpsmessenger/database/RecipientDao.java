/*
 * Reads and writes Recipients rows, which link a message ID to recipient NIPs, through a
 * SQLiteDatabase handle kept in a static field shared by all RecipientDao instances. The
 * constructor does not open it, so open() must run before queries and writes. fromCursor reads
 * columns by RecipientColumn ordinal, which matches both Recipient.projection and the table's own
 * column order returned by the SELECT * in getRecipient.
 */
package com.ralnedor.gpsmessenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

// This class provides access to the Recipient table of the SQLite database.
// It allows recipients to be inserted, updated, deleted and queried.
public class RecipientDao
{
    // Database fields
    private static SQLiteDatabase database;
    private DatabaseManager databaseHelper;

    public RecipientDao(Context context)
    {
        databaseHelper = DatabaseManager.getInstance(context);
    }

    // Not all table fields are loaded - only those that are
    // contained in the Recipient.projection array.
    private Recipient fromCursor(Cursor cursor){
        Recipient recipient = new Recipient();
        // id is filled from iID, the message ID, not from the _id key.
        recipient.setId(cursor.getLong(Recipient.RecipientColumn.iID.ordinal()));
        recipient.setNip(cursor.getString(Recipient.RecipientColumn.tNIP.ordinal()));
        recipient.setSent(cursor.getString(Recipient.RecipientColumn.tSent.ordinal()));
        recipient.setDelivered(cursor.getString(Recipient.RecipientColumn.tDelivered.ordinal()));
        recipient.setRead(cursor.getString(Recipient.RecipientColumn.tRead.ordinal()));
        return recipient;
    }

    /**
     * Deletes recipient rows for every message, and also reassigns the static handle shared by
     * other RecipientDao instances.
     */
    public static void clearRecipients(Context context){
        RecipientDao dao = new RecipientDao(context);
        dao.open();
        database.delete("Recipients", null, null);
        dao.close();
    }

    /**
     * Returns the first row matching this message ID and NIP, or null when none does. The long
     * message ID is concatenated into the SQL, while the NIP is bound as a parameter.
     * String.valueOf turns a null nip into the text "null".
     */
    public Recipient getRecipient(long messageId, String nip){
        Recipient recipient = null;
        String query = "";

        // Find the recipient row for the given message and NIP
        query += "SELECT * ";
        query += " FROM " + "Recipients";
        query += " WHERE " + Recipient.RecipientColumn.iID.toString() + " = " + messageId;
        query += " AND " + Recipient.RecipientColumn.tNIP.toString() + " = ?";

        Log.d("SendItemsDAO",query);

        Cursor cursor = database.rawQuery(query, new String[]{ String.valueOf(nip) });

        if (cursor != null) {
            cursor.moveToFirst();
            if(cursor.getCount() > 0) {
                recipient = fromCursor(cursor);
            }
        }

        cursor.close();

        return recipient;
    }

    /**
     * Returns all recipients of one message, or an empty list when it has none.
     */
    public List<Recipient> getRecipients(long messageId){
        List<Recipient> recipients = new ArrayList<>();

        android.util.Log.d("RecipientsDAO", "Passed id = " + messageId );

        Cursor cursor = database.query("Recipients",
                Recipient.projection, Recipient.RecipientColumn.iID.toString() + " = ?",
                new String[]{ String.valueOf(messageId)  }, null, null, null);

        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                recipients.add(fromCursor( cursor ));
                cursor.moveToNext();
            }
        } cursor.close();
        return recipients;
    }

    /**
     * Adds one recipient row with tDelivered and tRead left NULL, and returns its row ID, or -1 on
     * failure. tNIP and tSent are NOT NULL columns, so passing null for either makes the insert
     * fail.
     */
    public long insertRecipient(long iID,
                                String  tNIP,
                                String tSent){

        ContentValues values = new ContentValues();
        long id;


        values.put(Recipient.RecipientColumn.iID.toString(), iID );
        values.put(Recipient.RecipientColumn.tNIP.toString(), tNIP );
        values.put(Recipient.RecipientColumn.tSent.toString(), tSent );

        id = database.insert("Recipients", null, values);

        return id;
    }

    /**
     * Reassigns the static handle used by all RecipientDao instances.
     */
    public void open()
    {
        database = databaseHelper.getDatabase();
    }

    /**
     * Does nothing, so the handle stays set for later calls.
     */
    public void close()
    {
        // NOOP
    }

    /**
     * Sets the delivered and read times on rows matching both the message ID and the NIP, and
     * writes tNIP back with its same value. Passing null for a time clears that column. Returns
     * true when any row changed.
     */
    public boolean updateRecipient(long iID,
                                   String tNIP,
                                   String tDelivered,
                                   String tRead){
        ContentValues values = new ContentValues();
        values.put(Recipient.RecipientColumn.tNIP.toString(), tNIP );
        values.put(Recipient.RecipientColumn.tDelivered.toString(), tDelivered);
        values.put(Recipient.RecipientColumn.tRead.toString(), tRead);
        // Updating row
        int i = database.update("Recipients", values,
                Recipient.RecipientColumn.tNIP + "=? AND " +
                        Recipient.RecipientColumn.iID + "='" + iID + "'", new String[]{ String.valueOf(tNIP) });

        return i > 0;
    }

}
