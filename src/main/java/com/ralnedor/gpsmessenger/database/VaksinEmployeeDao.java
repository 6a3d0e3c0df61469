/*
 * Stores and reads an employee's own vaccination record in vaksin_employee, linked to a header row
 * by _id_header. Rows come back as flat string lists, registration is checked by joining to
 * Vaksin_h on empNip, and writes go through insert and a header-wide update. The constructor calls
 * open() to set a static database handle shared by every instance.
 */
package com.ralnedor.gpsmessenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class VaksinEmployeeDao {
    // Database aplikasi
    private static SQLiteDatabase database;

    // Database Helper
    private DatabaseManager dbHelper;

    public VaksinEmployeeDao(Context context) {
        dbHelper = DatabaseManager.getInstance(context);
        open();
    }

    /**
     * Flattens every row into one list of 14 values per employee with no separator, so row k
     * occupies indices 14k to 14k+13; unlike the children list, tAlasan and iAlasan are copied
     * unchanged.
     */
    public ArrayList getAllEmployees(){
        ArrayList employeesArrList = new ArrayList();
        Cursor crsr_employees = database.rawQuery("select * from vaksin_employee", null);
        crsr_employees.moveToFirst();
        while (!crsr_employees.isAfterLast()) {
            employeesArrList.add(crsr_employees.getString(crsr_employees.getColumnIndex("_vName_employee")));
            employeesArrList.add(crsr_employees.getString(crsr_employees.getColumnIndex("vNikNumber")));
            employeesArrList.add(crsr_employees.getString(crsr_employees.getColumnIndex("divisi")));
            employeesArrList.add(crsr_employees.getString(crsr_employees.getColumnIndex("location")));
            employeesArrList.add(crsr_employees.getString(crsr_employees.getColumnIndex("dBirthday")));
            employeesArrList.add(crsr_employees.getString(crsr_employees.getColumnIndex("vhp")));
            employeesArrList.add(crsr_employees.getString(crsr_employees.getColumnIndex("vPersonalEmail")));
            employeesArrList.add(crsr_employees.getString(crsr_employees.getColumnIndex("vStAddress")));
            employeesArrList.add(crsr_employees.getString(crsr_employees.getColumnIndex("vNearbyOffice")));
            employeesArrList.add(crsr_employees.getString(crsr_employees.getColumnIndex("iBersedia")));
            employeesArrList.add(crsr_employees.getString(crsr_employees.getColumnIndex("tAlasan")));
            employeesArrList.add(crsr_employees.getString(crsr_employees.getColumnIndex("vAlasanLain")));
            employeesArrList.add(crsr_employees.getString(crsr_employees.getColumnIndex("iAlasan")));
            employeesArrList.add(crsr_employees.getString(crsr_employees.getColumnIndex("status")));
            crsr_employees.moveToNext();
        }
        crsr_employees.close();
        return employeesArrList;
    }

    /**
     * Returns 1 if any employee row's header carries this nip, else 0; a nip with several rows
     * still gives 1.
     */
    public int isRegistered(String nip) {
        String query = "SELECT a._id FROM vaksin_employee a JOIN Vaksin_h b ON b._id = a._id_header WHERE empNip=?";
        Cursor crsrEmployee = database.rawQuery(query, new String[] {String.valueOf(nip)});
        int count = crsrEmployee.getCount();
        crsrEmployee.close();
        return count != 0 ? 1 : 0;
    }

    /**
     * Adds one employee row and returns the new rowid, or -1 on failure; unlike update, it writes
     * name, divisi and location.
     */
    public long insert(String _idHeader, String name, String divisi, String location,
                       String nik, String birthday, String hp, String email, String alamat,
                       String nearby_office, String bersedia, String iAlasan, String alasan,
                       String status, String vAlasanLain
    ) {
        ContentValues values = new ContentValues();
        values.put(VaksinContract.Column._id_header.toString(), _idHeader);
        values.put(VaksinContract.Column._vName_employee.toString(), name);
        values.put(VaksinContract.Column.divisi.toString(), divisi);
        values.put(VaksinContract.Column.location.toString(), location);
        values.put(VaksinContract.Column.vNikNumber.toString(), nik);
        values.put(VaksinContract.Column.dBirthday.toString(), birthday);
        values.put(VaksinContract.Column.vhp.toString(), hp);
        values.put(VaksinContract.Column.vPersonalEmail.toString(), email);
        values.put(VaksinContract.Column.vStAddress.toString(), alamat);
        values.put(VaksinContract.Column.vNearbyOffice.toString(), nearby_office);
        values.put(VaksinContract.Column.iBersedia.toString(), bersedia);
        values.put(VaksinContract.Column.iAlasan.toString(), iAlasan);
        values.put(VaksinContract.Column.tAlasan.toString(), alasan);
        values.put(VaksinContract.Column.status.toString(), status);
        values.put(VaksinContract.Column.vAlasanLain.toString(), vAlasanLain);
        return database.insert("vaksin_employee", null, values);
    }

    public void open() {
        database = dbHelper.getDatabase();
    }
    public void close() {
    }

    /**
     * Every employee row under the header is updated. Name, divisi and location are not written.
     */
    public boolean update(String headerId, String vNikNumber, String dBirthday1,
                          String vhp, String vPersonalEmail, String vStAddress, String vNearbyOffice,
                          String vBersedia, String iAlasan, String tAlasan, String status, String vAlasanLain) {
        // Only these eleven fields are sent, so any column not put here keeps its stored value.
        ContentValues values = new ContentValues();
        values.put(VaksinContract.Column.vNikNumber.toString(), vNikNumber);
        values.put(VaksinContract.Column.dBirthday.toString(), dBirthday1);
        values.put(VaksinContract.Column.vhp.toString(), vhp);
        values.put(VaksinContract.Column.vPersonalEmail.toString(), vPersonalEmail);
        values.put(VaksinContract.Column.vStAddress.toString(), vStAddress);
        values.put(VaksinContract.Column.vNearbyOffice.toString(), vNearbyOffice);
        values.put(VaksinContract.Column.iBersedia.toString(), vBersedia);
        values.put(VaksinContract.Column.iAlasan.toString(), iAlasan);
        values.put(VaksinContract.Column.tAlasan.toString(), tAlasan);
        values.put(VaksinContract.Column.status.toString(), status);
        values.put(VaksinContract.Column.vAlasanLain.toString(), vAlasanLain);
        // Returns true when at least one row changed; false means the header has no employee row.
        return database.update(
                "vaksin_employee",
                values,
                VaksinContract.Column._id_header + "=?",
                new String[] {String.valueOf(headerId)}) > 0;
    }
}
