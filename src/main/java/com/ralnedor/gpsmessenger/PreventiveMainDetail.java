/*
 * Shows one preventive maintenance record and lets the user either create it or complete it,
 * depending on the status extra read in onCreate. Status "1" puts the screen in entry mode: the
 * submit button reads "Save First" and calls saveFirst. Any other status shows the detail rows,
 * and the button calls submitUpdate. Status "2" also fetches the record through loadDetail.
 * Results from the employee lookup (request code 1) and the asset browser (request code 2) arrive
 * in onActivityResult and fill the PIC list and asset fields. picIds, assetCode, hour and minute
 * are shared state that the submit paths and pickers read later.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.location.CheckListActivity2;
import com.ralnedor.gpsmessenger.location.EmployeeLookup2Activity;
import com.ralnedor.gpsmessenger.location.PreventiveMainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds view references that are bound once in onCreate, so every method that touches them assumes
 * onCreate has already run.
 */
public class PreventiveMainDetail extends AppCompatActivity {

    /**
     * These calendar values are read once, when the activity object is built, so pickers start
     * from the moment the screen was created rather than the current moment.
     */
    private Calendar calendar = Calendar.getInstance();
    private int year = calendar.get(Calendar.YEAR);
    private int month = calendar.get(Calendar.MONTH);
    private int day = calendar.get(Calendar.DAY_OF_MONTH);
    /**
     * hour and minute are shared by both time pickers, so whichever picker was confirmed last sets
     * the time the next picker opens with.
     */
    private int hour = calendar.get(Calendar.HOUR_OF_DAY);
    private int minute = calendar.get(Calendar.MINUTE);

    private TimePickerDialog timePickerDialog;

    private String date = "" + year + "-" + String.format("%02d", month+1) + "-" + String.format("%02d", day);

    /**
     * Stays false until loadDetail reads the server flag. It is passed to the checklist and
     * decides whether the submit button is shown.
     */
    private boolean expired;

    private ErrorHandler dialogHelper;
    private AppController appController;
    private ApiRequester requestHelper;
    private Context context;

    String preventiveId, status;

    /**
     * IDs of the current persons in charge. They are rebuilt from the server in loadDetail or from
     * the lookup result in handleEmployeeResult, and submitUpdate joins them into the pic
     * parameter.
     */
    List<String> picIds = new ArrayList<>();

    private LinearLayout parentLayout;
    /**
     * Created in onCreate, before any activity result can be delivered, so handleEmployeeResult
     * always has an object to write into.
     */
    private EmployeeSelection selection = null;

    private TextView picText;
    private TextView assetNameText, inventoryNumberText, assetCategoryText, assetTypeText, assetBrandText, assetLocText;
    private TextView gateamText, lastServiceText, internalServiceText, createDateText;
    private EditText serviceDateInput, serviceStartInput, serviceFinishInput, noteInput, assetNameInput;

    private Button submitButton, checklistButton;
    private TableRow catatanRow, picRow, createRow, assetNameRow, assetNameInputRow;

    /**
     * assetCode is filled only by readAssetExtras after an asset is picked. assetKind comes from
     * the launching intent and is forwarded to the asset browser.
     */
    String assetCode, assetKind;

    /**
     * Stores the picked asset's header ID in assetCode as a side effect and returns the asset name
     * for the input field.
     */
    private String readAssetExtras(Intent data) {
        assetCode = data.getStringExtra(BrowseAssetActivity.EXTRA_ID_HEADER);
        return data.getStringExtra(BrowseAssetActivity.EXTRA_NAME);
    }

    /**
     * Replaces the PIC list with the lookup result rather than adding to it. The ID list drives
     * the loop and names are read by the same index, so both lists must be non-null and the name
     * list at least as long. For IDs A1, A2 and names X, Y the text is the two lines "A1 - X" and
     * "A2 - Y", and picIds becomes [A1, A2].
     */
    private String handleEmployeeResult(Intent data) {
        picIds.clear();
        selection.employeeIds = data.getStringArrayListExtra("EmployeeLookup2ActivityID");
        selection.employeeNames = data.getStringArrayListExtra("EmployeeLookup2ActivityName");
        String str = "";
        for (int index = 0; index < selection.employeeIds.size(); index++) {
            // A newline goes before every entry except the first, so no trailing line break is
            // left.
            if (str.length() > 0) str += "\n";
            str += selection.employeeIds.get(index) + " - " + selection.employeeNames.get(index);
            picIds.add(selection.employeeIds.get(index));
        }
        return str;
    }

