/*
 * Fetches event and feature flags for a nip from the "gpsmsg-event" endpoint when constructed and
 * copies them onto the AppController singleton. Unlike the list loaders, it reads "data" as a
 * single JSON object rather than an array and stores each field as a string through its own
 * setter. The nip, or the current user's id when it is empty, is sent as "nip". run() only appends
 * the nip to params.
 */
package com.ralnedor.gpsmessenger;

import android.content.Context;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.ApiRequester.ResponseCallback;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLoader  implements Runnable {
    private String nip;

    private AppController controller;
    private Context context;

    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public EventLoader(String nip, ApiRequester api){
        this.nip                    = nip;
        this.controller             = AppController.getInstance();
        this.context                = controller.getApplicationContext();

        if ( nip.isEmpty() ) {
            this.nip    = controller.getUserId(this.context);
        }else{
            this.nip    = nip;
        }

        new ErrorHandler(this.context);
        // Passes the resolved nip, so an empty input becomes the current user's id in the request.
        loadEvents(api, this.nip);
    }

    private void loadEvents(ApiRequester api, final String nip)
    {
        Map<String, String> params = new HashMap<>();
        params.put("nip", nip);

        api.request(true, "gpsmsg-event", params, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                try{
                    JSONObject jsonObj = new JSONObject(result);

                    if (jsonObj.getInt("code") == 0)
                    {
                        // A "data" value that is not an object throws JSONException, which is
                        // routed to handleJsonError.
                        JSONObject data = jsonObj.getJSONObject("data");
                        // Runs once per key in data; if data has no keys, the body never runs and
                        // no controller value changes.
                        for (int i = 0; i < data.length(); i++) {

                            // Each getString throws if its key is absent, so a missing key skips
                            // the remaining setters while values set before it stay on the
                            // controller.
                            controller.setCompanyDay(data.getString("isNovellDay"));
                            controller.setCompanyDayLink(data.getString("NovellDayLink"));
                            controller.setCompanyDayDate(data.getString("NovellDayDate"));
                            controller.setIsCuti(data.getString("isCuti"));
                            controller.setVehicle(data.getString("isGA"));
                            controller.setVaksinasi(data.getString("isVaksin"));
                            controller.setEvenUrl(data.getString("eventUrl"));
                            controller.setEvenName(data.getString("eventName"));
                        }
                    }
                }catch (JSONException e)
                {
                    api.handleJsonError(e);
                }
            }
        });
    }

    @Override
    public void run() {
        params.add(new BasicNameValuePair("nip", nip));
    }
}
