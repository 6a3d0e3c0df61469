/*
 * Holds the SQL schema as constants: table names, the column names as an enum, and one CREATE
 * TABLE statement for each of the four tables. The header table stores empNip with the answer
 * fields. The employee, spouse and children tables repeat those answer fields plus personal data
 * and point to a header through _id_header. Each column name is an enum constant's default
 * toString, which is its declared name.
 */
package com.ralnedor.gpsmessenger.database;

public class VaksinContract {

	public static class Table {
		public static final String TABLE_HEADER = "Vaksin_h";
		/**
		 * This name is also written as a literal in SpouseDao.getAllSpouses, and TABLE_HEADER
		 * likewise in VaksinHeaderDao.getAllHeaders, so renaming either here means changing those
		 * queries too.
		 */
		public static final String TABLE_SPOUSE = "vaksin_spouse";
		public static final String TABLE_CHILDREN = "vaksin_children";
		public static final String TABLE_EMPLOYEE = "vaksin_employee";
	}
	
	/**
	 * Constant names are the SQL identifiers themselves and are shared across tables. Renaming one
	 * changes that column in every table that uses it and in every DAO lookup.
	 */
	public static enum Column{
		
		_id, _id_header, _vName_employee,
		vNikNumber, dBirthday, vhp, vPersonalEmail, vStAddress, vNearbyOffice, 
		empNip, _vName_spouse, _vName_children,
		iBersedia, iAlasan, tAlasan, vAlasanLain,
		divisi, location, status;
		
	};
	
	/**
	 * IF NOT EXISTS makes this a no-op when the table already exists, so edits here only reach new
	 * databases. empNip has no UNIQUE constraint, so the schema does not stop two headers with the
	 * same value.
	 */
	public static final String CREATE_VAKSIN_H = "CREATE TABLE IF NOT EXISTS " 
			+ Table.TABLE_HEADER + " (" 
			+ Column._id +" INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Column.empNip +" TEXT NOT NULL, "
			+ Column.iBersedia +" INTEGER NOT NULL, "
			+ Column.iAlasan +" INTEGER NOT NULL, "
			+ Column.tAlasan +" TEXT NOT NULL, "
			+ Column.vAlasanLain+" TEXT NOT NULL"
			+ ");";
	
	public static final String CREATE_VAKSIN_EMPLOYEE = "CREATE TABLE IF NOT EXISTS " 
			+ Table.TABLE_EMPLOYEE + " (" 
			+ Column._id +" INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Column._id_header +" INTEGER NOT NULL, "
			+ Column.divisi +" TEXT NOT NULL, "
			+ Column.location +" TEXT NOT NULL, "
			+ Column._vName_employee +" TEXT NOT NULL, "
			+ Column.vNikNumber +" TEXT NOT NULL, "
			+ Column.dBirthday +" TEXT NOT NULL, "
			+ Column.vhp +" TEXT NOT NULL, "
			+ Column.vPersonalEmail +" TEXT NOT NULL, "
			+ Column.vStAddress +" TEXT NOT NULL, "
			+ Column.vNearbyOffice +" TEXT NOT NULL, "
			+ Column.iBersedia +" INTEGER NOT NULL, "
			+ Column.iAlasan +" INTEGER NOT NULL, "
			+ Column.tAlasan +" TEXT NOT NULL, "
			+ Column.status +" TEXT NOT NULL, "
			+ Column.vAlasanLain+" TEXT NOT NULL"
			+ ");";
	
	/**
	 * Same layout as the employee table without divisi and location, with the name in
	 * _vName_spouse. It has no empNip column, which is why SpouseDao.hasSpouse joins to the header
	 * table.
	 */
	public static final String CREATE_VAKSIN_SPOUSE = "CREATE TABLE IF NOT EXISTS " 
			+ Table.TABLE_SPOUSE + " (" 
			+ Column._id +" INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Column._id_header +" INTEGER NOT NULL, "
			+ Column._vName_spouse +" TEXT NOT NULL, "
			+ Column.vNikNumber +" TEXT NOT NULL, "
			+ Column.dBirthday +" TEXT NOT NULL, "
			+ Column.vhp +" TEXT NOT NULL, "
			+ Column.vPersonalEmail +" TEXT NOT NULL, "
			+ Column.vStAddress +" TEXT NOT NULL, "
			+ Column.vNearbyOffice +" TEXT NOT NULL, "
			+ Column.iBersedia +" INTEGER NOT NULL, "
			+ Column.iAlasan +" INTEGER NOT NULL, "
			+ Column.tAlasan +" TEXT NOT NULL, "
			+ Column.status +" TEXT NOT NULL, "
			+ Column.vAlasanLain+" TEXT NOT NULL"
			+ ");";
	
	/**
	 * Same shape as the spouse table, apart from the name column _vName_children.
	 */
	public static final String CREATE_VAKSIN_CHILDREN = "CREATE TABLE IF NOT EXISTS " 
			+ Table.TABLE_CHILDREN + " (" 
			+ Column._id +" INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Column._id_header +" INTEGER NOT NULL, "
			+ Column._vName_children +" TEXT NOT NULL, "
			+ Column.vNikNumber +" TEXT NOT NULL, "
			+ Column.dBirthday +" TEXT NOT NULL, "
			+ Column.vhp +" TEXT NOT NULL, "
			+ Column.vPersonalEmail +" TEXT NOT NULL, "
			+ Column.vStAddress +" TEXT NOT NULL, "
			+ Column.vNearbyOffice +" TEXT NOT NULL, "
			+ Column.iBersedia +" INTEGER NOT NULL, "
			+ Column.iAlasan +" INTEGER NOT NULL, "
			+ Column.tAlasan +" TEXT NOT NULL, "
			+ Column.status +" TEXT NOT NULL, "
			+ Column.vAlasanLain+" TEXT NOT NULL"
			+ ");";
}
