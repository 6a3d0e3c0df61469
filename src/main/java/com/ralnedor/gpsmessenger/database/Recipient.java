/*
 * Defines the Recipients table, whose rows link a message ID (iID) to a recipient NIP together
 * with sent, delivered and read times, plus a plain holder for one row. The projection lists
 * columns in enum order so RecipientDao can read cursor columns by enum ordinal. tDelivered and
 * tRead are nullable because RecipientDao inserts a row with only the message ID, NIP and sent
 * time.
 */
package com.ralnedor.gpsmessenger.database;

public class Recipient
{
    // Recipient table columns.
    public enum RecipientColumn
    {
        /**
         * _id is the autoincrement key. iID is the message ID, which repeats across all recipients
         * of one message.
         */
        _id,
        iID,
        tNIP,
        tSent,
        tDelivered,
        tRead
    }

    // Recipient table columns array - in same order as enum so
    // can be used to get list of columns in the correct order.
    public static String[] projection =
            {
                    RecipientColumn._id.toString(),
                    RecipientColumn.iID.toString(),
                    RecipientColumn.tNIP.toString(),
                    RecipientColumn.tSent.toString(),
                    RecipientColumn.tDelivered.toString(),
                    RecipientColumn.tRead.toString()
            };

    // Recipient table definition.
    public static final String CREATE_TABLE =
            "CREATE TABLE " + "Recipients" +
                    " (" +
                    RecipientColumn._id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    RecipientColumn.iID + " INTEGER NOT NULL, " +
                    RecipientColumn.tNIP + " TEXT NOT NULL, " +
                    RecipientColumn.tSent + " TEXT NOT NULL, " +
                    RecipientColumn.tDelivered + " TEXT NULL, " +
                    RecipientColumn.tRead + " TEXT NULL" +
                    ");";

    //Database fields.
    protected long id;
    protected String nip; // Recipient's NIP.
    /**
     * These fields hold the stored text as is. delivered and read stay null for a row until
     * RecipientDao.updateRecipient writes those columns.
     */
    protected String sent;
    protected String delivered;
    protected String read;

    // Constructor.
    public Recipient(){}

    // Constructor.
    public Recipient( long currentId,
                      String currentNip,
                      String currentSent,
                      String currentDelivered,
                      String currentRead)
    {
        // When a Recipient is loaded through RecipientDao, id receives iID, not the _id key.
        this.id = currentId;
        this.nip = currentNip;
        this.sent = currentSent;
        this.delivered = currentDelivered;
        this.read = currentRead;
    }

    public String getDelivered() {
        return delivered;
    }

    public long getId() {
        return id;
    }

    public String getRead() {
        return read;
    }

    public String getNip() {
        return nip;
    }

    public String getSent() {
        return sent;
    }

    public void setDelivered(String delivered) {
        this.delivered = delivered;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNip(String nip) {
        this.nip = nip;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public void setSent(String sent) {
        this.sent = sent;
    }
}
