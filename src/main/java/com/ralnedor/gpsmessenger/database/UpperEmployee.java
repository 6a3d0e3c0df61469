/*
 * Describes the UpperEmployee table and carries an employee's nip, name and code; the table stores
 * only _id, empNip and empName, so code lives solely in the object.
 */
package com.ralnedor.gpsmessenger.database;

@SuppressWarnings("unused")
public class UpperEmployee {
    protected String nip;
    protected String name;
    protected int code;

    @SuppressWarnings("WeakerAccess")
    public static enum UpperEmployeeColumn {
        _id,
        empNip,
        empName
    }

    @SuppressWarnings("WeakerAccess")
    public static final String createTableSql = "CREATE TABLE UpperEmployee ("
            + UpperEmployeeColumn._id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + UpperEmployeeColumn.empNip + " TEXT NOT NULL, "
            + UpperEmployeeColumn.empName + " TEXT NOT NULL);";

    @SuppressWarnings("unused")
    public UpperEmployee() {
    }

    public UpperEmployee(String nip, String name, int code) {
        this.nip = nip;
        this.name = name;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getNip() {
        return nip;
    }
}
