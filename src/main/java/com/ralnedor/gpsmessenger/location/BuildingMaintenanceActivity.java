/*
 * Serves as the building maintenance menu: four buttons each start one work-order screen, and the
 * assign and finish buttons are enabled or disabled from the user's leader status. onCreate reads
 * the user id into nip and sends it in the "gpsmsg_leaderWO" request. The response callback stores
 * the returned number in leaderStatus, then toggles the two buttons. This code never changes the
 * analysis and process buttons.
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

public class BuildingMaintenanceActivity extends AppCompatActivity {

    private Context context;
    private Button btnAssignWo;
    private Button btnAnalisaWo;
    private Button btnProsesWo;
    private Button btnFinishWo;


    LinearLayout parentLayout;
    private ApiRequester requestHelper;
    private ErrorHandler progressHelper;
    private AppController appController;


    /**
     * Leader status from the server; 1 enables the assign and finish buttons and any other value
     * disables them; it stays 0 until a successful response.
     */
    int leaderStatus;
    /**
     * User id sent as the nip parameter; set in onCreate from AppController.getUserId.
     */
    String nip;


    public BuildingMaintenanceActivity() {
        leaderStatus = 0;
        nip = "";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppController.setIndonesianLocale(this);
        setContentView(R.layout.activity_building_meintenance);
        setTitle("Building Maintenance");

        btnAssignWo = findViewById(R.id.btn_assign_wo);
        btnAnalisaWo = findViewById(R.id.btn_analisa_wo);
        btnProsesWo = findViewById(R.id.btn_proses_wo);
        btnFinishWo = findViewById(R.id.btn_finish_wo);
        parentLayout = findViewById(R.id.linear_parent_building_maintenance);

        appController = AppController.getInstance();
        context = appController.getApplicationContext();

        requestHelper = new ApiRequester(context, BuildingMaintenanceActivity.this, parentLayout);
        progressHelper = new ErrorHandler(BuildingMaintenanceActivity.this);

        // The assignment inside the argument stores the user id in the field and passes the same
        // value to the request.
        loadLeaderStatus(nip = appController.getUserId(context));

        // Each button only opens its screen; enabling and disabling is left to the leader-status
        // response.
        btnAssignWo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do something in response to button
                Intent i = new Intent(AppController.appContext, AssignWOActivity.class);
                BuildingMaintenanceActivity.this.startActivity(i);
            }
        });

        btnAnalisaWo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do something in response to button
                Intent i = new Intent(AppController.appContext, AnalisaWOActivity.class);
                BuildingMaintenanceActivity.this.startActivity(i);
            }
        });

        btnProsesWo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do something in response to button
                Intent i = new Intent(AppController.appContext, ProsesWOActivity.class);
                BuildingMaintenanceActivity.this.startActivity(i);
            }
        });

        btnFinishWo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do something in response to button
                Intent i = new Intent(AppController.appContext, ApproveWOActivity.class);
                BuildingMaintenanceActivity.this.startActivity(i);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();    // Always call the superclass method first

    }


    /**
     * Asks the "gpsmsg_leaderWO" endpoint for the status of the given nip and applies it to the
     * buttons in the callback.
     */
    public void loadLeaderStatus(String nip) {


        Map<String, String> params = new HashMap<>();

        params.put("nip", nip);

        final ProgressDialog progress = progressHelper.createProgressDialog("gpsmsg_leaderWO");
        progress.setMessage(context.getString(R.string.load_data));


        requestHelper.request(true,"gpsmsg_leaderWO", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                progress.hide();

                JSONObject resp;
                try {
                    resp = new JSONObject(response);
                    int status = resp.getInt("code");
                    // Code 0 is success, with the status as an integer in "data"; for example,
                    // data 1 enables both buttons, and data 0 or 2 disables them.
                    if (status == 0) {
                        leaderStatus = resp.getInt("data");

                        if(leaderStatus == 1){
                            btnAssignWo.setEnabled(true);
                            btnFinishWo.setEnabled(true);
                        }
                        else {
                            btnAssignWo.setEnabled(false);
                            btnFinishWo.setEnabled(false);
                        }


                    } else {

                        // On a non-zero code the buttons keep their current state and leaderStatus
                        // keeps its old value; only the server message is shown.
                        String message = resp.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();


                    }
                } catch (JSONException e) {
                    // A missing or malformed field also leaves the buttons and leaderStatus
                    // untouched.
                    requestHelper.handleJsonError(e);
                }
            }
        });


    }

}
