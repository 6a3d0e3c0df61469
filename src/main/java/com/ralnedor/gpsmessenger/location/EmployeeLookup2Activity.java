/*
 * Shows a searchable, paged employee list whose rows carry an active flag, and hands the active
 * rows back to the caller. onCreate wires the search, cancel, OK and scroll listeners and loads
 * page 0. loadEmployees posts the search text, page and page size through ApiRequester and fills
 * the employees list that the adapter shows. The scroll listener and the response callback share
 * currentPage and hasMore: hasMore is cleared before a scroll request and set again only when a
 * full page arrives.
 */
package com.ralnedor.gpsmessenger.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.adapters.EmployeeAdapter;
import com.ralnedor.gpsmessenger.model.Employee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user tick employees (technicians, PICs) found by name, with the caller's current ids
 * ticked, and returns the ticked ones as the parallel lists "EmployeeLookup2ActivityID" and
 * "EmployeeLookup2ActivityName". Pages of 20 come from the same lookup as EmployeeLookupActivityForReset.
 */
public class EmployeeLookup2Activity extends AppCompatActivity {

    private ArrayList<Employee> employees = new ArrayList<>();
    /**
     * Ids passed in by the caller. This is null when the extra is absent, which leaves every row
     * inactive.
     */
    private ArrayList<String> preselectedIds;
    private EmployeeAdapter adapter;
    private ApiRequester apiClient;
    private EditText searchEditText;
    /**
     * pageSize is sent as "count" and also drives paging: only a reply of exactly this length lets
     * scrolling load another page.
     */
    private int pageSize = 20, currentPage = 0;
    private boolean hasMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_lookup2);
        setTitle(getResources().getString(R.string.appNameSelectEmp));

        preselectedIds = getIntent().getStringArrayListExtra("LocationActivitySelectedGroupEmployee");
        LinearLayout parentLayout = findViewById(R.id.linear_parent_emp_lookup2);
        apiClient = new ApiRequester(AppController.getInstance().getApplicationContext(), this, parentLayout);
        searchEditText = findViewById(R.id.employee_lookup2_search_EditText);
        ListView resultList = findViewById(R.id.employee_lookup2_result_ListView);
        // The adapter gets the same list object, so loadEmployees changes it in place and then
        // calls notifyDataSetChanged.
        adapter = new EmployeeAdapter(this, employees, getResources());
        resultList.setAdapter(adapter);

        findViewById(R.id.employee_lookup2_search_ImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new search restarts at page 0, so its reply clears the old rows instead of
                // appending to them.
                currentPage = 0;
                loadEmployees(currentPage);
            }
        });
        findViewById(R.id.employee_lookup2_cancel_Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.employee_lookup2_ok_Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only rows loaded so far are scanned, so a preselected id that is missing from
                // the current results is not returned.
                ArrayList<String> ids = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                for (Employee employee : employees) {
                    if (employee.isActive()) {
                        ids.add(employee.getEmployeeId());
                        names.add(employee.getName());
                    }
                }
                // ids and names are filled together, so position i in both lists is the same
                // employee.
                Intent data = new Intent();
                data.putStringArrayListExtra("EmployeeLookup2ActivityID", ids);
                data.putStringArrayListExtra("EmployeeLookup2ActivityName", names);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for once the last row shows and the last page was full.
                if (hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Cleared before the request so that repeated onScroll calls, while the last
                    // row stays visible, do not ask again. For example, with 20 rows on page 0,
                    // reaching row 20 requests page 1.
                    hasMore = false;
                    loadEmployees(++currentPage);
                }
            }
        });
        loadEmployees(currentPage);
    }

    /** Page 0 replaces the list; later pages append. */
    private void loadEmployees(final int page) {
        Map<String, String> params = new HashMap<>();
        // The search text is read on every call, including pages triggered by scrolling.
        params.put("name", searchEditText.getText().toString());
        params.put("page", Integer.toString(page));
        params.put("count", Integer.toString(pageSize));
        apiClient.request(true, "gpsmsg-employee-lookup", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getInt("code") == 0) {
                        JSONArray jData = jObj.getJSONArray("data");
                        // Clearing happens only when a page-0 reply succeeds, so a failed search
                        // leaves the previous rows on screen.
                        if (page == 0) {
                            employees.clear();
                        }
                        for (int i = 0; i < jData.length(); i++) {
                            Employee employee = new Employee();
                            employee.setEmployeeId(jData.getJSONObject(i).getString("nip"));
                            // Doubled single quotes are turned back into one, so a''b becomes a'b.
                            employee.setName(jData.getJSONObject(i).getString("name").replace("''", "'"));
                            // Rows are rebuilt from the caller's ids. When page 0 clears the list,
                            // any active state set on the old objects is discarded.
                            employee.setActive(preselectedIds != null && preselectedIds.contains(employee.getEmployeeId()));
                            employees.add(employee);
                        }
                        // With pageSize 20, a reply of 20 rows allows one more page, while 13 or 0
                        // rows end paging.
                        hasMore = jData.length() == pageSize;
                        adapter.notifyDataSetChanged();
                    } else {
                        // A non-zero code shows the server's message and changes neither the list
                        // nor hasMore.
                        Toast.makeText(EmployeeLookup2Activity.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply without the expected code, data, nip or name fields goes to
                    // apiClient.handleJsonError.
                    apiClient.handleJsonError(e);
                }
            }
        });
    }
}
