/*
 * Runnable that asks the gpsmsg-msg-forme endpoint for the messages addressed to one NIP and
 * registration id, and parses each JSON row into an InboxMessage. run() tries AppController's
 * current accessible URL; if parsing fails, it calls toggleAccessibleUrl and tries once more.
 * Callers read getCode, getStatusMessage and getInbox after run returns.
 */
package com.ralnedor.gpsmessenger.database;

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

public class InboxFetcher implements Runnable {
    /**
     * Starts at -1 and stays there if no response code is ever parsed; 0 means the server returned
     * data.
     */
    private int code;
    private List<InboxMessage> inbox;
    private AppController controller;
    private String statusMessage;
    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    private String nip;
    private String regId;

    public InboxFetcher(String nip, String regId) {
        this.code = -1;
        this.inbox = new ArrayList<InboxMessage>();
        this.nip = nip;
        this.regId = regId;
        controller = AppController.getInstance();
    }

    private boolean fetchInbox(String purl) {
        String url = controller.encodeValue(purl) + "gpsmsg-msg-forme";
        HttpHelper http = new HttpHelper();
        String httpResult;
        // we make an HTTP request passing the nip and the registration id
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put("vNIP", nip);
        hash.put("regId", regId);
        // AppController adds its default parameters to the same map before the request is sent.
        controller.addDefaultParams(hash);
        httpResult = http.sendRequest(url, hash);

        try {
            JSONObject jsonObject = new JSONObject(httpResult);
            code = jsonObject.getInt("code");
            setCode(code);
            String msg = jsonObject.getString("message");
            // The status text and rows are read only for code 0; any other code leaves
            // statusMessage null and the inbox empty, yet returns true, so no retry follows.
            if (code == 0) {
                statusMessage = jsonObject.getString("message");
                JSONArray jsonArray = jsonObject.getJSONArray("data");


                JSONObject jsonRow = new JSONObject();
                for(int i=0; i < jsonArray.length(); i++) {
                    jsonRow = jsonArray.getJSONObject(i);
                    Log.d("WebFetchInbox", "row = " + jsonRow);
                    // The recipient NIP comes from this fetcher, not from the row; the numeric
                    // fields are read as long or double, so a non-numeric value throws
                    // JSONException.
                    inbox.add(new InboxMessage(
                             jsonRow.getLong("ID")
                            ,jsonRow.getLong("iRef")
                            ,nip
                            ,jsonRow.getString("SenderID")
                            ,jsonRow.getString("SenderName")
                            ,jsonRow.getString("vMessage")
                            ,jsonRow.getDouble("fLatitude")
                            ,jsonRow.getDouble("fLongitude")
                            ,jsonRow.getString("vAddress")
                            ,jsonRow.getLong("iMsgType")
                            ,jsonRow.getString("tCreated")
                            ,jsonRow.getLong("iKsk")
                            ,jsonRow.getString("tRead")
                            ,jsonRow.getString("tDelivered")
                        )
                    );
                }
            }
        } catch (JSONException e1) {
            // Any parse error, including a missing key, returns false so that run tries the other
            // URL.
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    public List<InboxMessage> getInbox() {
        return inbox;
    }

    public int getCode() {
        return code;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public void run() {
        params.add(new BasicNameValuePair("vNIP", nip));
        params.add(new BasicNameValuePair("regId", regId));
        if (!fetchInbox(controller.getAccessibleUrl())) {
            controller.toggleAccessibleUrl();
            fetchInbox(controller.getAccessibleUrl());
        }
    }

}
