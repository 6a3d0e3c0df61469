/*
 * Stand-in for the country picker library com.mukesh.countrypicker (not served): one country of
 * the picker's list. The stand-in has no flag images; every country shows the same framework icon.
 */
package com.mukesh.countrypicker.models;

public class Country {
    private final String code;
    private final String name;
    private final String dialCode;

    public Country(String code, String name, String dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public int getFlag() {
        return android.R.drawable.ic_dialog_map;
    }
}
