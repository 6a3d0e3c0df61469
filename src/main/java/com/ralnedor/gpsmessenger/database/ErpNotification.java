package com.ralnedor.gpsmessenger.database;

/**
 * Table definition and plain value object for a notification. Each row has an autoincrement _id
 * plus iId, the identifier that lookups and updates match on.
 */
public class ErpNotification {
	/**
	 * IF NOT EXISTS lets this run both from onCreate and from the version 7 upgrade without
	 * failing on an existing table.
	 */
	public final static String createTableSql = "CREATE TABLE IF NOT EXISTS ErpNotification ("
			+ NotificationColumn._id + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ NotificationColumn.iId + " INTEGER NOT NULL, "
			+ NotificationColumn.iRead + " INTEGER NOT NULL, "
			+ NotificationColumn.dRead + " TEXT NOT NULL, " 
			+ NotificationColumn.vSubject + " TEXT NOT NULL, " 
			+ NotificationColumn.tMessage + " TEXT NOT NULL, " 
			+ NotificationColumn.vSenderNip + " TEXT NOT NULL, "
			+ NotificationColumn.vSenderName + " TEXT NOT NULL, " 
			+ NotificationColumn.dCreate + " TEXT NOT NULL, "
			+ NotificationColumn.vModule + " TEXT NOT NULL, " 
			+ NotificationColumn.iReceived + " TEXT NOT NULL" 
			+ ");";
	
	/**
	 * Constant order equals the column order of both the create statement and columns, so
	 * ordinal() can serve as a cursor index. Reordering, inserting or removing a constant shifts
	 * every read in cursorToNotification.
	 */
	public static enum NotificationColumn {
		_id,
		iId,
		iRead,
		dRead,
		vSubject,
		tMessage,
		vSenderNip,
		vSenderName,
		dCreate,
		vModule,
		iReceived
	}
	
	/**
	 * Projection for queries; its order must stay identical to NotificationColumn for
	 * ordinal-based cursor reads to work.
	 */
	public static String[] columns = {
		NotificationColumn._id.toString(),
		NotificationColumn.iId.toString(),
		NotificationColumn.iRead.toString(),
		NotificationColumn.dRead.toString(),
		NotificationColumn.vSubject.toString(),
		NotificationColumn.tMessage.toString(),
		NotificationColumn.vSenderNip.toString(),
		NotificationColumn.vSenderName.toString(),
		NotificationColumn.dCreate.toString(),
		NotificationColumn.vModule.toString(),
		NotificationColumn.iReceived.toString()
	};

	/**
	 * Empty instance, filled through setters when a row is read.
	 */
	public ErpNotification() {
	}
	/**
	 * Holds iId, not the autoincrement _id, which this class does not keep.
	 */
	protected long notificationId;
	/**
	 * Read flag as stored in iRead; markAsRead sets it to 1.
	 */
	protected int read;
	protected String readDate;
	protected String subject;
	protected String message;
	protected String senderNip;
	protected String senderName;
	protected String createdDate;
	protected String module;
	/**
	 * Maps to iReceived.
	 */
	protected int received;
	
	/**
	 * @return the notificationId
	 */
	public long getNotificationId() {
		return notificationId;
	}
	/**
	 * @return the createdDate
	 */
	public String getCreatedDate() {
		return createdDate;
	}
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * @return the module
	 */
	public String getModule() {
		return module;
	}
	/**
	 * @return the readDate
	 */
	public String getReadDate() {
		return readDate;
	}
	/**
	 * @return the read
	 */
	public int getRead() {
		return read;
	}
	/**
	 * @return the received
	 */
	public int getReceived() {
		return received;
	}
	/**
	 * @return the senderName
	 */
	public String getSenderName() {
		return senderName;
	}
	/**
	 * @return the senderNip
	 */
	public String getSenderNip() {
		return senderNip;
	}
	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}
	/**
	 * @param notificationId the notificationId to set
	 */
	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}
	/**
	 * @param createdDate the createdDate to set
	 */
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * @param module the module to set
	 */
	public void setModule(String module) {
		this.module = module;
	}
	/**
	 * @param readDate the readDate to set
	 */
	public void setReadDate(String readDate) {
		this.readDate = readDate;
	}
	/**
	 * @param read the read to set
	 */
	public void setRead(int read) {
		this.read = read;
	}
	/**
	 * @param received the received to set
	 */
	public void setReceived(int received) {
		this.received = received;
	}
	/**
	 * @param senderName the senderName to set
	 */
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	/**
	 * @param senderNip the senderNip to set
	 */
	public void setSenderNip(String senderNip) {
		this.senderNip = senderNip;
	}
	/**
	 * @param subject the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	/**
	 * 
	 * @param notificationId
	 * @param read
	 * @param readDate
	 * @param subject
	 * @param message
	 * @param senderNip
	 * @param senderName
	 * @param createdDate
	 * @param module
	 * @param received
	 */
	public ErpNotification(long notificationId, int read, String readDate,
			String subject, String message, String senderNip,
			String senderName, String createdDate, String module, int received){
		super();
		this.notificationId = notificationId;
		this.read = read;
		this.readDate = readDate;
		this.subject = subject;
		this.message = message;
		this.senderNip = senderNip;
		this.senderName = senderName;
		this.createdDate = createdDate;
		this.module = module;
		this.received = received;
	}

}
