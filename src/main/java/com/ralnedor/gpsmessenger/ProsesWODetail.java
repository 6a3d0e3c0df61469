/*
 * Shows one work order fetched from the server and lets the user record how it was processed.
 * onCreate binds the views, reads the order id from the launching intent and calls loadDetail,
 * which requests "detail_assign_wo" and fills the views and employeeIds. If the order is already
 * finished, loadDetail also locks the form. The user picks a date and a time through the two
 * picker dialogs and writes a note. Submit_Proses checks that all three are filled, then
 * submitProses posts "submit_proses_wo". Results from the employee lookup (request code 1) replace
 * the assigned list.
 */
package com.ralnedor.gpsmessenger;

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
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.location.EmployeeLookup2Activity;
import com.ralnedor.gpsmessenger.location.ProsesWOActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProsesWODetail extends AppCompatActivity {
    private TimePickerDialog timePickerDialog;
    private EditText timeInput;
    private EditText dateInput;
    private TextView assignedText;
    private TextView noRegText,dateRequestText,teamText, locationText,requesterText,divisionText,
            technicianTypeText,descriptionText, acceptTimeText, acceptByText, analysisTimeText,
            analysisByText, analysisText, processText, processTimeText, processByText;
    /**
     * Work order id taken from the launching intent; both requests send it as the "id" parameter.
     */
    String woId;
    private Button submitButton, assignButton;
    TableRow dateRow, finishByRow;
    /**
     * Created in onCreate; its ids are handed to the lookup activity as the current selection and
     * are replaced by each lookup result.
     */
    private EmployeeSelection selection = null;
    ErrorHandler dialogHelper;
    LinearLayout parentLayout;
    private Context context;
    /**
     * Rebuilt from scratch by both loadDetail (from "pic") and formatSelectedEmployees, so it
     * always mirrors the last list shown in assignedText.
     */
    List<String> employeeIds = new ArrayList<String>();
    private AppController appController;
    //Date
    private Calendar calendar = Calendar.getInstance();
    private int year = calendar.get(Calendar.YEAR);
    /**
     * Calendar.MONTH is zero-based, matching what DatePickerDialog expects.
     */
    private int month = calendar.get(Calendar.MONTH);
    private int day = calendar.get(Calendar.DAY_OF_MONTH);
    private int hour = calendar.get(Calendar.HOUR_OF_DAY);
    private int minute = calendar.get(Calendar.MINUTE);
    private ApiRequester apiRequester;

    /**
     * Parallel lists: the id and name at the same index describe one employee.
     */
    private class EmployeeSelection {
        public ArrayList<String> ids;
        public ArrayList<String> names;
    }
    /**
     * Joins the lookup result into one "id - name" line per employee and resets employeeIds to the
     * returned ids. For example, ids [A1, B2] and names [Ann, Bo] give "A1 - Ann\nB2 - Bo". The
     * loop runs over ids, so names must be at least as long.
     */
    private String formatSelectedEmployees(Intent data ){
        employeeIds.clear();

        selection.ids = data.getStringArrayListExtra("EmployeeLookup2ActivityID");
        selection.names = data.getStringArrayListExtra("EmployeeLookup2ActivityName");

        String result = "";

        for(int i = 0; i<selection.ids.size(); i++){
            // A newline is added only before the second and later entries, so there is no leading
            // blank line.
            result = result + (result.length() > 0 ? "\n" : "") + selection.ids.get(i) + " - " + selection.names.get(i);
            employeeIds.add(selection.ids.get(i));
        }

        return result;
    }

    /**
     * Opens a 24-hour time picker starting at the given hour and minute.
     */
    private void showTimePicker(int hour, int minute){
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Values are written unpadded, so hour 14 and minute 5 give "14:5:00"; this text
                // is later sent as the time part of dProses.
                timeInput.setText(hourOfDay + ":" + minute + ":00");
                // Stored back into the fields so the next opening of the picker starts at the last
                // chosen time. The qualified names are needed because the listener's minute
                // parameter shadows the field.
                ProsesWODetail.this.hour = hourOfDay;
                ProsesWODetail.this.minute = minute;
            }
        }, hour, minute, true);
        timePickerDialog.show();
    }

    /**
     * Opens the employee lookup with the current selection pre-marked. Request code 1 routes its
     * result to the first branch of onActivityResult.
     */
    public void AssignWithButtonOnClick(View view){
        Intent input = new Intent(this, EmployeeLookup2Activity.class);

        input.putStringArrayListExtra("LocationActivitySelectedGroupEmployee", selection.ids);

        startActivityForResult(input, 1);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Validates the note, date and time before submitting. Only empty strings are rejected, so
     * whitespace-only input passes.
     */
    public void Submit_Proses(View view) {
        final String processNote = processText.getText().toString();
        final String txtdproses     = dateInput.getText().toString();
        final String txttproses     = timeInput.getText().toString();

        // matches("") is true only for an empty string.
        if(processNote.matches("")||txtdproses.matches("")||txttproses.matches("")) {
            Toast.makeText(this, "Silakan Isi Keterangan Proses atau Isi Tanggal dan Waktu Proses!! ", Toast.LENGTH_LONG).show();
            return;
        }
        // The date and time are read again inside submitProses, so no values are passed for them
        // here.
        submitProses(woId, processNote);
    }

    /**
     * Code 1 with RESULT_OK replaces the assigned list with the lookup's choice. Code 2 with
     * RESULT_CANCELED closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                assignedText.setText(formatSelectedEmployees(data));
            }
        } else if(requestCode == 2){
            if(resultCode == RESULT_CANCELED){
                System.gc();
                finish();
            }
        }
    }

    @Override
    public void onBackPressed(){
        Log.d("InboxFragbackpress","ini back");
        // Setting RESULT_OK before super means the caller gets OK even when nothing was submitted.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before AssignWithButtonOnClick or onActivityResult, both of which read or
        // write its lists.
        selection = new ProsesWODetail.EmployeeSelection();
        setContentView(R.layout.activity_proses_wo_detail);
        setTitle("Proses WO Detail");
        dialogHelper = new ErrorHandler(this);
        appController = AppController.getInstance();
        // The application context is used for string resources and toasts. Dialogs use the
        // activity instead.
        context = appController.getApplicationContext();

        assignedText = findViewById(R.id.assign_focus_TextView);
        noRegText  = findViewById(R.id.msg_noreg);
        dateRequestText     = findViewById(R.id.dreg_TextView);
        teamText    = findViewById(R.id.teamga_TextView);
        locationText = findViewById(R.id.lokasi_TextView);
        requesterText = findViewById(R.id.pemohon_TextView);
        divisionText  = findViewById(R.id.divisi_TextView);
        technicianTypeText = findViewById(R.id.typeteknisi_TextView);
        descriptionText     = findViewById(R.id.keterangan_TextView);
        submitButton = findViewById(R.id.btn_submit_prev_proses);
        acceptTimeText     = findViewById(R.id.tAccept_TextView);
        acceptByText        = findViewById(R.id.cAccept_TextView);
        analysisTimeText    = findViewById(R.id.tAnalisa_TextView);
        analysisByText         = findViewById(R.id.cAnalisa_TextView);
        analysisText = findViewById(R.id.txtanalisa);
        processText = findViewById(R.id.txtproses);
        processTimeText     = findViewById(R.id.tProses_TextView);
        processByText       = findViewById(R.id.cProses_TextView);
        assignButton         = findViewById(R.id.btnassignto);
        dateRow = findViewById(R.id.rowdProses);
        finishByRow = findViewById(R.id.rowcProses);
        dateInput     = findViewById(R.id.txtdproses);
        timeInput = findViewById(R.id.txttproses);

        Intent i = getIntent();
        woId     = i.getStringExtra(ProsesWOActivity.postExtraKey);
        i.getIntExtra(ProsesWOActivity.postExtraKey, 0);

        parentLayout = findViewById(R.id.linear_parent_proses_wo_detail);
        // Built after parentLayout is found, since the requester is given that layout.
        apiRequester = new ApiRequester(context, this, parentLayout);
        // Only the time field gets a click listener here; the date picker is opened by
        // selectDateProses.
        timeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(hour, minute);
            }
        });
        // Runs last, because its callback writes into views that must already be bound.
        loadDetail(woId);
    }



    /**
     * Fetches the order detail and its assigned employees, then fills the screen. When the order
     * is finished, the form is switched to read-only.
     */
    public void loadDetail(final String id ){

        Map<String, String> params = new HashMap<String, String>();
        params.put("id",id);

        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("detail_assign_wo");
        progressDialog.setMessage(context.getString(R.string.load_data));
        apiRequester.request(true, "detail_assign_wo", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String result){
                // The progress dialog is hidden before parsing, so a parse error does not leave it
                // on screen.
                progressDialog.hide();
                try {
                    JSONObject object = new JSONObject(result);

                    // A code of 0 means success; any other code shows the server's message.
                    if(object.getInt("code") == 0){
                        JSONObject data = object.getJSONObject("data");
                        JSONArray details = data.getJSONArray("detail");
                        JSONArray pic = data.getJSONArray("pic");

                        String istatus = "";
                        String tFinishService = "";

                        // Every detail entry writes into the same views, so with several entries
                        // the last one wins, including for istatus and tFinishService.
                        for(int i = 0; i < details.length(); i++) {
                            JSONObject detail = details.getJSONObject(i);

                            noRegText.setText(detail.getString("id"));
                            dateRequestText.setText(detail.getString("dRequest"));
                            teamText.setText(detail.getString("team"));
                            locationText.setText(detail.getString("vAreaName"));
                            requesterText.setText(detail.getString("vName"));
                            divisionText.setText(detail.getString("divisi"));
                            technicianTypeText.setText(detail.getString("type"));
                            descriptionText.setText(detail.getString("vKeterangan"));
                            acceptTimeText.setText(detail.getString("tApprovedGA"));
                            acceptByText.setText(detail.getString("cApprovedGA") + " - " + detail.getString("vApproveBy"));
                            analysisTimeText.setText(detail.getString("dAnalisa"));
                            analysisByText.setText(detail.getString("cAnalisaBy") + " - " + detail.getString("vAnalisaBy"));
                            analysisText.setText(detail.getString("vAnalisa"));
                            processText.setText(detail.getString("vFinishService"));
                            istatus = detail.getString("istatus");
                            tFinishService = detail.getString("tFinishService");
                            processTimeText.setText(detail.getString("tFinishService"));
                            processByText.setText(detail.getString("cFinishService") + " - " + detail.getString("cNameFinishService"));
                        }

                        String names = "";
                        // Replaces whatever an earlier lookup put in the list with the server's
                        // assigned employees.
                        employeeIds.clear();

                        for(int i = 0; i < pic.length(); i++) {

                            names += (names.length() > 0 ? "\n" : "") + pic.getJSONObject(i).getString("cPic") + " - " + pic.getJSONObject(i).getString("vName");
                            employeeIds.add(pic.getJSONObject(i).getString("cPic"));
                        }

                        assignedText.setText(names);
                        // After any successful load, reassignment is turned off.
                        assignButton.setEnabled(false);

                        // Status "3" with a non-empty finish time marks the order as already
                        // processed. Submitting is then hidden, the note is locked, and the rows
                        // are shown. Otherwise those views keep their layout state.
                        if (istatus.equals("3")  && !tFinishService.equals("") ){
                            submitButton.setVisibility(View.GONE);
                            processText.setEnabled(false);
                            dateRow.setVisibility(View.VISIBLE);
                            finishByRow.setVisibility(View.VISIBLE);
                        }
                    }
                    else{
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e){
                    apiRequester.handleJsonError(e);
                }
            }
        });
    }

    /**
     * Posts the note and the combined date and time for the order. On success it shows a
     * confirmation, and pressing OK returns RESULT_OK to the caller and closes the screen.
     */
    public void submitProses(final String id,  final String vProses){

        Map<String, String> params = new HashMap<String, String>();
        params.put("id",id);
        params.put("vProses", vProses);

        //Proses2 Pengaturan Tanggal, bulan Pelaksanaan
        String dateTime     = "";
        String tanggal      = dateInput.getText().toString();
        String waktu        = timeInput.getText().toString();
        // Because tanggal is a String, adding the char ' ' yields a space-separated string of the
        // form "yyyy-MM-dd H:m:00".
        dateTime            = tanggal + ' ' +waktu;

        params.put("dProses", dateTime);

        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("submit_proses_wo");
        progressDialog.setMessage(context.getString(R.string.load_data));
        apiRequester.request(true, "submit_proses_wo", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String result){
                progressDialog.hide();
                try {
                    JSONObject object = new JSONObject(result);

                    if(object.getInt("code") == 0){
                        // Throws if "data" is absent, so a success reply without it goes to
                        // handleJsonError instead of the dialog.
                        object.getJSONObject("data");
                        new AlertDialog.Builder(ProsesWODetail.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(ProsesWODetail.this.getResources().getString((R.string.msg_sent)))
                                .setMessage(ProsesWODetail.this.getResources().getString((R.string.thank_you)))
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialoginterface, int i) {
                                        // The result is set and the screen closes only after the
                                        // user dismisses the confirmation.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }).show();
                    }
                    else{
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e){
                    apiRequester.handleJsonError(e);
                }
            }
        });

    }
    /**
     * Opens a date picker seeded from the construction-time year, month and day. These fields are
     * never updated, so the picker reopens at that date each time.
     */
    public void selectDateProses(View view){
        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker's month is zero-based. For example, month 0 and day 5 become "01" and
                // "05", giving "year-01-05".
                String paddedMonth = String.format("%02d", month + 1);
                String paddedDay = String.format("%02d", day);

                String date = year + "-" + paddedMonth + "-" + paddedDay;
                dateInput.setText(date);
            }
        }, year, month, day);
        // DatePickerDialog is its own click listener, so passing it keeps the normal onDateSet
        // call and only relabels the positive button "OK".
        datePicker.setButton(DialogInterface.BUTTON_POSITIVE, "OK", datePicker);
        datePicker.show();
    }

}
