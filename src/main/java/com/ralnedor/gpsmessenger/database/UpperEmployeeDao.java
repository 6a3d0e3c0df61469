/*
 * Clears the UpperEmployee table through a static helper. The constructor already calls open(), so
 * the second open in deleteAll only re-reads the same handle into the static field shared by all
 * instances.
 */
package com.ralnedor.gpsmessenger.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

@SuppressWarnings("unused")
public class UpperEmployeeDao {
    // Database aplikasi
    private static SQLiteDatabase database;

    // Database Helper
    private DatabaseManager dbHelper;

    public UpperEmployeeDao(Context context) {
        dbHelper = DatabaseManager.getInstance(context);
        open();
    }

    public static void deleteAll(Context context) {
        UpperEmployeeDao upperEmployeeDao = new UpperEmployeeDao(context);
        upperEmployeeDao.open();
        database.delete("UpperEmployee", null, null);
        upperEmployeeDao.close();
    }

    public void open() {
        database = dbHelper.getDatabase();
    }
    public void close() {
    }
}
