/*
 * Shows the vehicle menu. One button opens LocationActivity with two extras and the other opens
 * ServiceKendActivity. On creation it sends the signed-in user's id to the gpsmsg_isPostId
 * endpoint and makes the attendance button visible when data.kendaraan equals 1. An error code
 * shows the server message as a toast.
 */
package com.ralnedor.gpsmessenger.location;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KendaraanActivity extends AppCompatActivity {

    private AppController appController;
    private Context context;
    private ApiRequester apiClient;
    private Button attendanceButton, serviceButton;
    private ErrorHandler errorHandler;
    LinearLayout parentLayout;

    String userId = "";
    /**
     * Last value read from data.kendaraan.
     */
    int vehicleStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        AppController.setIndonesianLocale(this);

        setContentView(R.layout.activity_kendaraan);
        setTitle("Kendaraan");

        attendanceButton = findViewById(R.id.btn_absen_kendaraan);
        serviceButton = findViewById(R.id.btn_service_kendaraan);
        parentLayout = findViewById(R.id.linear_parent_building_maintenance);

        //Instantiate
        appController = AppController.getInstance();
        // API requests and toasts use the application context rather than this activity.
        context = appController.getApplicationContext();
        apiClient = new ApiRequester(context, this, parentLayout);
        errorHandler = new ErrorHandler(this);
        userId = appController.getUserId(context);

        attendanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AppController.appContext, LocationActivity.class);
                i.putExtra("com.ralnedor.mainactivity", 4);
                // The msgType extra is put as a long (20L), so the receiver has to read it with
                // getLongExtra.
                i.putExtra("com.ralnedor.attendancefragment.msgType",20L);
                startActivity(i);
            }
        });

        serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AppController.appContext, ServiceKendActivity.class);
                startActivity(i);
            }
        });

        loadVehicleStatus(userId);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    public void loadVehicleStatus(String nip){
        Map<String, String> params = new HashMap<>();
        params.put("nip", nip);
        // The dialog is created through ErrorHandler under the endpoint's name and hidden on any
        // reply, whether the code is success or error.
        final ProgressDialog progressDialog = errorHandler.createProgressDialog("gpsmsg_isPostId");
        progressDialog.setMessage(context.getString(R.string.load_data));

        apiClient.request(true, "gpsmsg_isPostId", params, new ApiRequester.ResponseCallback() {

            @Override
            public void onResult(String response) {
                progressDialog.hide();
                try {
                    JSONObject jObj = new JSONObject(response);

                    if (jObj.getInt("code") == 0) {
                        JSONObject jData = jObj.getJSONObject("data");
                        vehicleStatus = jData.getInt("kendaraan");
                        // Only a value of 1 changes visibility. The button is never hidden here,
                        // so for any other value it keeps the visibility the layout gave it.
                        if (vehicleStatus==1){
                            attendanceButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(context, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });
    }
}
