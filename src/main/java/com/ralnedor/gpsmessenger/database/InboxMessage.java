package com.ralnedor.gpsmessenger.database;

import android.util.Log;

/**
 * Table definition and value object for received messages. This create statement has no IF NOT
 * EXISTS, so running it against an existing database raises SQLException.
 */
public class InboxMessage {
	/**
	 * iKsk is declared NOT NULL with no default here; the version 6 upgrade instead adds it with
	 * DEFAULT 0.
	 */
	public final static String createTableSql = "CREATE TABLE Inbox ("
			+ InboxColumn._id + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ InboxColumn.iID + " INTEGER NOT NULL, "
			+ InboxColumn.iRefID + " INTEGER NOT NULL, "
			+ InboxColumn.tSendToID + " TEXT NOT NULL, "
			+ InboxColumn.tSenderID + " TEXT NOT NULL, "
			+ InboxColumn.tSenderName + " TEXT NOT NULL, "
			+ InboxColumn.tMessage + " TEXT NOT NULL, "
			+ InboxColumn.rLatitude + " REAL NOT NULL, "
			+ InboxColumn.rLongitude + " REAL NOT NULL, "
			+ InboxColumn.tAddress + " TEXT NOT NULL, "
			+ InboxColumn.iMsgType + " INTEGER NULL, "
			+ InboxColumn.tSent + " TEXT NULL, "
			+ InboxColumn.tDelivered + " TEXT NULL, "
			+ InboxColumn.tRead + " TEXT NULL, "
			+ InboxColumn.tLastUpdated + " TEXT NOT NULL, "
			+ InboxColumn.iKsk + " INTEGER NOT NULL" 
			+ ");";
	
	/**
	 * Order matches both the create statement and columns, so ordinals can be used as cursor
	 * indexes. Keep all three in step.
	 */
	public static enum InboxColumn {
		_id,
		iID,
		iRefID,
		tSendToID,
		tSenderID,
		tSenderName,
		tMessage,
		rLatitude,
		rLongitude,
		tAddress,
		iMsgType,
		tSent,
		tDelivered,
		tRead,
		tLastUpdated,
		iKsk
	}
	
	/**
	 * Projection order must mirror InboxColumn.
	 */
	public static String[] columns = {
		InboxColumn._id.toString(),
		InboxColumn.iID.toString(),
		InboxColumn.iRefID.toString(),
		InboxColumn.tSendToID.toString(),
		InboxColumn.tSenderID.toString(),
		InboxColumn.tSenderName.toString(),
		InboxColumn.tMessage.toString(),
		InboxColumn.rLatitude.toString(),
		InboxColumn.rLongitude.toString(),
		InboxColumn.tAddress.toString(),
		InboxColumn.iMsgType.toString(),
		InboxColumn.tSent.toString(),
		InboxColumn.tDelivered.toString(),
		InboxColumn.tRead.toString(),
		InboxColumn.tLastUpdated.toString(),
		InboxColumn.iKsk.toString()
	};

	public InboxMessage() {
	}
	/**
	 * Maps to iID, not to the row _id; messageId maps to iRefID.
	 */
	protected long id;
	protected long messageId;
	protected String sendToId;
	protected String senderId;
	protected String senderName;
	protected String message;
	protected double latitude;
	protected double longitude;
	protected String address;
	protected long msgType;
	protected String sent;
	protected String delivered;
	/**
	 * Holds the delivered time (tDelivered), as every builder from the server's JSON and
	 * InboxDao pass it; delivered holds the read time (tRead).
	 */
	protected String read;
	/**
	 * Holds iKsk, the day count of a leave message.
	 */
	protected long dayCount;
	/**
	 * The constructor leaves this null; only setLastUpdated fills it.
	 */
	protected String lastUpdated;
	
	public void setSendToId(String sendToId){
		this.sendToId = sendToId;
	}
	
	public void setSenderId(String senderId){
		this.senderId = senderId;
	}
	
	public void setSenderName(String senderName){
		this.senderName = senderName;
	}
	
	public void setSent(String sent){
		this.sent = sent;
	}
	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * @return the read
	 */
	public String getRead() {
		return read;
	}
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	/**
	 * @return the dayCount
	 */
	public long getDayCount() {
		return dayCount;
	}
	/**
	 * @return the lastUpdated
	 */
	public String getLastUpdated() {
		return lastUpdated;
	}
	
	/** @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}
	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * @return the msgType
	 */
	public long getMsgType() {
		return msgType;
	}
	/**
	 * @return the delivered
	 */
	public String getDelivered() {
		return delivered;
	}
	/**
	 * @return the messageId
	 */
	public long getMessageId() {
		return messageId;
	}
	/**
	 * @return the sendToId
	 */
	public String getSendToId() {
		return sendToId;
	}
	/**
	 * @return the senderId
	 */
	public String getSenderId() {
		return senderId;
	}
	/**
	 * @return the senderName
	 */
	public String getSenderName() {
		// Overwrites a null field with "" as a side effect, so later direct field reads, including
		// toString, also see "".
		Log.d("Inbox", "mSenderName = " + senderName);
		senderName = senderName == null ? "" : senderName;
		Log.d("Inbox", "mSenderName = " + senderName);
		return senderName;
	}
	/**
	 * @return the sent
	 */
	public String getSent() {
		Log.d("Inbox", "mSent = " + sent);
		// A null sent time is replaced by, and permanently stored as, the all-zero timestamp text,
		// so callers always get a string.
		sent = sent == null ? "0000-00-00 00:00:00" : sent;
		Log.d("Inbox", "mSent = " + sent);
		return sent;
	}
	
	
	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * @param read the read to set
	 */
	public void setRead(String read) {
		this.read = read;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * @param dayCount the dayCount to set
	 */
	public void setDayCount(long dayCount) {
		this.dayCount = dayCount;
	}
	/**
	 * @param lastUpdated the lastUpdated to set
	 */
	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
	
	@Override
	public String toString(){
		// May print "null" for either part if getSenderName has not yet normalised the name.
		return senderName + " " + message;
	}
	
	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * @param msgType the msgType to set
	 */
	public void setMsgType(long msgType) {
		this.msgType = msgType;
	}
	/**
	 * @param delivered the delivered to set
	 */
	public void setDelivered(String delivered) {
		this.delivered = delivered;
	}
	/**
	 * @param messageId the messageId to set
	 */
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	/**
	 * dayCount is a boxed Long that is unboxed on assignment, so passing null throws
	 * NullPointerException. lastUpdated is not set here.
	 */
	public InboxMessage(long id, long messageId, String sendToId, String senderId, String senderName, String message, double latitude, double longitude, String address, long msgType, String sent, Long dayCount, String delivered, String read){
		super();
		this.id = id;
		this.messageId = messageId;
		this.sendToId = sendToId;
		this.senderId = senderId;
		this.senderName = senderName;
		this.message = message;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.msgType = msgType;
		this.sent = sent;
		this.delivered = delivered;
		this.read = read;
		this.dayCount = dayCount;
	}	
	
}
