/*
 * Refreshes the local message type table from the "gpsmsg-sync-table" endpoint. The constructor
 * resolves the nip and sends the request at once, asking for table "msg_type" with method "GET",
 * language "0" and the stored registration id. The callback parses each row into a MessageType
 * and, if any arrived, calls deleteAll on MessageTypeDao and then writes each row back. run() only
 * fills the params list with nip, table name and method, plus the last-updated value when the
 * method is "PUT"; it issues no request.
 */
package com.ralnedor.gpsmessenger;

import android.content.Context;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.ApiRequester.ResponseCallback;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.database.MessageType;
import com.ralnedor.gpsmessenger.database.MessageTypeDao;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableSyncTask implements Runnable  {

    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    private                  String nip;
    private                  String lastUpdated;
    private                  String method;

    private AppController controller;
    private Context appContext;
    private Context context;

    /**
     * method is stored only for run(); the request sent from here always uses "GET".
     */
    public TableSyncTask(String nip, String method, final ApiRequester api)
    {
        this.method     = method;

        // The static appContext is later given to the DAO, while the controller's context serves
        // the user id, the ErrorHandler and the registration id.
        appContext = AppController.appContext;
        this.controller = AppController.getInstance();
        this.context    = controller.getApplicationContext();

        // nip must be non-null; an empty one falls back to the current user's id for this.nip.
        if ( nip.isEmpty() ) {
            this.nip    = controller.getUserId(this.context);
        }else{
            this.nip    = nip;
        }

        new ErrorHandler(this.context);

        // The nip argument is not placed in the request map; the server receives only the four
        // values built in syncTable.
        syncTable(api, nip);

    }

    private void syncTable(final ApiRequester api, String nip)
    {
        Map<String, String> paramsRequest = new HashMap<>();
        paramsRequest.put("vTableName", "msg_type");
        paramsRequest.put("vMethod", "GET");
        paramsRequest.put("vLang", "0");
        paramsRequest.put("regId", controller.getRegistrationIdPref(this.context));

        api.request(true, "gpsmsg-sync-table", paramsRequest, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(result);
                    int code = jsonObj.getInt("code");
                    List<MessageType> messageTypeList = new ArrayList<MessageType>();
                    if ( code == 0 ) {
                        JSONArray data = jsonObj.getJSONArray("data");
                        JSONObject c = new JSONObject();
                        for (int i = 0; i < data.length(); i++) {
                            c = data.getJSONObject(i);
                            // Each row must carry iModel, iTypeID, vDesc, vDescEN and iDelete; a
                            // missing or mistyped field stops parsing before any database change.
                            int model = c.getInt("iModel");
                            long id = c.getLong("iTypeID");
                            String desc = c.getString("vDesc");
                            String descEng = c.getString("vDescEN");
                            int deleted = c.getInt("iDelete");
                            messageTypeList.add(new MessageType(id, model, desc, descEng, deleted));
                        }

                        MessageTypeDao msgTypeDao = new MessageTypeDao(appContext);
                        // An empty data array skips the database entirely, so a successful
                        // response with no rows leaves the stored types unchanged.
                        if (messageTypeList.size() > 0) {
                            msgTypeDao.open();

                            msgTypeDao.deleteAll();

                            for (MessageType msgType : messageTypeList) {
                                // Looks each id up first: a row whose id is not found is inserted,
                                // otherwise it is updated in place.
                                if (msgTypeDao.getMessageTypeById(msgType.getId()) == null) {
                                    msgTypeDao.insertMessageType(msgType.getId(), msgType.getDescription(), msgType.getDescriptionEng(), msgType.getModel(), msgType.getDeleted());
                                }else{
                                    msgTypeDao.updateMessageType(msgType.getId(), msgType.getDescription(), msgType.getDescriptionEng(), msgType.getModel(), msgType.getDeleted());
                                }
                            }

                            // Closed inside the non-empty branch, matching the open above.
                            msgTypeDao.close();
                        }
                    }
                } catch (final JSONException e) {
                    // JSON errors, including a body that is not JSON at all, go to the requester's
                    // handler; they can only occur while parsing, so the table is never left
                    // half-written.
                    api.handleJsonError(e);
                }
            }
        });
    }

    @Override
    public void run() {
        params.add(new BasicNameValuePair("vNIP", nip));
        params.add(new BasicNameValuePair("vTableName", "msg_type"));
        params.add(new BasicNameValuePair("vMethod", method));

        // Comparing from the literal keeps a null method from throwing; only "PUT" adds
        // tLatestUpdated, and any other method leaves just the three base pairs.
        if ( "PUT".equals(method) ) {
            params.add(new BasicNameValuePair("tLatestUpdated", lastUpdated));
        }
    }
}
