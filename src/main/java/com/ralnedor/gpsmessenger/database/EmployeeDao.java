/*
 * Reads and writes rows of the Employee table through the connection shared by DatabaseManager.
 * That connection sits in a static field set by open, so open on any instance must come before a
 * query, insert or update. close releases nothing.
 */
package com.ralnedor.gpsmessenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnedor.gpsmessenger.model.Employee;
import com.ralnedor.gpsmessenger.model.Employee.EmployeeColumn;

public class EmployeeDao {
	private static SQLiteDatabase database;
	private DatabaseManager manager;

	public EmployeeDao(Context context){
		manager = DatabaseManager.getInstance(context);
	}

	/**
	 * Reads columns by enum ordinal, which assumes Employee.columns lists them in EmployeeColumn
	 * order.
	 */
	private Employee cursorToEmployee(Cursor cursor){
		Employee employee = new Employee();
		employee.setEmployeeId(cursor.getString(EmployeeColumn.tEmployeeID.ordinal()));
		employee.setName(cursor.getString(EmployeeColumn.tName.ordinal()));
		return employee;
	}

	public static void deleteAll(Context context)
	{
		EmployeeDao dao = new EmployeeDao(context);
		dao.open();
		database.delete("Employee", null, null);
		dao.close();
	}

	/**
	 * Returns the first row whose tEmployeeID equals employeeId, or null when none matches.
	 */
	public Employee findByEmployeeId(String employeeId){
		Employee employee = null;
    	Cursor cursor = database.query("Employee", Employee.columns
				, EmployeeColumn.tEmployeeID.toString() + " = ?"
				, new String[]{employeeId}, null, null, null);
		if(cursor != null){
			cursor.moveToFirst();
			if(cursor.getCount() > 0)
				employee = cursorToEmployee(cursor);
			cursor.close();
		}
		return employee;
    }

	public long insertEmployee(String employeeId, String name){
		ContentValues vals = new ContentValues();		
        vals.put(Employee.EmployeeColumn.tEmployeeID.toString(), employeeId);		
        vals.put(Employee.EmployeeColumn.tName.toString(), name);		        
		// Returns the new row id, or -1 if the insert fails.
		return database.insert("Employee", null, vals);
	}

	public void open(){
		database = manager.getDatabase();
	}

	public void close(){
	}

	public boolean updateEmployee(String employeeId, String name){
        ContentValues vals = new ContentValues();	
        vals.put(Employee.EmployeeColumn.tEmployeeID.toString(), employeeId);		
        vals.put(Employee.EmployeeColumn.tName.toString(), name);		        
	    // True when at least one row matched; the id is written back unchanged.
	    return database.update("Employee", vals,
	    		Employee.EmployeeColumn.tEmployeeID + " = ?",
	    		new String[]{employeeId}) > 0;
    }

}
