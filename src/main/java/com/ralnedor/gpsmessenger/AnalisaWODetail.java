/*
 * Shows one work order and records its analysis. onCreate binds the views, reads the order id from
 * the launching intent, builds the ApiRequester and calls loadDetail. loadDetail fills the labels
 * and the staff list from the "detail_assign_wo" response, and only for status "2" disables
 * assigning and reveals the submit button. The date comes from selectDateAnalisa and the time from
 * a picker opened by tapping the time field. Submit_Analisa requires analysis text, date and time
 * before submitAnalisa posts them to "submit_analisa_wo". On success, a dialog's OK returns
 * RESULT_OK and closes the screen.
 */
package com.ralnedor.gpsmessenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.location.AnalisaWOActivity;
import com.ralnedor.gpsmessenger.location.EmployeeLookup2Activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalisaWODetail extends AppCompatActivity {

    private ErrorHandler progressHelper;
    private AppController appController;
    private Context context;

    /**
     * Both fields are read as plain text at submit time and joined with a space into the
     * "dAnalisa" parameter, so whatever they hold then is what gets sent.
     */
    private EditText analysisDateEdit,analysisTimeEdit;
    private LinearLayout parentLayout;
    private Button submitButton,assignButton;
    private TextView noRegText,dRegText,teamText,locationText,requesterText,divisionText,descriptionText,technicianTypeText,analysisText;
    private TextView acceptCodeText,acceptTimeText,assignTimeText,assignCodeText;
    private TimePickerDialog timePickerDialog;
    /**
     * Lists the assigned staff as "id - name" lines; it is overwritten both by loadDetail and by a
     * successful employee lookup, whichever comes last.
     */
    TextView focusTextView;
    /**
     * Work order id from the intent extra, set once in onCreate and sent as "id" by both
     * loadDetail and submitAnalisa; it is null when the extra is absent.
     */
    String woId;

    private ApiRequester requestClient;

    /**
     * Created in onCreate; its lists stay null until an employee lookup returns, so the first
     * lookup is launched with a null preselection list.
     */
    private AnalisaEmployeeSelection selection = null;
    /**
     * Ids matching the lines in focusTextView; each writer clears it first, so it holds only the
     * latest load or lookup.
     */
    List<String> employeeIds = new ArrayList<String>();

    /**
     * Snapshot of when this activity object was created. year, month and day only seed the date
     * picker and are never updated, so it always reopens on that day. hour and minute are updated
     * by the time picker, so it reopens on the last choice.
     */
    private Calendar calendar = Calendar.getInstance();
    private int year = calendar.get(Calendar.YEAR);
    private int month = calendar.get(Calendar.MONTH);
    private int day = calendar.get(Calendar.DAY_OF_MONTH);
    private int hour = calendar.get(Calendar.HOUR_OF_DAY);
    private int minute = calendar.get(Calendar.MINUTE);

    /**
     * Parallel lists from the lookup result: the name at index i belongs to the id at index i.
     */
    private class AnalisaEmployeeSelection {
        public ArrayList<String> employeeIds;
        public ArrayList<String> employeeNames;
    }

    /**
     * Stores the lookup's id and name lists in selection, mirrors the ids into employeeIds and
     * joins each pair into one line. The loop runs over the id list, so the name list must be at
     * least as long. Example: ids [E1, E2] and names [X, Y] give "E1 - X\nE2 - Y".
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
     * Opens a 24-hour time picker starting at h:m. The chosen time is written to the time field
     * and kept in hour and minute for the next opening.
     */
    private void showTimePicker(int h,int m){
        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener(){
            @Override
            public void onTimeSet(TimePicker timePicker, int h, int m) {
                // Hour and minute are not zero-padded, so 9 and 5 become "9:5:00", unlike the
                // padded date text.
                analysisTimeEdit.setText(h+":"+m+":00");
                hour = h;
                minute = m;
            }
        };
        timePickerDialog= new TimePickerDialog(this,timeSetListener,h,m,true);
        timePickerDialog.show();
    }

    /**
     * Opens the employee lookup under request code 1, passing the ids from the last lookup as the
     * preselection; onActivityResult handles the reply.
     */
    public void AssignWithButtonOnClick(View view) {
        Intent intent = new Intent(this, EmployeeLookup2Activity.class);
        intent.putStringArrayListExtra("LocationActivitySelectedGroupEmployee", selection.employeeIds);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * matches("") is true only for an empty string, so a value made of spaces passes the check.
     * Nothing is sent unless all three fields have text.
     */
    public void Submit_Analisa(View view){
        String keterangan = analysisText.getText().toString();
        String tanggal = analysisDateEdit.getText().toString();
        String waktu = analysisTimeEdit.getText().toString();

        if (keterangan.matches("") || tanggal.matches("") || waktu.matches("") ) {
            Toast.makeText(this, "Silakan Isi Keterangan Analisa atau Isi Tanggal dan Waktu Analisa!! ", Toast.LENGTH_LONG).show();
        }else{
            submitAnalisa(woId, keterangan);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 with RESULT_OK replaces the staff summary, and code 2 with RESULT_CANCELED closes
        // this screen. Any other code or result is ignored.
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
     * Sets RESULT_OK before the default back handling finishes the activity, so the caller gets OK
     * even when nothing was submitted.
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

        selection = new AnalisaEmployeeSelection();

        setContentView(R.layout.activity_analisa_wo_detail);
        setTitle("Analisa WO Detail");

        this.progressHelper = new ErrorHandler(this);
        this.appController = AppController.getInstance();
        // The application context is used for strings, toasts and the ApiRequester. Dialogs use
        // the activity itself, because an AlertDialog needs an activity context.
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
        submitButton = findViewById(R.id.btn_submit_prev);
        assignTimeText = findViewById(R.id.tAssign_TextView);
        assignCodeText = findViewById(R.id.cAssign_TextView);
        acceptTimeText = findViewById(R.id.tAccept_TextView);
        acceptCodeText = findViewById(R.id.cAccept_TextView);
        analysisText = findViewById(R.id.txtanalisa);


        assignButton = findViewById(R.id.btnassignto);

        analysisDateEdit = findViewById(R.id.txtdanalisa);
        analysisTimeEdit = findViewById(R.id.txttanalisa);

        Intent i = getIntent();

        // The same extra key is read both as a String and as an int; the int is not used.
        woId = i.getStringExtra(AnalisaWOActivity.postExtraKey);
        i.getIntExtra(AnalisaWOActivity.postExtraKey, 0);

        parentLayout = findViewById(R.id.linear_parent_analisa_wo_detail);
        // The request client has to exist before loadDetail runs at the end of onCreate.
        this.requestClient = new ApiRequester(this.context, this, this.parentLayout);

        analysisTimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(hour, minute);
            }
        });

        loadDetail(woId);
    }

    /**
     * Posts the id to "detail_assign_wo" and fills the screen in the callback. A "code" of 0 means
     * success. Any other code shows the server's "message" as a toast, and a malformed or
     * incomplete response goes to handleJsonError.
     */
    public void loadDetail(String iID){
        Map<String, String> params = new HashMap<String, String>();
        params.put("id",iID);

        final ProgressDialog progressDialog = this.progressHelper.createProgressDialog("detail_assign_wo");
        progressDialog.setMessage(this.context.getString(R.string.load_data));

        this.requestClient.request(true, "detail_assign_wo", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                // The progress dialog is hidden before parsing, so it closes whether or not the
                // response is valid.
                progressDialog.hide();

                try {
                    JSONObject result = new JSONObject(response);

                    if (result.getInt("code") == 0) { // Ok
                        JSONObject data = result.getJSONObject("data");
                        JSONArray detail = data.getJSONArray("detail");
                        JSONArray pic = data.getJSONArray("pic");
                        String istatus="";
                        // Each row overwrites the same labels, so with several rows the last one
                        // wins, including for istatus. With no rows the labels keep their content
                        // and istatus stays empty, so the status check below does nothing.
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
                            assignTimeText.setText(d.getString("tAssignPic"));
                            assignCodeText.setText(d.getString("vAssignPIC"));
                            acceptTimeText.setText(d.getString("tApprovedGA"));
                            acceptCodeText.setText(d.getString("cApprovedGA") + " - " + d.getString("vApproveBy"));
                            istatus = d.getString("istatus");
                        }
                        // Rebuilding from "pic" discards any ids chosen through an earlier lookup.
                        employeeIds.clear();

                        String names = "";
                        for (int i = 0;i < pic.length(); ++i){
                            names += (names.length() > 0 ? "\n" : "") + pic.getJSONObject(i).getString("cPic") + " - " + pic.getJSONObject(i).getString("vName");
                            employeeIds.add(pic.getJSONObject(i).getString("cPic"));
                        }
                        focusTextView.setText(names);

                        // Only status "2" opens the analysis step; any other value leaves both
                        // buttons as the layout defines them.
                        if(istatus.equals("2")) {
                            assignButton.setEnabled(false);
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
     * Sends the id, the analysis text and the combined date and time, in the form "yyyy-MM-dd"
     * from the date picker plus " H:m:00" from the time picker. Success and error handling follow
     * the same pattern as loadDetail.
     */
    public void submitAnalisa(String id, String keterangan){

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("vAnalisa", keterangan);
        params.put("dAnalisa", analysisDateEdit.getText().toString() + " " + analysisTimeEdit.getText().toString());

        final ProgressDialog progressDialog = this.progressHelper.createProgressDialog("submit_analisa_wo");
        progressDialog.setMessage(this.context.getString(R.string.load_data));

        this.requestClient.request(true, "submit_analisa_wo", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                progressDialog.hide();

                try {
                    JSONObject result = new JSONObject(response);

                    if (result.getInt("code") == 0) { // Ok
                        // The result is unused, but the call requires a "data" object. Without it,
                        // a JSONException skips the dialog and goes to handleJsonError.
                        result.getJSONObject("data");
                        new AlertDialog.Builder(AnalisaWODetail.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getResources().getString(R.string.msg_sent))
                                .setMessage(getResources().getString(R.string.thank_you))
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // RESULT_OK reaches the caller only through this button,
                                        // after a successful submit.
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

    /**
     * Opens a date picker at the date captured when the activity was created and writes the pick
     * as year-month-day. The picker's month is zero-based, hence the +1: selectedMonth 2 and
     * selectedDay 7 give "-03-07" after the year.
     */
    public void selectDateAnalisa(View v) {

        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {

                String date = selectedYear + "-" + String.format("%02d", selectedMonth+1) + "-" + String.format("%02d", selectedDay);
                analysisDateEdit.setText(date);
            }
        }, year, month, day);

        // Relabels the positive button "OK" with the dialog itself as listener. DatePickerDialog
        // handles its own positive click by calling onDateSet.
        datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, "OK", datePicker);
        datePicker.show();
    }

}
