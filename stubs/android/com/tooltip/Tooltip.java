/*
 * Stand-in for a view-anchored tooltip library (not served): a popup with the text, in the given
 * colours and corner radius, shown under the anchor view; a cancelable one closes on a tap.
 */
package com.tooltip;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    public static class Builder {
        private final View anchor;
        private final TextView text;
        private final GradientDrawable background = new GradientDrawable();
        private boolean cancelable;

        public Builder(View anchor) {
            this.anchor = anchor;
            text = new TextView(anchor.getContext());
            int padding = (int) (8 * anchor.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            text.setBackground(background);
        }

        public Builder setText(String message) {
            text.setText(message);
            return this;
        }

        public Builder setTextColor(int color) {
            text.setTextColor(color);
            return this;
        }

        public Builder setBackgroundColor(int color) {
            background.setColor(color);
            return this;
        }

        public Builder setCornerRadius(float radius) {
            background.setCornerRadius(radius);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Returns the PopupWindow itself, while the library's Builder.show() returns a Tooltip.
         */
        public PopupWindow show() {
            PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(cancelable);
            if (cancelable) {
                text.setOnClickListener(v -> popup.dismiss());
            }
            popup.showAsDropDown(anchor);
            return popup;
        }
    }
}
