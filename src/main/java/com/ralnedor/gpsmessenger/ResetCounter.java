/*
 * Shows one employee's details and lets an admin act on that employee: send a reset-counter or OTP
 * request, or update the personal email. The employee's nip and name are static values that must
 * be set through the setters before the activity starts; onCreate displays them and every request
 * sends nip. onCreate wires the views and the ApiRequester, then calls loadEmployeeDetail, and
 * pull-to-refresh repeats that call. AdminMenu.getAction() picks both the title and the submit
 * endpoint. Each network call shows a progress dialog, dismisses it in the callback, treats JSON
 * code 0 as success and otherwise toasts the server message.
 */
package com.ralnedor.gpsmessenger;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetCounter extends AppCompatActivity {
    /**
     * Static, so they are shared by every instance and survive between launches; the getters
     * return null until a setter has run.
     */
    public static String
        nip,
        employeeName,
        secretKey,
        HEX_DIGITS = "0123456789abcdef";
    private ApiRequester apiClient;
    private AppController appController;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout parentLayout;
    private Context context;
    private ErrorHandler progressDialogHelper;
    private TextView
        nameView,
        nipView,
        phoneView,
        versionView,
        simView,
        fcmView;
    /**
     * Filled from the detail response and used only as the email dialog's initial text, so it
     * stays empty if the detail load fails or has not finished.
     */
    private String personalEmail = "";
    private TableLayout historyTable;

    /**
     * Appends one bordered row to the end of historyTable with three cells in the order number,
     * time, type; each value goes through valueOrDash, so a missing value shows as a dash.
     */
    private void addHistoryRow(String number, String time, String type){
        // Width 0 with weight 1f makes the three cells share the row width equally, one third
        // each.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        TableRow tableRow = new TableRow(this);
        tableRow.setPadding(5,5,5,5);
        tableRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_isi_table));
        TextView t = new TextView(this);
        t.setText(valueOrDash(number));
        t.setTextColor(Color.DKGRAY);
        t.setGravity(Gravity.CENTER_HORIZONTAL);
        t.setLayoutParams(layoutParams);
        tableRow.addView(t);
        t = new TextView(this);
        t.setText(valueOrDash(time));
        t.setTextColor(Color.DKGRAY);
        t.setGravity(Gravity.CENTER_HORIZONTAL);
        t.setLayoutParams(layoutParams);
        tableRow.addView(t);
        t = new TextView(this);
        t.setText(valueOrDash(type));
        t.setTextColor(Color.DKGRAY);
        t.setGravity(Gravity.CENTER_HORIZONTAL);
        t.setLayoutParams(layoutParams);
        tableRow.addView(t);
        historyTable.addView(tableRow);
    }

    /**
     * Common exit path for back, the up arrow, the clear handler and a successful submit; it
     * requests garbage collection, then finishes.
     */
    private void closeScreen() {
        System.gc();
        finish();
    }

    /**
     * Posts nip to the detail endpoint and, on code 0, fills the phone, version, SIM and FCM
     * fields and appends one history row per entry. A missing key makes getString throw
     * JSONException, which goes to handleJsonError; fields set before the failing key keep their
     * new text.
     */
    private void loadEmployeeDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("nip", getNip());

        final ProgressDialog progressDialog = progressDialogHelper.createProgressDialog("DETAIL_EMPLOYEE");
        progressDialog.show();

        apiClient.request(true, "gpsmsg-detail-employee", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String result) {
                progressDialog.dismiss();

                try {
                    JSONObject responseBody = new JSONObject(result);
                    // Any code other than 0 shows the server's message and leaves the fields as
                    // they were.
                    if (responseBody.getInt("code") == 0 ){
                        JSONObject dataObject = responseBody.getJSONObject("data");
                        phoneView.setText(valueOrDash(dataObject.getString("hp")));
                        versionView.setText(valueOrDash(dataObject.getString("version")));
                        simView.setText(valueOrDash(dataObject.getString("sim")));
                        fcmView.setText(valueOrDash(dataObject.getString("fcm")));
                        JSONArray historyArray = dataObject.getJSONArray("history");
                        // Kept so emailForm can prefill its input.
                        personalEmail = dataObject.getString("personalEmail");

                        JSONObject historyObject;
                        historyTable.removeAllViews();
                        // Rows are added in the order the server sends them; an empty array adds
                        // none.
                        for(int i=0; i<historyArray.length(); i++){
                            historyObject = historyArray.getJSONObject(i);
                            addHistoryRow(
                                historyObject.getString("hp"),
                                historyObject.getString("date"),
                                historyObject.getString("flag")
                            );
                        }
                    } else {
                        Toast.makeText(getBaseContext(), responseBody.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    public static String getEmployeeName() {
        return employeeName;
    }
    public static String getNip() {
        return nip;
    }

    /**
     * Returns " - " for null, for empty text and for the four-character text null; any other text
     * is returned unchanged, e.g. "0812" stays "0812".
     */
    private String valueOrDash(String value){
        return (value == null || value.isEmpty() || "null".equals(value)) ? " - " : value;
    }
    /**
     * Chooses the endpoint from the AdminMenu action, posts nip with device "2", and closes the
     * screen on code 0. Only the OTP branch uses the OTP endpoint; RESET and every other action
     * use the reset endpoint. Both are compared ignoring case, as onCreate does for the title.
     */
    private void submitReset(){
        String apiName;
        if("RESET".equalsIgnoreCase(AdminMenu.getAction())){
            apiName = "gpsmsg-reset-counter";
        } else if ("OTP".equalsIgnoreCase(AdminMenu.getAction())) {
            apiName = "gpsmsg-send-otp";
        } else {
            apiName = "gpsmsg-reset-counter";
        }

        Map<String, String> postBody = new HashMap<>();
        postBody.put("nip", getNip());
        postBody.put("device", "2");

        final ProgressDialog progressDialog = progressDialogHelper.createProgressDialog("RESET_COUNTER");
        progressDialog.show();
        apiClient.request(true, apiName, postBody, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String result) {
                progressDialog.dismiss();
                try {
                    JSONObject responseBody = new JSONObject(result);
                    if (responseBody.getInt("code") == 0){
                        // finish() only schedules the close, so the toast below still runs and
                        // shows the server message on success as well as on failure.
                        closeScreen();
                    }
                    Toast.makeText(context, responseBody.getString("message"), Toast.LENGTH_LONG).show();

                } catch (JSONException je) {
                    apiClient.handleJsonError(je);
                }
            }
        });
    }

    /**
     * Must be called before the activity starts, because onCreate shows this name and
     * prosesResetCounter refuses to submit while it is null.
     */
    public static void setEmployeeName(String name){
        employeeName = name;
    }
    /**
     * Must be called before the activity starts, because every request sends this value.
     */
    public static void setNip(String num) { nip = num; }


    /**
     * Takes a View so its signature matches an Android onClick handler; it only closes the screen.
     */
    public void clearResetCounter(View view) {
        closeScreen();
    }

    /**
     * Opens a dialog whose email input is prefilled from personalEmail and checked on every
     * keystroke; OK posts nip and the address to the update-email endpoint.
     */
    public void emailForm(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update Email");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        input.setText(this.personalEmail);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String email = input.getText().toString();
                Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(email);
                if( s.length()>0 && !matcher.matches()) {
                    input.setError("Invalid Email");
                } else {
                    input.setError(null);
                }
            }
        } );
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String email = input.getText().toString();
                Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(email);

                // An empty or non-matching address stops here with a short toast and no request is
                // sent.
                if (matcher.matches() && email.length()>0) {
                    // update email
                    Map<String, String> params = new HashMap<>();
                    params.put("nip", getNip());
                    params.put("email", email);

                    final ProgressDialog progressDialog = progressDialogHelper.createProgressDialog("DETAIL_EMPLOYEE");
                    progressDialog.show();
                    apiClient.request(true, "gpsmsg-update-email", params, new ApiRequester.ResponseCallback() {
                        @Override
                        public void onResult(String result) {
                            progressDialog.dismiss();
                            try {
                                JSONObject responseBody = new JSONObject(result);
                                if (responseBody.getInt("code") == 0 ){
                                    dialog.cancel();
                                }
                                // The server message is toasted for both success and failure
                                // codes.
                                Toast.makeText(getBaseContext(), responseBody.getString("message"), Toast.LENGTH_LONG).show();

                            } catch (JSONException e) {
                                apiClient.handleJsonError(e);
                            }
                        }
                    });
                } else  {
                    Toast.makeText(getApplicationContext(), "Invalid email address", Toast.LENGTH_SHORT).show();
                }

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }
    /**
     * Order matters: context, progressDialogHelper and parentLayout must be assigned before the
     * ApiRequester is built, and both must exist before loadEmployeeDetail runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_counter);

        // getAction() must not be null here; any action other than RESET or OTP keeps the default
        // title.
        if(AdminMenu.getAction().equalsIgnoreCase("RESET")){
            setTitle("Reset Counter");
        } else if (AdminMenu.getAction().equalsIgnoreCase("OTP")){
            setTitle(getResources().getString(R.string.send_otp));
        }

        context = this;
        appController = AppController.getInstance();
        appController.getUserId(this);
        progressDialogHelper = new ErrorHandler(this);
        parentLayout = findViewById(R.id.linear_parent_counter);

        nameView = findViewById(R.id.txt_get_nama);
        nipView = findViewById(R.id.txt_get_nip);
        phoneView = findViewById(R.id.txt_get_hp);
        versionView = findViewById(R.id.txt_get_version);
        simView = findViewById(R.id.txt_get_sim);
        fcmView = findViewById(R.id.txt_get_fcm);
        historyTable = findViewById(R.id.tbl_history);
        Button submitBtn = findViewById(R.id.btn_proses_reset);

        /* RefreshLayout actions */
        refreshLayout = findViewById(R.id.refresh_detail);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turns the swipe spinner off at once; the progress dialog from loadEmployeeDetail
                // shows the loading instead.
                refreshLayout.setRefreshing(false);
                loadEmployeeDetail();
            }
        });

        /* Set UI's */
        nameView.setText(getEmployeeName());
        // Shows the static nip set before launch; it is not read from the detail response.
        nipView.setText(getNip());

        /* Initialize a http requester */
        apiClient = new ApiRequester(this.context, this, this.parentLayout);

        // Initial load; later loads come only from pull-to-refresh.
        loadEmployeeDetail();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // android.R.id.home is the action bar's up arrow, which closes the screen like back does.
        if(item.getItemId() == android.R.id.home ) {
            closeScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Submits only when both static values are set; otherwise it toasts and sends nothing.
     */
    public void prosesResetCounter(View view) {
        if(getNip() != null && getEmployeeName() != null) {
            submitReset();
        } else {
            Toast.makeText(context, "No selected Employee", Toast.LENGTH_LONG).show();
        }
    }

}
