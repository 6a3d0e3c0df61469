/*
 * Describes the addressBook table, with its column names and CREATE TABLE statement, and serves as
 * the contact value that holds a NIP and a name.
 */
package com.ralnedor.gpsmessenger.database;

import com.ralnedor.gpsmessenger.App.AppController;

public class Contact {

    public enum ContactColumn {
        _id, tNIP, tName
    };

    /**
     * Must list the columns in ContactColumn order, because AddressBookDao reads cursor columns by
     * ordinal.
     */
    public static String[] columns = { ContactColumn._id.toString(),
            ContactColumn.tNIP.toString(), ContactColumn.tName.toString() };

    public static final String createTableSql = "CREATE TABLE addressBook ("
            + ContactColumn._id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ContactColumn.tNIP + " TEXT NOT NULL, "
            + ContactColumn.tName + " TEXT NOT NULL);";


        protected String nip;
        protected String name;

        public Contact() { }

        public String getNip() {
            return nip;
        }

        public void setId(long id) {

        }

        public String getName() {
            return name;
        }

        public void setNip(String nip) {
            this.nip = nip;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            // Displays the name with its words capitalised through AppController.capitalizeWords;
            // the stored name string is not changed.
            return AppController.capitalizeWords(name);
        }

        public Contact(String nip, String name) {
            this.nip = nip;
            this.name = name;
        }

}
