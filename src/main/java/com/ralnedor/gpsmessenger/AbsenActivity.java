/*
 * Shows a month of clock-in and clock-out records for the signed-in user or for a chosen employee.
 * On start it fills the month and year spinners and builds a sorted list of "name - nip" labels,
 * with the user's own label always first. It then loads the user's own records for the current
 * month. searchAbsen checks the typed label against that list, takes the nip from it and calls
 * fetchAbsen. fetchAbsen posts the nip, month and year through ApiRequester, and renderTable
 * redraws the table with one colored row per record. The employee list is shared through
 * AppState.upperAbsenList; loadUpperEmployees fills it when it is empty or on refresh, and
 * populateEmployeeList then rebuilds the labels.
 */
package com.ralnedor.gpsmessenger;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.App.AppState;
import com.ralnedor.gpsmessenger.database.UpperEmployee;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbsenActivity extends AppCompatActivity {

    /**
     * Read once in onCreate from AppController; the pair forms the label kept at index 0 of
     * employeeLabels, and userNip is the nip fetchOwnAbsen always queries.
     */
    private String userNip = "", userName = "";
    private ErrorHandler dialogHelper;
    private AppController appController;
    private ApiRequester apiClient;
    private TableLayout absenTable;
    private Spinner yearSpinner, monthSpinner, nipSpinner;
    private AutoCompleteTextView employeeInput;
    /**
     * Passed to View.setPadding, so the value is in pixels on all four sides of every row.
     */
    private int padding = 15;
    private Context context;
    /**
     * Holds "name - nip" strings that back the spinner and auto-complete adapters;
     * containsEmployee matches against it and searchAbsen splits entries on " - ".
     */
    private List<String> employeeLabels = new ArrayList<>();
    /**
     * Points at the same list object as AppState.upperAbsenList, not a copy.
     */
    private List<UpperEmployee> employees = new ArrayList<>();
    private LinearLayout parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absen);
        setTitle(getResources().getString(R.string.label_chk_absen));

        dialogHelper = new ErrorHandler(this);

        context = this;
        appController = AppController.getInstance();
        userNip = appController.getUserId(this);
        userName = appController.getUserName(this);


        Calendar now = Calendar.getInstance();
        String[] monthName = getResources().getStringArray(R.array.name_month);
        List<String> listMonth = new ArrayList<>(Arrays.asList(monthName));
        // Calendar.MONTH is zero-based, so it equals the position in the name_month array used by
        // setSelection below; fetchOwnAbsen adds 1 before sending.
        int currentMonth = now.get(Calendar.MONTH);
        int currentYear = now.get(Calendar.YEAR);
        List<Integer> listYear = new ArrayList<>();
        // Holds the current year followed by the two before it, so spinner position 0 is always
        // the current year.
        listYear.add(currentYear);
        listYear.add(currentYear - 1);
        listYear.add(currentYear - 2);

        yearSpinner = findViewById(R.id.spin_tahun);
        monthSpinner = findViewById(R.id.spin_bulan);
        nipSpinner = findViewById(R.id.spin_nip);
        employeeInput = findViewById(R.id.auto_nip);
        absenTable = findViewById(R.id.table_absen);
        parentLayout = findViewById(R.id.linear_parent_absen);

        apiClient = new ApiRequester(context, this, parentLayout);

        ArrayAdapter<String> adapterMonth = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listMonth);
        ArrayAdapter<Integer> adapterYear = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listYear);
        employees = AppState.upperAbsenList;
        // The request answers through a callback, so the loop below works on whatever the list
        // holds now; populateEmployeeList rebuilds the labels once the response arrives.
        if (employees.size() == 0){
            loadUpperEmployees();
        }

        for (int i=0;i< employees.size();i++){
            String name = employees.get(i).getName();
            String nip = employees.get(i).getNip();
            String label = name + " - " + nip;
            employeeLabels.add(label);
        }
        // The list is sorted before the user's own label is inserted, so that label stays at index
        // 0 whatever its alphabetical place. The list therefore always has at least one entry, and
        // get(0) below cannot fail.
        Collections.sort(employeeLabels);
        employeeLabels.add(0, userName + " - " + userNip);

        ArrayAdapter<String> adapterEmployees = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, employeeLabels);

        adapterMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterEmployees.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        monthSpinner.setAdapter(adapterMonth);
        yearSpinner.setAdapter(adapterYear);
        nipSpinner.setAdapter(adapterEmployees);
        // The spinner and the auto-complete share one adapter and so one backing list.
        employeeInput.setAdapter(adapterEmployees);

        monthSpinner.setSelection(currentMonth);
        yearSpinner.setSelection(0);
        nipSpinner.setSelection(0);
        employeeInput.setText(employeeLabels.get(0));

        // Only IME_ACTION_SEARCH is consumed; it hides the keyboard and shows a toast without
        // running a search. Other actions return false and get default handling.
        employeeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    Toast.makeText(context, "Search for Employee", Toast.LENGTH_LONG).show();
                    handled = true;
                }

                return handled;
            }
        });

        // Runs after both spinners have their selection, so it reads the current month and year.
        fetchOwnAbsen();
    }

    /**
     * Returns true only when a label matches the text exactly apart from letter case; partial text
     * such as a name without its nip returns false.
     */
    private boolean containsEmployee(String label){
        boolean result = false;
        for (int i=0; i < employeeLabels.size(); i++){
            if (employeeLabels.get(i).equalsIgnoreCase(label)){
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Clears the table, adds the header row, then adds one addRow per element. An empty array
     * leaves only the header. An element missing dAbsensi, cin or cout is skipped by the catch
     * while the other rows are still drawn.
     */
    private void renderTable(JSONArray data){
        // Width 0 with weight 1.0 splits the row into three columns of equal width.
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        absenTable.removeAllViews();

        TableRow rowHeader = new TableRow(this);
        rowHeader.setPadding(padding, padding, padding, padding);
        rowHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_head_table));

        TextView headerDate = new TextView(this);
        headerDate.setText(getResources().getString(R.string.labelHeaderAbsenDate));
        headerDate.setTextColor(Color.WHITE);
        headerDate.setTextSize(17f);
        headerDate.setTypeface(Typeface.DEFAULT_BOLD);
        headerDate.setGravity(Gravity.CENTER_HORIZONTAL);
        headerDate.setLayoutParams(params);
        rowHeader.addView(headerDate);

        TextView headerIn = new TextView(this);
        headerIn.setText(getResources().getString(R.string.labelHeaderAbsenIn));
        headerIn.setTextColor(Color.WHITE);
        headerIn.setTextSize(17f);
        headerIn.setTypeface(Typeface.DEFAULT_BOLD);
        headerIn.setGravity(Gravity.CENTER_HORIZONTAL);
        headerIn.setLayoutParams(params);
        rowHeader.addView(headerIn);

        TextView headerOut = new TextView(this);
        headerOut.setText(getResources().getString(R.string.labelHeaderAbsenOut));
        headerOut.setTextColor(Color.WHITE);
        headerOut.setTextSize(17f);
        headerOut.setTypeface(Typeface.DEFAULT_BOLD);
        headerOut.setGravity(Gravity.CENTER_HORIZONTAL);
        headerOut.setLayoutParams(params);
        rowHeader.addView(headerOut);

        absenTable.addView(rowHeader);

        for (int i=0;i<data.length();i++){
            try{
                JSONObject row = data.getJSONObject(i);
                String date = row.getString("dAbsensi");
                String clockIn = row.getString("cin");
                String clockOut = row.getString("cout");

                addRow(date, clockIn, clockOut);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts the spinner position to a 1–12 month; position 0 (the first name) becomes 1.
     */
    private void fetchOwnAbsen(){
        String selectedYear = yearSpinner.getSelectedItem().toString();
        int calendarYear = Integer.parseInt(selectedYear);
        int selectedMonth = monthSpinner.getSelectedItemPosition();
        int calendarMonth = selectedMonth + 1;

        fetchAbsen(userNip, calendarMonth, calendarYear);
    }

    /**
     * Sends the nip with the month and year as strings under the keys bulan and tahun; the
     * progress dialog is dismissed first in the callback, before any parsing, so it closes even if
     * parsing fails.
     */
    private void fetchAbsen(final String nip, int month, int year){
        Map<String, String> payload = new HashMap<>();
        payload.put("nip", nip);
        payload.put("bulan", String.valueOf(month));
        payload.put("tahun", String.valueOf(year));

        final ProgressDialog pDialog = dialogHelper.createProgressDialog("GET_ABSEN");
        pDialog.show();

        apiClient.request(true, "gpsmsg-get-absen", payload, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                pDialog.dismiss();

                try{
                    JSONObject resObject = new JSONObject(response);
                    int resCode = resObject.getInt("code");

                    // Code 0 means the data array is rendered. Any other code clears the table
                    // completely, header included, and shows the server message. Malformed JSON
                    // goes to handleJsonError.
                    if (resCode == 0){
                        JSONArray barisArray = resObject.getJSONArray("data");
                        renderTable(barisArray);
                    }else{
                        absenTable.removeAllViews();
                        Toast.makeText(context, resObject.getString("message"), Toast.LENGTH_LONG).show();
                    }

                }catch (JSONException e){
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    // Marks a late clock-in or an early clock-out in red
    private void colorTime(String time, TextView view, String flag){
        // The time and the limit are parsed with the same pattern, so the comparison covers only
        // the time of day. For IN, "08:05:00" is after "08:01:00" and turns red, while "08:01:00"
        // itself stays gray. For OUT, "16:30:00" is before "17:00:00" and turns red.
        String format = "HH:mm:ss";
        String batasJamMasuk = "08:01:00";
        String batasJamKeluar = "17:00:00";
        SimpleDateFormat SDF = new SimpleDateFormat(format);

        if (flag.equalsIgnoreCase("IN")) {
            try {
                // A value that does not fit the pattern, such as an empty string, throws
                // ParseException; the catch leaves the color unchanged.
                Date inDate = SDF.parse(time);
                Date batasIn = SDF.parse(batasJamMasuk);
                if (inDate.after(batasIn)) {
                    view.setTextColor(Color.RED);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else if(flag.equalsIgnoreCase("OUT")){
            try{
                Date outDate = SDF.parse(time);
                Date batasOut = SDF.parse(batasJamKeluar);
                if (outDate.before(batasOut)){
                    view.setTextColor(Color.RED);
                }
            }catch (ParseException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The request sends an empty payload. Only code 0 replaces AppState.upperAbsenList and
     * rebuilds the labels; any other code leaves the current list in place without a message.
     */
    private void loadUpperEmployees(){
        HashMap<String, String> emptyPayload = new HashMap<>();
        final ProgressDialog pDialog = dialogHelper.createProgressDialog("GET_UPPER_EMPLOYEE");
        pDialog.show();

        apiClient.request(true, "gpsmsg-upper-absen", emptyPayload, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                pDialog.dismiss();

                try{
                    JSONObject resObject = new JSONObject(response);
                    List<UpperEmployee> listEmployee = new ArrayList<>();

                    int resCode = resObject.getInt("code");
                    if (resCode == 0){
                        JSONArray dataArray = resObject.getJSONArray("data");
                        JSONObject item = new JSONObject();
                        for (int i=0;i<dataArray.length();i++){
                            item = dataArray.getJSONObject(i);
                            // Each element needs nip, name and an integer area. One missing field
                            // throws, which abandons the whole new list, so AppState keeps its
                            // previous value.
                            UpperEmployee employee = new UpperEmployee(item.getString("nip"), item.getString("name"), item.getInt("area"));
                            listEmployee.add(employee);
                        }

                        AppState.upperAbsenList = listEmployee;
                        populateEmployeeList();
                    }
                }catch (JSONException e){
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    private void addRow(String date, String clockIn, String clockOut){
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        TableRow row = new TableRow(this);
        row.setPadding(padding, padding, padding, padding);
        row.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_isi_table));

        // The date arrives as yyyy-MM-dd and is shown as weekday, day, full month name and year;
        // if parsing fails the date cell stays empty.
        String formattedDate = "";
        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat newFormat = new SimpleDateFormat("EEE, dd MMMM yyyy");
        try {
            Date beforeFormat = oldFormat.parse(date);
            formattedDate = newFormat.format(beforeFormat);
        }catch (ParseException e){
            e.printStackTrace();
        }

        TextView tglAbsen = new TextView(this);
        tglAbsen.setText(formattedDate);
        tglAbsen.setTextColor(Color.DKGRAY);
        tglAbsen.setGravity(Gravity.CENTER_HORIZONTAL);
        tglAbsen.setLayoutParams(params);
        row.addView(tglAbsen);

        TextView jamMasuk = new TextView(this);
        jamMasuk.setText(clockIn);
        jamMasuk.setTextColor(Color.DKGRAY);
        jamMasuk.setGravity(Gravity.CENTER_HORIZONTAL);
        jamMasuk.setLayoutParams(params);
        // Called after the gray color is set, so the red set by colorTime overrides it.
        colorTime(clockIn, jamMasuk, "IN");
        row.addView(jamMasuk);

        TextView jamKeluar = new TextView(this);
        jamKeluar.setText(clockOut);
        jamKeluar.setTextColor(Color.DKGRAY);
        jamKeluar.setGravity(Gravity.CENTER_HORIZONTAL);
        jamKeluar.setLayoutParams(params);
        colorTime(clockOut, jamKeluar, "OUT");
        row.addView(jamKeluar);

        absenTable.addView(row);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.absen_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                System.gc();
                finish();
                return true;

            case R.id.action_refresh:
                // Refresh reloads only the employee list; the table keeps its current records.
                loadUpperEmployees();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen the same way as the home button.
        System.gc();
        finish();
    }

    /**
     * Clears and refills the list object that containsEmployee uses and gives the spinner and the
     * auto-complete a new adapter over it. It keeps the same order as onCreate, sorted names with
     * the user's own label first, and resets the input to that label.
     */
    private void populateEmployeeList(){
        employeeLabels.clear();

        employees = AppState.upperAbsenList;
        for (int i=0;i< employees.size();i++) {
            String name = employees.get(i).getName();
            String nip = employees.get(i).getNip();
            String label = name + " - " + nip;
            employeeLabels.add(label);
        }
        Collections.sort(employeeLabels);
        employeeLabels.add(0, userName + " - " + userNip);

        ArrayAdapter<String> adapterEmployees = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, employeeLabels);
        adapterEmployees.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nipSpinner.setAdapter(adapterEmployees);
        employeeInput.setAdapter(adapterEmployees);
        employeeInput.setText(employeeLabels.get(0));
    }

    /**
     * Takes a View, the signature an XML onClick handler needs; clearing the text lets the
     * auto-complete list open again as the user types.
     */
    public void deleteInputEmployee(View view){
        employeeInput.setText(null);
    }

    /**
     * The employee comes from the auto-complete text, not from nipSpinner. It must match a label
     * first, so "Budi - 12345" splits into ["Budi", "12345"] and "12345" is sent as the nip, with
     * the spinner month plus 1.
     */
    public void searchAbsen(View view){
        String selectedYear = yearSpinner.getSelectedItem().toString();
        int calendarYear = Integer.parseInt(selectedYear);
        int selectedMonth = monthSpinner.getSelectedItemPosition();
        int calendarMonth = selectedMonth + 1;
        String employee = employeeInput.getText().toString();
        boolean chk = containsEmployee(employee);

        if (!chk){
            Toast.makeText(this, "Selected Employee not available", Toast.LENGTH_LONG).show();
        }else{
           String[] splitEmployee = employee.split(" - ");
           String selectedNip = splitEmployee[1];
            fetchAbsen(selectedNip, calendarMonth, calendarYear);
        }
    }
}
