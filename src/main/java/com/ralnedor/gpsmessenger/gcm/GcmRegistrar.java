/*
 * Registers the device for push messaging, then registers it with the backend, and signals each
 * stage to observers as a string event. register runs a background task that gets a GCM id, builds
 * a phone-and-SIM key, saves the FCM token and the id locally, and then calls registerWithServer.
 * registerWithServer posts the ids with Volley. After a network error it tries one alternate host
 * before it records failure. Outcomes are kept in fields such as registrationId, webErrorMessage
 * and registeredOnWeb. registerWithApiRequester sends the same parameters through an ApiRequester
 * instead.
 */
package com.ralnedor.gpsmessenger.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.helpers.MockLocationChecker;
import com.ralnedor.gpsmessenger.helpers.ServerConfig;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmRegistrar extends Observable {
    /**
     * nipSimKey is the user's phone number with "+" removed, then "_", then the SIM id value.
     * These fields are written from the background task and from Volley callbacks.
     */
    private String registrationId, simId, nipSimKey, webErrorMessage;
    private boolean registrationSucceeded, registeredOnWeb;
    private GoogleCloudMessaging gcm;

    /**
     * Both are captured when the registrar is constructed, so the AppController singleton must
     * already hold its application context.
     */
    private AppController appController = AppController.getInstance();
    private Context appContext = appController.getApplicationContext();
    /**
     * When true, one failed register() starts a second attempt; the flag is cleared first, so a
     * second failure cannot repeat.
     */
    private boolean fallbackPending = false;

    /**
     * Observers hear "registration_pref_store_regid" before the write. registered_on_web is reset
     * to false with the new id, so only a later code-0 server reply marks it true again.
     */
    private void storeRegistrationId(final Context context, final String registrationId) {
        setChanged();
        notifyObservers("registration_pref_store_regid");

        final SharedPreferences registrationPref = appController.getSharedPrefs(context);
        final String appVersion = AppController.getAppVersion(context);
        Log.i(AppController.TAG, "Saving regId on app version " + appVersion);
        final SharedPreferences.Editor editor = registrationPref.edit();
        editor.putString("registration_id", registrationId);
        editor.putString("appVersion", appVersion);
        editor.putBoolean("registered_on_web", false);
        editor.apply();
    }

    /**
     * Returns true only on SUCCESS. A recoverable error shows the Play Services dialog with
     * request code 9000. Any other error finishes the activity. Both failure paths return false.
     */
    public boolean checkPlayServices(final Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        // 0 means Play Services are available
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
            } else {
                Log.i(AppController.TAG, "This device is not supported.");
                activity.finish();
            }
            return false;
        }
        return true;
    }

    public void register(final Context context) {
        // onPreExecute and onPostExecute run on the main thread; doInBackground does the blocking
        // GCM call.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                setChanged();
                notifyObservers("registration_start");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean result;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    registrationId = gcm.register("YOUR_GCM_SENDER_ID");
                    simId = appController.getSimId(context);

                    String nipNow = appController.getUserPhoneNumber(context);
                    nipSimKey = nipNow.replace("+","") + "_" +appController.getSimIdValue();

                    result = Boolean.TRUE;
                } catch (IOException ex) {
                    result = Boolean.FALSE;
                }
                // The FCM token is fetched and saved whether or not the GCM registration
                // succeeded.
                registrationSucceeded = result;
                String fcm_regId = FirebaseInstanceId.getInstance().getToken();
                appController.setAppToken(context, fcm_regId);

                if(result){
                    storeRegistrationId(context, registrationId);
                    // This only queues a Volley request, so "registration_done" can reach
                    // observers before "registration_web_store_done". nipSimKey is passed as the
                    // simId parameter.
                    registerWithServer(appController.getAccessibleUrl(), true, context, appController.getUserId(context), registrationId, nipSimKey);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // This branch re-registers only when fallbackPending is set; every other outcome
                // reports "registration_done", including failures.
                if (result.equals(Boolean.FALSE) && fallbackPending) {
                    fallbackPending = false;
                    register(context);
                }
                else {
                    setChanged();
                    notifyObservers("registration_done");
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Volley calls the listeners on the main thread. With fallback true, a network error sends
     * exactly one more request with fallback false, so a call chain posts at most twice.
     */
    public void registerWithServer(final String hostKey, boolean fallback, final Context context, final String nip, final String regId, final String simId) {
        setChanged();
        notifyObservers("registration_web_store_regid");

        String URL = appController.encodeValue(hostKey) + "gpsmsg-fcm-reg";

        Request<String> strReq = new StringRequest(Request.Method.POST,
            URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // When a host other than the current accessible URL answered, it is recorded
                    // as the latest reachable host.
                    if(!hostKey.equals(appController.getAccessibleUrl()))
                        appController.setLatestAccessibleUrl(hostKey);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");

                        // Code 0 is success. Any other code keeps the server's message and clears
                        // the stored user id.
                        if (code == 0) {
                            final SharedPreferences registrationPref = appController.getSharedPrefs(context);
                            final SharedPreferences.Editor editor = registrationPref.edit();
                            editor.putBoolean("registered_on_web", true);
                            editor.putBoolean("registration_fcm_id", true);
                            editor.apply();
                            registeredOnWeb = true;
                        }
                        else {
                            webErrorMessage = jsonObject.getString("message");
                            appController.setUserId(context, "");
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON, or lacks "code", ends up here. The finally
                        // block still emits the done event in every case.
                        webErrorMessage = "JSON error: " + e.getMessage();
                    }
                    finally {
                        setChanged();
                        notifyObservers("registration_web_store_done");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(fallback){
                        // The alternate host is ServerConfig.hashKey, unless that is the host that
                        // just failed; then it is MockLocationChecker.hashKey.
                        String fallbackHost = ServerConfig.hashKey;

                        if(fallbackHost.equals(hostKey))
                            fallbackHost = MockLocationChecker.hashKey;

                        registerWithServer(fallbackHost, false, context, nip, regId, simId);
                    }
                    else {
                        // This is the final failure: both flags go false and the error text is
                        // recorded.
                        final SharedPreferences registrationPref = appController.getSharedPrefs(context);
                        final SharedPreferences.Editor editor = registrationPref.edit();
                        editor.putBoolean("registered_on_web", false);
                        editor.putBoolean("registration_fcm_id", false);
                        editor.apply();
                        try {
                            // The server's HTML error page is reduced to plain text. When there is
                            // no network response, for example on a timeout, networkResponse is
                            // null and the catch falls back to error.toString().
                            String responseBody = new String( error.networkResponse.data, "utf-8" );
                            webErrorMessage = Jsoup.parse(responseBody).text();
                        } catch (Exception e) {
                            webErrorMessage = error.toString();
                        }
                        setChanged();
                        notifyObservers("registration_web_store_done");
                    }
                }
            }) {

            @Override
            public Map<String, String> getHeaders() {
                return appController.getDefaultHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the FCM token is read at send
                // time, not when the request was created.
                Map<String, String> params = new HashMap<String, String>();

                params.put("nip", nip);
                params.put("versionName", AppController.getAppVersion(appContext));
                params.put("regId", regId);
                params.put("fcmRegId", appController.getAppToken());
                params.put("simId", simId);
                return params;
            }

        };
        // A 30 second timeout with zero Volley retries leaves host switching to the error
        // listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0F));
        appController.addToRequestQueue(strReq);
    }

    /**
     * Same request body as registerWithServer, but ApiRequester chooses the host. The response
     * handling matches registerWithServer, except that no observer events are sent and JSON errors
     * go to apr.handleJsonError.
     */
    public void registerWithApiRequester(ApiRequester apr, final String nip, final String regId, final String simId, final Context context) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("nip", nip);
        params.put("versionName", AppController.getAppVersion(appContext));
        params.put("regId", regId);
        params.put("fcmRegId", appController.getAppToken());
        params.put("simId", simId);

        apr.request(true, "gpsmsg-fcm-reg", params, new ApiRequester.ResponseCallback(){
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        final SharedPreferences registrationPref = appController.getSharedPrefs(context);
                        final SharedPreferences.Editor editor = registrationPref.edit();
                        editor.putBoolean("registered_on_web", true);
                        editor.putBoolean("registration_fcm_id", true);
                        editor.apply();
                        registeredOnWeb = true;
                    }
                    else {
                        webErrorMessage = jsonObject.getString("message");
                        appController.setUserId(context, "");
                    }
                } catch (JSONException e) {
                    apr.handleJsonError(e);
                }
            }
        });
    }
}
