/*
 * Shows one work order with its acceptance, analysis and finish details and lets the user approve
 * it. onCreate binds the views, reads the order id from the launching intent, builds the
 * ApiRequester and calls loadDetail. loadDetail fills the labels and the staff list from the
 * "detail_assign_wo" response. Once that response parses with code 0, it disables assigning and
 * reveals the submit button only for status "3". Submit_Approve sends just the id to
 * "submit_approve_wo", and on success a dialog's OK returns RESULT_OK and closes the screen.
 */
package com.ralnedor.gpsmessenger;

import android.app.Activity;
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
import com.ralnedor.gpsmessenger.location.ApproveWOActivity;
import com.ralnedor.gpsmessenger.location.EmployeeLookup2Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApproveWODetail extends AppCompatActivity {

    private ErrorHandler progressHelper;
    private AppController appController;
    private Context context;

    private LinearLayout parentLayout;
    private Button submitButton, assignButton;
    private TextView noRegText,dRegText,teamText,locationText,requesterText,divisionText,descriptionText,technicianTypeText,analysisText;
    private TextView acceptCodeText,acceptTimeText;
    /**
     * Analysis time and "code - name" of the analyst, from the "dAnalisa", "cAnalisaBy" and
     * "vAnalisaBy" fields.
     */
    private TextView analysisTimeText,analysisCodeText;
    /**
     * Finish-service text, time and "code - name" label, filled from the FinishService fields of
     * the loaded row.
     */
    private TextView processTimeText,processCodeText,processText;
    /**
     * Lists the assigned staff as "id - name" lines; it is overwritten by loadDetail and by a
     * successful lookup, whichever comes last.
     */
    TextView focusTextView;
    /**
     * Work order id from the intent extra, set once in onCreate and sent as "id" by both requests;
     * it is null when the extra is absent.
     */
    String woId;

    private ApiRequester requestClient;

    /**
     * Created in onCreate; its lists stay null until an employee lookup returns, so the first
     * lookup gets a null preselection list.
     */
    private ApproveEmployeeSelection selection = null;
    /**
     * Ids matching the lines in focusTextView; each writer clears it before refilling.
     */
    List<String> employeeIds = new ArrayList<String>();

    /**
     * Parallel lists from the lookup result: the name at index i belongs to the id at index i.
     */
    private class ApproveEmployeeSelection {
        public ArrayList<String> employeeIds;
        public ArrayList<String> employeeNames;
    }

    /**
     * Stores the lookup's id and name lists, mirrors the ids into employeeIds and joins each pair
     * into one line, adding a newline only between entries. The loop runs over the id list, so the
     * names must be at least as many. Example: ids [E1, E2] and names [X, Y] give "E1 - X\nE2 -
     * Y".
     */
    private String buildEmployeeSummary(final Intent data) {
        employeeIds.clear();

        selection.employeeIds = data.getStringArrayListExtra("EmployeeLookup2ActivityID");
        selection.employeeNames = data.getStringArrayListExtra("EmployeeLookup2ActivityName");

        String str = "";

        for(int i = 0; i < selection.employeeIds.size(); i++) {
            str += (str.length() > 0 ? "\n" : "") +
                    selection.employeeIds.get(i) + " - " + selection.employeeNames.get(i);

            employeeIds.add(selection.employeeIds.get(i));
        }

        return str;
    }

    /**
     * Opens the employee lookup under request code 1 with the last looked-up ids as the
     * preselection; the reply arrives in onActivityResult.
     */
    public void AssignWithButtonOnClick(View view) {
        Intent intent = new Intent(this, EmployeeLookup2Activity.class);
        intent.putStringArrayListExtra("LocationActivitySelectedGroupEmployee", selection.employeeIds);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Sends the approval at once with no field checks, since only the id is submitted.
     */
    public void Submit_Approve(View view){
        submitApproval(woId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 with RESULT_OK replaces the staff summary, and code 2 with RESULT_CANCELED closes
        // this screen. Other codes are ignored.
        switch(requestCode) {
            case 1: // employee lookup
                if(resultCode == Activity.RESULT_OK) {
                    String str = buildEmployeeSummary(data);
                    focusTextView.setText(str);
                }
                break;
            case 2:
                if(resultCode == Activity.RESULT_CANCELED) {
                    System.gc();
                    finish();
                }
                break;
        }
    }

    /**
     * Sets RESULT_OK before the default back handling, so the caller gets OK even without an
     * approval.
     */
    @Override
    public void onBackPressed()
    {
        Log.d("InboxFragbackpress", "ini back");
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selection = new ApproveEmployeeSelection();

        setContentView(R.layout.activity_approve_wo_detail);
        setTitle("Approve WO Detail");

        this.progressHelper = new ErrorHandler(this);
        this.appController = AppController.getInstance();
        this.context = this.appController.getApplicationContext();

        focusTextView = findViewById(R.id.assign_focus_TextView);
        noRegText = findViewById(R.id.msg_noreg);
        dRegText = findViewById(R.id.dreg_TextView);
        teamText = findViewById(R.id.teamga_TextView);
        locationText = findViewById(R.id.lokasi_TextView);
        requesterText = findViewById(R.id.pemohon_TextView);
        divisionText = findViewById(R.id.divisi_TextView);
        technicianTypeText = findViewById(R.id.typeteknisi_TextView);
        descriptionText = findViewById(R.id.keterangan_TextView);
        submitButton = findViewById(R.id.btn_submit_prev_approve);
        acceptTimeText = findViewById(R.id.tAccept_TextView);
        acceptCodeText = findViewById(R.id.cAccept_TextView);
        analysisTimeText = findViewById(R.id.tAnalisa_TextView);
        analysisCodeText = findViewById(R.id.cAnalisa_TextView);
        analysisText = findViewById(R.id.txtanalisa);
        processText = findViewById(R.id.txtproses);
        processTimeText = findViewById(R.id.tProses_TextView);
        processCodeText = findViewById(R.id.cProses_TextView);
        assignButton = findViewById(R.id.btnassignto);

        Intent i = getIntent();

        // The same extra key is read both as a String and as an int; the int is not used.
        woId = i.getStringExtra(ApproveWOActivity.postExtraKey);
        i.getIntExtra(ApproveWOActivity.postExtraKey, 0);

        parentLayout = findViewById(R.id.linear_parent_approve_wo_detail);
        // The request client must exist before loadDetail runs on the next line.
        this.requestClient = new ApiRequester(this.context, this, this.parentLayout);

        loadDetail(woId);
    }

    /**
     * Posts the id to "detail_assign_wo" and fills the screen in the callback. Code 0 means
     * success; another code shows the server's "message" as a toast, and a JSON error goes to
     * handleJsonError.
     */
    public void loadDetail(String iID){
        Map<String, String> params = new HashMap<String, String>();
        params.put("id",iID);

        final ProgressDialog progressDialog = this.progressHelper.createProgressDialog("detail_assign_wo");
        progressDialog.setMessage(this.context.getString(R.string.load_data));

        this.requestClient.request(true, "detail_assign_wo", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                // Hidden before parsing, so the progress dialog closes whether or not the response
                // is valid.
                progressDialog.hide();

                try {
                    JSONObject result = new JSONObject(response);

                    if (result.getInt("code") == 0) { // Ok
                        JSONObject data = result.getJSONObject("data");
                        JSONArray detail = data.getJSONArray("detail");
                        JSONArray pic = data.getJSONArray("pic");
                        String istatus="";
                        // Each row overwrites the same labels, so the last row wins, including for
                        // istatus. With no rows, istatus stays empty and the submit button is not
                        // revealed.
                        for(int i = 0; i < detail.length(); ++i) {
                            JSONObject d = detail.getJSONObject(i);
                            noRegText.setText(d.getString("id"));
                            dRegText.setText(d.getString("dRequest"));
                            teamText.setText(d.getString("team"));
                            locationText.setText(d.getString("vAreaName"));
                            requesterText.setText(d.getString("vName"));
                            divisionText.setText(d.getString("divisi"));
                            technicianTypeText.setText(d.getString("type"));
                            descriptionText.setText(d.getString("vKeterangan"));
                            acceptTimeText.setText(d.getString("tApprovedGA"));
                            acceptCodeText.setText(d.getString("cApprovedGA") + " - " + d.getString("vApproveBy"));
                            analysisTimeText.setText(d.getString("dAnalisa"));
                            analysisCodeText.setText(d.getString("cAnalisaBy") + " - " + d.getString("vAnalisaBy"));

                            analysisText.setText(d.getString("vAnalisa"));

                            processText.setText(d.getString("vFinishService").equals("") ? "" : d.getString("vFinishService"));
                            istatus = d.getString("istatus");
                            processTimeText.setText(d.getString("tFinishService"));
                            processCodeText.setText(d.getString("cFinishService") + " - " + d.getString("cNameFinishService"));
                        }

                        // Rebuilding from "pic" discards any ids chosen through an earlier lookup.
                        employeeIds.clear();

                        String names = "";
                        for (int i = 0;i < pic.length(); ++i){
                            names += (names.length() > 0 ? "\n" : "") + pic.getJSONObject(i).getString("cPic") + " - " + pic.getJSONObject(i).getString("vName");
                            employeeIds.add(pic.getJSONObject(i).getString("cPic"));
                        }
                        focusTextView.setText(names);
                        // Assigning is turned off on every load that reaches this point, whatever
                        // the status.
                        assignButton.setEnabled(false);
                        // Only status "3" reveals the approval button; otherwise it keeps the
                        // layout's visibility.
                        if(istatus.equals("3")) {
                            submitButton.setVisibility(View.VISIBLE);
                        }
                    } else { // not OK
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    requestClient.handleJsonError(e);
                }
            }
        });
    }

    /**
     * Sends only the id to "submit_approve_wo". Code 0 shows the confirmation dialog, another code
     * toasts the server message, and a JSON error goes to handleJsonError.
     */
    public void submitApproval(String iId){

        Map<String, String> params = new HashMap<String, String>();
        params.put("id",iId);

        final ProgressDialog progressDialog = this.progressHelper.createProgressDialog("submit_approve_wo");
        progressDialog.setMessage(this.context.getString(R.string.load_data));

        this.requestClient.request(true, "submit_approve_wo", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                progressDialog.hide();

                try {
                    JSONObject result = new JSONObject(response);

                    if (result.getInt("code") == 0) { // Ok
                        // The value is unused, but a missing "data" object throws a JSONException,
                        // which skips the dialog and reaches handleJsonError.
                        result.getJSONObject("data");
                        new AlertDialog.Builder(ApproveWODetail.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getResources().getString(R.string.msg_sent))
                                .setMessage(getResources().getString(R.string.thank_you))
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // RESULT_OK is set before finish so the caller receives it
                                        // when this screen closes.
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                })
                                .show();
                    } else { // not OK
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    requestClient.handleJsonError(e);
                }
            }
        });
    }

}
