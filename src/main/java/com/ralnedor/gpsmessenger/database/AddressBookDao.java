/*
 * Reads and writes the addressBook SQLite table of contacts keyed by NIP and maps its rows to
 * Contact objects. open() must run before any query: it takes the database from the
 * DatabaseManager singleton and stores it in a static field that all instances share, and every
 * query method uses that field. clearAll runs the open, delete and close sequence itself.
 */
package com.ralnedor.gpsmessenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AddressBookDao {
    private static SQLiteDatabase database;
    private DatabaseManager helper;

    public AddressBookDao(Context context) {
        helper = DatabaseManager.getInstance(context);
    }

    /**
     * Reads columns by enum ordinal, which works only while Contact.columns lists the columns in
     * ContactColumn order.
     */
    private Contact cursorToContact(Cursor cursor) {
        Contact contact = new Contact();
        contact.setId(cursor.getLong(Contact.ContactColumn._id.ordinal()));
        contact.setNip(cursor.getString(Contact.ContactColumn.tNIP.ordinal()));
        contact.setName(cursor.getString(Contact.ContactColumn.tName.ordinal()));
        return contact;
    }

    public static void clearAll(Context context) {
        AddressBookDao addressBook = new AddressBookDao(context);
        addressBook.open();
        database.delete("addressBook", null, null);
        addressBook.close();
    }

    public List<Contact> getContactsExcept(String nip) {
        List<Contact> contacts = new ArrayList<Contact>();

        // Selects every contact whose NIP differs from the given one.
        Cursor c = database.query("addressBook", Contact.columns
                , Contact.ContactColumn.tNIP.toString() + " <> ? "
                , new String[] { nip }, null, null, null, null);

        // moveToFirst returns false on an empty result, which leaves the returned list empty.
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                contacts.add(this.cursorToContact(c));
                c.moveToNext();
            }
        }
        c.close();
        return contacts;
    }

    public Contact getContact(String nip) {
        Cursor c = database.query("addressBook", Contact.columns
                , Contact.ContactColumn.tNIP.toString() + " = ? "
                , new String[] { nip }, null, null, null);
        Contact result = null;
        // Returns the first matching row, or null when none matches; any further rows with the
        // same NIP are ignored.
        if (c != null && c.moveToFirst()) {
            result = cursorToContact(c);
        }
        c.close();
        return result;
    }

    public long insertContact(String nip, String name) {
        ContentValues values = new ContentValues();
        values.put(Contact.ContactColumn.tNIP.toString(), nip);
        values.put(Contact.ContactColumn.tName.toString(), name);
        // insert returns the new row id, or -1 on failure; the schema has no UNIQUE constraint on
        // the NIP, so a duplicate NIP is stored as a second row.
        return database.insert("addressBook", null, values);
    }

    public void open() {
        database = helper.getDatabase();
    }

    public void close() {
    }

    public boolean updateName(String nip, String name) {
        ContentValues values = new ContentValues();
        values.put(Contact.ContactColumn.tName.toString(), name);
        // Renames every row with this NIP; returns true if at least one row changed and false if
        // none matched.
        return database.update("addressBook", values, Contact.ContactColumn.tNIP + " = ?", new String[] { nip }) > 0;
    }

}
