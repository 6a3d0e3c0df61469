/*
 * Reads and writes rows of the Inbox table through one SQLiteDatabase handle kept in a static
 * field, so every InboxDao instance uses whichever handle the most recent open() stored. The
 * constructor does not fill that field, so open() must run before any instance query or write.
 * Queries turn each cursor row into an InboxMessage through fromCursor. The list queries filter on
 * the recipient ID and optionally on a sender-name keyword, and getInboxPage adds twenty-row
 * paging. Inserts and updates build one ContentValues entry per column, stamp tLastUpdated with
 * the current timestamp, and store "HEAD OFFICE" as the sender name when the sender is the current
 * user.
 */
package com.ralnedor.gpsmessenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralnedor.gpsmessenger.App.AppController;

import java.util.ArrayList;
import java.util.List;

// This class provides access to the Inbox table of the SQLite database.
// It allows inboxes messages to be inserted, updated, deleted and queried.

public class InboxDao
{
    // Database fields
    private static SQLiteDatabase database;
    /**
     * Source of the handle that open() copies into the static database field.
     */
    private DatabaseManager databaseHelper;
    /**
     * Used only to look up the current user's ID when deciding whether to store "HEAD OFFICE" as
     * the sender name.
     */
    private AppController appController;
    /**
     * Passed to getUserId in those same sender checks, and kept for the life of this DAO.
     */
    private Context context;

    /**
     * Does not open the database, so call open() before using any query or write method.
     */
    public InboxDao(Context context)
    {
        databaseHelper = DatabaseManager.getInstance(context);
        appController = AppController.getInstance();

        this.context = context;
    }

    // Not all table fields are loaded - only those that are
    // contained in the InboxMessage.columns array.
    private InboxMessage fromCursor(Cursor cursor){
        // Columns are read by enum ordinal, so the order of InboxMessage.columns must match the
        // order of InboxColumn; if a column is inserted or moved in one but not the other, every
        // later getter reads the wrong field.
        // The fields are filled the way every writer builds an InboxMessage from the server's
        // JSON and the insert/update calls store it: messageId is iRefID, msgType is iMsgType,
        // dayCount is iKsk, delivered is the read time and read is the delivered time.
        InboxMessage inbox = new InboxMessage();
        inbox.setId(cursor.getLong(InboxMessage.InboxColumn.iID.ordinal()));
        inbox.setMessageId(cursor.getLong(InboxMessage.InboxColumn.iRefID.ordinal()));
        inbox.setSendToId(cursor.getString(InboxMessage.InboxColumn.tSendToID.ordinal()));
        inbox.setSenderId(cursor.getString(InboxMessage.InboxColumn.tSenderID.ordinal()));
        inbox.setSenderName(cursor.getString(InboxMessage.InboxColumn.tSenderName.ordinal()));
        inbox.setMessage(cursor.getString(InboxMessage.InboxColumn.tMessage.ordinal()));
        inbox.setLatitude(cursor.getDouble(InboxMessage.InboxColumn.rLatitude.ordinal()));
        inbox.setLongitude(cursor.getDouble(InboxMessage.InboxColumn.rLongitude.ordinal()));
        inbox.setAddress(cursor.getString(InboxMessage.InboxColumn.tAddress.ordinal()));
        inbox.setMsgType(cursor.getLong(InboxMessage.InboxColumn.iMsgType.ordinal()));
        inbox.setSent(cursor.getString(InboxMessage.InboxColumn.tSent.ordinal()));
        inbox.setRead(cursor.getString(InboxMessage.InboxColumn.tDelivered.ordinal()));
        inbox.setDelivered(cursor.getString(InboxMessage.InboxColumn.tRead.ordinal()));
        inbox.setLastUpdated(cursor.getString(InboxMessage.InboxColumn.tLastUpdated.ordinal()));
        inbox.setDayCount(cursor.getLong(InboxMessage.InboxColumn.iKsk.ordinal()));
        return inbox;
    }

    /**
     * Deletes every Inbox row for all recipients. It opens a temporary DAO, and that open() also
     * reassigns the static handle every other InboxDao uses.
     */
    public static void clearInbox(Context context){
        InboxDao dao = new InboxDao(context);
        dao.open();
        database.delete("Inbox", null, null);
        dao.close();
    }

