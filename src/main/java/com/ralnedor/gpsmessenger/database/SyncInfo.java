/*
 * Describes the SyncInfo table, one row per table name holding a last-updated timestamp string,
 * and carries that timestamp in memory for SyncInfoDao.
 */
package com.ralnedor.gpsmessenger.database;

@SuppressWarnings("unused")
public class SyncInfo {
    public static enum SyncInfoColumn {
        _id,
        tTableName,
        tLastUpdated
    }

    protected String lastUpdated;

    @SuppressWarnings("WeakerAccess")
    public static final String createTableSql = "CREATE TABLE SyncInfo ("
            + SyncInfoColumn._id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SyncInfoColumn.tTableName + " TEXT NOT NULL, "
            + SyncInfoColumn.tLastUpdated + " TEXT NOT NULL);";

    /**
     * Projection order matches the enum so SyncInfoDao can read columns by ordinal.
     */
    public static String[] columns = {
            SyncInfoColumn._id.toString(),
            SyncInfoColumn.tTableName.toString(),
            SyncInfoColumn.tLastUpdated.toString()
    };


    /**
     * Null or empty becomes an all-zero timestamp string, which is stored back into the field so
     * later calls return the same value.
     */
    public String getLastUpdated() {
        if (lastUpdated == null) {
            lastUpdated = "0000-00-00 00:00:00";
        } else if ("".equals(lastUpdated)) {
            lastUpdated = "0000-00-00 00:00:00";
        }
        return lastUpdated;
    }

    public void setId(long id) {
    }

    @SuppressWarnings("SameParameterValue")
    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setTableName(String tableName) {
    }
}
