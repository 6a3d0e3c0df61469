/*
 * Describes the SendItems table and carries one row of it in memory. The column enum drives three
 * things that must stay in the same order: the CREATE TABLE statement, the columns projection
 * array, and the ordinals SendItemDao uses as cursor indexes. Instances are plain holders, filled
 * either through the full constructor or field by field through setters.
 */
package com.ralnedor.gpsmessenger.database;

@SuppressWarnings("unused")
public class SendItem {
    /**
     * Enum order is the column order: SendItemDao reads cursor values by ordinal, which works only
     * because columns lists the names in this same order, so a new constant must be added in both
     * places at the same position.
     */
    public static enum SendItemColumn
    {
        _id,
        iID,
        tSendToID,
        tMessage,
        rLatitude,
        rLongitude,
        tAddress,
        iMsgTypeID,
        iNumberOfDayOff,
        tSent
    }

    protected long id;
    protected String message;
    protected double latitude;
    protected double longitude;
    protected String address;
    protected long msgTypeId;
    protected int numberOfDayOff;
    protected String sent;

    /**
     * Every name comes from the enum, so renaming a constant renames the column. _id is the
     * autoincrement key, while iID holds a caller-supplied id and is the column the DAO looks rows
     * up by.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String createTableSql = "CREATE TABLE SendItems ("
            + SendItemColumn._id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SendItemColumn.iID + " INTEGER NOT NULL, "
            + SendItemColumn.tSendToID + " TEXT NOT NULL, "
            + SendItemColumn.tMessage + " TEXT NOT NULL, "
            + SendItemColumn.rLatitude + " REAL NOT NULL, "
            + SendItemColumn.rLongitude + " REAL NOT NULL, "
            + SendItemColumn.tAddress + " TEXT NOT NULL, "
            + SendItemColumn.iMsgTypeID + " INTEGER NOT NULL, "
            + SendItemColumn.iNumberOfDayOff + " INTEGER NOT NULL, "
            + SendItemColumn.tSent + " TEXT NOT NULL);";

    /**
     * Projection passed to queries; its positions 0 to 9 line up with the enum ordinals, e.g.
     * rLatitude is ordinal 4 and sits at index 4 here.
     */
    public static String[] columns =
            {
                SendItemColumn._id.toString(),
                SendItemColumn.iID.toString(),
                SendItemColumn.tSendToID.toString(),
                SendItemColumn.tMessage.toString(),
                SendItemColumn.rLatitude.toString(),
                SendItemColumn.rLongitude.toString(),
                SendItemColumn.tAddress.toString(),
                SendItemColumn.iMsgTypeID.toString(),
                SendItemColumn.iNumberOfDayOff.toString(),
                SendItemColumn.tSent.toString()
            };

    public SendItem() {
    }

    @SuppressWarnings("SameParameterValue")
    public SendItem(long id, String sendToId, String message, double latitude, double longitude, String address, long msgTypeId, int numberOfDayOff, String sent) {
        this.id = id;
        this.message = message;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.msgTypeId = msgTypeId;
        this.numberOfDayOff = numberOfDayOff;
        this.sent = sent;
    }

    public String getAddress() {
        return address;
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMessage() {
        return message;
    }

    public long getMsgTypeId() {
        return msgTypeId;
    }

    public int getNumberOfDayOff() {
        return numberOfDayOff;
    }

    @SuppressWarnings("WeakerAccess")
    public String getSent() {
        return sent;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Takes an int although the field and getter are long; the value widens on assignment, so an
     * id beyond int range can only be set through the constructor.
     */
    public void setMsgTypeId(int msgTypeId) {
        this.msgTypeId = msgTypeId;
    }

    public void setNumberOfDayOff(int numberOfDayOff) {
        this.numberOfDayOff = numberOfDayOff;
    }

    public void setSendToId(String sendToId) {
    }

    public void setSent(String sent) {
        this.sent = sent;
    }

    /**
     * Returns the message alone, which stays null for an item built with the empty constructor
     * until setMessage runs; searchMessages builds items that carry only this text.
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public String toString() {
        return message;
    }
}
