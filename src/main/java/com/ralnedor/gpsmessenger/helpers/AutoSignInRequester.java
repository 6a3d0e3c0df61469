/*
 * Sends a sign-in request with the stored user credentials and reports the outcome to Observers as
 * a SignInState. Replies with code 0, replies with any code other than 1, and replies that are not
 * valid JSON all notify observers. Code 1 instead opens OtpActivity for a result and notifies
 * nobody. A failed request can switch to the app controller's alternate URL and retry once before
 * observers receive the error.
 */
package com.ralnedor.gpsmessenger.helpers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.OtpActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoSignInRequester extends Observable {
    private long lastTimeoutMillis = 0L;
    private int attempts = 0;
    private AppController appController;
    public AutoSignInRequester() {

        appController = AppController.getInstance();
    }

    public void signIn(String baseUrl, boolean runAlternateOnError, Activity activity) {
        appController = AppController.getInstance();
        // baseUrl is a server key, turned into the server's address as the other requests do.
        final String url = appController.encodeValue(baseUrl) + "gpsmsg-login-android";
        final SignInState state = new SignInState();
        state.setDuration(lastTimeoutMillis);
        state.setCode(attempts);
        Request<String> request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // When a reply comes from a host that differs from the current accessible
                        // URL, that host is recorded through setLatestAccessibleUrl.
                        if (!baseUrl.equals(appController.getAccessibleUrl())) {
                            appController.setLatestAccessibleUrl(baseUrl);
                        }

                        try {
                            JSONObject jObj = new JSONObject(response);
                            int resultCode = jObj.getInt("code");
                            state.setResponse(response);
                            state.setResultCode(resultCode);
                            String message;

                            if (resultCode == 0) {
                                setChanged();
                                notifyObservers(state);
                            } else if (resultCode == 1) {
                                Intent otpIntent = new Intent(activity, OtpActivity.class);
                                otpIntent.putExtra("AutoSignInDisableUserField", false);
                                // The outcome arrives in the calling activity's onActivityResult
                                // under request code 48875, not through the observers.
                                activity.startActivityForResult(otpIntent, 48875);
                            } else {
                                // Any code other than 0 and 1 needs a "message" field. If that
                                // field is missing, getString throws, and the JSON handler below
                                // reports the exception text instead.
                                message = jObj.getString("message");
                                state.setMessage(message);
                                setChanged();
                                notifyObservers(state);
                            }
                        } catch (JSONException e) {
                            // JSON error
                            state.setResponse(response);
                            // Malformed JSON reaches observers with the parser's exception text as
                            // the message.
                            state.setMessage(e.toString());
                            setChanged();
                            notifyObservers(state);
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The retry passes false, so at most one fallback happens. For example,
                        // signIn(A, true) fails, the URL is toggled, and signIn runs on the new
                        // URL with false; if that also fails, the error reaches observers.
                        if (runAlternateOnError) {
                            appController.toggleAccessibleUrl();
                            signIn(appController.getAccessibleUrl(), false, activity);
                        } else {
                            state.setMessage(error.toString());
                            setChanged();
                            notifyObservers(state);
                        }
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                return appController.getDefaultHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The stored user id and password are read at the moment the request builds its
                // body, and the id is written to the debug log.
                String userId = appController.getUserId(appController.getApplicationContext());
                String password = appController.getUserPwd(appController.getApplicationContext());
                Log.d("AutoSignIn", "userId = " + userId);
                params.put("nip", userId);
                params.put("password", password);
                params.put("fcm_reg", FirebaseInstanceId.getInstance().getToken());

                // The app controller's default parameters go into the same map after the three
                // sign-in fields.
                appController.addDefaultParams(params);
                return params;
            }
        };

        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                0f
        ));


        appController.addToRequestQueue(request);
    }
}
