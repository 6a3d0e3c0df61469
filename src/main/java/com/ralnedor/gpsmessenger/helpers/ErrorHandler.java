/*
 * Collects UI helpers for request errors: mapping error types to message strings, a progress
 * dialog whose Cancel button passes its tag to the request queue, and a styled snackbar showing
 * the current time and a message. It also has a tooltip helper that acts only once per preference
 * key, and two static parsers that fall back to zero. Instance methods use the context given to
 * the constructor for resources and dialogs.
 */
package com.ralnedor.gpsmessenger.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.tooltip.Tooltip;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class ErrorHandler {
    private Context context;
    AppController appController = AppController.getInstance();
    public ErrorHandler(Context context) {
        this.context = context;

    }

    public static void showTooltipOnce(
            View mainLayoutView,
            Context context,
            String message,
            String shownKey
    ) {
        AppController appController = AppController.getInstance();
        // The stored count for shownKey decides the outcome. While it is 0, show is called and
        // 1 is saved under the key; once a nonzero value is stored, later calls still build and
        // configure the object but never call show.
        int shownCount = appController.getIntPref(context, shownKey);
        final Tooltip.Builder tooltip;
        tooltip = new Tooltip.Builder(mainLayoutView);
        tooltip.setText(message);
        tooltip.setTextColor(
                context.getResources().getColor(R.color.white)
        );
        tooltip.setBackgroundColor(
                context.getResources().getColor(R.color.colorBackground)
        );
        tooltip.setCornerRadius(10.0F);

        tooltip.setCancelable(true);
        if (shownCount == 0) {
            tooltip.show();
            appController.saveIntIfAbsent(context, shownKey, 1);
        }
    }

    public static double toDoubleOrZero(String str){
        try {
            // Unparsable text such as "abc" gives 0, and "12.5" gives 12.5. A null string makes
            // parseDouble throw NullPointerException, which this catch does not handle.
            return Double.parseDouble(str);
        } catch(NumberFormatException e){
            return 0d;
        }
    }

    public static long toLongOrZero(String str){
        try {
            // Text such as "12.5" or "abc" gives 0, and so does null, because Long.parseLong
            // reports null as NumberFormatException. Values outside the long range also give 0.
            return Long.parseLong(str);
        } catch(NumberFormatException e){
            return 0l;
        }
    }


    public boolean isNetworkFailure(VolleyError error) {
        boolean doNotify = false;
        // These are the same six error types that getErrorMessage maps to specific messages; any
        // other type returns false.
        if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError || error instanceof ParseError
                || error instanceof NoConnectionError || error instanceof TimeoutError) {
            doNotify = true;
        }

        if (doNotify) {
            // Only for those types, the queue's cancelAll receives a filter that logs each
            // request's tag and answers true for every request.
            appController.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    Log.d("DEBUG", "request running: " + request.getTag().toString());
                    return true;
                }
            });
        }
        return (doNotify);
    }

    public String getErrorMessage(VolleyError error) {
        // Types are tested in this order and the first match wins. A type not listed falls through
        // to the generic "Error...!!!" text.
        if (error instanceof NetworkError) {
            return(context.getResources().getString(R.string.msgNetworkError));
        } else if (error instanceof ServerError) {
            return(context.getResources().getString(R.string.msgServerError ));
        } else if (error instanceof AuthFailureError) {
            return(context.getResources().getString(R.string.msgNetworkError));
        } else if (error instanceof ParseError) {
            return(context.getResources().getString(R.string.msgParsingError ));
        } else if (error instanceof NoConnectionError) {
            return(context.getResources().getString(R.string.msgNetworkError ));
        } else if (error instanceof TimeoutError) {
            return(context.getResources().getString(R.string.msgConnectionTimeout));
        }
        return "Error...!!!";
    }
    public ProgressDialog createProgressDialog(final String tag) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Sending request ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back presses and outside touches cannot close the dialog, so for the user Cancel is the
        // only way out.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RequestQueue rq = appController.getRequestQueue();
                        // The tag passed to createProgressDialog is what reaches the queue's
                        // cancelAll. The null check skips that call when no queue exists.
                        if (rq != null) {
                            rq.cancelAll(tag);
                        }
                    }
                }
        );

        return progressDialog;
    }

    public Snackbar createSnackbar(LinearLayout layout, String message, final Activity activity, VolleyError error, String url) {

        final Snackbar snackbar = Snackbar.make(
                layout,
                appController.getCurrentDateTime() + "\n" + message,
                Snackbar.LENGTH_INDEFINITE
        );

        snackbar.setActionTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

        final View sbView = snackbar.getView();
        sbView.setBackgroundColor(context.getResources().getColor(R.color.primary));

        TextView action = sbView.findViewById(R.id.snackbar_action);
        action.setTextSize(18);
        action.setTypeface(action.getTypeface(), Typeface.BOLD);

        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextSize(15);
        textView.setMaxLines(7);
        textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });

        return(snackbar);
    }
}
