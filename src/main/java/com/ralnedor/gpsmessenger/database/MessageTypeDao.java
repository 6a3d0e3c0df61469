/*
 * Reads and writes rows of the MessageType table through a SQLiteDatabase handle kept in a static
 * field shared by all MessageTypeDao instances. Its constructor calls open() itself, unlike
 * InboxDao and RecipientDao, so a new instance is ready for queries at once. Rows come back as
 * MessageType objects built by fromCursor, which reads columns by MessageTypeColumn ordinal. The
 * locale query picks the projection that puts the wanted language's text where fromCursor reads
 * tDescription.
 */
package com.ralnedor.gpsmessenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// This class provides access to the MessageType table of the SQLite database.
// It allows message types to be inserted, updated, deleted and queried.
public class MessageTypeDao
{
    // Database fields
    private static SQLiteDatabase database;
    /**
     * Source of the handle that open() copies into the static database field.
     */
    private DatabaseManager databaseHelper;

    /**
     * Opening here reassigns the static handle that every MessageTypeDao shares.
     */
    public MessageTypeDao(Context context)
    {
        this.databaseHelper = DatabaseManager.getInstance(context);
        this.open();
    }

    // Not all table fields are loaded - only those that are
    // contained in the MessageType projection arrays.
    private MessageType fromCursor(Cursor cursor){
        // setId receives iId rather than _id. Under projectionDescriptionEng, index 3 holds
        // tDescriptionEng and index 4 holds tDescription. So description gets the English text,
        // and toString, which returns description, shows it.
        MessageType messageType = new MessageType();
        messageType.setId(cursor.getLong(MessageType.MessageTypeColumn.iId.ordinal()));
        messageType.setDescriptionEng(cursor.getString(MessageType.MessageTypeColumn.tDescriptionEng.ordinal()));
        messageType.setDescription(cursor.getString(MessageType.MessageTypeColumn.tDescription.ordinal()));
        messageType.setModel(cursor.getInt(MessageType.MessageTypeColumn.iModel.ordinal()));
        messageType.setDeleted(cursor.getInt(MessageType.MessageTypeColumn.iDeleted.ordinal()));
        return messageType;
    }

    /**
     * Deletes every MessageType row. The constructor already opens, so the extra open() only
     * repeats the assignment.
     */
    public static void clearMessageTypes(Context context){
        MessageTypeDao dao = new MessageTypeDao(context);
        dao.open();
        database.delete("MessageType", null, null);
        dao.close();
    }

    /**
     * Returns true when at least one row was removed, and false when the table was already empty.
     */
    public boolean deleteAll(){
        boolean result = false;

        int count = database.delete("MessageType", null, null);

        if(count > 0) result = true;

        return result;
    }

