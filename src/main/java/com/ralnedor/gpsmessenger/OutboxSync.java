/*
 * Sends outbox and inbox status changes to the server, sometimes repeating a change against the
 * other server address. updateReceived, updateDelivered and updateWebOutbox build their own Volley
 * POST requests. Each takes an is_retry flag that allows one resubmission, made with is_retry
 * false, and records which address answered through setLatestAccessibleUrl. updateRead and
 * syncOutbox hand their parameters to an ApiRequester instead. Every public method first refreshes
 * the shared appController and context fields, which its callbacks read when the response arrives.
 * A successful outbox update also writes the Inbox row of the sync table.
 */
package com.ralnedor.gpsmessenger;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.database.SyncInfo;
import com.ralnedor.gpsmessenger.database.SyncInfoDao;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.helpers.MockLocationChecker;
import com.ralnedor.gpsmessenger.helpers.ServerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports outbox state changes (received, delivered, read, synced) to the server. The Volley-based
 * methods fall back to the alternate server address themselves.
 */
public class OutboxSync {

    public static String encryptedSecret = "NUCUSJP4JuA0MRDrLMIlO/5jAATP3RtJVWs+G1+c7/B=";
    public static String clientSecretKey = "client_secret";

    /**
     * Reassigned from the AppController singleton at the start of each public method. The
     * anonymous callbacks read these fields when they run.
     */
    AppController appController;
    Context context;
    /**
     * Builds the error snackbars for updateWebOutbox and updateRead. It is created once, in the
     * constructor.
     */
    ErrorHandler snackbarHelper;
    /**
     * Target view for updateRead's snackbars. While it is null, server rejections in updateRead
     * are not shown.
     */
    LinearLayout layout;

    /**
     * The helper takes its context from the AppController singleton, because the context field is
     * still null when the constructor runs.
     */
    public OutboxSync() {
        snackbarHelper = new ErrorHandler(AppController.getInstance());
        new SyncInfoDao(this.context);
    }

    /**
     * Appends one "label: value" line and skips null or empty values, so the message lists only
     * the details the error carried. For example, label "Cause" with value "timeout" appends
     * "Cause: timeout\n".
     */
    final void appendField(StringBuilder sb, String value, String label) {
        if (value != null && value.length() > 0) {
            sb.append(label).append(": ").append(value).append("\n");
        }
    }

