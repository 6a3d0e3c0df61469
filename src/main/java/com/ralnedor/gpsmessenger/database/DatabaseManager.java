/*
 * Keeps one process-wide DatabaseManager whose nested SQLiteOpenHelper owns GPSMessenger.db at
 * schema version 8. DAOs call getInstance and then getDatabase to share one writable connection.
 * On first open the helper builds every table; on a version bump it runs the missing migration
 * steps and then the full create script again.
 */
package com.ralnedor.gpsmessenger.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnedor.gpsmessenger.model.Employee;

public class DatabaseManager {
	private static DatabaseManager instance;
	public static DatabaseOpenHelper helper;
	
	private DatabaseManager(Context context){
		helper = new DatabaseOpenHelper(context);
	}
	
	/**
	 * Synchronized so that two threads calling at once can't build two managers. The Context from
	 * the first call is the one kept, and later ones are ignored.
	 */
	public static synchronized DatabaseManager getInstance(Context context) {
	    if (instance == null) {
	        instance = new DatabaseManager(context);
	    }

	    return instance;
	}
	
	public SQLiteDatabase getDatabase(){
		return helper.getWritableDatabase();
	}
	
	private static class DatabaseOpenHelper extends SQLiteOpenHelper{		

		DatabaseOpenHelper(Context ctx){
			super(ctx, "GPSMessenger.db", null, 8);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Any SQLException ends the remaining statements and is only printed, so this call
			// doesn't create the tables after the failing one.
			try{
				db.execSQL(AuthRecord.createTableSql);
				db.execSQL(MessageType.CREATE_TABLE);
				db.execSQL(UpperEmployee.createTableSql);				
				db.execSQL(SendItem.createTableSql);				
				db.execSQL(InboxMessage.createTableSql);				
				db.execSQL(Recipient.CREATE_TABLE);				
				db.execSQL(SyncInfo.createTableSql);				
				db.execSQL(Contact.createTableSql);
				db.execSQL(Employee.createTableSql);
				db.execSQL(ErpNotification.createTableSql);
				db.execSQL(VaksinContract.CREATE_VAKSIN_H);
				db.execSQL(VaksinContract.CREATE_VAKSIN_EMPLOYEE);
				db.execSQL(VaksinContract.CREATE_VAKSIN_SPOUSE);
				db.execSQL(VaksinContract.CREATE_VAKSIN_CHILDREN);
			}catch(SQLException e){
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each step runs for every old version below its bound, so upgrading from 6 runs only
			// the version-7 and version-8 blocks, then onCreate.
			if(oldVersion < 5){
				db.execSQL(Employee.createTableSql);
			}
			if(oldVersion < 6){
				db.execSQL("ALTER TABLE Inbox ADD COLUMN iKsk INTEGER DEFAULT 0");
			}
			if(oldVersion < 7){
				db.execSQL(ErpNotification.createTableSql);
			}
			if(oldVersion < 8){
				db.execSQL(VaksinContract.CREATE_VAKSIN_H);
				db.execSQL(VaksinContract.CREATE_VAKSIN_EMPLOYEE);
				db.execSQL(VaksinContract.CREATE_VAKSIN_SPOUSE);
				db.execSQL(VaksinContract.CREATE_VAKSIN_CHILDREN);
			}
			onCreate(db);
		}

	}

}
