/*
 * Sends a form POST to the company server (the accessible URL plus the endpoint name) and hands the
 * reply body to the callback on the main thread. A failed request is retried once on the
 * alternate server when asked; after that the error is shown in a snackbar with a Retry action.
 * When the server no longer accepts the session, a screen that observes sign-ins is signed in again
 * once (AutoSignInRequester reports to it); any other screen, or a second refusal, opens the OTP screen.
 */
package com.ralnedor.gpsmessenger.App;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.helpers.AutoSignInRequester;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

public class ApiRequester {

    public interface ResponseCallback {
        void onResult(String response);
    }

    private final Context context;
    private final Activity activity;
    private final LinearLayout parentLayout;
    private final AppController appController;
    private boolean signedInAgain = false;

    public ApiRequester(Context context, Activity activity, LinearLayout parentLayout) {
        this.context = context;
        this.activity = activity;
        this.parentLayout = parentLayout;
        this.appController = AppController.getInstance();
    }

    public void request(final boolean runAlternateOnError, final String endpoint,
                        final Map<String, String> params, final ResponseCallback callback) {
        final String url = appController.encodeValue(appController.getAccessibleUrl()) + endpoint;
        StringRequest request = new StringRequest(Request.Method.POST, url, callback::onResult,
                error -> onError(error, url, runAlternateOnError, endpoint, params, callback)) {
            @Override
            public Map<String, String> getHeaders() {
                return appController.getDefaultHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                return appController.addDefaultParams(new HashMap<>(params));
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0f));
        // Tagged with the endpoint, so a progress dialog can cancel it by that name.
        appController.addToRequestQueue(request, endpoint);
    }

    private void onError(VolleyError error, String url, boolean runAlternateOnError, final String endpoint,
                         final Map<String, String> params, final ResponseCallback callback) {
        if (runAlternateOnError) {
            appController.toggleAccessibleUrl();
            request(false, endpoint, params, callback);
        } else if (activity != null && appController.isUnauthenticated(error, url)) {
            if (activity instanceof Observer && !signedInAgain) {
                signedInAgain = true;
                AutoSignInRequester autoSignIn = new AutoSignInRequester();
                autoSignIn.addObserver((Observer) activity);
                autoSignIn.signIn(appController.getAccessibleUrl(), true, activity);
            } else {
                appController.openOtpActivity(activity);
            }
        } else if (parentLayout != null) {
            ErrorHandler errorHandler = new ErrorHandler(context);
            Snackbar snackbar = errorHandler.createSnackbar(parentLayout, errorHandler.getErrorMessage(error), activity, error, url);
            snackbar.setAction(context.getString(R.string.labelRetry), v -> request(true, endpoint, params, callback));
            snackbar.show();
        } else {
            Log.e("ApiRequester", endpoint + ": " + error);
        }
    }

    public void handleJsonError(JSONException e) {
        Log.e("ApiRequester", "JSON error", e);
        Toast.makeText(context, context.getString(R.string.msgParsingError) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
}
