/*
 * Fetches the list of upper-level employees from the gpsmsg-upper-absen endpoint and publishes it
 * in AppState.upperAbsenList. The constructor settles nip, using the user id stored by
 * AppController when the argument is empty, then starts the request at once. The result arrives
 * later through the requester callback, so the shared list is replaced asynchronously. run only
 * appends a nip pair to the params list field.
 */
package com.ralnedor.gpsmessenger;

import android.content.Context;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.App.AppState;
import com.ralnedor.gpsmessenger.database.UpperEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpperAbsenLoader implements Runnable {
    private Context context;

    private AppController appController;

    /**
     * After construction this holds the argument or, when the argument was empty, the stored user
     * id.
     */
    private String nip;

    /**
     * Filled only by run, with one nip pair per call.
     */
    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public UpperAbsenLoader(String nip, final ApiRequester requester) {
        //Initialize global variables
        this.nip = nip;

        /* Attach application context to variables */
        context = AppController.appContext;
        appController = AppController.getInstance();
        // context is assigned twice; this application context from the singleton is the value
        // kept.
        context = appController.getApplicationContext();

        // nip must not be null, because isEmpty is called on it.
        if (nip.isEmpty()) this.nip = appController.getUserId(context);
        else {
            this.nip = nip;
        }

        // Each new instance issues one request, and the unaltered nip argument is passed to it.
        loadUpperAbsen(requester, nip);
    }


    private void loadUpperAbsen(final ApiRequester requester, final String nip) {

        Map<String, String> params = new HashMap<>();

        // The request goes out with an empty parameter map.
        requester.request(true, "gpsmsg-upper-absen", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    List<UpperEmployee> resultArray = new ArrayList<>();

                    int err_code = resp.getInt("code");

                    // A nonzero code leaves AppState.upperAbsenList unchanged.
                    if (err_code == 0) {
                        JSONArray data = resp.getJSONArray("data");

                        JSONObject jsObj = new JSONObject();
                        // Every element needs nip, name and an integer area. A missing key throws,
                        // and the partly built list is dropped.
                        for (int i = 0; i < data.length(); i++) {
                            jsObj = data.getJSONObject(i);
                            resultArray.add(new UpperEmployee(
                                    jsObj.getString("nip"),
                                    jsObj.getString("name"),
                                    jsObj.getInt("area")
                            ));
                        }
                        // The list is assigned only after every element parsed, so the shared
                        // field holds either the old list or a complete new one.
                        AppState.upperAbsenList = resultArray;
                    }

                } catch (JSONException e) {
                    requester.handleJsonError(e);
                }
            }
        });
    }

    @Override
    public void run() {
        // Each call adds another pair, so running twice leaves two nip entries.
        params.add(new BasicNameValuePair("nip", nip));
    }

}
