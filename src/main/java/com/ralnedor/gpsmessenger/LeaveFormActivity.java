/*
 * Shows a leave request form, either blank for a new request or filled from a JSON record passed
 * in the intent. Intent extras set the title, whether approve and reject buttons appear, the list
 * of leave types for the spinner, and the optional existing record. Typing a quantity or picking a
 * start date calls fetchLastLeave, which asks the server for the last leave day and writes it into
 * its field. Save validates the fields, confirms, and posts to "gpsmsg-cuti-input". Approve and
 * reject confirm, then post to "gpsmsg-cuti-process-approve". On a success code, both finish the
 * activity.
 */
package com.ralnedor.gpsmessenger;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveFormActivity extends AppCompatActivity {
    private AppController appController;
    private ApiRequester apiClient;
    private Context context;
    private ErrorHandler progressHelper;
    private EditText nameField;
    private EditText fillingEdit;
    private EditText dateEdit;
    private EditText qtyEdit;
    private EditText descEdit;
    private EditText lastDateEdit;
    private EditText durationEdit;
    private EditText directEdit;
    private EditText indirectEdit;
    private Button saveButton;
    private Button approveButton;
    private Button rejectButton;
    private Spinner typeSpinner;
    private LinearLayout formParent;
    private ImageButton dateButton;
    private JSONArray leaveTypes;
    private JSONObject selectedLeave;
    private boolean needApproval;
    private ArrayList<String> typeNames;
    /**
     * Captured once when the activity object is built. year, month and day are the picker's
     * starting date, and today is the reference for request dates and durations.
     */
    private Calendar calendar;
    private int year, month, day;
    private String today;

    public LeaveFormActivity(){
        typeNames = new ArrayList<String>();
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence the +1. Month index 0 and day 5 give "-01-05",
        // matching the yyyy-MM-dd pattern used by daysBetween.
        today = year + "-" + String.format("%02d", month+1) + "-" + String.format("%02d", day);
    }

    /**
     * approved is 1 for approve and 0 for reject; the value is sent to the server as is.
     * selectedLeave is set only when the intent carries data_cuti.
     */
    private void confirmProcess(final int approved){
        try {
            // The id is read before the dialog opens, so a record without "id" shows a toast and
            // no dialog appears.
            final String idLeave = selectedLeave.getString("id");
            String updateType;
            if(approved == 1){
                updateType = getResources().getString(R.string.approve_sel);
            }else{
                updateType = getResources().getString(R.string.reject_sel);
            }
            new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.confirm))
                .setMessage(getResources().getString(R.string.appr_conf)+" "+updateType+" ? ")
                .setPositiveButton(updateType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        processApproval(approved, idLeave);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .show();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the record id and the 1 or 0 decision. On code 0 the activity finishes. The server
     * message is toasted on success and failure alike; it uses the application context, so it can
     * still show after the activity has closed.
     */
    private void processApproval(int appr, String idLeave){
        Map<String, String> params = new HashMap<>();
        params.put("id_cuti", idLeave);
        params.put("appr", String.valueOf(appr));

        final ProgressDialog dialog = progressHelper.createProgressDialog("gpsmsg-cuti-process-approve");
        dialog.setMessage(context.getString(R.string.load_data));
        dialog.show();

        apiClient.request(true, "gpsmsg-cuti-process-approve", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String result) {
                if (!isDestroyed()) dialog.dismiss();
                try {
                    JSONObject response = new JSONObject(result);
                    if(response.getInt("code") == 0){
                        onBackPressed();
                    }
                    Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    /**
     * Returns whole days from today to selectedDate. Both strings are parsed with the same
     * yyyy-MM-dd pattern and default time zone, and the millisecond difference is divided by
     * 86,400,000, truncating toward zero. Example: a date three days ahead gives 259,200,000 /
     * 86,400,000 = 3. A parse failure toasts and returns 0.
     */
    private int daysBetween(String selectedDate){
        int diffDate = 0;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        try{
            Date todayDate = f.parse(today);
            Date endDate = f.parse(selectedDate);
            diffDate = (int) ((endDate.getTime() - todayDate.getTime()) / (1000 * 60 * 60 * 24));
        }catch (ParseException e){
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return diffDate;
    }

    /**
     * Maps a spinner position to the type's id. Spinner items are added in the same order as
     * leaveTypes, so positions line up. Any JSONException, such as a position outside the array,
     * returns "".
     */
    private String getLeaveTypeId(int position){
        String id = "";
        try {
            id = leaveTypes.getJSONObject(position).getString("id");
        } catch (JSONException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Called on every edit of the quantity field and on each picked date. Asks the server for the
     * last leave day, but only when both the quantity and the start date are set.
     */
    private void fetchLastLeave(String qty) {
        try {
            // qty arrives as the raw field text. It is parsed only to check the value, and the
            // text itself is what gets sent as "lama".
            float postQty = Float.parseFloat(qty);
            String selectedDate = dateEdit.getText().toString();
            // A quantity of 0 or less, or no start date yet, sets the last date to "0" without a
            // request. Float.parseFloat accepts "NaN", but NaN > 0 is false, so it takes this
            // branch too.
            if (postQty > 0 && !selectedDate.isEmpty() && selectedDate != null) {
                Map<String, String> params = new HashMap<>();
                params.put("lama", qty);
                params.put("dcuti", selectedDate);
                apiClient.request(true, "gpsmsg-cuti-last", params, new ApiRequester.ResponseCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject response = new JSONObject(result);
                            if (response.getInt("code") == 0) {
                                // On code 0, "data" is written as the last leave day. Any other
                                // code leaves the field unchanged and toasts the message.
                                lastDateEdit.setText(response.getString("data"));
                            } else {
                                Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            apiClient.handleJsonError(e);
                        }
                    }
                });
            } else {
                lastDateEdit.setText("0");
            }
        } catch (NumberFormatException n) {
            // Text that is not a number, including an empty field, is replaced with "0", with the
            // cursor after it. That change fires the text watcher again, so this method runs once
            // more with "0".
            qtyEdit.setText("0");
            qtyEdit.setSelection(1);
            // This direct call runs with "0" too. The quantity fails the > 0 check, so it only
            // sets the last date to "0".
            fetchLastLeave("0");
        }
    }

    /**
     * Sends the request date, start date, quantity, description and type id. String.valueOf turns
     * a float quantity of 2 into "2.0". On code 0 the activity finishes, and the server message is
     * toasted either way.
     */
    private void submitLeave(final String dRequest, String dCuti, float duration, String desc, String leaveType){
        Map<String, String> params = new HashMap<>();
        params.put("drequest", dRequest);
        params.put("dcuti", dCuti);
        params.put("lama", String.valueOf(duration));
        params.put("jenis", leaveType);
        params.put("keterangan", desc);

        final ProgressDialog dialog = progressHelper.createProgressDialog("gpsmsg-cuti-input");
        dialog.setMessage(context.getString(R.string.load_data));
        dialog.show();

        apiClient.request(true, "gpsmsg-cuti-input", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String result) {
                if (!isDestroyed()) dialog.dismiss();
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.getInt("code") == 0) {
                        onBackPressed();
                    }
                    Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    public void apprLeaveProcess(View view){
        confirmProcess(1);
    }

    @Override
    public void onBackPressed(){
        System.gc();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_form);
        // title_cuti and need_appr come from the caller. A missing need_appr counts as false,
        // which hides the approve and reject buttons.
        setTitle(getIntent().getStringExtra("title_cuti"));
        needApproval = getIntent().getBooleanExtra("need_appr", false);
        nameField = findViewById(R.id.edit_leave_name);
        formParent = findViewById(R.id.leave_form_parent);
        fillingEdit = findViewById(R.id.edit_leave_filling);
        dateEdit = findViewById(R.id.edit_leave_date);
        dateButton = findViewById(R.id.btn_leave_seldate);
        qtyEdit = findViewById(R.id.edit_leave_qty);
        descEdit = findViewById(R.id.edit_leave_desc);
        typeSpinner = findViewById(R.id.spin_leave_type);
        lastDateEdit = findViewById(R.id.edit_leave_last);
        durationEdit = findViewById(R.id.edit_leave_duration);
        directEdit = findViewById(R.id.edit_leave_direct);
        indirectEdit = findViewById(R.id.edit_leave_indirect);
        saveButton = findViewById(R.id.btn_save_leave);
        approveButton = findViewById(R.id.btn_appr_leave);
        rejectButton = findViewById(R.id.btn_reject_leave);

        appController = AppController.getInstance();
        context = appController.getApplicationContext();

        progressHelper = new ErrorHandler(this);
        apiClient = new ApiRequester(context, this, formParent);

        // A new request is filed with today's date. For an existing record this value is replaced
        // by its "drequest" below.
        String selectedDate = today;
        fillingEdit.setText(selectedDate);

        String leaveTypeStr = getIntent().getStringExtra("jenis_cuti");
        String leaveStr = getIntent().getStringExtra("data_cuti");
        try {
            boolean editable = true;
            String selectedTypeId = "";

            // data_cuti holds an existing record. Its fields fill the form, and selectedTypeId
            // later picks the matching spinner entry.
            if (leaveStr != null) {
                selectedLeave = new JSONObject(leaveStr);
                nameField.setText(selectedLeave.getString("cNip") + " | " + selectedLeave.getString("vName"));
                fillingEdit.setText(selectedLeave.getString("drequest"));
                dateEdit.setText(selectedLeave.getString("dDate"));
                qtyEdit.setText(selectedLeave.getString("nCuti"));
                descEdit.setText(selectedLeave.getString("desc"));
                lastDateEdit.setText(selectedLeave.getString("last_date"));
                durationEdit.setText(selectedLeave.getString("durasi"));
                directEdit.setText(selectedLeave.getString("app_superior") + "\n" + selectedLeave.getString("dapp_superior"));
                indirectEdit.setText(selectedLeave.getString("app_indirect") + "\n" + selectedLeave.getString("dapp_indirect"));
                selectedTypeId = selectedLeave.getString("jenis");
                String editStr = selectedLeave.getString("edit");
                // The form stays editable only when "edit" parses to 1. "0" or an empty string
                // makes it read-only.
                int isEdited = !editStr.isEmpty() ? Integer.parseInt(editStr) : 0;
                editable = isEdited == 1;
            } else {
                // A new request is always editable and shows the signed-in user's id and name from
                // AppController.
                nameField.setText(appController.getUserId(context) + " | " + appController.getUserName(context));
            }

            int visibility = editable ? View.VISIBLE : View.INVISIBLE;
            // Approver fields show only on a read-only record. An editable form hides them and
            // shows the date button and save button instead.
            directEdit.setVisibility(!editable ? View.VISIBLE : View.INVISIBLE);
            indirectEdit.setVisibility(!editable ? View.VISIBLE : View.INVISIBLE);
            dateButton.setVisibility(visibility);
            qtyEdit.setEnabled(editable);
            descEdit.setEnabled(editable);
            typeSpinner.setEnabled(editable);
            saveButton.setVisibility(visibility);
            // Approve and reject depend only on need_appr, so they can show on an editable form
            // too.
            approveButton.setVisibility(needApproval ? View.VISIBLE : View.GONE);
            rejectButton.setVisibility(needApproval ? View.VISIBLE : View.GONE);

            // Parsed after the record fields. A JSONException in any earlier step skips this,
            // leaving the spinner without items and the save id lookup returning "".
            leaveTypes = new JSONArray(leaveTypeStr);
            int x = 0;
            int selectedIndex = 0;
            while (x < leaveTypes.length()) {
                JSONObject leaveData = leaveTypes.getJSONObject(x);
                String leaveName = leaveData.getString("name");
                String leaveId = leaveData.getString("id");

                // Type ids are matched without regard to case. The last matching entry wins, and
                // with no match the first type stays selected.
                if (selectedTypeId.equalsIgnoreCase(leaveId)) {
                    selectedIndex = x;
                }
                typeNames.add(leaveName);
                x++;
            }
            ArrayAdapter<String> spinAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner_dropdown, typeNames);
            spinAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
            typeSpinner.setAdapter(spinAdapter);
            typeSpinner.setSelection(selectedIndex);
        } catch (JSONException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // The watcher is added only after the stored quantity is set above. Filling the form
        // therefore does not fetch, and the stored "last_date" is kept until the user edits the
        // quantity.
        qtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires on every change of the text, so each keystroke can send its own request.
                fetchLastLeave(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Reuses the report menu but hides its search item, so only the home action stays useful
        // here.
        getMenuInflater().inflate(R.menu.menu_report, menu);
        MenuItem search = menu.findItem(R.id.action_search);
        search.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == android.R.id.home){
            System.gc();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void rejectLeaveProcess(View view){
        confirmProcess(0);
    }

    /**
     * Reads every field, checks them, and opens a confirmation dialog. Only the positive button
     * calls submitLeave. An empty quantity counts as 0 and fails the check below.
     */
    public void saveLeaveProcess(View view){
        try {
            String dRequest = fillingEdit.getText().toString();
            String dCuti = dateEdit.getText().toString();
            String nQty = qtyEdit.getText().toString();
            float qty = 0;
            if(!(nQty == null) && !nQty.isEmpty()){
                qty = Float.parseFloat(nQty);
            }
            String desc = descEdit.getText().toString();
            String leaveId = getLeaveTypeId(typeSpinner.getSelectedItemPosition());

            // Every field is required and the quantity must be above 0. getLeaveTypeId returns ""
            // when no type can be read.
            if(dRequest.isEmpty() || dCuti.isEmpty() || !(qty > 0) || desc.isEmpty() || leaveId.isEmpty()){
                Toast.makeText(context, getResources().getString(R.string.required_field), Toast.LENGTH_SHORT).show();
            }else{
                final float qtyParam = qty;
                new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getResources().getString(R.string.confirm))
                    .setMessage(getResources().getString(R.string.appr_conf)+" "+getResources().getString(R.string.save_txt)+" ? ")
                    .setPositiveButton(getResources().getString(R.string.save_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            submitLeave(dRequest, dCuti, qtyParam, desc, leaveId);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    })
                    .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void selectDate(View view){
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                // The picker's month is zero-based, hence the +1. The yyyy-MM-dd text matches what
                // daysBetween parses and what the server receives as "dcuti".
                String dateStr = selectedYear + "-" + String.format("%02d",selectedMonth+1) + "-" + String.format("%02d", selectedDay);
                int duration = daysBetween(dateStr);
                dateEdit.setText(dateStr);
                // Duration is today-to-start days as computed by daysBetween. The date is set
                // before fetchLastLeave, which reads it from dateEdit.
                durationEdit.setText(String.valueOf(duration));
                fetchLastLeave(qtyEdit.getText().toString());
            }
        };
        DatePickerDialog datePicker = new DatePickerDialog(this, dateListener, year, month, day);
        // Only the positive button's label changes to "OK". The dialog itself stays its click
        // listener, so pressing it still delivers the date to dateListener.
        datePicker.setButton(DialogInterface.BUTTON_POSITIVE, "OK", datePicker);
        // Days before the current moment cannot be picked, so the duration is normally 0 or more.
        datePicker.getDatePicker().setMinDate(new Date().getTime());
        datePicker.show();
    }
}
