/*
 * Fetches upper employees from the gpsmsg-upper-employee endpoint when constructed and publishes
 * them in AppState.upperEmployeeList. The constructor uses the stored user id for an empty nip,
 * then passes the settled field to the loader, which sends the request with an empty parameter
 * map. Parsing happens later in the requester callback. run only appends nip to the params list
 * field.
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

public class UpperEmployeeLoader implements Runnable {
    private Context context;

    private AppController appController;

    /**
     * Either the constructor argument or, when that was empty, the user id from AppController.
     */
    private String nip;

    /**
     * Filled only by run, one pair per call.
     */
    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public UpperEmployeeLoader(String nip, final ApiRequester requester) {
        //Initialize global variables
        this.nip = nip;

        /* Attach application context to variables */
        context = AppController.appContext;
        appController = AppController.getInstance();
        context = appController.getApplicationContext();

        // nip must not be null, because isEmpty is called on it.
        if (nip.isEmpty()) this.nip = appController.getUserId(context);
        else {
            this.nip = nip;
        }

        // Unlike UpperAbsenLoader, this passes the resolved field, so an empty argument becomes
        // the stored user id.
        loadUpperEmployees(requester, this.nip);
    }


    private void loadUpperEmployees(final ApiRequester requester, final String nip) {

        Map<String, String> params = new HashMap<>();

        requester.request(true, "gpsmsg-upper-employee", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    List<UpperEmployee> resultArray = new ArrayList<>();

                    int err_code = resp.getInt("code");

                    // Any nonzero code keeps the previous AppState.upperEmployeeList.
                    if (err_code == 0) {
                        JSONArray data = resp.getJSONArray("data");

                        JSONObject jsObj = new JSONObject();
                        for (int i = 0; i < data.length(); i++) {
                            // Each element needs nip, name and an integer area. One bad element
                            // throws, and no list is published.
                            jsObj = data.getJSONObject(i);
                            resultArray.add(new UpperEmployee(
                                    jsObj.getString("nip"),
                                    jsObj.getString("name"),
                                    jsObj.getInt("area")
                            ));
                        }
                        // Replaced as a whole, and only after every element parsed.
                        AppState.upperEmployeeList = resultArray;
                    }

                } catch (JSONException e) {
                    requester.handleJsonError(e);
                }
            }
        });
    }

    @Override
    public void run() {
        // Repeated calls keep adding nip pairs to the list.
        params.add(new BasicNameValuePair("nip", nip));
    }
}
