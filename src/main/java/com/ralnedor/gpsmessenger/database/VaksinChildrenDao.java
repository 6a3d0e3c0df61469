/*
 * Stores and reads per-child vaccination records in vaksin_children, each tied to a header row
 * through _id_header. Reads return raw ArrayLists of strings rather than objects, flattening each
 * row's fields in a fixed order, and lookups by employee nip join to Vaksin_h on the header id.
 * The constructor calls open(), which sets a static database handle shared by every instance.
 * Within a header a child is identified by its name, which update uses as its match key.
 */
package com.ralnedor.gpsmessenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class VaksinChildrenDao {
    // Database aplikasi
    private static SQLiteDatabase database;

    // Database Helper
    private DatabaseManager dbHelper;

    public VaksinChildrenDao(Context context) {
        dbHelper = DatabaseManager.getInstance(context);
        open();
    }

    /**
     * Removes every child under one header and returns true when at least one row was deleted.
     */
    public boolean deleteByHeaderId(String headerId) {
        return database.delete(
                "vaksin_children",
                VaksinContract.Column._id_header + "=?",
                new String[] {String.valueOf(headerId)}) > 0;
    }

    /**
     * Flattens all rows into one list of 12 values per child followed by a '#' marker, so two
     * children give 26 entries with '#' at indices 12 and 25.
     */
    public ArrayList getAllChildren(){
        ArrayList childrenArrList = new ArrayList();
        Cursor crsr_children = database.rawQuery("select * from vaksin_children", null);
        crsr_children.moveToFirst();
        while (!crsr_children.isAfterLast()) {
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("_vName_children")));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("vNikNumber")));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("dBirthday")));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("vhp")));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("vPersonalEmail")));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("vStAddress")));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("vNearbyOffice")));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("iBersedia")));
            // Comma-space separators become semicolons, e.g. a, b becomes a;b.
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("tAlasan")).replace(", ", ";"));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("vAlasanLain")));
            // Every space becomes a semicolon, e.g. 1 3 becomes 1;3.
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("iAlasan")).replace(" ", ";"));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("status")));
            childrenArrList.add("#");
            crsr_children.moveToNext();
        }
        return childrenArrList;
    }

    /**
     * Treats limit as an offset: the query ends LIMIT limit,1, so limit 2 returns only the third
     * matching child, and calling with 0, 1, 2 and so on walks the children one by one. The result
     * has the same 12 fields as getAllChildren with no '#' marker, and is empty past the last
     * child.
     */
    public ArrayList findByNip(String vnip, int limit) {
        ArrayList childrenArrList = new ArrayList();
        String tLimit = limit + ",1";
        // empNip is reached through the join to Vaksin_h; the nip is bound as a parameter while
        // the numeric offset is concatenated.
        String query = "SELECT * FROM vaksin_children a JOIN Vaksin_h b ON b._id = a._id_header WHERE empNip=? LIMIT " + tLimit;
        System.out.println("select cuy " + query);
        Cursor crsr_children = database.rawQuery(query, new String[] {String.valueOf(vnip)});
        crsr_children.moveToFirst();
        while (!crsr_children.isAfterLast()) {
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("_vName_children")));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("vNikNumber")));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("dBirthday")));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("vhp")));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("vPersonalEmail")));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("vStAddress")));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("vNearbyOffice")));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("iBersedia")));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("tAlasan")).replace(", ", ";"));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("vAlasanLain")));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("iAlasan")).replace(" ", ";"));
            childrenArrList.add(crsr_children.getString(crsr_children.getColumnIndex("status")));
            crsr_children.moveToNext();
        }
        return childrenArrList;
    }

    /**
     * Returns 1 when no child anywhere has this name and 0 otherwise; the check spans all headers,
     * not one employee.
     */
    public int isNameUnique(String name) {
        String query = "SELECT _id, _vName_children FROM vaksin_children WHERE _vName_children=?";
        Cursor crsr_employee = database.rawQuery(query, new String[] {String.valueOf(name)});
        return crsr_employee.getCount() == 0 ? 1 : 0;
    }

    /**
     * Counts the children whose header carries this nip; zero when the nip has no header.
     */
    public int countByNip(String vnip) {
        String query = "SELECT a._id, a._vName_children FROM vaksin_children a JOIN Vaksin_h b ON b._id = a._id_header WHERE empNip=?";
        Cursor crsr_children = database.rawQuery(query, new String[] {String.valueOf(vnip)});
        return crsr_children.getCount();
    }

    /**
     * Returns 1 if this nip already has a child with this name, else 0, the same header-and-name
     * pairing that update matches on.
     */
    public int existsByNipAndName(String vnip, String name) {
        String query = "SELECT a._id, a._vName_children FROM vaksin_children a JOIN Vaksin_h b ON b._id = a._id_header WHERE empNip=? AND _vName_children=?";
        Cursor crsr_children = database.rawQuery(query, new String[] {String.valueOf(vnip), String.valueOf(name)});
        return crsr_children.getCount() != 0 ? 1 : 0;
    }

    /**
     * Adds a child row and returns SQLite's new rowid, or -1 if the insert fails; nothing here
     * stops a second child with the same name under one header.
     */
    public long insert(String _idHeader, String name, String nik, String birthday, String hp,
                       String email, String alamat, String nearby_office, String bersedia,
                       String iAlasan, String alasan, String status, String vAlasanLain
    ) {
        ContentValues values = new ContentValues();
        values.put(VaksinContract.Column._id_header.toString(), _idHeader);
        values.put(VaksinContract.Column._vName_children.toString(), name);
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
        return database.insert("vaksin_children", null, values);
    }

    public void open() {
        database = dbHelper.getDatabase();
    }
    public void close() {
    }

    /**
     * Updates the child named _vName_children under headerId and returns true when at least one
     * row matched; the name is only a match key and is not rewritten, so renaming takes a delete
     * and an insert.
     */
    public boolean update(String headerId, String _vName_children, String vNikNumber, String dBirthday1,
                          String vhp, String vPersonalEmail, String vStAddress, String vNearbyOffice,
                          String vBersedia, String iAlasan, String tAlasan, String status, String vAlasanLain) {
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
        return database.update(
                "vaksin_children",
                values,
                VaksinContract.Column._id_header + "=? AND "+
                        VaksinContract.Column._vName_children +" =?",
                new String[] {String.valueOf(headerId), String.valueOf(_vName_children)}) > 0;
    }
}
