/*
 * Stores server notifications in the ErpNotification table and rebuilds them as ErpNotification
 * objects. The constructor opens the connection shared by DatabaseManager into a static field, so
 * every instance and the static deleteAll use the same handle, and close releases nothing. Lookups
 * key rows by iId, the notification id, not by the autoincrement _id, and the finders map cursor
 * rows back through cursorToNotification.
 */
package com.ralnedor.gpsmessenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnedor.gpsmessenger.database.ErpNotification.NotificationColumn;

import java.util.ArrayList;
import java.util.List;

public class ErpNotificationDao {
	private DatabaseManager manager;
	private static SQLiteDatabase database;

	public ErpNotificationDao(Context context){
		manager = DatabaseManager.getInstance(context);
		open();
	}

	/**
	 * Column indexes come from NotificationColumn ordinals, which line up with
	 * ErpNotification.columns because both list the fields in the same order. _id at index 0 is
	 * skipped, and iId at index 1 becomes notificationId. iReceived is declared TEXT, so the
	 * stored int comes back as text and getInt converts it.
	 */
	private ErpNotification cursorToNotification(Cursor cursor){
		ErpNotification notification = new ErpNotification();
		notification.setNotificationId(cursor.getLong(
				NotificationColumn.iId.ordinal()));
		notification.setRead(cursor.getInt(
				NotificationColumn.iRead.ordinal()));
		notification.setReadDate((cursor.getString(
				NotificationColumn.dRead.ordinal())));
		notification.setSubject(cursor.getString(
				NotificationColumn.vSubject.ordinal()));
		notification.setMessage(cursor.getString(
				NotificationColumn.tMessage.ordinal()));
		notification.setSenderNip(cursor.getString(
				NotificationColumn.vSenderNip.ordinal()));
		notification.setSenderName(cursor.getString(
				NotificationColumn.vSenderName.ordinal()));
		notification.setCreatedDate(cursor.getString(
				NotificationColumn.dCreate.ordinal()));
		notification.setModule(cursor.getString(
				NotificationColumn.vModule.ordinal()));
		notification.setReceived(cursor.getInt(
				NotificationColumn.iReceived.ordinal()));
		return notification;
	}

	public static void deleteAll(Context context) {
		ErpNotificationDao dao = new ErpNotificationDao(context);
		dao.open();
		database.delete("ErpNotification", null, null);
		dao.close();
	}
	
	/**
	 * Returns false on an already empty table, since no row is deleted.
	 */
	public boolean clearNotifications() {
        return database.delete("ErpNotification", null, null) > 0;
    }	

	public List<ErpNotification> findAll(){
		List<ErpNotification> notifications = new ArrayList<ErpNotification>();
    	// dCreate is TEXT, so rows are ordered by string comparison; newest-first holds only when
    	// the dates use a format whose text order follows time.
    	Cursor cursor = database.query("ErpNotification", ErpNotification.columns
    			, null, null
    			, null, null
    			, NotificationColumn.dCreate.toString() + " DESC");
    	// moveToFirst is false on an empty result, which leaves the returned list empty.
    	if (cursor.moveToFirst()){
    		while(!cursor.isAfterLast()){
    			ErpNotification notification = cursorToNotification(cursor);
    			notifications.add(notification);
    			cursor.moveToNext();
    		}
    	}
    	cursor.close();
		return notifications;
    }
	
	public ErpNotification findById(long id){
		// iId is not declared unique, so when there are duplicates only the first returned row is
		// mapped.
		Cursor cursor = database.query(
    			"ErpNotification",
    			ErpNotification.columns,
    			NotificationColumn.iId.toString() + " = ?",
    			new String[]{String.valueOf(id)},
    			null,
    			null,
    			null
				);
		if (cursor != null){
			cursor.moveToFirst();
			if (cursor.getCount() > 0){
				ErpNotification notification = cursorToNotification(cursor);
				cursor.close();
				return notification;
			}
			cursor.close();
		}
		return null;
	}
	
	public long insertNotification(long notificationId, int read, String readDate, String subject, String message, String senderNip, String senderName, String createdDate, String module, int received) {
		ContentValues vals = new ContentValues();
		vals.put(NotificationColumn.iId.toString(), notificationId);
		vals.put(NotificationColumn.iRead.toString(), read);
		vals.put(NotificationColumn.dRead.toString(), readDate);
		vals.put(NotificationColumn.vSubject.toString(), subject);
		vals.put(NotificationColumn.tMessage.toString(), message);
		vals.put(NotificationColumn.vSenderNip.toString(), senderNip);
		vals.put(NotificationColumn.vSenderName.toString(), senderName);
		vals.put(NotificationColumn.dCreate.toString(), createdDate);
		vals.put(NotificationColumn.vModule.toString(), module);
		vals.put(NotificationColumn.iReceived.toString(), received);
		// _id is left to AUTOINCREMENT. Returns the new row id, or -1 if the insert fails, for
		// example when a null argument meets a NOT NULL column.
		return database.insert("ErpNotification", null, vals);
	}

	public void open() {
		database = manager.getDatabase();
	}

	public void close() {
	}


	public boolean updateNotification(long notificationId, int read, String readDate, String subject, String message, String senderNip, String senderName, String createdDate, String module, int received) {
        ContentValues vals = new ContentValues();
        vals.put(NotificationColumn.iRead.toString(), read);
		vals.put(NotificationColumn.dRead.toString(), readDate);
		vals.put(NotificationColumn.vSubject.toString(), subject);
		vals.put(NotificationColumn.tMessage.toString(), message);
		vals.put(NotificationColumn.vSenderNip.toString(), senderNip);
		vals.put(NotificationColumn.vSenderName.toString(), senderName);
		vals.put(NotificationColumn.dCreate.toString(), createdDate);
		vals.put(NotificationColumn.vModule.toString(), module);
		vals.put(NotificationColumn.iReceived.toString(), received);
        // Every row whose iId equals notificationId is updated, and iId itself is kept. The quoted
        // id still matches the INTEGER column because SQLite converts it, so iId='42' finds 42.
        return database.update("ErpNotification", vals, NotificationColumn.iId + "='" + notificationId + "'", null) > 0;
    }	
	
	public boolean markAsRead(long id, String readDate){
		ContentValues vals = new ContentValues();
		vals.put(NotificationColumn.dRead.toString(), readDate);
		vals.put(NotificationColumn.iRead.toString(), 1);
        // Sets iRead to 1 and stores readDate, leaving the other columns as they are; the result
        // is true when any row matched.
        return database.update("ErpNotification", vals, NotificationColumn.iId + "='" + id + "'", null) > 0;
	}

}
