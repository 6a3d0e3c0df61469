/*
 * Shows one service record passed in through Intent extras and lets the user submit its finish
 * time. onCreate fills the text views from the extras, prefills the finish field with the current
 * time and hides submit for records already finished. Submit sends the id and the edited time
 * through updateServiceBengkel. On a reply with code 0, a dialog confirms and the activity ends
 * with RESULT_OK; other codes show the server message and keep the screen open. Cancel finishes
 * without setting a result.
 */
package com.ralnedor.gpsmessenger;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.adapters.ServiceBengkelAdapter;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewDetailServiceBengkel extends AppCompatActivity {
    private Context appContext;
    private AppController appController;
    private ErrorHandler dialogHelper;
    private LinearLayout parentLayout;
    private ApiRequester requestClient;
    String serviceId;
    String bengkelName;
    String jenisName;
    String keterangan;
    String startTime;
    String finishExtra;
    String statusCode;
    /**
     * The pattern yyyy-MM-dd HH:mm:ss uses a 24-hour clock, so 9:05:07 in the evening is written
     * as 21:05:07 in the time part.
     */
    SimpleDateFormat dateFormat;
    String finishTime;
    String currentTime;



    TextView bengkelView,jenisView,keteranganView,startView,statusView;
    EditText finishInput;
    private Button submitButton;
    private Button cancelButton;

    /**
     * Request code 2 returning RESULT_CANCELED closes this screen too; request code 1 and any
     * other result are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {

        } else if (requestCode == 2) {
            if (resultCode == RESULT_CANCELED) {
                System.gc();
                ViewDetailServiceBengkel.this.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_detail_service);
        setTitle("View Detail Service Bengkel");

        dialogHelper = new ErrorHandler(this);
        appController = AppController.getInstance();
        appContext = appController.getApplicationContext();

        bengkelView = findViewById(R.id.txtbengkel);
        jenisView = findViewById(R.id.txtjenis);
        keteranganView = findViewById(R.id.txtketerangan);
        startView = findViewById(R.id.txtstart);
        finishInput = findViewById(R.id.txtfinish);
        statusView = findViewById(R.id.txtstatus);

        submitButton = findViewById(R.id.btn_submit);
        cancelButton = findViewById(R.id.btn_cancel);

        submitButton.setVisibility(View.VISIBLE);

        /*apply current time*/
        Date date = Calendar.getInstance().getTime();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        currentTime = dateFormat.format(date);

        // The screen relies on the theme providing an action bar, since the returned bar is used
        // without a check.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);

        Intent intent = getIntent();
        serviceId = intent.getStringExtra(ServiceBengkelAdapter.EXTRA_ID);
        bengkelName = intent.getStringExtra(ServiceBengkelAdapter.EXTRA_BENGKEL);
        jenisName = intent.getStringExtra(ServiceBengkelAdapter.EXTRA_JENIS);
        keterangan = intent.getStringExtra(ServiceBengkelAdapter.EXTRA_KETERANGAN);
        startTime = intent.getStringExtra(ServiceBengkelAdapter.EXTRA_START);
        finishExtra = intent.getStringExtra(ServiceBengkelAdapter.EXTRA_FINISH);
        statusCode = intent.getStringExtra(ServiceBengkelAdapter.EXTRA_STATUS);

        bengkelView.setText(bengkelName);
        jenisView.setText(jenisName);
        keteranganView.setText(keterangan);
        startView.setText(startTime);
        // Defaults the finish field to now. Submitting without editing records the moment the
        // screen opened, not the moment of submit.
        finishInput.setText(currentTime);
        statusView.setText("-");
        // The status extra must be present, since equals is called on it. Code 1 means finished:
        // submit is hidden and the stored finish time replaces the prefilled one. Code 2 shows
        // Pause, and any other value leaves "-".
        if (statusCode.equals("1")) {
            statusView.setText("Finish");
            submitButton.setVisibility(View.GONE);
            finishInput.setText(finishExtra);
        }
        if (statusCode.equals("2")) {
            statusView.setText("Pause");
        }


        parentLayout = findViewById(R.id.linear_parent_checklist_detail);
        // Built after parentLayout is found, since the requester is given that layout.
        requestClient = new ApiRequester(appContext, this, parentLayout);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time so any edit to the prefilled value is what gets sent.
                ViewDetailServiceBengkel.this.finishTime = finishInput.getText().toString();
                updateServiceBengkel(serviceId, finishTime);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.gc();
                ViewDetailServiceBengkel.this.finish();
            }
        });
    }
    /**
     * Posts the record id and its new finish time under the update_service_bengkel key. The reply
     * arrives on the callback, which hides the progress dialog first.
     */
    public void updateServiceBengkel(String id, String tUpdated) {

        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("tUpdated", tUpdated);

        final ProgressDialog progressDialog = dialogHelper
                .createProgressDialog("update_service_bengkel");
        progressDialog.setMessage(appContext.getString(R.string.load_data));

        requestClient.request(true, "update_service_bengkel", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                progressDialog.hide();
                try {
                    JSONObject jObj = new JSONObject(response);
                    int code = jObj.getInt("code");
                    if (code == 0) {
                        // The result is discarded, but a missing data object throws JSONException.
                        // That sends the reply to handleJsonError instead of the success dialog.
                        jObj.getJSONObject("data");
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ViewDetailServiceBengkel.this);
                        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                        alertDialogBuilder.setTitle(getResources()
                                        .getString(R.string.msg_sent));
                        alertDialogBuilder.setMessage(getResources()
                                .getString(R.string.thank_you));
                        alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // RESULT_OK tells the launching screen that the update
                                        // succeeded before this one closes.
                                        setResult(RESULT_OK);
                                        ViewDetailServiceBengkel.this.finish();
                                    }
                                }
                        );
                        alertDialogBuilder.show();
                    } else {
                        // Shows the server message and leaves the activity open so the user can
                        // submit again.
                        Toast.makeText(appContext, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    requestClient.handleJsonError(e);
                }
            }
        });
    }

}
