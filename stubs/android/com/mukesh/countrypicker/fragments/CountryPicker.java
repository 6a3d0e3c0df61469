/*
 * Stand-in for the country picker library com.mukesh.countrypicker (not served): a dialog listing
 * countries (a short list here) that tells its listener the one the user taps, and the country of
 * the device (the SIM's, else the locale's, else the first of the list).
 */
package com.mukesh.countrypicker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {
    /**
     * Only these twelve countries are listed, while the library's picker offers the full world
     * list, so a SIM or locale country outside them makes getUserCountryInfo return Australia, the
     * first entry.
     */
    private static final List<Country> COUNTRIES = Arrays.asList(
            new Country("AU", "Australia", "+61"), new Country("CN", "China", "+86"),
            new Country("IN", "India", "+91"), new Country("ID", "Indonesia", "+62"),
            new Country("JP", "Japan", "+81"), new Country("MY", "Malaysia", "+60"),
            new Country("PH", "Philippines", "+63"), new Country("SG", "Singapore", "+65"),
            new Country("TH", "Thailand", "+66"), new Country("GB", "United Kingdom", "+44"),
            new Country("US", "United States", "+1"), new Country("VN", "Vietnam", "+84"));

    private CountryPickerListener listener;
    private String title;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        picker.title = dialogTitle;
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    public Country getUserCountryInfo(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephony != null && telephony.getSimState() != TelephonyManager.SIM_STATE_ABSENT
                ? telephony.getSimCountryIso() : null;
        if (iso == null || iso.isEmpty()) {
            iso = Locale.getDefault().getCountry();
        }
        for (Country country : COUNTRIES) {
            if (country.getCode().equalsIgnoreCase(iso)) {
                return country;
            }
        }
        return COUNTRIES.get(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setTitle(title);
        }
        List<String> names = new ArrayList<>();
        for (Country country : COUNTRIES) {
            names.add(country.getName() + " (" + country.getDialCode() + ")");
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Country country = COUNTRIES.get(position);
            if (listener != null) {
                listener.onSelectCountry(country.getName(), country.getCode(), country.getDialCode(), country.getFlag());
            }
        });
        return list;
    }
}
