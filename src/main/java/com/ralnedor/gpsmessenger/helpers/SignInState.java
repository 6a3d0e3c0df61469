package com.ralnedor.gpsmessenger.helpers;

/**
 * Carries the text that sign-in observers read. message starts as an empty string, and getMessage
 * returns it until setMessage replaces it; getData returns data, which also starts empty.
 */
public class SignInState {
    private String message = "";
    private String data = "";

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public void setCode(int code) {
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setDuration(long duration) {
    }
    public void setResponse(String data) {

    }

    public void setResultCode(int resultCode) {
    }


}
