/*
 * Suggestion text field that throws away the typed text before filtering, so its adapter is always
 * filtered with one and the same query.
 */
package com.ralnedor.gpsmessenger.helpers;

import android.content.Context;
import android.util.AttributeSet;

public class CustomAutoCompleteView extends androidx.appcompat.widget.AppCompatAutoCompleteTextView {

    public CustomAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // this is how to disable AutoCompleteTextView filter
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // The superclass filter receives an empty query here, never the user's input.
        String filterText = "";
        super.performFiltering(filterText, keyCode);
    }


    @Override
    protected void replaceText(CharSequence text) {
        super.replaceText(text);
    }
}
