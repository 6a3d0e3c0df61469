/*
 * Loads the ERP apps for a nip from the "gpsmsg-erp-apps" endpoint when constructed and stores
 * them in the static AppState.erpApps. The nip, or the current user's id when it is empty, is sent
 * as the "nip" request parameter. The callback starts the list with an entry of code 0 labelled
 * with the all_apps string resource, followed by one CodeMessage per response row. run() only adds
 * the nip to the params list and issues no request.
 */
package com.ralnedor.gpsmessenger;

import android.content.Context;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.ApiRequester.ResponseCallback;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.App.AppState;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.model.CodeMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErpAppsLoader  implements Runnable {

    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    protected String         nip;
    protected Context        context;

    private AppController controller;

    public ErpAppsLoader(String nip, ApiRequester apiRequester)
    {
        this.nip            = nip;
        this.controller     = AppController.getInstance();
        this.context        = this.controller.getApplicationContext();

        if ( nip.isEmpty() ) {
            this.nip    = this.controller.getUserId(this.context);
        }else{
            this.nip    = nip;
        }

        new ErrorHandler(this.context);
        // Called after this.nip is resolved, because loadErpApps reads the field rather than
        // taking the nip as an argument.
        loadErpApps(apiRequester);
    }

    private void loadErpApps(final ApiRequester api)
    {
        Map<String, String> params = new HashMap<>();
        params.put("nip", nip);

        api.request(true, "gpsmsg-erp-apps", params, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                try{
                    JSONObject jsonObj = new JSONObject(result);
                    List<CodeMessage> apps = new ArrayList<CodeMessage>();

                    if ( jsonObj.getInt("code") == 0 )
                    {
                        JSONArray data = jsonObj.getJSONArray("data");
                        JSONObject c = new JSONObject();
                        int rowCount = data.length();
                        // The code-0 all_apps entry always comes first: a response with two rows
                        // gives a three-item list, all_apps and then both rows in order. An empty
                        // data array still gives this single entry.
                        apps.add(new CodeMessage(0, context.getResources().getString(R.string.all_apps)));
                        for (int i = 0; i < rowCount; i++) {
                            c = data.getJSONObject(i);

                            apps.add(new CodeMessage(c.getInt("idprivi_apps"), c.getString("vAppName")));
                        }

                        // Replaced only on code 0; other codes or parse errors keep the earlier
                        // list.
                        AppState.erpApps = apps;
                    }
                }catch (JSONException e)
                {
                    // A missing "idprivi_apps" or "vAppName" field, or a non-integer id, drops the
                    // whole response and leaves AppState.erpApps as it was.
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
