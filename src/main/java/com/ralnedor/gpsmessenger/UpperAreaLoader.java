/*
 * Fetches the area list from the gpsmsg-upper-area endpoint when constructed and stores it in
 * AppState.upperAreaList as KeyValuePair entries of integer id and name. The constructor uses the
 * stored user id when areaCode is empty, then issues the request. The result arrives later through
 * the requester callback.
 */
package com.ralnedor.gpsmessenger;

import android.content.Context;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.App.AppState;
import com.ralnedor.gpsmessenger.database.KeyValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpperAreaLoader {
    private Context context;

    private AppController appController;

    private String areaCode;

    public UpperAreaLoader(String areaCode, final ApiRequester requester) {
        //Initialize global variables
        this.areaCode = areaCode;

        /* Attach application context to variables */
        context = AppController.appContext;
        appController = AppController.getInstance();
        context = appController.getApplicationContext();

        // areaCode must not be null. An empty value is replaced by the user id stored in
        // AppController.
        if (areaCode.isEmpty()) this.areaCode = appController.getUserId(context);
        else {
            this.areaCode = areaCode;
        }

        // The settled field value is passed on, but the request below sends an empty parameter
        // map.
        loadUpperArea(requester, this.areaCode);
    }


    private void loadUpperArea(final ApiRequester requester, final String areaCode) {

        Map<String, String> params = new HashMap<>();

        requester.request(true, "gpsmsg-upper-area", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    List<KeyValuePair> resultArray = new ArrayList<>();

                    int err_code = resp.getInt("code");

                    // Any nonzero code leaves the shared area list untouched.
                    if (err_code == 0) {
                        JSONArray data = resp.getJSONArray("data");

                        JSONObject jsObj = new JSONObject();
                        // Each element needs an integer id and a string nama. A missing key
                        // throws, and nothing is published.
                        for (int i = 0; i < data.length(); i++) {
                            jsObj = data.getJSONObject(i);
                            resultArray.add(new KeyValuePair(
                                    jsObj.getInt("id"),
                                    jsObj.getString("nama")
                            ));
                        }
                        // Assigned only after the whole array parsed, so the shared field holds
                        // either the old list or a complete new one.
                        AppState.upperAreaList = resultArray;
                    }

                } catch (JSONException e) {
                    requester.handleJsonError(e);
                }
            }
        });
    }

}
