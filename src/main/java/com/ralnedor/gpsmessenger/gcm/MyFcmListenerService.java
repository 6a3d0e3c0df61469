/*
 * Receives Firebase push messages and routes them by the integer "Notice" field. Notices 5 and 4
 * show notifications built from embedded strings. Notice 3 stores an ERP inbox-detail
 * notification, 2 stores an inbox message, and 1 starts a master-table sync. Messages are acted on
 * only while a user id, access token and refresh token are all present. When an embedded payload
 * cannot be parsed, the matching fetch method downloads the list from the server on a worker
 * thread and waits for it. onCreate sets up the controller, DAOs, static context and user id,
 * which every handler depends on. A new token is saved and posted to the reset endpoint, switching
 * host once on failure.
 */
package com.ralnedor.gpsmessenger.gcm;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.App.AppState;
import com.ralnedor.gpsmessenger.OutboxSync;
import com.ralnedor.gpsmessenger.TableSyncTask;
import com.ralnedor.gpsmessenger.database.ErpInboxFetcher;
import com.ralnedor.gpsmessenger.database.InboxFetcher;
import com.ralnedor.gpsmessenger.database.ErpNotification;
import com.ralnedor.gpsmessenger.database.ErpNotificationDao;
import com.ralnedor.gpsmessenger.database.InboxMessage;
import com.ralnedor.gpsmessenger.database.InboxDao;
import com.ralnedor.gpsmessenger.database.MessageTypeDao;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {
    /**
     * Set in onCreate; fetchInbox and fetchErpNotif read the user and registration id through it.
     */
    public static Context appContext;
    private Context context;
    private AppController appController;

    private LinearLayout rootLayout;
    /**
     * Filled from the user id in onCreate and not refreshed afterwards. It is stored as the
     * recipient of inbox rows and compared with sender ids to show "HEAD OFFICE".
     */
    private static String nip = "";

    private InboxDao inboxDao;
    private ErpNotificationDao erpNotifDao;

    /**
     * A message whose sender is the current user is shown as coming from "HEAD OFFICE".
     */
    private String senderDisplayName(InboxMessage row){
        if(nip.equals(row.getSenderId()))
            return "HEAD OFFICE";
        return row.getSenderName();
    }

    /**
     * True only when the user id, access token and refresh token are all non-empty.
     */
    private boolean hasSessionCredentials(){
        String nip = appController.getUserId(context);
        String token = appController.getAccessToken();
        String refresh = appController.getRefreshToken();

        return !nip.isEmpty() && nip != null &&
                !token.isEmpty() && token != null &&
                !refresh.isEmpty() && refresh != null;
    }

    /**
     * Upserts one inbox row keyed by "ID". An existing row is only updated. A new row also sets
     * the default ERP mode to 0, shows a notification, records lastNotifiedInboxId and reports
     * delivery to the server. tRead and iKsk sit in different argument positions in the update and
     * insert calls.
     */
    private void handleInboxMessage(JSONObject inbox) throws JSONException {

        inboxDao.open();

        // A missing or mistyped key throws JSONException, which the caller answers by calling
        // fetchInbox.
        if(inboxDao.getInboxById(inbox.getLong("ID")) != null){ //updated
            inboxDao.updateInbox(inbox.getLong("ID"), inbox.getLong("iRef"), nip,
                    inbox.getString("SenderID"), inbox.getString("SenderName"), inbox.getString("vMessages"),
                    inbox.getDouble("fLatitude"), inbox.getDouble("fLongitude"), inbox.getString("vAddress"),
                    inbox.getLong("iMsg_type"), inbox.getString("tCreated"), inbox.getString("tRead"), inbox.getLong("iKsk"));
        }
        else { //un-updated
            inboxDao.insertInbox(inbox.getLong("ID"), inbox.getLong("iRef"), nip,
                    inbox.getString("SenderID"), inbox.getString("SenderName"), inbox.getString("vMessages"),
                    inbox.getDouble("fLatitude"), inbox.getDouble("fLongitude"), inbox.getString("vAddress"),
                    inbox.getLong("iMsg_type"), inbox.getString("tCreated"),
                    inbox.getLong("iKsk"),inbox.getString("tRead"));

            // The handlers set different default ERP values before notifying: 0 here, 1 for ERP
            // notifications, 2 for news.
            appController.setDefaultErp(0);
            AppController.showSenderNotification(getApplicationContext(), this, inbox.getInt("ID"),
                    nip.equalsIgnoreCase(inbox.getString("SenderID")) ? "HEAD OFFICE" : inbox.getString("SenderName"),
                    inbox.getString("vMessages"));
            AppState.lastNotifiedInboxId = inbox.getInt("ID");
            inboxDao.close();

            OutboxSync outboxSync = new OutboxSync();
            // The delivery report uses the current accessible URL with fallback enabled, stamped
            // with the current date and time.
            outboxSync.updateDelivered(appController.getAccessibleUrl(),true,
                    appController.getUserId(context), inbox.getString("ID"), appController.getCurrentDateTime());
        }
    }

    /**
     * Upserts one ERP notification keyed by inbox_detail_id. Only a newly inserted one can notify,
     * and only if it is unread, not yet received and a user is logged in; the server is then told
     * it was received.
     */
    private void handleInboxDetailNotif(JSONObject notif) throws JSONException {

        erpNotifDao.open();
        if(erpNotifDao.findById(notif.getLong("inbox_detail_id")) != null){ //updated
            erpNotifDao.updateNotification(notif.getLong("inbox_detail_id"), notif.getInt("istatus_read"),
                    notif.getString("dread"), notif.getString("vsubject"),
                    notif.getString("tmessage"), notif.getString("sender_nip"),
                    notif.getString("sender_name"), notif.getString("dcreate"),
                    notif.getString("vmodule"), notif.getInt("istatus_received"));
        }else {
            erpNotifDao.insertNotification(notif.getLong("inbox_detail_id"), notif.getInt("istatus_read"),
                    notif.getString("dread"), notif.getString("vsubject"),
                    notif.getString("tmessage"), notif.getString("sender_nip"),
                    notif.getString("sender_name"), notif.getString("dcreate"),
                    notif.getString("vmodule"), notif.getInt("istatus_received"));

            erpNotifDao.close();

            int status_read = notif.getInt("istatus_read");
            int status_received = notif.getInt("istatus_received");
            // The long id is cast to int for use as the notification id; ids above
            // Integer.MAX_VALUE wrap around.
            int notifId = (int)notif.getLong("inbox_detail_id");

            if(status_read == 0 && status_received == 0 && !appController.getUserId(context).isEmpty()){
                String message = notif.getString("vmodule") + " - " +  notif.getString("vsubject");
                appController.setDefaultErp(1);
                AppController.showNotification(getApplicationContext(), this, notifId, message);
                new OutboxSync().updateReceived(appController.getAccessibleUrl(), true, notif.getLong("inbox_detail_id"),
                        appController.getCurrentDateTime());
            }
        }
    }

    /**
     * Posts the user id and token, plus the controller's default parameters, to
     * "gpsmsg-reset-fcm". With retry true, a nonzero code, an unparsable reply or a network error
     * toggles the accessible URL and resends once with retry false. A second failure is dropped.
     */
    private void resetFcmRegistration(final String nip, final String fcmToken, final boolean retry){
        final String accessibleUrl = appController.getAccessibleUrl();
        String URL = appController.encodeValue(accessibleUrl) + "gpsmsg-reset-fcm";

        Request<String> strReq = new StringRequest(Request.Method.POST,
            URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if(!accessibleUrl.equals(appController.getAccessibleUrl()))
                        appController.setLatestAccessibleUrl(accessibleUrl);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply without "message" throws here and is handled like a failure,
                        // even when its code is 0.
                        String message = jsonObject.getString("message");
                        int code = jsonObject.getInt("code");

                        if(code != 0 && retry){
                            appController.toggleAccessibleUrl();
                            resetFcmRegistration(nip, fcmToken, false);
                        }
                    } catch (JSONException e) {
                        if(retry) {
                            appController.toggleAccessibleUrl();
                            resetFcmRegistration(nip, fcmToken, false);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(retry) {
                        appController.toggleAccessibleUrl();
                        resetFcmRegistration(nip, fcmToken, false);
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

                params.put("nip", nip);
                params.put("fcm", fcmToken);
                appController.addDefaultParams(params);
                return params;
            }

        };
        // 30 second timeout with no Volley retries. The tag lets queued requests be cancelled as a
        // group.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0F));
        AppController.getInstance().addToRequestQueue(strReq, "MyGcmListenerService");
    }

    /**
     * Runs InboxFetcher on a new thread and joins it, so the caller blocks until the download
     * ends. On code 0 every returned row is upserted. Only the last row raises a notification.
     * pushInboxStatus then gets the id of that last row.
     */
    private void fetchInbox() {
        Log.d("GcmIntentService","fetchInbox()");
        String regId = appController.getRegistrationIdPref(appContext);
        InboxFetcher inboxFetcher = new InboxFetcher(nip, regId);
        Thread inboxThread = new Thread(inboxFetcher);
        inboxThread.start();
        try {
            inboxThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        int code = inboxFetcher.getCode();

        if(code == 0){
            String msg = inboxFetcher.getStatusMessage();
            Long latestSent = null;

            List<InboxMessage> inboxUpdates = inboxFetcher.getInbox();
            Log.d("fetchInbox()","inboxUpdates.size() = " + inboxUpdates.size());

            if(inboxUpdates.size() > 0){
                // n counts rows so the final iteration can be recognised.
                int n = 0;
                String inserted = "";
                for(InboxMessage row : inboxUpdates){
                    n++;
                    inboxDao.open();
                    Log.d("fetchInbox()","inboxDAO.getRowById(row.getId()) = " + inboxDao.getInboxById(row.getId()));
                    if(inboxDao.getInboxById(row.getId()) == null) {

                        inboxDao.insertInbox(row.getId(), row.getMessageId(),
                                row.getSendToId(), row.getSenderId(), row.getSenderName(),
                                row.getMessage(), row.getLatitude(), row.getLongitude(), row.getAddress(),
                                row.getMsgType(), row.getSent(), row.getDayCount(), row.getDelivered());
                        // latestSent ends as the id of the last row in list order, not the largest
                        // id.
                        latestSent = row.getId();
                    }
                    else{
                        inboxDao.updateInbox(row.getId(),row.getMessageId(),row.getSendToId(), row.getSenderId(), row.getSenderName(),
                                row.getMessage(), row.getLatitude(), row.getLongitude(), row.getAddress(),
                                row.getMsgType(), row.getSent(),
                                row.getDelivered(), row.getDayCount());
                        latestSent = row.getId();
                    }

                    // Builds a comma list of ids, for example rows 7 then 9 give "7,9".
                    inserted += ("".equals(inserted) ? "" : ",") + row.getId();

                    if(n == inboxUpdates.size()){//final update notification
                        AppController.showSenderNotification(getApplicationContext(), this,
                                (int)row.getId(), senderDisplayName(row), row.getMessage());
                        AppState.lastNotifiedInboxId = (int)row.getId();
                    }
                    // The DAO is opened and closed again for each row.
                    inboxDao.close();
                }

                appController.pushInboxStatus(context, latestSent, rootLayout);
            }
        }
    }

    /**
     * Fallback used when an ERP notification payload cannot be parsed. It fetches on a worker
     * thread and waits for it, like fetchInbox.
     */
    private void fetchErpNotif() {
        Log.d("GcmIntentService","fetchErpNotif()");
        String user = appController.getUserId(appContext);
        ErpInboxFetcher fetcher = new ErpInboxFetcher(user);
        Thread thread = new Thread(fetcher);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // On failure nothing is stored and no notification is shown.
        boolean success = fetcher.isSuccess();

        if(success){
            List<ErpNotification> messages = fetcher.getMessages();

            if(messages.size() > 0){

                erpNotifDao.open();
                for(ErpNotification row : messages){

                    // Only rows not yet stored are considered for a notification. Unlike
                    // handleInboxDetailNotif, there is no logged-in check and no received report
                    // here.
                    if(erpNotifDao.findById(row.getNotificationId()) == null){

                        int status_read = row.getRead();
                        int status_received = row.getReceived();
                        int notifId = (int)row.getNotificationId();

                        if(status_read == 0 && status_received == 0){
                            String message = row.getModule() + " - " +  row.getSubject();
                            AppController.showNotification(getApplicationContext(), this, notifId, message);
                        }

                        erpNotifDao.insertNotification(row.getNotificationId(),row.getRead(), row.getReadDate(),
                                row.getSubject(), row.getMessage(), row.getSenderNip(), row.getSenderName(),
                                row.getCreatedDate(), row.getModule(), row.getReceived());

                    }
                    else{
                        erpNotifDao.updateNotification(row.getNotificationId(),row.getRead(), row.getReadDate(),
                                row.getSubject(), row.getMessage(), row.getSenderNip(), row.getSenderName(),
                                row.getCreatedDate(), row.getModule(), row.getReceived());
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        // Builds the DAOs and reads the user id once; later callbacks on this service instance
        // reuse them.
        super.onCreate();

        context = getApplicationContext();

        MessageTypeDao messageTypeDao = new MessageTypeDao(context);
        inboxDao = new InboxDao(context);
        erpNotifDao = new ErpNotificationDao(context);

        appController = AppController.getInstance();
        appContext = appController.getApplicationContext();

        nip = appController.getUserId(appContext);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();

        JSONObject jsonData = null;
        // Stays -1 when the data has no numeric "Notice", so the switch falls to its default
        // branch.
        int notice = -1;

        try {
            jsonData = new JSONObject(data);
            notice = jsonData.getInt("Notice");

            int refId = -1;

            if(notice == 3) {
                refId = jsonData.getInt("InboxID");
            }


        } catch (JSONException e) {
            Log.e("MYAPP", "unexpected JSON exception", e);
        }

        // Without complete session credentials every message is silently ignored.
        if(hasSessionCredentials()){
            switch (notice) {
                case 5:
                    try {
                        // Notice 5 passes the raw "notif" string on for display; a missing key is
                        // logged and nothing is shown.
                        String notifData = jsonData.getString("notif");
                        Log.d("Data Notif", notifData);
                        AppController.showGaNotification(getApplicationContext(), this, notifData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("ERROR", e.getMessage());
                    }
                    break;
                case 4:
                    try {
                        String newsData = jsonData.getString("news");
                        appController.setDefaultErp(2);
                        AppController.showNewsNotification(getApplicationContext(), this, newsData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("ERROR", e.getMessage());
                    }
                    break;
                // If the embedded "notif" JSON is missing or malformed, the full ERP list is
                // downloaded instead.
                case 3: {
                    try {
                        String notifData = jsonData.getString("notif");
                        notifData = notifData.replaceAll("\"", "\"");
                        JSONObject notif = new JSONObject(notifData);
                        Log.d("Data Notif", notifData);
                        handleInboxDetailNotif(notif);
                    } catch (JSONException e) {
                        fetchErpNotif();
                    }
                    break;
                }
                // Notice 1 starts a master-table sync through an ApiRequester built without an
                // activity.
                case 1: {
                    Log.d("MyGcmListenerService", "updateMasterTables()");

                    // A service has no activity to hand the requester.
                    ApiRequester apr = new ApiRequester(getApplicationContext(),
                            null, rootLayout);
                    // The sync task starts its request in its constructor.
                    TableSyncTask tableSync = new TableSyncTask(nip, "GET", apr);
                    break;
                }
                // If the embedded "inbox" JSON is missing or malformed, the full inbox is
                // downloaded instead.
                case 2:
                    Log.d("MyGcmListenerService", "fetchInbox()");
                    try {
                        String inboxData = jsonData.getString("inbox");
                        inboxData = inboxData.replaceAll("\"", "\"");
                        JSONObject inbox = new JSONObject(inboxData);
                        Log.d("Data Inbox", inboxData);
                        handleInboxMessage(inbox);
                    } catch (JSONException e) {
                        fetchInbox();
                    }
                    break;
                default:
                    // A payload with no "Notice" key logs null.
                    Log.d("MyGcmListenerService", String.valueOf(data.get("Notice")));

                    break;
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("MyGcmListenerService", "Refreshed token: " + token);
        String nip = appController.getUserId(context);
        if (!nip.isEmpty() && !token.isEmpty()){
            // update app config
            appController.setAppToken(context, token);

            // update your backend
            resetFcmRegistration(nip, token, true);
        }

    }
}