    /**
     * Posts the received timestamp for one inbox detail. A server error code above zero,
     * or a body that is not JSON, resubmits the same data to the other accessible URL with
     * is_retry false.
     */
    public void updateReceived(String url, boolean is_retry, long inbox_detail_id, String date_time) {

        // Refreshed here because the response and error callbacks below read these fields.
        appController = AppController.getInstance();
        context = appController
                .getApplicationContext();

        // encodeValue is applied to the base address only, before the endpoint name is appended.
        StringRequest strReq = new StringRequest(Method.POST,
                appController.encodeValue(url) + "gpsmsg-update-received",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // When the reply came from an address other than the current accessible
                        // one, that address is stored as the latest one that answered.
                        if (!url.equals(appController.getAccessibleUrl())) {
                            appController.setLatestAccessibleUrl(url);
                        }

                        try {
                            JSONObject resp = new JSONObject(response);
                            // getInt and getString throw JSONException when code or message is
                            // missing. Such a reply takes the same fallback as a body that is not
                            // JSON.
                            int err_code = resp.getInt("code");
                            String err_msg = resp.getString("message");
                            Log.i("WS Repsonse", err_msg);

                            // A positive code means the server rejected the update. The address is
                            // toggled before the next call reads it, so the resubmission goes to
                            // the other server, once.
                            if (err_code > 0 && is_retry) {
                                appController.toggleAccessibleUrl();
                                updateReceived(appController.getAccessibleUrl(), false, inbox_detail_id, date_time);
                            }

                        } catch (JSONException e) {
                            // The resubmission carries is_retry false, so a second failure stops
                            // here. The chain is at most two requests.
                            if (!is_retry) return;
                            appController.toggleAccessibleUrl();
                            updateReceived(appController.getAccessibleUrl(), false, inbox_detail_id, date_time);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures, such as timeouts, refused connections or HTTP error
                // statuses, take the same one-time fallback to the toggled address.
                if (is_retry) {
                    appController.toggleAccessibleUrl();
                    updateReceived(appController.getAccessibleUrl(), false, inbox_detail_id, date_time);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return appController.getDefaultHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                // Sent as form fields. addDefaultParams then adds the controller's shared fields
                // to the same map.
                params.put("inbox_detail_id", Long.toString(inbox_detail_id));
                params.put("date_time", date_time);

                appController.addDefaultParams(params);

                return params;
            }
        };

        // set retry policy
        int socketTimeout = 30000;
        // Volley gets zero retries and a 30 second timeout, so the is_retry chain is the only
        // repeat of this request.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
        strReq.setRetryPolicy(policy);

        // Uses the same tag as updateDelivered.
        AppController.getInstance().addToRequestQueue(strReq, "req_UpdateDelOutbox");
    }

    /**
     * Same flow as updateReceived, but the fallback address alternates between ServerConfig.hashKey
     * and MockLocationChecker.hashKey instead of using the controller's toggle. userId
     * is not sent in the params.
     */
    public void updateDelivered(String url, boolean is_retry, String userId, String id, String date) {
        appController = AppController.getInstance();
        context = appController
                .getApplicationContext();
        StringRequest strReq = new StringRequest(Method.POST, appController.encodeValue(url) + "gpsmsg-update-delivered",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!url.equals(appController.getAccessibleUrl())) {
                            appController.setLatestAccessibleUrl(url);
                        }
                        try {
                            JSONObject resp = new JSONObject(response);
                            int err_code = resp.getInt("code");
                            String err_msg = resp.getString("message");
                            Log.i("WS Repsonse", err_msg);

                            if (err_code > 0 && is_retry) {
                                String new_url;
                                // Picks the other of the two fixed addresses. A url equal to
                                // ServerConfig.hashKey goes to MockLocationChecker.hashKey, and
                                // any other url, including MockLocationChecker.hashKey itself,
                                // goes to ServerConfig.hashKey.
                                if (url.equals(ServerConfig.hashKey)) new_url = MockLocationChecker.hashKey;
                                else new_url = ServerConfig.hashKey;
                                // The resubmission leaves the controller's toggle state untouched.
                                updateDelivered(new_url, false, userId, id, date);
                            }

                        } catch (JSONException e) {
                            // A call that was already a resubmission ends here on a malformed
                            // body.
                            if (!is_retry) return;
                            String new_url;
                            if (url.equals(ServerConfig.hashKey)) new_url = MockLocationChecker.hashKey;
                            else new_url = ServerConfig.hashKey;
                            updateDelivered(new_url, false, userId, id, date);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures use the same address choice as the two paths above, and only
                // on the first attempt.
                if (is_retry) {
                    String new_url;
                    if (url.equals(ServerConfig.hashKey)) new_url = MockLocationChecker.hashKey;
                    else new_url = ServerConfig.hashKey;
                    updateDelivered(new_url, false, userId, id, date);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return appController.getDefaultHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("id", id);
                params.put("date", date);

                appController.addDefaultParams(params);

                return params;
            }
        };

        // set retry policy
        int socketTimeout = 30000;
        // No Volley-level retries; the fallback above is the only second attempt.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
        strReq.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(strReq, "req_UpdateDelOutbox");
    }

    /**
     * Pushes the delivered/read flags of one outbox item. Failures are reported on snackbarLayout, when
     * one is given, with a snackbar that offers a retry.
     */
    public void updateWebOutbox(String url, boolean is_retry, String vNIP, String ID, String vDelivered, String vRead, LinearLayout snackbarLayout) {
        appController = AppController.getInstance();
        context = appController
                .getApplicationContext();
        StringRequest strReq = new StringRequest(Method.POST, appController.encodeValue(url) + "gpsmsg-update-outbox",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!url.equals(appController.getAccessibleUrl())) {
                            appController.setLatestAccessibleUrl(url);
                        }
                        try {
                            JSONObject resp = new JSONObject(response);
                            // Only code is read here. A body without it, or one that is not JSON,
                            // lands in the catch below.
                            int err_code = resp.getInt("code");

                            // On success the Inbox sync row is read. When ID is not empty, the row
                            // is written back with its own timestamp, or inserted with the
                            // placeholder "0000-00-00 00:00:00" if it did not exist. The stored
                            // value changes only when the row is created.
                            if (err_code == 0) {
                                String last_updated = "0000-00-00 00:00:00";
                                // The DAO is opened only around each access and closed right
                                // after, once for the read and once for the write.
                                SyncInfoDao syncinfoDao = new SyncInfoDao(context);
                                syncinfoDao.open();
                                SyncInfo sync_info = syncinfoDao.findByTableName("Inbox");
                                syncinfoDao.close();

                                if (sync_info != null) {
                                    last_updated = sync_info.getLastUpdated();
                                }

                                if (!ID.isEmpty()) {
                                    syncinfoDao.open();
                                    if (sync_info == null) {
                                        syncinfoDao.insert("Inbox",
                                                last_updated);
                                    } else {
                                        syncinfoDao.updateLastUpdated("Inbox",
                                                last_updated);
                                    }
                                    syncinfoDao.close();
                                }
                            }

                        } catch (JSONException e) {
                            // For a body that is not JSON, the failure is dropped when no layout
                            // was given; otherwise a generic error snackbar offers a retry.
                            if (snackbarLayout == null) return;
                            final Snackbar snackbar = snackbarHelper.createSnackbar(snackbarLayout, appController.getResources().getString(R.string.general_error_message), null, null, url + "gpsmsg-update-outbox");
                            snackbar.setAction(context.getResources().getString(R.string.labelRetry), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    snackbar.dismiss();
                                    // The retry repeats the call with the original url and
                                    // is_retry, so the retried request may again fall back once.
                                    updateWebOutbox(url, is_retry, vNIP, ID, vDelivered, vRead, snackbarLayout);
                                }
                            });
                            snackbar.show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The first transport failure silently moves to the other server. Only the second
                // failure is shown to the user, on snackbarLayout when one is given.
                if (is_retry) {
                    appController.toggleAccessibleUrl();
                    updateWebOutbox(appController.getAccessibleUrl(), false, vNIP, ID, vDelivered, vRead, snackbarLayout);
                } else {
                    // Gathers the Volley message, the cause's message and the raw response body.
                    // data becomes "Unknown" when no HTTP response came back, as on a timeout.
                    String err_msg = error.getMessage();
                    String cause = null;
                    if (error.getCause() != null) {
                        cause = error.getCause().getMessage();
                    }
                    String data;
                    if (error.networkResponse != null) {
                        // The body bytes are decoded with the platform default charset.
                        data = new String(error.networkResponse.data);
                    } else {
                        data = "Unknown";
                    }

/*
for catching error msg
*/
                    if (!data.equals("Unknown") && snackbarLayout != null) {
                        // Build a formatted message with available details
                        StringBuilder sb = new StringBuilder();

                        // Reached only for errors that carried a response body, and only when a
                        // layout was given. The message holds up to three labelled lines; for
                        // example, just the body line when the error had no message or cause.
                        appendField(sb, err_msg, context.getString(R.string.error_message));
                        appendField(sb, cause, context.getString(R.string.error_cause));
                        appendField(sb, data, context.getString(R.string.error_data));

                        // Passes the error object and the full endpoint address. Here url is the
                        // address this attempt was sent to.
                        final Snackbar snackbar = snackbarHelper.createSnackbar(snackbarLayout, sb.toString(), null, error, url + "gpsmsg-update-outbox");
                        snackbar.setAction(context.getResources().getString(R.string.labelRetry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                snackbar.dismiss();
                                // The retry reuses the arguments of this attempt, so with is_retry
                                // false no further silent fallback follows.
                                updateWebOutbox(url, is_retry, vNIP, ID, vDelivered, vRead, snackbarLayout);
                            }
                        });
                        snackbar.show();
                    } else {

                        // Errors without a response body, or with no layout given, are only
                        // logged.
                        Log.d("WebSyncData", "Shamefully hiding the error from the user:D");
                    }

                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return appController.getDefaultHeaders();
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("vNIP", vNIP);
                params.put("ID", ID);
                params.put("vDelivered", vDelivered);
                params.put("vRead", vRead);
                // regId comes from the controller's stored registration id. It and the four values
                // above are also written to the debug log.
                params.put("regId", appController.getRegistrationIdPref(context));

                Log.d("UpdateWebOutbox", "vNIP = " + vNIP);
                Log.d("UpdateWebOutbox", "ID = " + ID);
                Log.d("UpdateWebOutbox", "vDelivered = " + vDelivered);
                Log.d("UpdateWebOutbox", "vRead = " + vRead);
                Log.d("UpdateWebOutbox", "regId = " + appController.getRegistrationIdPref(context));

                appController.addDefaultParams(params);

                return params;
            }
        };

        // set retry policy
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
        strReq.setRetryPolicy(policy);

        // This request has its own tag, unlike the two methods above.
        AppController.getInstance().addToRequestQueue(strReq, "req_UpdateWebOutbox");
    }

    /**
     * Marks an inbox detail as read through the shared requester. A positive code shows the server
     * message on layout, when one is set, with a retry action that repeats the same call.
     */
    public void updateRead(final ApiRequester requester, final long inbox_detail_id, final String date_time) {
        appController = AppController.getInstance();
        context = appController.getApplicationContext();

        Map<String, String> params = new HashMap<>();

        // Only the id and timestamp are set here; the requester handles the endpoint and the rest.
        params.put("inbox_detail_id", Long.toString(inbox_detail_id));
        params.put("date_time", date_time);

        requester.request(true, "gpsmsg-update-read", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    // Codes of zero or below give no feedback.
                    int err_code = resp.getInt("code");

                    if (err_code > 0 && layout != null) {
                        // Shows the server's own message, with the endpoint name as the last
                        // argument.
                        final Snackbar snackbar = snackbarHelper.createSnackbar(layout, resp.getString("message"), null, null, "gpsmsg-update-read");
                        snackbar.setAction(context.getResources().getString(R.string.labelRetry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                snackbar.dismiss();
                                // The retry repeats the same call with the same requester, id and
                                // timestamp.
                                updateRead(requester, inbox_detail_id, date_time);
                            }
                        });
                        snackbar.show();
                    }

                } catch (JSONException e) {
                    // A malformed reply, or one missing code or message, goes to the requester's
                    // JSON error handling.
                    requester.handleJsonError(e);
                }
            }
        });
    }

    /**
     * Requester-based counterpart of updateWebOutbox. It sends ID, vDelivered, vRead and regId,
     * but vNIP is not put in the map. On code 0 it updates the Inbox sync row the same way.
     * Failures are left to the requester, and no snackbar is shown.
     */
    public void syncOutbox(final ApiRequester requester, final String vNIP, final String ID, final String vDelivered, final String vRead) {
        appController = AppController.getInstance();
        context = appController.getApplicationContext();
        Map<String, String> params = new HashMap<String, String>();

        params.put("ID", ID);
        params.put("vDelivered", vDelivered);
        params.put("vRead", vRead);
        // regId is read from the controller's stored registration id, as in updateWebOutbox.
        params.put("regId", appController.getRegistrationIdPref(context));

        requester.request(true, "gpsmsg-update-outbox", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    int err_code = resp.getInt("code");

                    // Same Inbox row handling as updateWebOutbox: the existing timestamp is kept,
                    // or the placeholder is inserted when the row is missing, and only when ID is
                    // not empty.
                    if (err_code == 0) {
                        String last_updated = "0000-00-00 00:00:00";
                        SyncInfoDao syncinfoDao = new SyncInfoDao(context);
                        syncinfoDao.open();
                        SyncInfo sync_info = syncinfoDao.findByTableName("Inbox");
                        syncinfoDao.close();

                        if (sync_info != null) {
                            last_updated = sync_info.getLastUpdated();
                        }

                        if (!ID.isEmpty()) {
                            syncinfoDao.open();
                            if (sync_info == null) {
                                syncinfoDao.insert("Inbox", last_updated);
                            } else {
                                syncinfoDao.updateLastUpdated("Inbox", last_updated);
                            }
                            syncinfoDao.close();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is passed to the requester's JSON error handling rather
                    // than shown here.
                    requester.handleJsonError(e);
                }
            }
        });
    }
}
