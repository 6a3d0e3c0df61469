/*
 * Reads and writes spouse rows, each tied to a header row through its _id_header column. Every
 * method runs on the static database field, which the constructor fills through open() from
 * DatabaseManager, so an instance must be constructed before any query. The lookup by empNip goes
 * through the header table. Inserts, updates and deletes are keyed on the header id, which a
 * caller can get from VaksinHeaderDao.getIdByNip.
 */
package com.ralnedor.gpsmessenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SpouseDao {
	
	private DatabaseManager helper;
	/**
	 * Static, so every SpouseDao shares one handle, and each new instance or open() call replaces
	 * it with whatever helper.getDatabase() returns at that moment.
	 */
	private static SQLiteDatabase database;
	
	public SpouseDao(Context context){
		
		helper = DatabaseManager.getInstance(context);
		open();
	}
	
	public void open(){
		database = helper.getDatabase();
	}
	
	public void close(){
		
	}
	
	// 1 when a spouse record exists for the NIP, else 0
	public int hasSpouse(String nip){
		
		// The spouse table has no empNip column, so the filter can only be applied after joining
		// each spouse row to its header on header _id = spouse _id_header. Spouse rows whose
		// header is missing never match.
		Cursor cursor = database.rawQuery("SELECT a."+VaksinContract.Column._id 
				+" FROM "+VaksinContract.Table.TABLE_SPOUSE+" a "
				+"JOIN "+VaksinContract.Table.TABLE_HEADER + " b "
				+"ON b." + VaksinContract.Column._id + " = a." + VaksinContract.Column._id_header
				+" WHERE "+VaksinContract.Column.empNip+"=?", 
				new String[] {String.valueOf(nip)});
		
		int intReturn = 1;
		// Any number of matching rows counts as present: a header with two spouse rows gives a
		// count of 2 and still returns 1.
		if(cursor.getCount() == 0){
			intReturn = 0; 
		}
		return intReturn;
	}

	public boolean deleteByHeaderId(String headerId){
		
		// Removes every spouse row for the header, not just one. Returns true when at least one
		// row was deleted and false when the header had none.
		return database.delete(VaksinContract.Table.TABLE_SPOUSE, VaksinContract.Column._id_header+"=?", new String[] {String.valueOf(headerId)}) > 0;
	}
	
	/**
	 * Every column is declared NOT NULL, so a null argument makes SQLiteDatabase.insert fail and
	 * return -1 instead of a row id. iBersedia and iAlasan go to INTEGER columns as strings, which
	 * SQLite stores as integers when the text is numeric.
	 */
	public long insertSpouse(String _id_header, String _vName, String vnikNumber, String dbirthday, String vhp, String vpersonalEmail, String vstAddress, String vNearbyOffice, String ibersedia, String ialasan,
			String talasan, String vstatus, String valasanLain){
		ContentValues values = new ContentValues();
		
		values.put(VaksinContract.Column._id_header.toString(), _id_header);
		values.put(VaksinContract.Column._vName_spouse.toString(), _vName);
		values.put(VaksinContract.Column.vNikNumber.toString(), vnikNumber);
		values.put(VaksinContract.Column.dBirthday.toString(), dbirthday);
		values.put(VaksinContract.Column.vhp.toString(), vhp);
		values.put(VaksinContract.Column.vPersonalEmail.toString(), vpersonalEmail);
		values.put(VaksinContract.Column.vStAddress.toString(), vstAddress);
		values.put(VaksinContract.Column.vNearbyOffice.toString(), vNearbyOffice);
		values.put(VaksinContract.Column.iBersedia.toString(), ibersedia);
		values.put(VaksinContract.Column.iAlasan.toString(), ialasan);
		values.put(VaksinContract.Column.tAlasan.toString(), talasan);
		values.put(VaksinContract.Column.status.toString(), vstatus);
		values.put(VaksinContract.Column.vAlasanLain.toString(), valasanLain);
		
		return database.insert(VaksinContract.Table.TABLE_SPOUSE, null, values);
		
	}
	
	/**
	 * _id_header is only the match key and is never changed. All spouse rows of that header
	 * receive the same values, and the result is true when at least one row was updated.
	 */
	public boolean updateSpouse(String _id_header, String _vName, String vnikNumber, String dbirthday, String vhp, String vpersonalEmail, String vstAddress, String vNearbyOffice, String ibersedia, String ialasan,
			String talasan, String vstatus, String valasanLain){
		ContentValues values = new ContentValues();
		
		values.put(VaksinContract.Column._vName_spouse.toString(), _vName);
		values.put(VaksinContract.Column.vNikNumber.toString(), vnikNumber);
		values.put(VaksinContract.Column.dBirthday.toString(), dbirthday);
		values.put(VaksinContract.Column.vhp.toString(), vhp);
		values.put(VaksinContract.Column.vPersonalEmail.toString(), vpersonalEmail);
		values.put(VaksinContract.Column.vStAddress.toString(), vstAddress);
		values.put(VaksinContract.Column.vNearbyOffice.toString(), vNearbyOffice);
		values.put(VaksinContract.Column.iBersedia.toString(), ibersedia);
		values.put(VaksinContract.Column.iAlasan.toString(), ialasan);
		values.put(VaksinContract.Column.tAlasan.toString(), talasan);
		values.put(VaksinContract.Column.status.toString(), vstatus);
		values.put(VaksinContract.Column.vAlasanLain.toString(), valasanLain);
		
		return database.update(VaksinContract.Table.TABLE_SPOUSE, values, VaksinContract.Column._id_header+"=?", new String[] {String.valueOf(_id_header)}) > 0;
	}
	
	public ArrayList getAllSpouses(){
		
		// The result is flat, with twelve strings per row in the order added below, so row k's
		// name sits at index 12*k and two rows yield 24 entries. _id and _id_header are not
		// included, and iAlasan comes after vAlasanLain, unlike the insert order.
		ArrayList spouses = new ArrayList();
		Cursor cursor = database.rawQuery("select * from vaksin_spouse", null );
		
		// On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()){
			// Column names are literals here, so they must stay equal to the VaksinContract.Column
			// constant names that created the table, or the column lookup fails.
			spouses.add(cursor.getString(cursor.getColumnIndex("_vName_spouse")));
			spouses.add(cursor.getString(cursor.getColumnIndex("vNikNumber")));
			spouses.add(cursor.getString(cursor.getColumnIndex("dBirthday")));
			spouses.add(cursor.getString(cursor.getColumnIndex("vhp")));
			spouses.add(cursor.getString(cursor.getColumnIndex("vPersonalEmail")));
			spouses.add(cursor.getString(cursor.getColumnIndex("vStAddress")));
			spouses.add(cursor.getString(cursor.getColumnIndex("vNearbyOffice")));
			spouses.add(cursor.getString(cursor.getColumnIndex("iBersedia")));
			spouses.add(cursor.getString(cursor.getColumnIndex("tAlasan")));
			spouses.add(cursor.getString(cursor.getColumnIndex("vAlasanLain")));
			spouses.add(cursor.getString(cursor.getColumnIndex("iAlasan")));
			spouses.add(cursor.getString(cursor.getColumnIndex("status")));
			cursor.moveToNext();
		}
		
		return spouses;
	}
	
}
