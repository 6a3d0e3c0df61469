/*
 * Lets the user pick employees from a paged server list, narrowed by the typed name and optionally
 * by a division, and returns the picked ids and names to the caller. onCreate wires the views,
 * seeds the selection map from ids passed in the launching intent, then requests page 0 and the
 * division list. Search, division choice and scrolling to the footer all lead into
 * loadEmployeePage or loadEmployeesByDivision, which append to the shared employees list behind
 * the adapter. byDivision, currentPage and isLoading decide which page request scrolling sends
 * next. Saving merges each loaded row's active flag into the selection map, writes the map to the
 * local employee table and returns it as two parallel lists.
 */
package com.ralnedor.gpsmessenger.location;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.adapters.EmployeeDetailAdapter;
import com.ralnedor.gpsmessenger.database.EmployeeDao;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.helpers.MiscellaneousInfoActivity;
import com.ralnedor.gpsmessenger.helpers.SignInState;
import com.ralnedor.gpsmessenger.model.DivisionInfo;
import com.ralnedor.gpsmessenger.model.Employee;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own list scroll listener for endless paging and as an Observer that receives sign-in
 * results.
 */
public class EmployeeLookupActivityForReset extends AppCompatActivity implements AbsListView.OnScrollListener, Observer {

    /**
     * Self-reference set in onCreate. Request callbacks pass it to setOnScrollListener, and
     * onCreate hands it to the adapter.
     */
    public EmployeeLookupActivityForReset activity = null;

    /**
     * Rows behind the adapter. A new search or a division change clears it, and each page reply
     * appends to it, so it grows page by page.
     */
    public ArrayList<Employee> employees = new ArrayList<>();
    /**
     * Filled by loadDivisions. Spinner position i maps to divisions.get(i), and position 0 is
     * treated as no division filter.
     */
    public ArrayList<DivisionInfo> divisions = new ArrayList<>();
    /**
     * Maps employee id to name for everything chosen so far, seeded from the intent's preselected
     * ids. Being a map, an id appears once however often it is toggled or reloaded.
     */
    private HashMap<String, String> selectedEmployees = new HashMap<>();
    /**
     * Ids passed in by the caller, or null when none. When it is non-null, each loaded row's
     * active flag is set by whether its id is in this list.
     */
    private ArrayList<String> preselectedNips = null;
    private EmployeeDetailAdapter adapter;
    private AppController appController;
    private Spinner divisionSpinner;
    private ListView resultList;
    private Context context;
    private ImageButton searchButton;
    private TextView infoTextView;
    private View progressView;
    private ApiRequester apiClient;
    /**
     * Each request asks for pageSize rows of one page. A reply with fewer than pageSize rows marks
     * the last page.
     */
    private int pageSize= 20, currentPage = 0;
    /**
     * Set when onScroll sends a page request and cleared when its reply arrives, so repeated
     * scroll events do not request the same page twice.
     */
    private boolean isLoading = false;
    private View loadMoreView;
    /**
     * Tag under which onStop cancels queued requests.
     */
    private String screenName = "EmployeeLookupActivity";
    /**
     * Chooses which endpoint onScroll pages through: the division-filtered one when TRUE, the
     * plain name search otherwise. onScroll unboxes it, so it must be set before scrolling is
     * armed.
     */
    private Boolean byDivision;
    /**
     * Value sent as divid, taken from getDescription of the chosen DivisionInfo. Starts as "0".
     */
    private String selectedDivisionId;
    private LinearLayout parentLayout;
    private EditText searchEditText;

