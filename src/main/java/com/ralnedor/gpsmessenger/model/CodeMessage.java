/*
 * Pairs a numeric code with a message text, both set once in the constructor.
 */
package com.ralnedor.gpsmessenger.model;

public class CodeMessage {

    protected String message;
    protected int code;

    public CodeMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