    /**
     * Returns true when at least one row with this iID was deleted, and false when none matched.
     */
    public boolean deleteById(long inboxId){
        boolean result = false;

        int count = database.delete("Inbox", InboxMessage.InboxColumn.iID.toString() + " = ?",
                new String[]{String.valueOf(inboxId)});

        if(count > 0) result = true;

        return result;
    }

    // Used by inbox list to load inboxes.
    public List<InboxMessage> getInboxForRecipient(String userId, String orderBy, String orderColumn,String keyword){

        // keyword and orderColumn must not be null, since equals is called on them. orderBy is
        // appended raw after the sort column, so it should be ASC or DESC. orderColumn "0" sorts
        // by sent time in the orderBy direction, and "1" sorts by sender name ascending whatever
        // orderBy says. With an empty keyword, any other value keeps the first query below, which
        // sorts by sent time descending.
        List<InboxMessage> inboxes = new ArrayList<>();
        // Show inbox where user is the recipient
        Cursor cursor = database.query("Inbox",
                InboxMessage.columns, InboxMessage.InboxColumn.tSendToID.toString() + " = ?",
                new String[]{userId}, null, null, InboxMessage.InboxColumn.tSent.toString() + " DESC");
        // An empty keyword skips the sender-name filter. Otherwise any sender name containing the
        // keyword matches, e.g. "OFF" matches "HEAD OFFICE", and a % or _ inside the keyword acts
        // as a LIKE wildcard.
        if(keyword.equals("")){
            if (orderColumn.equals("0")){
                // Show inbox where user is the recipient
                cursor = database.query("Inbox", InboxMessage.columns,
                        InboxMessage.InboxColumn.tSendToID.toString() + " = ?",
                        new String[]{userId}, null, null, InboxMessage.InboxColumn.tSent.toString() + " " + orderBy);

            }
            else if(orderColumn.equals("1")){
                // Show inbox where user is the recipient
                cursor = database.query("Inbox", InboxMessage.columns,
                        InboxMessage.InboxColumn.tSendToID.toString() + " = ?",
                        new String[]{userId}, null, null, InboxMessage.InboxColumn.tSenderName.toString() + " ASC",null);
            }
        }else{

            // When a keyword is given, orderColumn "1" replaces this sent-time query with the
            // name-sorted one below, and every other value keeps this one.
            cursor = database.query("Inbox", InboxMessage.columns,
                    InboxMessage.InboxColumn.tSendToID.toString() + " = ? AND " +
                            InboxMessage.InboxColumn.tSenderName.toString() + " LIKE ?",
                    new String[]{userId,"%"+keyword+"%"}, null, null, InboxMessage.InboxColumn.tSent.toString() + " " + orderBy);

            if(orderColumn.equals("1")){
                // Show inbox where user is the recipient
                cursor = database.query("Inbox", InboxMessage.columns,
                        InboxMessage.InboxColumn.tSendToID.toString() + " = ? AND " +
                                InboxMessage.InboxColumn.tSenderName.toString() + " LIKE ?",
                        new String[]{userId,"%"+keyword+"%"}, null, null, InboxMessage.InboxColumn.tSenderName.toString() + " ASC",null);
            }

        }


        // moveToFirst returns false on an empty result, which leaves the list empty. The cursor is
        // closed on both paths.
        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                InboxMessage inbox;
                inbox = fromCursor(cursor);
                android.util.Log.d("InboxDAO", "inbox.getDelivered() = " + inbox.getDelivered());
                inboxes.add(inbox);
                cursor.moveToNext();
            }
        } cursor.close();

        // Return the inbox list.
        return inboxes;
    }

    /**
     * Uses the same filtering and sorting rules as getInboxForRecipient, but each query is limited
     * to one page of 20 rows. page is 1-based and must not be null, because it is unboxed for the
     * arithmetic.
     */
    public List<InboxMessage> getInboxPage(String userId, String orderBy, String orderColumn,String keyword,Integer page){


        List<InboxMessage> inboxes = new ArrayList<>();
        // Show inbox where user is the recipient
        String limitQuery;
        // Counts the rows to skip before this page. For page 3, start is (3 - 1) * 20 = 40, so the
        // limit becomes "40,20", which SQLite reads as offset 40 and count 20, i.e. rows 41 to 60.
        int start = (page - 1) * 20;
        // Page 1 needs no offset, so its limit is just "20".
        if (page == 1) {
            limitQuery = String.valueOf(20);
        } else {
            limitQuery = start+",20";
        }
        // This query is used only with an empty keyword and an orderColumn other than "0" or "1".
        // It carries no limit, so it returns every matching row whatever the page.
        Cursor cursor = database.query("Inbox",
                InboxMessage.columns, InboxMessage.InboxColumn.tSendToID.toString() + " = ?",
                new String[]{userId}, null, null, InboxMessage.InboxColumn.tSent.toString() + " DESC");
        if(keyword.equals("")){
            if (orderColumn.equals("0")){
                // Show inbox where user is the recipient
                cursor = database.query("Inbox", InboxMessage.columns,
                        InboxMessage.InboxColumn.tSendToID.toString() + " = ?",
                        new String[]{userId}, null, null, InboxMessage.InboxColumn.tSent.toString() + " " + orderBy,
                        limitQuery);

                Log.i("halamaninboxdao",String.valueOf(cursor.getCount()));
                Log.i("halamaninboxdao",limitQuery);

            }
            else if(orderColumn.equals("1")){
                // Show inbox where user is the recipient
                cursor = database.query("Inbox", InboxMessage.columns,
                        InboxMessage.InboxColumn.tSendToID.toString() + " = ?",
                        new String[]{userId}, null, null, InboxMessage.InboxColumn.tSenderName.toString() + " ASC",limitQuery);
            }
        }else{

            cursor = database.query("Inbox", InboxMessage.columns,
                    InboxMessage.InboxColumn.tSendToID.toString() + " = ? AND " +
                            InboxMessage.InboxColumn.tSenderName.toString() + " LIKE ?",
                    new String[]{userId,"%"+keyword+"%"}, null, null, InboxMessage.InboxColumn.tSent.toString() + " " + orderBy,
                    limitQuery);

            if(orderColumn.equals("1")){
                // Show inbox where user is the recipient
                cursor = database.query("Inbox", InboxMessage.columns,
                        InboxMessage.InboxColumn.tSendToID.toString() + " = ? AND " +
                                InboxMessage.InboxColumn.tSenderName.toString() + " LIKE ?",
                        new String[]{userId,"%"+keyword+"%"}, null, null, InboxMessage.InboxColumn.tSenderName.toString() + " ASC",limitQuery);
            }

        }


        // Walks the at most 20 rows of the page, or every row in the unlimited fallback case.
        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                InboxMessage inbox;
                inbox = fromCursor(cursor);
                android.util.Log.d("InboxDAO", "inbox.getDelivered() = " + inbox.getDelivered());
                inboxes.add(inbox);
                cursor.moveToNext();
            }
        } cursor.close();

        // Return the inbox list.
        return inboxes;
    }
    // Used to load an inbox from the database using its ID.
    public InboxMessage getInboxById(long inboxId){
        // Returns null when no row has this iID. When several rows do, only the first one the
        // cursor yields is returned.
        InboxMessage inbox = null;
        Cursor cursor = database.query("Inbox", InboxMessage.columns,
                InboxMessage.InboxColumn.iID.toString() + " = ?",
                new String[]{ String.valueOf(inboxId)  }, null, null, null);

        if (cursor != null) {

            // The cursor starts before the first row, so it must be moved there before fromCursor
            // reads the current row.
            cursor.moveToFirst();

            if(cursor.getCount() > 0) {
                inbox = fromCursor(cursor);
            }
        }
        cursor.close();
        // Return the inbox.
        return inbox;
    }

    // Used to load an inbox from the database using its ID.
    public List<InboxMessage> getInboxesById(long inboxId){
        // Returns every row sharing this iID as a list, which is empty rather than null when none
        // match.
        List<InboxMessage> inboxes = new ArrayList<>();
        Cursor cursor = database.query("Inbox", InboxMessage.columns,
                InboxMessage.InboxColumn.iID.toString() + " = ?",
                new String[]{ String.valueOf(inboxId)  }, null, null, null);
        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                InboxMessage inbox;
                inbox = fromCursor(cursor);

                android.util.Log.d("InboxDAO", "inbox.getDelivered() = " + inbox.getDelivered());
                inboxes.add(inbox);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return inboxes;
    }


    /**
     * Inserts one row and returns its SQLite row ID, or -1 when SQLite rejects the row. tDelivered
     * and tLastUpdated both get the current timestamp, so a row stored this way counts as
     * delivered at the moment of insert. Use insertInboxWithDelivery to keep a delivery time
     * chosen by the caller.
     */
    public long insertInbox(long iID,
                            long iRefID,
                            String  tSendToID,
                            String  tSenderID,
                            String  tSenderName,
                            String  tMessage,
                            double rLatitude,
                            double rLongitude,
                            String  tAddress,
                            long iMsgType,
                            String tSent,
                            Long iKsk,
                            String  tRead){

        ContentValues values = new ContentValues();
        long id;
        // Read once, so both timestamp columns hold an identical value.
        String nowTimestamp = AppController.getCurrentTimestamp();

        // iID comes from the caller rather than being generated by SQLite, and getInboxesById
        // returns every row sharing one iID.
        values.put(InboxMessage.InboxColumn.iID.toString(), iID );
        values.put(InboxMessage.InboxColumn.iRefID.toString(), iRefID );
        values.put(InboxMessage.InboxColumn.tSendToID.toString(), tSendToID );
        values.put(InboxMessage.InboxColumn.tSenderID.toString(), tSenderID );
        // When the sender ID equals the ID returned by getUserId, the stored name is "HEAD OFFICE"
        // instead of tSenderName. tSenderID must not be null, because equals is called on it.
        values.put(
                InboxMessage.InboxColumn.tSenderName.toString(),
                tSenderID.equals(appController.getUserId(context)) ?
                        "HEAD OFFICE" :
                        tSenderName );
        values.put(InboxMessage.InboxColumn.tMessage.toString(), tMessage );
        values.put(InboxMessage.InboxColumn.rLatitude.toString(), rLatitude );
        values.put(InboxMessage.InboxColumn.rLongitude.toString(), rLongitude );
        values.put(InboxMessage.InboxColumn.tAddress.toString(), tAddress );
        values.put(InboxMessage.InboxColumn.iMsgType.toString(), iMsgType );
        values.put(InboxMessage.InboxColumn.tSent.toString(), tSent );
        values.put(InboxMessage.InboxColumn.tDelivered.toString(), nowTimestamp );
        values.put(InboxMessage.InboxColumn.tLastUpdated.toString(), nowTimestamp );
        // A null iKsk stores SQL NULL in this column.
        values.put(InboxMessage.InboxColumn.iKsk.toString(), iKsk);
        values.put(InboxMessage.InboxColumn.tRead.toString(),  tRead);

        id = database.insert("Inbox", null, values);

        return id;
    }

    /**
     * Same as insertInbox, except that tDelivered comes from the caller instead of the current
     * time. tLastUpdated is still set to now.
     */
    public long insertInboxWithDelivery(long iID,
                                        long iRefID,
                                        String tSendToID,
                                        String tSenderID,
                                        String tSenderName,
                                        String tMessage,
                                        double rLatitude,
                                        double rLongitude,
                                        String tAddress,
                                        long iMsgType,
                                        String tSent,
                                        Long iKsk,
                                        String tRead,
                                        String tDelivered){

        ContentValues values = new ContentValues();
        long id;
        String nowTimestamp = AppController.getCurrentTimestamp();

        values.put(InboxMessage.InboxColumn.iID.toString(), iID );
        values.put(InboxMessage.InboxColumn.iRefID.toString(), iRefID );
        values.put(InboxMessage.InboxColumn.tSendToID.toString(), tSendToID );
        values.put(InboxMessage.InboxColumn.tSenderID.toString(), tSenderID );
        values.put(
                InboxMessage.InboxColumn.tSenderName.toString(),
                tSenderID.equals(appController.getUserId(context)) ?
                        "HEAD OFFICE" :
                        tSenderName );
        values.put(InboxMessage.InboxColumn.tMessage.toString(), tMessage );
        values.put(InboxMessage.InboxColumn.rLatitude.toString(), rLatitude );
        values.put(InboxMessage.InboxColumn.rLongitude.toString(), rLongitude );
        values.put(InboxMessage.InboxColumn.tAddress.toString(), tAddress );
        values.put(InboxMessage.InboxColumn.iMsgType.toString(), iMsgType );
        values.put(InboxMessage.InboxColumn.tSent.toString(), tSent );
        values.put(InboxMessage.InboxColumn.tDelivered.toString(), tDelivered );
        values.put(InboxMessage.InboxColumn.tLastUpdated.toString(), nowTimestamp );
        values.put(InboxMessage.InboxColumn.iKsk.toString(), iKsk);
        values.put(InboxMessage.InboxColumn.tRead.toString(),  tRead);

        id = database.insert("Inbox", null, values);

        return id;
    }

    /**
     * Stores the handle in the static field shared by all InboxDao instances. Instance queries and
     * writes fail with a null handle until some InboxDao has called this.
     */
    public void open()
    {
        database = databaseHelper.getDatabase();
    }

    /**
     * Neither releases the handle nor clears the static field, so later calls on any InboxDao
     * still use it.
     */
    public void close()
    {
        // NOOP
    }

    /**
     * Rewrites the IDs, sender, message, location, type, sent and iKsk columns of the row whose
     * iID matches, and refreshes tLastUpdated. The delivery and read columns keep their stored
     * values. Returns true when at least one row changed.
     */
    public boolean updateInbox(long iID,
                               long iRefID,
                               String tSendToID,
                               String tSenderID,
                               String tSenderName,
                               String tMessage,
                               double rLatitude,
                               double rLongitude,
                               String tAddress,
                               long iMsgType,
                               String tSent,
                               String tRead,
                               Long iKsk){
        ContentValues values = new ContentValues();

        values.put(InboxMessage.InboxColumn.iID.toString(), iID );
        values.put(InboxMessage.InboxColumn.iRefID.toString(), iRefID );
        values.put(InboxMessage.InboxColumn.tSendToID.toString(), tSendToID);
        values.put(InboxMessage.InboxColumn.tSenderID.toString(), tSenderID );
        // Applies the same "HEAD OFFICE" substitution as the insert methods, so tSenderID must not
        // be null here either.
        values.put(
                InboxMessage.InboxColumn.tSenderName.toString(),
                tSenderID.equals(appController.getUserId(context)) ?
                        "HEAD OFFICE" :
                        tSenderName);
        values.put(InboxMessage.InboxColumn.tMessage.toString(), tMessage );
        values.put(InboxMessage.InboxColumn.rLatitude.toString(), rLatitude );
        values.put(InboxMessage.InboxColumn.rLongitude.toString(), rLongitude );
        values.put(InboxMessage.InboxColumn.tAddress.toString(), tAddress );
        values.put(InboxMessage.InboxColumn.iMsgType.toString(), iMsgType);
        values.put(InboxMessage.InboxColumn.tSent.toString(), tSent);
        // Only tLastUpdated is stamped with the current time, and tSent keeps the caller's value.
        values.put(InboxMessage.InboxColumn.tLastUpdated.toString(), AppController.getCurrentTimestamp());
        values.put(InboxMessage.InboxColumn.iKsk.toString(), iKsk );


        // Updating row
        int i = database.update("Inbox", values,
                InboxMessage.InboxColumn.iID + "='" + iID + "'", null);

        // update returns the number of rows changed. iID is written into the where clause as a
        // quoted literal, e.g. iID='42'.
        return i > 0;
    }

    /**
     * Sets both tRead and tLastUpdated to the given value, so the read time doubles as the
     * last-update time. Returns true when a row with this iID was changed.
     */
    public boolean updateReadStatus(long iID,
                               String tRead){
        ContentValues values = new ContentValues();

        values.put(InboxMessage.InboxColumn.tRead.toString(), tRead );
        values.put(InboxMessage.InboxColumn.tLastUpdated.toString(), tRead );

        // Updating row
        int i = database.update("Inbox", values,
                InboxMessage.InboxColumn.iID + "='" + iID + "'", null);

        return i > 0;
    }

}
