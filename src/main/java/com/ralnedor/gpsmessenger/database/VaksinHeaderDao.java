/*
 * Manages header rows, which spouse, employee and children rows point to through _id_header. A
 * header is first inserted with only empNip and empty answer fields, then filled by updateHeader.
 * Its _id is looked up by empNip to serve as the key for those child rows. Every query runs on a
 * static database handle that the constructor sets.
 */
package com.ralnedor.gpsmessenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class VaksinHeaderDao {

		
		private DatabaseManager helper;
		/**
		 * Shared by all instances of this class and reassigned by every constructor or open()
		 * call.
		 */
		private static SQLiteDatabase database;
		
		public VaksinHeaderDao(Context context){
			
			helper = DatabaseManager.getInstance(context);
			open();
		}
		
		public void open(){
			database = helper.getDatabase();
		}
		
		public void close(){
			
		}
		
		public String getIdByNip(String nip){
			Cursor cursor = database.rawQuery("SELECT "+ VaksinContract.Column._id 
					+ " FROM "+VaksinContract.Table.TABLE_HEADER
					+ " WHERE "+VaksinContract.Column.empNip+"=?", 
					new String[] {String.valueOf(nip)});
			
			// Returned unchanged when no header has this empNip, so callers get an empty string
			// rather than null. With several matches the first row returned wins, and without
			// ORDER BY that order is not fixed.
			String headerId = "";
			if(cursor.moveToFirst()) { 
				headerId = cursor.getString(cursor.getColumnIndex(VaksinContract.Column._id.toString()));
			}
			
			cursor.close();
			return headerId;
		}
		
		// 0 when a header already exists for the NIP, 1 when none does
		public int checkNip(String nip){
			Cursor cursor = database.rawQuery("SELECT "+VaksinContract.Column._id 
					+" FROM "+VaksinContract.Table.TABLE_HEADER 
					+" WHERE "+VaksinContract.Column.empNip+"=?", 
					new String[] {String.valueOf(nip) });
			
			int intReturn = 1;
			// Two headers with the same empNip give a count of 2 and still return 0.
			if(cursor.getCount() != 0){
				intReturn = 0; 
			}
			return intReturn;
		}
		
		public ArrayList getAllHeaders(){
			
			// Flat list of four strings per header row (empNip, iBersedia, iAlasan, vAlasanLain),
			// so row k starts at index 4*k. _id and tAlasan are left out, and integer columns come
			// back as text.
			ArrayList headers = new ArrayList();
			Cursor cursor = database.rawQuery("select * from Vaksin_h", null );
			
			cursor.moveToFirst();

			while (!cursor.isAfterLast()){
				headers.add(cursor.getString(cursor.getColumnIndex(VaksinContract.Column.empNip.toString())));
				headers.add(cursor.getString(cursor.getColumnIndex(VaksinContract.Column.iBersedia.toString())));
				headers.add(cursor.getString(cursor.getColumnIndex(VaksinContract.Column.iAlasan.toString())));
				headers.add(cursor.getString(cursor.getColumnIndex(VaksinContract.Column.vAlasanLain.toString())));
				cursor.moveToNext();
			}
			
			return headers;
		}
		
		public long insertHeader(String empNip){
			ContentValues values = new ContentValues();
			
			values.put(VaksinContract.Column.empNip.toString(), empNip);
			// The answer columns are NOT NULL, so empty strings are stored as placeholders to let
			// the insert succeed before updateHeader sets real values.
			values.put(VaksinContract.Column.iBersedia.toString(), "");
			values.put(VaksinContract.Column.iAlasan.toString(), "");
			values.put(VaksinContract.Column.tAlasan.toString(), "");
			values.put(VaksinContract.Column.vAlasanLain.toString(), "");
			
			return database.insert(VaksinContract.Table.TABLE_HEADER, null, values);
			
		}
		
		public boolean updateHeader(String empNip,String iBersedia,String iAlasan,String tAlasan,String vAlasanLain){
			ContentValues values = new ContentValues();
			
			values.put(VaksinContract.Column.iBersedia.toString(), iBersedia);
			values.put(VaksinContract.Column.iAlasan.toString(), iAlasan);
			values.put(VaksinContract.Column.tAlasan.toString(), tAlasan);
			values.put(VaksinContract.Column.vAlasanLain.toString(), vAlasanLain);
			
			// Matches on empNip rather than _id, so every header sharing that empNip is updated.
			// Returns true when at least one row changed.
			return database.update(VaksinContract.Table.TABLE_HEADER, values, VaksinContract.Column.empNip+"=?", new String[] {String.valueOf(empNip)}) > 0;
		}
		
}
