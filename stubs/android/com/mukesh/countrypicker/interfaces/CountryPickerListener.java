/*
 * Stand-in for the country picker library com.mukesh.countrypicker (not served): the callback of
 * the picker dialog, told the country the user tapped.
 */
package com.mukesh.countrypicker.interfaces;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
