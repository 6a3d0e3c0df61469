/*
 * Shows one work order's details, fetched with the key passed in the launching intent, and lets
 * the user choose technicians and submit them for that order. onCreate binds the views, reads the
 * key and calls loadDetail. loadDetail fills the text views and seeds selectedTechnicians from the
 * server's "pic" list. The lookup screen's result replaces that list through onActivityResult and
 * showSelectedEmployees. submitAssign joins the ids with commas and posts them.
 * selectedTechnicians is the state shared by all of these steps.
 */
package com.ralnedor.gpsmessenger;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.location.AssignWOActivity;
import com.ralnedor.gpsmessenger.location.EmployeeLookup2Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignWODetail extends AppCompatActivity {
    /**
     * Created in onCreate, so it exists before any lookup result is written into it by
     * showSelectedEmployees.
     */
    private SelectedEmployees selection = null;
    /**
     * Two parallel lists returned by the lookup screen; the name at index i belongs to the id at
     * index i.
     */
    private class SelectedEmployees {
        public ArrayList<String> employeeIds;
        public ArrayList<String> employeeNames;
    }
    TextView technicianText;
    private Context context;
    private LinearLayout parentLayout;
    private AppController appController;
    private ApiRequester requestHelper;
    private ErrorHandler dialogHelper;
    private TextView noRegText, dRequestText, teamText, locationText, requesterText;
    private TextView divisionText, typeText, descriptionText, assignDateText, assignByText;
    private TextView acceptDateText, acceptByText, analysisDateText, analysisByText;
    private TextView analysisText,processText, processDateText, processByText;
    private Button submitButton;
    /**
     * Ids only; this list is the preselection sent to the lookup screen and the set posted by
     * submitAssign. Both loadDetail and showSelectedEmployees clear and rebuild it.
     */
    List<String> selectedTechnicians = new ArrayList<>();
    /**
     * Builds one "id - name" line per returned employee and refills selectedTechnicians with the
     * ids. For ids [A1, B2] and names [Ann, Bob] it returns "A1 - Ann\nB2 - Bob". The names list
     * is read with each id's index, so it needs at least as many entries as the ids list.
     */
    private String showSelectedEmployees(Intent data) {
        // Cleared first so the lookup result replaces the earlier selection instead of adding to
        // it.
        selectedTechnicians.clear();
        selection.employeeIds = data.getStringArrayListExtra("EmployeeLookup2ActivityID");
        selection.employeeNames = data.getStringArrayListExtra("EmployeeLookup2ActivityName");
        String txt = "";

        for (int i = 0; i < selection.employeeIds.size(); i++) {
            // A newline goes only between entries, never before the first one.
            txt += (txt.length() > 0 ? "\n" : "") + selection.employeeIds.get(i) + " - " + selection.employeeNames.get(i);
            selectedTechnicians.add(selection.employeeIds.get(i));

        }
        return txt;
    }
    /**
     * Opens the employee lookup with a copy of the current ids under the extra key it reads.
     * Request code 1 is the one onActivityResult handles for the lookup.
     */
    public void AssignWithButtonOnClick(View view) {
        Intent intent;

        intent = new Intent(this, EmployeeLookup2Activity.class);

        intent.putStringArrayListExtra("LocationActivitySelectedGroupEmployee", new ArrayList<>(selectedTechnicians));

        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the technician lookup; a cancelled result for code 2 closes this screen too.
        switch (requestCode) {
            case 1:
                // A cancelled lookup leaves the previous selection and its text unchanged.
                if (resultCode == RESULT_OK) {
                    technicianText.setText(showSelectedEmployees(data));
                }
                break;
            case 2:
                if (resultCode == RESULT_CANCELED) {
                    System.gc();
                    finish();
                }
                break;
        }
    }
    @Override
    public void onBackPressed() {
        Log.d("InboxFragbackpress", "ini back");
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selection = new SelectedEmployees();
        setContentView(R.layout.activity_assign_wo_detail);
        setTitle("Assign WO Detail");

        dialogHelper = new ErrorHandler(this);
        appController = AppController.getInstance();
        // The application context is used for strings, toasts and the requester. The AlertDialog
        // is built on the activity itself, because a dialog needs an activity window.
        context = appController.getApplicationContext();
        technicianText = findViewById(R.id.assign_focus_TextView);
        noRegText = findViewById(R.id.msg_noreg);
        dRequestText = findViewById(R.id.dreg_TextView);
        teamText = findViewById(R.id.teamga_TextView);
        locationText = findViewById(R.id.lokasi_TextView);
        requesterText = findViewById(R.id.pemohon_TextView);
        divisionText = findViewById(R.id.divisi_TextView);
        typeText = findViewById(R.id.typeteknisi_TextView);
        descriptionText = findViewById(R.id.keterangan_TextView);
        assignDateText = findViewById(R.id.tAssign_TextView);
        assignByText = findViewById(R.id.cAssign_TextView);
        submitButton = findViewById(R.id.btn_submit_prev);
        acceptDateText = findViewById(R.id.tAccept_TextView);
        acceptByText = findViewById(R.id.cAccept_TextView);
        analysisDateText = findViewById(R.id.tAnalisa_TextView);
        analysisByText = findViewById(R.id.cAnalisa_TextView);
        analysisText = findViewById(R.id.txtanalisa);
        processText = findViewById(R.id.txtproses);
        processDateText = findViewById(R.id.tProses_TextView);
        processByText = findViewById(R.id.cProses_TextView);


        Intent i = getIntent();
        // Final so the submit listener can capture it; the same key drives both loading and
        // submitting.
        final String postKey = i.getStringExtra(AssignWOActivity.EXTRA_POST_KEY);
        i.getIntExtra(AssignWOActivity.EXTRA_POST_KEY, 0);

        parentLayout = findViewById(R.id.linear_parent_asign_wo_detail);
        // Must be built before loadDetail, which sends through it.
        requestHelper = new ApiRequester(context, AssignWODetail.this, parentLayout);
        loadDetail(postKey);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting needs at least one id, otherwise a toast is shown. Because loadDetail
                // seeds the list from the order's current technicians, an order that already has
                // them can be resubmitted without opening the lookup.
                if (selectedTechnicians.size()>0) {
                    submitAssign(postKey);
                } else {
                    Toast.makeText(AssignWODetail.this,"Silakan Pilih Teknisi!!",Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Posts the key as "id". On code 0 the callback fills the views from "detail" and the
     * technician list from "pic". Any other code shows the server's message. This method never
     * calls show on the dialog; the callback only hides it.
     */
    public void loadDetail(String postKey) {
        Map<String, String> params = new HashMap<>();
        params.put("id", postKey);
        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("detail_assign_wo");
        progressDialog.setMessage(context.getString(R.string.load_data));
        requestHelper.request(true, "detail_assign_wo", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                progressDialog.hide();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int code = jsonObj.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObj.getJSONObject("data");
                        JSONArray detail = data.getJSONArray("detail");
                        JSONArray pic = data.getJSONArray("pic");
                        String stat = "";

                        // Each detail entry overwrites the same views, so the last entry's values
                        // stay on screen and stat holds its istatus.
                        for (int i = 0; i < detail.length(); i++) {
                            JSONObject history = detail.getJSONObject(i);
                            noRegText.setText(detail.getJSONObject(i).getString("id"));
                            dRequestText.setText(detail.getJSONObject(i).getString("dRequest"));
                            teamText.setText(detail.getJSONObject(i).getString("team"));
                            locationText.setText(detail.getJSONObject(i).getString("vAreaName"));
                            requesterText.setText(detail.getJSONObject(i).getString("vName"));
                            divisionText.setText(detail.getJSONObject(i).getString("divisi"));
                            typeText.setText(detail.getJSONObject(i).getString("type"));
                            descriptionText.setText(detail.getJSONObject(i).getString("vKeterangan"));
                            assignDateText.setText(detail.getJSONObject(i).getString("tAssignPic"));
                            assignByText.setText(detail.getJSONObject(i).getString("vAssignPIC"));
                            stat  =(detail.getJSONObject(i).getString("istatus"));
                            acceptDateText.setText(history.getString("tApprovedGA"));
                            acceptByText.setText(history.getString("cApprovedGA")+ " - " +history.getString("vApproveBy"));
                            analysisDateText.setText(history.getString("dAnalisa"));
                            analysisByText.setText(history.getString("cAnalisaBy")+ " - " +history.getString("vAnalisaBy"));
                            analysisText.setText(history.getString("vAnalisa"));
                            processText.setText((history.getString("vFinishService").equals(""))?"":history.getString("vFinishService"));
                            processDateText.setText(history.getString("tFinishService"));
                            processByText.setText(history.getString("cFinishService")+ " - " +history.getString("cNameFinishService"));
                        }
                        // Rebuilt from the server so the selection matches the technicians the
                        // order already has.
                        selectedTechnicians.clear();
                        String names = "";
                        for (int t = 0; t < pic.length(); t++) {
                            names += (names.length() > 0 ? "\n" : "") + pic.getJSONObject(t).getString("cPic") + " - " + pic.getJSONObject(t).getString("vName");
                            selectedTechnicians.add(pic.getJSONObject(t).getString("cPic"));
                        }
                        technicianText.setText(names);
                        // Only status "1" makes the submit button visible; nothing here hides it
                        // again.
                        if (stat.equals("1")){
                            submitButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(context, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    // A missing key or malformed body skips the remaining view updates and is
                    // passed to the requester's handler.
                    requestHelper.handleJsonError(ex);
                }
            }
        });
    }
    /**
     * Joins the selected ids with commas, so [A1, B2] becomes "A1,B2", and posts them as "pic"
     * together with the order key as "id".
     */
    public void submitAssign(String id) {
        selectedTechnicians.toArray();
        String dataTeknisi="";
        for (int t = 0; t < selectedTechnicians.size(); t++) {

            dataTeknisi  += (dataTeknisi.length() > 0 ? "," : "") + selectedTechnicians.get(t);
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("pic",dataTeknisi);
        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("submit_assign_wo");
        progressDialog.setMessage(context.getString(R.string.load_data));
        requestHelper.request(true, "submit_assign_wo", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                progressDialog.hide();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int code = jsonObj.getInt("code");
                    if (code == 0) {
                        jsonObj.getJSONObject("data");


                        // On success the screen stays open until OK is tapped. Only then do
                        // RESULT_OK and finish reach the caller.
                        new AlertDialog.Builder(AssignWODetail.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getResources().getString(R.string.msg_sent))
                                .setMessage(getResources().getString(R.string.thank_you))
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                })
                                .show();

                    } else {
                        // On a non-zero code the screen stays open, so the user can change the
                        // selection and submit again.
                        Toast.makeText(context, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    requestHelper.handleJsonError(ex);
                }
            }
        });
    }
}
