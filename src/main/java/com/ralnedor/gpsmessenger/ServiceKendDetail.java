/*
 * Fetches one vehicle service request by id, shows its header fields, and fills the list of
 * workshop services through ServiceBengkelAdapter. The services list belongs to this screen and
 * the adapter holds the same list, so loadDetail clears and refills it in place and then notifies
 * the adapter. The request id from the intent is kept so that a service finished in the child
 * screen can trigger the same load again.
 */
package com.ralnedor.gpsmessenger;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.adapters.ServiceBengkelAdapter;
import com.ralnedor.gpsmessenger.location.ServiceKendActivity;
import com.ralnedor.gpsmessenger.model.ServiceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One vehicle service request (detail_service_kendaraan) with its workshop services; each
 * service's button opens ViewDetailServiceBengkel (request code 10). Once a service is finished
 * there the list reloads, and this screen returns RESULT_OK so the request list reloads too.
 */
public class ServiceKendDetail extends AppCompatActivity {

    private ApiRequester requestHelper;
    private ServiceBengkelAdapter adapter;
    /**
     * The adapter holds this exact list object, so it is refilled, never replaced.
     */
    private ArrayList<ServiceItem> services = new ArrayList<>();
    private TextView noRegText, dateText, policeNumberText, locationText, complaintText;
    private String requestId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with RESULT_OK counts, so a cancelled child screen changes nothing
        // here; setResult comes before the reload, so the result stands even if the reload then
        // fails.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            loadDetail(requestId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_kend_detail);
        setTitle("Service Kendaraan Detail");

        LinearLayout parentLayout = findViewById(R.id.linear_parent_service_kend_detail);
        requestHelper = new ApiRequester(AppController.getInstance().getApplicationContext(), this, parentLayout);
        noRegText = findViewById(R.id.service_kend_noreg_TextView);
        dateText = findViewById(R.id.service_kend_date_TextView);
        policeNumberText = findViewById(R.id.service_kend_nopol_TextView);
        locationText = findViewById(R.id.service_kend_location_TextView);
        complaintText = findViewById(R.id.service_kend_complaint_TextView);
        ListView serviceList = findViewById(R.id.listviewServiceBengkel);
        adapter = new ServiceBengkelAdapter(this, services, getResources());
        serviceList.setAdapter(adapter);

        // Kept in a field because onActivityResult needs it to reload.
        requestId = getIntent().getStringExtra(ServiceKendActivity.EXTRA_POST);
        loadDetail(requestId);
    }

    public void loadDetail(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        requestHelper.request(true, "detail_service_kendaraan", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        // The detail object and the service array are both taken before any view
                        // is touched, so a reply missing either one leaves the screen as it was
                        // and ends in handleJsonError.
                        JSONObject detail = data.getJSONObject("detail");
                        JSONArray service = data.getJSONArray("service");
                        noRegText.setText(detail.getString("id"));
                        dateText.setText(detail.getString("dTglRequest"));
                        policeNumberText.setText(detail.getString("cNoPolisi"));
                        locationText.setText(detail.getString("V_LOCATION_NAME"));
                        complaintText.setText(detail.getString("vKeluhan"));
                        // Cleared on every load so a reload replaces the old rows instead of
                        // appending to them; three services reloaded stay three rows, not six.
                        services.clear();
                        for (int i = 0; i < service.length(); i++) {
                            JSONObject s = service.getJSONObject(i);
                            // Eight string fields per service, in the order the ServiceItem
                            // constructor takes them; getString turns a JSON number into its text,
                            // so a numeric iStatus still arrives as a string.
                            services.add(new ServiceItem(s.getString("id"), s.getString("vBengkel"), s.getString("vJenis"),
                                    s.getString("vPic"), s.getString("vKeterangan"), s.getString("tStart"),
                                    s.getString("tFinish"), s.getString("iStatus")));
                        }
                        // The adapter is told only once, after the whole list is rebuilt.
                        adapter.notifyDataSetChanged();
                    } else {
                        // A non-zero code leaves the previous header and rows in place and only
                        // shows the server's message.
                        Toast.makeText(ServiceKendDetail.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Parse errors go to the shared handler, which logs them and shows a toast.
                    requestHelper.handleJsonError(e);
                }
            }
        });
    }
}
