/*
 * Describes the MessageType table: its columns as an enum, two projection arrays that differ only
 * in which description column comes fourth, the CREATE TABLE statement, and a plain holder for one
 * row. MessageTypeDao reads cursor columns by MessageTypeColumn ordinal, so the enum order, both
 * projections and the table definition must stay aligned.
 */
package com.ralnedor.gpsmessenger.database;

public class MessageType {
    // Types related to messages
    public enum MessageCategory
    {
        SHARING_LOCATION,
        ATTENDANCE_CRC_TYPE_1,
        ATTENDANCE_CRC_TYPE_2,
        ATTENDANCE_CRC_TYPE_3,
        ATTENDANCE_CRC_TYPE_4
    }

    // MessageType table columns.
    public enum MessageTypeColumn
    {
        /**
         * _id is the SQLite autoincrement key, while iId holds the type's own ID. MessageTypeDao
         * looks types up by iId.
         */
        _id,
        iId,
        iModel,
        tDescription,
        tDescriptionEng,
        iDeleted
    }

    // MessageType table columns array - in same order as enum so
    // can be used to get list of columns in the correct order.
    public static String[] projectionDescription =
            {
                    MessageTypeColumn._id.toString(),
                    MessageTypeColumn.iId.toString(),
                    MessageTypeColumn.iModel.toString(),
                    MessageTypeColumn.tDescription.toString(),
                    MessageTypeColumn.tDescriptionEng.toString(),
                    MessageTypeColumn.iDeleted.toString()
            };

    // Same columns with the two description columns swapped.
    public static String[] projectionDescriptionEng =
            {
                    MessageTypeColumn._id.toString(),
                    MessageTypeColumn.iId.toString(),
                    MessageTypeColumn.iModel.toString(),
                    MessageTypeColumn.tDescriptionEng.toString(),
                    MessageTypeColumn.tDescription.toString(),
                    MessageTypeColumn.iDeleted.toString()
            };



    // MessageType table definition.
    public static final String CREATE_TABLE =
            "CREATE TABLE " + "MessageType" +
                    " (" +
                    MessageTypeColumn._id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    MessageTypeColumn.iId + " INTEGER NOT NULL, " +
                    MessageTypeColumn.iModel + " INTEGER NOT NULL, " +
                    MessageTypeColumn.tDescription + " TEXT NOT NULL, " +
                    MessageTypeColumn.tDescriptionEng + " TEXT NOT NULL, " +
                    MessageTypeColumn.iDeleted + " INTEGER NOT NULL" +
                    ");";

    //Database fields.
    protected long id;
    /**
     * Holds iModel. MessageTypeDao.getAllForLocale leaves out rows whose iModel is 0.
     */
    protected int model;
    protected String description;
    protected String descriptionEng;
    /**
     * Holds iDeleted. getAllForLocale returns only rows where this is 0.
     */
    protected int deleted;

    public int getDeleted( ) {
        return deleted;
    }

    public String getDescription() {
        return description ;
    }

    public String getDescriptionEng() {
        return descriptionEng ;
    }

    public long getId( ) {
        return id;
    }

    public int getModel( ) {
        return model;
    }

    public void setDeleted( int i ) {
        deleted = i;
    }

    public void setDescription( String s ) {
        description = s;
    }

    public void setDescriptionEng( String s ) {
        descriptionEng = s;
    }

    public void setId( long l ) {
        id = l;
    }

    public void setModel( int i ) {
        model = i;
    }

    /**
     * Returns the description field, which stays null on an instance built with the no-argument
     * constructor until setDescription is called.
     */
    @Override
    public String toString(){
        return description;
    }

    public MessageType (){}

    /**
     * Takes the values in field order, and iId is stored in id.
     */
    public MessageType( long iId,
                        int iModel,
                        String sText,
                        String sTextEng,
                        int iDeleted )
    {
        this.id = iId;
        this.model = iModel;
        this.description = sText;
        this.descriptionEng = sTextEng;
        this.deleted = iDeleted;
    }
}
