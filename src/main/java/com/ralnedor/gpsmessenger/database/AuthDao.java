/*
 * Reads the authDat table into an AuthRecord, and clearAuth empties it. As in AddressBookDao,
 * open() must run first to load the shared static database field; getAuth maps only the first row
 * and returns null when the table is empty.
 */
package com.ralnedor.gpsmessenger.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnedor.gpsmessenger.OtpState;

public class AuthDao {
    private static SQLiteDatabase database;
    private DatabaseManager helper;

    public AuthDao(Context context) {
        helper = DatabaseManager.getInstance(context);
    }

    /**
     * Columns are read by ordinal, so AuthRecord.columns and AuthColumn must keep the same order.
     */
    private AuthRecord cursorToAuthRecord(Cursor cursor) {
        AuthRecord authRecord = new AuthRecord();
        authRecord.setId(cursor.getLong(AuthRecord.AuthColumn._id.ordinal()));
        authRecord.setNip(cursor.getString(AuthRecord.AuthColumn.tNIP.ordinal()));
        authRecord.setPhone(cursor.getString(AuthRecord.AuthColumn.tPhone.ordinal()));
        authRecord.setOtp(cursor.getString(AuthRecord.AuthColumn.tOTP.ordinal()));
        authRecord.setOtpSender(cursor.getString(AuthRecord.AuthColumn.tOTPSender.ordinal()));
        // The stored integer is an index into OtpState.values(), so it must lie between 0 and the
        // enum size minus one or an ArrayIndexOutOfBoundsException follows; reordering OtpState
        // changes the meaning of stored rows.
        authRecord.setActivationState(OtpState.values()[cursor.getInt(AuthRecord.AuthColumn.iActivationState.ordinal())]);
        // tBlocked allows NULL in the schema; a NULL here becomes an empty string, so the record
        // never receives null for it.
        if (cursor.getString(AuthRecord.AuthColumn.tBlocked.ordinal()) == null) {
            authRecord.setBlocked("");
        }
        else {
            authRecord.setBlocked(cursor.getString(AuthRecord.AuthColumn.tBlocked.ordinal()));
        }
        return authRecord;
    }

    public static void clearAuth(Context context) {
        AuthDao authDao = new AuthDao(context);
        authDao.open();
        // A null where-clause deletes every row.
        database.delete("authDat", null, null);
        authDao.close();
    }

    public AuthRecord getAuth() {
        Cursor c = database.query("authDat"
                , AuthRecord.columns, null, null, null, null, null, null);
        AuthRecord result = null;
        if (c.moveToFirst()) {
            result = cursorToAuthRecord(c);
        }
        c.close();
        return result;
    }

    public void open() {
        database = helper.getDatabase();
    }

    public void close() {
    }
}
