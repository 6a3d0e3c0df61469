/*
 * Refreshes a LocationActivity's place suggestions as the user types, rebuilding the dropdown
 * adapter from each new search result.
 */
package com.ralnedor.gpsmessenger.helpers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.ralnedor.gpsmessenger.location.LocationActivity;

public class LocationSearchWatcher implements TextWatcher {
    Context context;



    public LocationSearchWatcher(Context context) {
        // The context must be a LocationActivity, because onTextChanged casts it on every
        // keystroke.
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.e("CACTListener", "User input: " + s);

        LocationActivity activity = (LocationActivity)this.context;
        // Order matters here. The search result replaces defaultSuggestions, the previous adapter
        // is notified, and then a new adapter over the new list is built and attached to
        // messageEdit.
        activity.defaultSuggestions = activity.searchPlaceNames(s.toString());
        activity.suggestionAdapter.notifyDataSetChanged();
        activity.suggestionAdapter = new ArrayAdapter<String>(
                activity,
                android.R.layout.simple_dropdown_item_1line,
                activity.defaultSuggestions
        );

        activity.messageEdit.setAdapter(activity.suggestionAdapter);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