    /**
     * Opens a 24-hour picker seeded with the given time. The chosen time is written to the start
     * field as H:M:00 without zero padding, so 9:05 becomes "9:5:00".
     */
    private void showStartTimePicker(int initialHour, int initialMinute) {
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                String clock = hour + ":" + minute + ":00";
                serviceStartInput.setText(clock);
                // Saving the picked time lets the next picker, start or finish, open at this time.
                PreventiveMainDetail.this.hour = hour;
                PreventiveMainDetail.this.minute = minute;
            }
        }, initialHour, initialMinute, true);
        timePickerDialog.show();
    }

    /**
     * Works like showStartTimePicker but writes to the finish field. It also overwrites the shared
     * hour and minute.
     */
    private void showFinishTimePicker(int initialHour, int initialMinute) {
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                String clock = hour + ":" + minute + ":00";
                serviceFinishInput.setText(clock);
                PreventiveMainDetail.this.hour = hour;
                PreventiveMainDetail.this.minute = minute;
            }
        }, initialHour, initialMinute, true);
        timePickerDialog.show();
    }


    public void AssignWithButtonOnClick(View view) {
        // Call for EmployeeLookup2Activity and pass a list of selected employee
        Intent i = new Intent(this, EmployeeLookup2Activity.class);
        // Passes the current PICs (loaded from the server or picked last) so the lookup shows them
        // ticked and its result keeps them.
        i.putStringArrayListExtra("LocationActivitySelectedGroupEmployee", new ArrayList<>(picIds));
        // Request code 1 routes the lookup result to handleEmployeeResult in onActivityResult.
        startActivityForResult(i, 1);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Opens the checklist for the given preventive ID with the current expired flag, which
     * reflects the server only after loadDetail has finished. It shares request code 1 with the
     * employee lookup, so onActivityResult handles both results in the same branch.
     */
    public void openCheckList(String value) {

        Intent i = new Intent(this, CheckListActivity2.class);
        // pass the selected preventive id
        i.putExtra("PreventiveMainActivitySelectedIDHeader", value);
        // getting selected status condition of preventive true/false
        i.putExtra("PreventiveMainDetailExpired", expired);
        startActivityForResult(i, 1);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Status "1" is entry mode: the checklist, note, PIC, created and asset name rows are hidden,
     * the asset name input is shown and the button reads "Save First". Any other value shows the
     * detail rows instead. The submit click handler later compares the label set here to choose
     * between saveFirst and submitUpdate. flag must not be null, since equals is called on it.
     */
    public void updateButtonsForStatus(String flag) {

        if (flag.equals("1")) {
            checklistButton.setVisibility(View.GONE);
            catatanRow.setVisibility(View.GONE);
            picRow.setVisibility(View.GONE);
            createRow.setVisibility(View.GONE);
            assetNameRow.setVisibility(View.GONE);

            assetNameInputRow.setVisibility(View.VISIBLE);
            submitButton.setText("Save First");

        } else {
            checklistButton.setVisibility(View.VISIBLE);
            catatanRow.setVisibility(View.VISIBLE);
            picRow.setVisibility(View.VISIBLE);
            createRow.setVisibility(View.VISIBLE);
            assetNameRow.setVisibility(View.VISIBLE);

            assetNameInputRow.setVisibility(View.GONE);
            submitButton.setText("Submit");

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries the employee lookup. A cancelled lookup leaves the PIC text and
        // picIds unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                picText.setText(handleEmployeeResult(data));
            }
            // pass data for browse asset activity
        } else if (requestCode == 2) {
            // Fills the asset name input and each asset detail field from the browser's extras.
            // readAssetExtras also stores assetCode for saveFirst.
            if (resultCode == RESULT_OK) {
                assetNameInput.setText(readAssetExtras(data));
                inventoryNumberText.setText(data.getStringExtra(BrowseAssetActivity.EXTRA_INV));
                assetCategoryText.setText(data.getStringExtra(BrowseAssetActivity.EXTRA_CATEGORY));
                assetTypeText.setText(data.getStringExtra(BrowseAssetActivity.EXTRA_TYPE));
                assetBrandText.setText(data.getStringExtra(BrowseAssetActivity.EXTRA_BRAND));
                assetLocText.setText(data.getStringExtra(BrowseAssetActivity.EXTRA_LOC));
                gateamText.setText(data.getStringExtra(BrowseAssetActivity.EXTRA_GATEAM));
                lastServiceText.setText(data.getStringExtra(BrowseAssetActivity.EXTRA_LAST_SERVICE));
                internalServiceText.setText(data.getStringExtra(BrowseAssetActivity.EXTRA_INTERVAL));
            }
        } else if (requestCode == 2 && resultCode == RESULT_CANCELED) {
            System.gc();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("InboxFragbackpress", "ini back");
        // Back always reports RESULT_OK, so the caller gets the same result code whether the user
        // saved or just left.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selection = new EmployeeSelection();

        setContentView(R.layout.activity_preventive_main_detail);
        setTitle("Preventive Detail");
        dialogHelper = new ErrorHandler(this);
        appController = AppController.getInstance();
        // The application context is used here for toasts, string lookups and the request helper.
        context = appController.getApplicationContext();

        // PIC TextView
        picText = findViewById(R.id.prev_main_pic_TextView);
        // Preventive Main Detail TextView
        assetNameText = findViewById(R.id.assetname_TextView);
        inventoryNumberText = findViewById(R.id.noinventaris_TextView);
        assetCategoryText = findViewById(R.id.assetkategori_TextView);
        assetTypeText = findViewById(R.id.assettype_TextView);
        assetBrandText = findViewById(R.id.assetbrand_TextView);
        assetLocText = findViewById(R.id.assetloc_TextView);
        gateamText = findViewById(R.id.gateam_TextView);
        lastServiceText = findViewById(R.id.dLastService_TextView);
        internalServiceText = findViewById(R.id.InternalService_TextView);
        createDateText = findViewById(R.id.createDate_TextView);
        serviceDateInput = findViewById(R.id.ServiceDate_TextView);
        serviceStartInput = findViewById(R.id.ServiceTimeStart_TextView);
        serviceFinishInput = findViewById(R.id.ServiceTimeFinish_TextView);
        noteInput = findViewById(R.id.Note_EditText);
        assetNameInput = findViewById(R.id.assetname_EditText);
        //Button
        submitButton = findViewById(R.id.btn_submit_prev_main);
        Button btnEmployeeLookup2 = findViewById(R.id.btnpic);
        checklistButton = findViewById(R.id.btnChecklist);
        ImageButton serviceDate = findViewById(R.id.btn_service_seldate);

        // Table row being for condition by status
        catatanRow = findViewById(R.id.rowcatatan);
        picRow = findViewById(R.id.rowpic);
        createRow = findViewById(R.id.rowcreate);
        assetNameRow = findViewById(R.id.rowassetname);
        assetNameInputRow = findViewById(R.id.rowassetnameinput);

        // getting preventive id, status and jenis passed as extras
        Intent intent = getIntent();
        // All three extras come from PreventiveMainActivity. status must be present because
        // updateButtonsForStatus and the check at the end of onCreate both call equals on it.
        preventiveId = intent.getStringExtra(PreventiveMainActivity.postExtraKey);
        status = intent.getStringExtra(PreventiveMainActivity.formExtraKey);
        assetKind = intent.getStringExtra(PreventiveMainActivity.jenisExtraKey);

        // Must run after the rows and buttons above are bound, since it changes their visibility
        // and the submit label.
        updateButtonsForStatus(status);


        // helper to set parent for layout while request data
        parentLayout = findViewById(R.id.linear_parent_preventive_main_detail);
        requestHelper = new ApiRequester(context, this, parentLayout);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label set by updateButtonsForStatus decides the action. "Submit" sends the
                // update for the existing record, and any other label saves a new record from the
                // typed asset name.
                if (submitButton.getText().toString().equals("Submit")) {
                    submitUpdate(preventiveId, serviceDateInput.getText().toString(), serviceStartInput.getText().toString(), serviceFinishInput.getText().toString(), noteInput.getText().toString());
                } else {
                    saveFirst(assetNameInput.getText().toString(), serviceDateInput.getText().toString(), serviceStartInput.getText().toString(), serviceFinishInput.getText().toString());
                }
            }
        });

        serviceStartInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the shared hour and minute, so the picker opens at the last time chosen
                // in either field, or at the creation time if none has been chosen.
                showStartTimePicker(hour, minute);
            }
        });

        serviceFinishInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFinishTimePicker(hour, minute);
            }
        });

        // Opencheck list to fill form of check value
        checklistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCheckList(preventiveId);

            }
        });

        // Only status "2" loads an existing record from the server. Other statuses start with
        // empty fields.
        if (status.equals("2")) {
            loadDetail(preventiveId);
        }
    }

    /**
     * Posts the id to the "detail_prev_main" endpoint. On code 0 it fills every detail field,
     * rebuilds the PIC text and picIds from the pic array, and shows the submit button only when
     * expired is true. Any other code shows the server message as a toast, and a JSON parse error
     * goes to handleJsonError.
     */
    public void loadDetail(final String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);

        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("detail_prev_main");
        progressDialog.setMessage(context.getString(R.string.load_data));

        requestHelper.request(true, "detail_prev_main", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                // The dialog is hidden before parsing, so it goes away on both the success and the
                // error paths.
                progressDialog.hide();

                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code == 0) {
                        JSONObject result = json.getJSONObject("data");
                        expired = result.getBoolean("expired");
                        JSONArray details = result.getJSONArray("detail");
                        JSONArray pics = result.getJSONArray("pic");
                        // Each detail entry overwrites the same views, so with several entries
                        // only the last one stays on screen.
                        for (int index = 0; index < details.length(); index++) {
                            JSONObject detail = details.getJSONObject(index);
                            assetNameText.setText(detail.getString("assetname"));
                            inventoryNumberText.setText(detail.getString("noinv"));
                            assetCategoryText.setText(detail.getString("assetcat"));
                            assetTypeText.setText(detail.getString("assettype"));
                            assetBrandText.setText(detail.getString("assetbrand"));
                            assetLocText.setText(detail.getString("assetloc"));
                            gateamText.setText(detail.getString("gateam"));
                            lastServiceText.setText(detail.getString("dLastService"));
                            // A JSON null read with getString comes back as the text "null", which
                            // is blanked here. An interval of 3 with a null package shows "3 ".
                            String iInterval = detail.getString("iInterval").equals("null") ? "" : detail.getString("iInterval");
                            String paket = detail.getString("Paket").equals("null") ? "" : detail.getString("Paket");
                            internalServiceText.setText(iInterval + " " + paket);
                            createDateText.setText(detail.getString("tCreated") + " " + detail.getString("cCreatedBy") + " - " + detail.getString("vName"));
                            serviceDateInput.setText(detail.getString("dService"));
                            serviceStartInput.setText(detail.getString("tService1"));
                            serviceFinishInput.setText(detail.getString("tService2"));
                            noteInput.setText(detail.getString("vCatatan"));
                        }

                        // Cleared first, so the server list replaces any PIC picked earlier
                        // instead of adding to it.
                        picIds.clear();
                        String str = "";
                        for (int index = 0; index < pics.length(); index++) {
                            if (str.length() > 0) str += "\n";
                            str += pics.getJSONObject(index).getString("vPic") + " - " + pics.getJSONObject(index).getString("vName");
                            picIds.add(pics.getJSONObject(index).getString("vPic"));
                        }
                        picText.setText(str);

                        // Submit stays hidden unless the server marks the record expired.
                        if (!expired) submitButton.setVisibility(View.GONE);
                        else submitButton.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    requestHelper.handleJsonError(e);
                }
            }
        });
    }

    /**
     * Sends the new record to "savefirst_prev". The id parameter is assetCode, a dash and the
     * typed name. If no asset has been picked, assetCode is still null and string concatenation
     * sends the text "null - name". On code 0 a dialog thanks the user, and its OK button returns
     * RESULT_OK and closes the screen.
     */
    public void saveFirst(String assetName, String date, String timeStart, String timeFinish) {
        final Map<String, String> params = new HashMap<>();
        params.put("id", assetCode + " - " + assetName);
        params.put("servicedate", date);
        params.put("servicestart", timeStart);
        params.put("servicefinish", timeFinish);

        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("savefirst_prev");
        progressDialog.setMessage(context.getString(R.string.load_data));

        requestHelper.request(true, "savefirst_prev", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                progressDialog.hide();

                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code == 0) {
                        // Reading data here means a success response without a data object falls
                        // into the JSONException handler instead of showing the success dialog.
                        json.getJSONObject("data");
                        // Message upon success
                        new AlertDialog.Builder(PreventiveMainDetail.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getResources().getString(R.string.msg_sent))
                                .setMessage(getResources().getString(R.string.thank_you))
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // return to the calling activity
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    requestHelper.handleJsonError(e);
                }
            }
        });

    }

    /**
     * Joins picIds into a comma list, so [7, 9] becomes "7,9" and an empty list sends an empty pic
     * value. It then posts that list with the id, date, times and note to "update_submit". Success
     * and failure are handled as in saveFirst.
     */
    public void submitUpdate(String id, String date, String timeStart, String timeFinish, String note) {
        final Map<String, String> params = new HashMap<>();
        // join the selected PIC ids with commas
        Object[] pic = picIds.toArray();
        String str = "";
        for (int index = 0; index < pic.length; index++) {
            // A comma goes before every ID except the first.
            str += (str.length() > 0 ? "," : "") + picIds.get(index);
        }
        params.put("id", id);
        params.put("servicedate", date);
        params.put("servicestart", timeStart);
        params.put("servicefinish", timeFinish);
        params.put("note", note);
        params.put("pic", str);

        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("update_submit");
        progressDialog.setMessage(context.getString(R.string.load_data));

        requestHelper.request(true, "update_submit", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                progressDialog.hide();

                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code == 0) {
                        json.getJSONObject("data");
                        // Message upon success
                        new AlertDialog.Builder(PreventiveMainDetail.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getResources().getString(R.string.msg_sent))
                                .setMessage(getResources().getString(R.string.thank_you))
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // return to the calling activity
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    requestHelper.handleJsonError(e);
                }
            }
        });
    }

    // open the asset browser to pick an asset
    public void selectDataAsset(View view) {
        // assetKind from the launching intent is forwarded under its own key, and the pick comes
        // back on request code 2.
        Intent i = new Intent(this, BrowseAssetActivity.class);
        i.putExtra("PreventiveMainDetailJenis", assetKind);
        startActivityForResult(i, 2);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Opens at the date the activity was created. Picking writes the year, then the month and day
     * padded to two digits, so month index 0 and day 5 give "-01-05" after the year. The chosen
     * date is not stored back into year, month and day.
     */
    public void selectDatePrev(View view) {
        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                String date = "" + selectedYear + "-" + String.format("%02d", selectedMonth + 1) + "-" + String.format("%02d", selectedDay);
                serviceDateInput.setText(date);
            }
        }, year, month, day);

        // The dialog is itself a click listener, so its own OK handling still reports the chosen
        // date through onDateSet.
        datePicker.setButton(DialogInterface.BUTTON_POSITIVE, "OK", datePicker);
        datePicker.show();
    }

    /**
     * Holds the last lookup result. IDs and names are parallel lists matched by index.
     */
    private class EmployeeSelection {
        public ArrayList<String> employeeIds;
        public ArrayList<String> employeeNames;
    }

}