    /**
     * Returns only rows with iDeleted = 0 and iModel != 0. When the default locale's language is
     * Indonesian, the description field holds tDescription; otherwise it holds tDescriptionEng.
     */
    public List<MessageType> getAllForLocale(){
        List<MessageType> messageTypes = new ArrayList<>();
        // Matches any default locale whose language is Indonesian, with or without a country.
        if(Locale.getDefault().getLanguage().equals(new Locale("id").getLanguage())){
            // The two "0" arguments bind in order to iDeleted = ? and iModel != ?.
            Cursor cursor = database.query("MessageType",
                    MessageType.projectionDescription, MessageType.MessageTypeColumn.iDeleted.toString() + " = ? AND " +
                            MessageType.MessageTypeColumn.iModel.toString() + " != ?",
                    new String[]{"0","0"}, null, null, null, null);
            if (cursor.moveToFirst())
            {
                while (!cursor.isAfterLast())
                {
                    messageTypes.add(fromCursor( cursor ));
                    cursor.moveToNext();
                }
            } cursor.close();

        }else{
            // Same filter as above, but through the projection with the description columns
            // swapped.
            Cursor cursor = database.query("MessageType",
                    MessageType.projectionDescriptionEng, MessageType.MessageTypeColumn.iDeleted.toString() + " = ? AND " +
                            MessageType.MessageTypeColumn.iModel.toString() + " != ?",
                    new String[]{"0","0"}, null, null, null, null);
            if (cursor.moveToFirst())
            {
                while (!cursor.isAfterLast())
                {
                    messageTypes.add(fromCursor( cursor ));
                    cursor.moveToNext();
                }
            } cursor.close();
        }


        // Return the MessageType list.
        return messageTypes;
    }
    // Loads all of the MessageTypes.
    public List<MessageType> getAll(){
        // Unlike getAllForLocale, this keeps deleted rows and rows with iModel 0, and description
        // always holds tDescription.
        List<MessageType> messageTypes = new ArrayList<>();

        // select * returns columns in table order, which matches projectionDescription. Deleted
        // rows are included.
        Cursor cursor = database.rawQuery("select * from MessageType", null);

        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                messageTypes.add(fromCursor( cursor ));
                cursor.moveToNext();
            }
        } cursor.close();
        // Return the MessageType list.
        return messageTypes;
    }

    /**
     * An id of 0 never reaches the database: it returns a built-in SHARING LOCATION type with
     * model 0, deleted 0 and a null descriptionEng. Any other id is looked up by iId, and the
     * result is null when no row matches.
     */
    public MessageType getMessageTypeById(long id){
        MessageType messageType = null;

        if(id == 0){
            messageType = new MessageType();
            messageType.setId(0);
            messageType.setDescription("SHARING LOCATION");
            messageType.setModel(0);
            messageType.setDeleted(0);

        }else{
            Cursor cursor = database.query("MessageType",
                    MessageType.projectionDescription, MessageType.MessageTypeColumn.iId.toString() + " = ?",
                    new String[]{String.valueOf(id)}, null, null, null);
            if(cursor != null){

                // The cursor starts before the first row, so it must be moved there before
                // fromCursor reads the first match.
                cursor.moveToFirst();

                if(cursor.getCount() > 0){
                    messageType = fromCursor(cursor);
                }

            }

        }

        return messageType;
    }


    /**
     * Returns the new SQLite row ID, or -1 when the insert fails. The table has no unique
     * constraint on iId, so repeated inserts with the same iId add separate rows.
     */
    public long insertMessageType(long iId, String tDescription, String tDescriptionEng, int iModel, int iDeleted){

        ContentValues values = new ContentValues();
        long id;
        values.put(MessageType.MessageTypeColumn.iId.toString(), iId);
        values.put(MessageType.MessageTypeColumn.tDescription.toString(), tDescription);
        values.put(MessageType.MessageTypeColumn.tDescriptionEng.toString(), tDescriptionEng);
        values.put(MessageType.MessageTypeColumn.iModel.toString(), iModel );
        values.put(MessageType.MessageTypeColumn.iDeleted.toString(), iDeleted );


        id = database.insert("MessageType", null, values);

        return id;
    }

    /**
     * Reassigns the static handle used by all instances.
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
     * Changes the descriptions, model and deleted flag of every row with this iId, matched as a
     * quoted literal, and returns true when any row changed. A nonzero iDeleted hides the type
     * from getAllForLocale but not from getAll.
     */
    public boolean updateMessageType(long iId,
                                     String tDescription,
                                     String tDescriptionEng,
                                     int iModel,
                                     int iDeleted){
        ContentValues values = new ContentValues();
        values.put(MessageType.MessageTypeColumn.tDescription.toString(), tDescription);
        values.put(MessageType.MessageTypeColumn.tDescriptionEng.toString(), tDescriptionEng);
        values.put(MessageType.MessageTypeColumn.iModel.toString(),iModel );
        values.put(MessageType.MessageTypeColumn.iDeleted.toString(), iDeleted );

        // Updating row
        int i = database.update("MessageType", values,
                MessageType.MessageTypeColumn.iId + "='" + iId + "'", null);

        return i > 0;
    }

}
