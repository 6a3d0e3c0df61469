/*
 * Downloads the default option list from the "gpsmsg-default-option" endpoint as soon as it is
 * constructed and publishes it as the static AppState.defaultOptions. The callback turns each
 * "data" row into a KeyValue built from its "valval" and "showshow" fields, in response order. An
 * empty nip falls back to the logged-in user's id from AppController.
 */
package com.ralnedor.gpsmessenger;

import android.content.Context;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.ApiRequester.ResponseCallback;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.App.AppState;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.model.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultOptionLoader {
    private String nip;

    private AppController controller;
    private Context context;

    public DefaultOptionLoader(String nip, ApiRequester apiRequester)
    {
        this.nip                = nip;

        this.controller         = AppController.getInstance();
        this.context            = controller.getApplicationContext();

        // nip must be non-null, since isEmpty() is called on it directly; an empty string selects
        // the current user's id.
        if ( nip.isEmpty() ) {
            this.nip    = controller.getUserId(this.context);
        }else{
            this.nip    = nip;
        }

        // The instance is not kept; it is created only for whatever its constructor does with the
        // context.
        new ErrorHandler(this.context);
        loadDefaultOptions(apiRequester, this.nip);
    }

    private void loadDefaultOptions(final ApiRequester api, String nip)
    {
        Map<String, String> params = new HashMap<>();

        // The request map is empty, so the nip resolved above does not reach the server from this
        // method.
        api.request(true, "gpsmsg-default-option", params, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObj          = new JSONObject(result);
                    // Built fresh for each response, so the published list replaces the previous
                    // one rather than adding to it.
                    List<KeyValue> options      = new ArrayList<>();

                    int code = jsonObj.getInt("code");
                    if ( code == 0 )
                    {
                        JSONArray data = jsonObj.getJSONArray("data");
                        JSONObject c = new JSONObject();

                        for (int i = 0; i < data.length(); i++) {
                            c = data.getJSONObject(i);
                            options.add(new KeyValue(c.getString("valval"), c.getString("showshow")));
                        }
                        // Assigned only when code is 0; any other code or a JSON error keeps the
                        // previous AppState.defaultOptions, while an empty data array publishes an
                        // empty list.
                        AppState.defaultOptions = options;
                    }
                }catch (JSONException e)
                {
                    api.handleJsonError(e);
                }
            }
        });
    }
}
