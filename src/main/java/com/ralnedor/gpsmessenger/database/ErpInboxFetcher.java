/*
 * Runnable that asks the gpsmsg-erp-new endpoint for the ERP notifications of one NIP and parses
 * the JSON rows into ErpNotification objects. run() tries AppController's current accessible URL;
 * if that response fails to parse, it calls toggleAccessibleUrl and tries once with the URL
 * returned then. Results are read afterwards through getMessages and isSuccess, so callers must
 * wait until run has finished.
 */
package com.ralnedor.gpsmessenger.database;

import android.content.Context;
import android.util.Log;

import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.helpers.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErpInboxFetcher implements Runnable {
    private List<ErpNotification> messages;
    private AppController controller;
    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    private Context context;
    private String nip;
    private boolean success;

    public ErpInboxFetcher(String nip) {
        this.messages = new ArrayList<ErpNotification>();
        controller = AppController.getInstance();
        this.context = controller.getApplicationContext();
        // An empty nip falls back to the user id stored in AppController; a null nip throws
        // NullPointerException here.
        if (nip.isEmpty()) {
            this.nip = controller.getUserId(this.context);
        } else {
            this.nip = nip;
        }
    }

    private boolean fetchMessages(String baseUrl) {
        // The base URL passes through encodeValue before the endpoint name is appended.
        String url = controller.encodeValue(baseUrl) + "gpsmsg-erp-new";
        HttpHelper http = new HttpHelper();
        String httpResult;
        // we make an HTTP request passing the nip, a row count and the current date time
        HashMap<String, String> hash = new HashMap<String, String>();

        hash.put("nip", nip);
        // The request asks for 20 rows and sends the current date and time from AppController, all
        // as strings.
        hash.put("count", "20");
        String datetime = controller.getCurrentDateTime();
        hash.put("datetime", datetime);

        httpResult = http.sendRequest(url, hash);

        try {
            JSONObject jsonObject = new JSONObject(httpResult);
            int code = jsonObject.getInt("code");
            // Only server code 0 counts as success.
            setSuccess(code == 0);
            // A non-zero code leaves messages empty but still returns true, so run does not retry;
            // only a JSON error leads to the second URL.
            if (code == 0) {
                JSONArray inboxArray = jsonObject.getJSONArray("data");

                JSONObject jsonRow = new JSONObject();
                for (int i = 0; i < inboxArray.length(); i++) {
                    // Each row must carry all ten keys with the right types, or JSONException ends
                    // the loop and the method returns false.
                    jsonRow = inboxArray.getJSONObject(i);
                    Log.d("WebFetchERP", "row = " + jsonRow);

                    messages.add(new ErpNotification(
                            jsonRow.getLong("inbox_detail_id")
                            , jsonRow.getInt("istatus_read")
                            , jsonRow.getString("dread")
                            , jsonRow.getString("vsubject")
                            , jsonRow.getString("tmessage")
                            , jsonRow.getString("sender_nip")
                            , jsonRow.getString("sender_name")
                            , jsonRow.getString("dcreate")
                            , jsonRow.getString("vmodule")
                            , jsonRow.getInt("istatus_received")
                    ));
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    public List<ErpNotification> getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public void run() {
        params.add(new BasicNameValuePair("vNIP", nip));
        params.add(new BasicNameValuePair("vTableName", "msg_type"));
        // The second attempt's result is not checked, so after two failures success keeps whatever
        // value the last parse set.
        if (!fetchMessages(controller.getAccessibleUrl())) {
            controller.toggleAccessibleUrl();
            fetchMessages(controller.getAccessibleUrl());
        }
    }

}
