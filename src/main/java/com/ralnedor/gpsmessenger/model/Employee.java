/*
 * Defines the Employee table (column names and CREATE TABLE statement) and a bean holding an
 * employee id, a name and an active flag.
 */
package com.ralnedor.gpsmessenger.model;

public class Employee {

    public enum EmployeeColumn {
        tEmployeeID, tName
    }

    public static String[] columns = { EmployeeColumn.tEmployeeID.toString(),
            EmployeeColumn.tName.toString() };

    /**
     * tEmployeeID is the primary key, so inserting a duplicate id fails; the active flag has no
     * column in this schema.
     */
    public static final String createTableSql = "CREATE TABLE Employee ("
            + EmployeeColumn.tEmployeeID + " TEXT PRIMARY KEY, "
            + EmployeeColumn.tName + " TEXT NOT NULL);";

    private String employeeId;
    private String name;
    private boolean active;

    public String getName() {
        return name;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }
}
