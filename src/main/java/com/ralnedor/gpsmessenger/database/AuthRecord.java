/*
 * Describes the authDat table: its column names, their order and its CREATE TABLE statement.
 */
package com.ralnedor.gpsmessenger.database;

import com.ralnedor.gpsmessenger.OtpState;

public class AuthRecord {

    public enum AuthColumn {
        _id, tNIP, tPhone, tOTP, tOTPSender, iActivationState, tBlocked
    }

    /**
     * Same order as AuthColumn; AuthDao reads cursor columns by enum ordinal, so this array and
     * the enum must stay aligned.
     */
    public static String[] columns = { 
            AuthColumn._id.toString(),
            AuthColumn.tNIP.toString(), 
            AuthColumn.tPhone.toString(),
            AuthColumn.tOTP.toString(), 
            AuthColumn.tOTPSender.toString(),
            AuthColumn.iActivationState.toString(), 
            AuthColumn.tBlocked.toString() };

    /**
     * Only tOTPSender and tBlocked allow NULL; SQLite assigns _id through AUTOINCREMENT, and the
     * activation state is stored as an OtpState index.
     */
    public static final String createTableSql = "CREATE TABLE authDat ("
            + AuthColumn._id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + AuthColumn.tNIP + " TEXT NOT NULL, "
            + AuthColumn.tPhone + " TEXT NOT NULL, " 
            + AuthColumn.tOTP + " TEXT NOT NULL, "
            + AuthColumn.tOTPSender + " TEXT NULL, " 
            + AuthColumn.iActivationState + " INTEGER NOT NULL, "
            + AuthColumn.tBlocked + " TEXT NULL);";

    public AuthRecord() {
        @SuppressWarnings("unused")
        OtpState state = OtpState.CLIENT_OTP_REQUEST_SENT;
    }

    public void setActivationState(OtpState state) {

    }

    public void setOtpSender(String otpSender) {

    }

    public void setNip(String nip) {

    }

    public void setBlocked(String blocked) {

    }

    public void setId(long id) {
    }

    public void setPhone(String phone) {
    }

    public void setOtp(String otp) {
    }
}