    /**
     * Restarts the result list whenever a division is picked, both times from page 0 with the
     * current search text. Position 0 reloads the unfiltered name search and any other position
     * loads that division. It does nothing until loadDivisions has filled divisions.
     */
    private class DivisionSelectedListener implements Spinner.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
            if (divisions.size() > 0) {
                // Kept in the field so that onScroll can go on paging the same division later.
                selectedDivisionId = divisions.get(position).getDescription();
                if (position == 0) {
                    byDivision = Boolean.FALSE;
                    searchButton.setEnabled(false);
                    // Clearing and notifying before the request keeps stale rows off screen while
                    // the reply is pending. Resetting currentPage makes the reply count as page 0,
                    // which re-arms scrolling.
                    employees.removeAll(employees);
                    adapter.notifyDataSetChanged();
                    currentPage = 0;
                    showLoading(true);
                    resultList.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    loadEmployeePage(currentPage);
                }
                else {
                    byDivision = Boolean.TRUE;
                    searchButton.setEnabled(false);
                    employees.removeAll(employees);
                    adapter.notifyDataSetChanged();
                    currentPage = 0;
                    showLoading(true);
                    resultList.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    loadEmployeesByDivision(currentPage, selectedDivisionId);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Requests the division list with iDivId "0" and appends every returned entry to divisions,
     * then rebuilds the spinner. A non-zero code shows the server's message as a toast, and a JSON
     * parse error goes to the requester's handler.
     */
    private void loadDivisions() {
        Map<String, String> params = new HashMap<>();
        params.put("iDivId", "0");
        apiClient.request(true, "gpsmsg-division-lookup", params, new ApiRequester.ResponseCallback() {

            @Override
            public void onResult(String response) {
                showLoading(false);

                try {
                    JSONObject jObj = new JSONObject(response);

                    if (jObj.getInt("code") == 0) {
                        JSONArray jData = jObj.getJSONArray("data");
                        JSONObject item;
                        DivisionInfo division;

                        for (int i = 0; i < jData.length(); i++) {
                            division = new DivisionInfo();
                            item = jData.getJSONObject(i);
                            // The fields cross over: getDescription ends up holding the id that is
                            // later sent as divid, and getDivisionId holds the label shown in the
                            // spinner. Doubled single quotes in the label are collapsed, so A''B
                            // becomes A'B.
                            division.setDescription(item.getString("iDivId"));
                            division.setDivisionId(item.getString("vDescription").replace("''", "'"));
                            Log.d("ELookupActivity", "New item '" + division.getDivisionId() + "' added.");
                            divisions.add(division);
                        }

                        populateDivisionSpinner();
                    }
                    else {
                        Toast.makeText(EmployeeLookupActivityForReset.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    /**
     * Fetches one page of the name search using the text in searchEditText and appends its rows to
     * employees. The reply hides the progress view, clears isLoading and re-enables search before
     * parsing, so this happens for error codes and parse failures too.
     */
    private void loadEmployeePage(final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("name", searchEditText.getText().toString());
        params.put("page", Integer.toString(page));
        params.put("count", Integer.toString(pageSize));

        apiClient.request(true, "gpsmsg-employee-lookup", params, new ApiRequester.ResponseCallback() {

            @Override
            public void onResult(String response) {
                showLoading(false);
                isLoading = false;
                searchButton.setEnabled(true);

                try {
                    JSONObject jObj = new JSONObject(response);

                    if (jObj.getInt("code") == 0) {
                        JSONArray jData = jObj.getJSONArray("data");
                        JSONObject item;
                        Employee employee;
                        String employeeId;

                        // The footer is shown by default and hidden just below when this is the
                        // last page.
                        resultList.setVisibility(View.VISIBLE);
                        loadMoreView.setVisibility(View.VISIBLE);

                        /* turn on listener */
                        if (page == 0) {
                            // Scrolling is armed only on the first page of a search. It then stays
                            // attached until a short page removes it.
                            resultList.setOnScrollListener(activity);
                            Log.d("ELookupActivity", "OnScrollListener turned on.");
                        }

                        // A short page means there is nothing more to fetch. With pageSize 20:
                        // page 0 returns 20 rows and scrolling stays on; page 1 returns 7 rows, 7
                        // < 20, so the footer is hidden and onScroll is detached with 27 rows
                        // shown. With exactly 40 rows, page 2 returns 0 rows and ends paging the
                        // same way.
                        if (jData.length() < pageSize) {
                            loadMoreView.setVisibility(View.GONE);
                            resultList.setOnScrollListener(null);
                            Log.d("ELookupActivity", "OnScrollListener turned off at page " + page);
                        }

                        for (int i = 0; i < jData.length(); i++) {
                            employee = new Employee();
                            item = jData.getJSONObject(i);

                            employeeId = item.getString("nip");
                            employee.setEmployeeId(employeeId);
                            employee.setName(item.getString("name").replace("''", "'"));
                            // Rows whose id was passed in start active, so the caller's earlier
                            // choice is shown. With no preselection the flag is left untouched.
                            if (preselectedNips != null) {
                                employee.setActive(preselectedNips.contains(employeeId));
                            }
                            Log.d("ELookupActivity", "New item '" + employee.getName() + "' added.");
                            employees.add(employee);
                        }

                        // Tests the accumulated list, not this page, so an empty later page keeps
                        // earlier rows visible, while an empty first page after a clear shows the
                        // no-data text.
                        if (employees.size() > 0) {
                            if (page == 0) {
                                // Jumps back to the top for a fresh result set.
                                resultList.setSelection(0);
                            }

                            adapter.notifyDataSetChanged();
                            infoTextView.setVisibility(View.GONE);
                            resultList.setVisibility(View.VISIBLE);
                        } else {
                            infoTextView.setText(getString(R.string.employee_lookup_no_data));
                            infoTextView.setVisibility(View.VISIBLE);
                            resultList.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(EmployeeLookupActivityForReset.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    /**
     * Same flow as loadEmployeePage, filtered by "divid". Page 0 also turns on endless scrolling.
     */
    private void loadEmployeesByDivision(final int page, String divisionId) {
        Map<String, String> params = new HashMap<>();
        params.put("name", searchEditText.getText().toString());
        params.put("page", Integer.toString(page));
        params.put("count", Integer.toString(pageSize));
        // The name text is sent as well, so the division filter combines with whatever is typed.
        params.put("divid", divisionId);

        apiClient.request(true, "gpsmsg-employee-div", params, new ApiRequester.ResponseCallback() {

            @Override
            public void onResult(String response) {
                showLoading(false);
                isLoading = false;
                searchButton.setEnabled(true);

                try {
                    JSONObject jObj = new JSONObject(response);

                    if (jObj.getInt("code") == 0) {
                        JSONArray jData = jObj.getJSONArray("data");
                        JSONObject item;
                        Employee employee;
                        String employeeId;

                        resultList.setVisibility(View.VISIBLE);
                        loadMoreView.setVisibility(View.VISIBLE);

                        if (page == 0) {
                            resultList.setOnScrollListener(activity);
                        }

                        if (jData.length() < pageSize) {
                            loadMoreView.setVisibility(View.GONE);
                            resultList.setOnScrollListener(null);
                            Log.d("ELookupActivity", "OnScrollListener turned off at page " + page);
                        }

                        for (int i = 0; i < jData.length(); i++) {
                            employee = new Employee();
                            item = jData.getJSONObject(i);

                            employeeId = item.getString("nip");
                            employee.setEmployeeId(employeeId);
                            employee.setName(item.getString("name").replace("''", "'"));
                            if (preselectedNips != null) {
                                employee.setActive(preselectedNips.contains(employeeId));
                            }
                            Log.d("ELookupActivity", "New item '" + employee.getName() + "' added.");
                            employees.add(employee);
                        }

                        if (employees.size() > 0) {
                            if (page == 0) {
                                resultList.setSelection(0);
                            }

                            adapter.notifyDataSetChanged();
                            infoTextView.setVisibility(View.GONE);
                            resultList.setVisibility(View.VISIBLE);
                        } else {
                            infoTextView.setText(getString(R.string.employee_lookup_no_data));
                            infoTextView.setVisibility(View.VISIBLE);
                            resultList.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(EmployeeLookupActivityForReset.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    /**
     * Hides the keyboard for the button's window before starting, the same steps the keyboard's
     * search action takes.
     */
    private class SearchClickListener implements Button.OnClickListener {
        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            startNewSearch();
        }
    }

    /**
     * Resets to an unfiltered name search from page 0. The button stays disabled until the reply
     * re-enables it. byDivision is cleared, so later scrolling pages the name search even while a
     * division is still chosen in the spinner.
     */
    private void startNewSearch() {
        searchButton.setEnabled(false);
        employees.removeAll(employees);
        adapter.notifyDataSetChanged();
        currentPage = 0;
        byDivision = Boolean.FALSE;
        showLoading(true);
        resultList.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        loadEmployeePage(currentPage);
    }

    private class CancelClickListener implements Button.OnClickListener {
        @Override
        public void onClick(View view) {
            // Leaving through onBackPressed means the caller receives RESULT_CANCELED.
            onBackPressed();
        }
    }

    /**
     * Builds the final selection, stores it locally and returns it to the caller as RESULT_OK.
     */
    private class SaveSelectionListener implements Button.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent data = new Intent();

            /*
             * Scan selected employees, save into a map (to handle two or more
             * selections of the same employee), then convert to arrayLists.
             */
            for (Employee employee : employees) {
                // Only loaded rows are touched: an active row adds or refreshes its entry and an
                // inactive one drops it, while preselected ids that were never paged in keep their
                // entry from onCreate. Example: preselected {A, B}, with only A loaded and
                // unticked and C ticked, gives {B, C}.
                if (employee.isActive()) {
                    selectedEmployees.put(employee.getEmployeeId(),
                            employee.getName());
                } else {
                    selectedEmployees.remove(employee.getEmployeeId());
                }
            }

            // The ids list and the names list below are both read from this one map with no change
            // in between, so index i of one matches index i of the other.
            HashMap<String, String> sortedEmployees = LocationActivity.sortByValue(selectedEmployees);

            /* Persists the sorted selection into DB */
            EmployeeDao empDao = new EmployeeDao(appController);

            empDao.open();

            for (String nip : sortedEmployees.keySet()) {
                // Upsert: ids not yet in the local table are inserted, and known ones get their
                // name refreshed.
                if (empDao.findByEmployeeId(nip) == null) {
                    empDao.insertEmployee(nip, sortedEmployees.get(nip));
                } else {
                    empDao.updateEmployee(nip, sortedEmployees.get(nip));
                }
            }

            empDao.close();

            data.putStringArrayListExtra("EmployeeLookupActivityID", new ArrayList<String>(sortedEmployees.keySet()));
            data.putStringArrayListExtra("EmployeeLookupActivityName", new ArrayList<String>(sortedEmployees.values()));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void populateDivisionSpinner() {
        List<String> divisionLabels = new ArrayList<>();

        // Labels follow the order of divisions, so spinner position i selects divisions.get(i) in
        // DivisionSelectedListener.
        for (int i = 0; i < divisions.size(); i++) {
            divisionLabels.add(divisions.get(i).getDivisionId());
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, divisionLabels);

        // Drop down layout style
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        divisionSpinner.setAdapter(dataAdapter);
    }

    /**
     * Shows or hides progressView, fading its alpha over the platform's short animation time on
     * API 13 and later. Visibility is set before the fade and again when it ends, so the view is
     * visible while fading in and gone after fading out. Showing it also hides the info text so
     * the no-data message does not stay on screen during a load.
     */
    private void showLoading(final boolean show) {
        if (show) {
            infoTextView.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            final int animTime = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(animTime)
                    .alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to this request code. A success reloads the current page, and any other
        // result closes this screen.
        if (requestCode == 48875) {
            if (resultCode == RESULT_OK) {
                loadEmployeePage(currentPage);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_CANCELED explicitly so the caller gets no selection lists. Selections are
        // returned only by the save button.
        setResult(RESULT_CANCELED);
        System.gc();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppController.getInstance();
        AppController.setIndonesianLocale(this);

        setContentView(R.layout.activity_employee_lookup_for_reset);
        setTitle(getResources().getString(R.string.appNameSelectEmp));

        /* Error Handler */
        new ErrorHandler(this);

        context = this;
        appController = AppController.getInstance();
        searchEditText = findViewById(R.id.employee_lookup_search_EditText);
        searchButton = findViewById(R.id.employee_lookup_search_ImageButton);
        infoTextView = findViewById(R.id.employee_lookup_search_info_TextView);
        progressView = findViewById(R.id.employee_lookup_progress);
        parentLayout = findViewById(R.id.linear_parent_emp_lookup_for_reset);
        apiClient = new ApiRequester(this, this, parentLayout);
        // Set before any request or the adapter uses it, because callbacks pass activity to
        // setOnScrollListener.
        activity = this;
        selectedDivisionId = "0";

        Intent data = getIntent();
        preselectedNips = data.getStringArrayListExtra("LocationActivitySelectedGroupEmployee");

        data.getStringArrayListExtra("EmployeeActivitySelectedGroupDivision");

        // Builds the starting selection from the local employee table, looking each id up while
        // the DAO is open, so ids that are never paged in still keep their names on save.
        if (preselectedNips != null) {
            EmployeeDao empDao = new EmployeeDao(appController);

            empDao.open();

            for (String preselectedId : preselectedNips) {
                Employee preSelectedEmployeeObj = empDao.findByEmployeeId(preselectedId);
                selectedEmployees.put(preselectedId, preSelectedEmployeeObj.getName());
            }

            empDao.close();
        }

        // Must be set before the first page can arm onScroll, which unboxes it.
        byDivision = Boolean.FALSE;

        Resources resources = getResources();

        adapter = new EmployeeDetailAdapter(context, activity, employees, resources);
        divisionSpinner = findViewById(R.id.division_lookup_source_Spinner);
        resultList = findViewById(R.id.employee_lookup_result_ListView);

        Button cancel = findViewById(R.id.employee_lookup_cancel_Button);
        Button save = findViewById(R.id.employee_lookup_ok_Button);
        /* Creating the footer for listView */
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // addFooterView is called before setAdapter, as older platform versions require. The
        // footer is hidden later when paging ends.
        loadMoreView = inflater.inflate(R.layout.loadmore, null, false);
        resultList.addFooterView(loadMoreView);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only shows a toast. The selection is read from each row's active flag when
                // saving.
                Toast.makeText(getApplicationContext(), "Berhasil", Toast.LENGTH_LONG).show();
            }
        });
        searchEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles only the keyboard's search action. Returning false leaves other actions
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    startNewSearch();
                    return true;
                }
                return false;
            }
        });
        searchButton.setOnClickListener(new SearchClickListener());
        cancel.setOnClickListener(new CancelClickListener());
        save.setOnClickListener(new SaveSelectionListener());

        divisionSpinner.setOnItemSelectedListener(new DivisionSelectedListener());

        // Starts the unfiltered name search and the division request together. Each callback hides
        // the progress view when its own reply arrives.
        showLoading(true);
        resultList.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        loadEmployeePage(currentPage);
        loadDivisions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates no menu resource and returns true.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Up navigation finishes without setting a result, so the caller gets the platform
            // default, RESULT_CANCELED.
            case android.R.id.home:
                System.gc();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Fires when the last row, counting the footer, is on screen. When employees is empty,
        // position 0 is the footer, which carries no data, so getItemAtPosition returns null and
        // nothing is requested. Example: first visible 12, 10 visible and 22 items counting the
        // footer gives 12 + 10 = 22, which loads the next page.
        if (((firstVisibleItem + visibleItemCount) == totalItemCount) && !isLoading
                && resultList.getItemAtPosition(0) != null) {
            // isLoading is cleared when the page's reply arrives.
            isLoading = true;
            // ++currentPage advances before the request, so successive scrolls ask for pages 1, 2,
            // 3.
            if (byDivision) {
                loadEmployeesByDivision(++currentPage, selectedDivisionId);
            } else {
                loadEmployeePage(++currentPage);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void onStop() {
        // Cancels requests still queued under this screen's tag when it leaves view, so Volley
        // delivers no more of their responses to this stopped screen.
        super.onStop();

        /* Cancel Request for this activity */
        RequestQueue rq = appController.getRequestQueue();
        if (rq != null) {
            rq.cancelAll(screenName);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Expects a SignInState. An empty message counts as success and reloads the current page.
        // Otherwise the state's data and message, separated by a blank line, are shown on an info
        // screen and this screen closes.
        SignInState signInState = (SignInState) data;
        String message = signInState.getMessage();

        if (message.isEmpty()) {
            loadEmployeePage(currentPage);
        }
        else {
            String title = signInState.getData() + "\n\n" + message;
            Intent it = new Intent(getApplicationContext(), MiscellaneousInfoActivity.class);

            it.putExtra(MiscellaneousInfoActivity.BODY_EXTRA, title);
            startActivity(it);
            finish();
        }
    }
}
