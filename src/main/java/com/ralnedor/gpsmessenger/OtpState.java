package com.ralnedor.gpsmessenger;

/**
 * States of the OTP exchange, listed in the order of their codes 0 to 6.
 */
public enum OtpState {
    CLIENT_OTP_REQUEST_SENT(0),
    CLIENT_LISTENING_TO_OTP(1),
    WS_LINK_SENT(2),
    WS_OTP_SENT(3),
    CLIENT_OTP_RECEIVED(4),
    CLIENT_OTP_SENDER_VALIDATED(5),
    CLIENT_OTP_NEW_REQUEST_SENT(6);

    // the numeric code is accepted but not stored
    OtpState(int code) {}
}
