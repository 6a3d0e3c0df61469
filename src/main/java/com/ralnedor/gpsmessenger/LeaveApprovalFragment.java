/*
 * Shows a paged, searchable table of leave requests waiting for approval and lets the user approve
 * or reject the checked rows in bulk. onCreateView wires swipe refresh, search and "more" to
 * loadApprovalList, which posts page, checked and search to the server and appends one row per
 * returned item through addRow. The shared page counter decides whether the table is first reset
 * to its header, and it only advances when the server reports another page. The options menu runs
 * processSelected, which joins the checked row ids and, after a confirm dialog, hands them to
 * processApproval, which reloads from page one on success.
 */
package com.ralnedor.gpsmessenger;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveApprovalFragment extends Fragment {

    private AppController appController;
    private Context context;
    private ErrorHandler loadingHelper;
    private ApiRequester apiClient;

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout parentLayout;
    private EditText searchInput;
    private CheckBox searchCheckBox;
    private ImageButton searchButton;
    private TableLayout tableLayout;
    private Button moreButton;

    /**
     * Replaced by the "jenis" array of every successful list response; row clicks pass it on as
     * the "jenis_cuti" extra.
     */
    private JSONArray leaveTypes;
    private boolean hasNextPage;
    /**
     * page is the next page to request: refresh, search and a successful approval reset it to 1,
     * and a list response raises it only when "next" is true. cellPadding is the padding used for
     * header and row cells.
     */
    private int page, cellPadding = 10;
    /** Counts the list requests sent, so that only the reply to the latest one fills the table. */
    private int listRequests;
    /**
     * Weights for the three text columns, indexed in step with columnValues in addHeaderRow and
     * addRow, so both arrays must keep three entries; the checkbox column uses its own 0.1 weight.
     */
    private float[] columnWeights = {2f, 1f, 0.3f};

    /**
     * Fragment recreation needs a public no-argument constructor.
     */
    public LeaveApprovalFragment() { }

    /**
     * Attaches an empty argument bundle, so nothing is passed in through arguments.
     */
    public static Fragment newInstance() {
        Fragment fragment = new LeaveApprovalFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The items of menu_approval are the ones handled in onOptionsItemSelected.
        getActivity().getMenuInflater().inflate(R.menu.menu_approval, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_leave_approval, container, false);

        // Reset each time the view is built, so a recreated view starts again from the first page
        // with the "more" button hidden.
        hasNextPage = false;
        page = 1;

        refreshLayout = v.findViewById(R.id.swipe_appr_view);
        parentLayout = v.findViewById(R.id.parent_appr_view);
        searchInput = v.findViewById(R.id.edit_appr_search);
        searchCheckBox = v.findViewById(R.id.check_appr_search);
        searchButton = v.findViewById(R.id.btn_appr_search);
        tableLayout = v.findViewById(R.id.table_appr_view);
        moreButton = v.findViewById(R.id.btn_appr_more);

        appController = AppController.getInstance();
        context = appController.getApplicationContext();
        loadingHelper = new ErrorHandler(getActivity());
        apiClient = new ApiRequester(context, getActivity(), parentLayout);

        // Checked by default, so the first request sends checked=1.
        searchCheckBox.setChecked(true);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting again at page 1 makes loadApprovalList clear the table before the
                // request, so refreshed rows replace the old ones instead of adding to them.
                page = 1;
                loadApprovalList(true);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new search also restarts at page 1, so its results replace the rows already
                // shown.
                page = 1;
                loadApprovalList(false);
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // page is left as is because the last response already advanced it, so the rows of
                // the next page are appended below the current ones.
                loadApprovalList(false);
            }
        });

        addHeaderRow();

        // hasNextPage was just set to false, so this always hides the button until a response says
        // there is another page.
        int buttonVisibility;
        if (hasNextPage) {
            buttonVisibility = View.VISIBLE;
        } else {
            buttonVisibility = View.INVISIBLE;
        }
        moreButton.setVisibility(buttonVisibility);
        loadApprovalList(false);

        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two menu items map to action codes 1 for approve and 0 for reject, which
        // processApproval sends as "appr".
        switch (item.getItemId()) {
            case R.id.appr_approval_selected:
                processSelected(1);
                break;
            case R.id.appr_reject_selected:
                processSelected(0);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Gathers the tags of every checked row into a comma-separated id string, then asks for
     * confirmation before sending them with the given action.
     */
    private void processSelected(final int action) {
        String selectedIds = "";

        // The header row's checkbox has tag 0 and is skipped by the id check
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            // Each child is a row built by addHeaderRow or addRow, both of which put the checkbox
            // at index 0.
            TableRow childRow = (TableRow) tableLayout.getChildAt(i);
            CheckBox checkBox = (CheckBox) childRow.getChildAt(0);

            if (checkBox.isChecked()) {
                String id = checkBox.getTag().toString();

                // Tags are stored as ints, so the parse succeeds. Only positive ids count, which
                // drops the header's 0.
                if (Integer.parseInt(id) > 0) {
                    // With rows 12 and 15 checked, the string grows from "12" to "12,15".
                    if (selectedIds.isEmpty()) {
                        selectedIds = id;
                    } else {
                        selectedIds += "," + id;
                    }
                }
            }
        }

        // Nothing checked shows a toast and no dialog is opened.
        if (selectedIds.isEmpty()) {
            Toast.makeText(
                    context, getResources().getString(R.string.no_appr_selected), Toast.LENGTH_SHORT
            ).show();
        } else {
            // A final copy is needed so the dialog's click listener can capture it.
            final String finalSelectedIds = selectedIds;

            String title;
            // The chosen label is used both in the question text and on the confirm button.
            if (action == 1) {
                title = getResources().getString(R.string.approve_sel);
            } else {
                title = getResources().getString(R.string.reject_sel);
            }

            new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getResources().getString(R.string.confirm))
                    .setMessage(getResources().getString(R.string.appr_conf) + " " + title + " ? ")
                    .setPositiveButton(title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is sent only when the user confirms; cancel just closes
                            // the dialog.
                            processApproval(action, finalSelectedIds);
                        }
                    })
                    .setNegativeButton(
                            getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                    .show();
        }
    }

    /**
     * Removes every child of the table first, so each call discards all loaded rows and leaves
     * only a fresh header row.
     */
    private void addHeaderRow() {
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1f
        );
        layoutParams.gravity = Gravity.CENTER;
        tableLayout.removeAllViews();

        TableRow tableRow = new TableRow(context);
        tableRow.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
        tableRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_head_table));
        tableRow.setGravity(Gravity.CENTER);

        String[] columnValues = new String[]{
                getResources().getString(R.string.lbl_id_name),
                getResources().getString(R.string.leave_date),
                getResources().getString(R.string.leave_qty)
        };

        TableRow.LayoutParams checkBoxParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f
        );
        CheckBox checkBox = new CheckBox(context);
        checkBox.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
        // The second setLayoutParams call replaces the first, so the checkbox keeps only the 0.1
        // weight.
        checkBox.setLayoutParams(layoutParams);
        checkBox.setLayoutParams(checkBoxParams);
        // Tag 0 marks the header, so processSelected skips it even when it is checked.
        checkBox.setTag(0);
        tableRow.addView(checkBox);

        for (int columns = 0; columns < columnValues.length; columns++) {
            String columnValue = columnValues[columns];
            float columnWeight = columnWeights[columns];

            TableRow.LayoutParams cellParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, columnWeight
            );
            TextView cellTextView = new TextView(context);
            cellTextView.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
            cellTextView.setText(columnValue);
            cellTextView.setTextColor(Color.WHITE);
            cellTextView.setTextSize(13f);
            cellTextView.setTypeface(Typeface.DEFAULT_BOLD);
            cellTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // As with the checkbox, cellParams replaces layoutParams, so each header cell ends up
            // with its column weight.
            cellTextView.setLayoutParams(layoutParams);
            cellTextView.setLayoutParams(cellParams);

            tableRow.addView(cellTextView);
        }

        // The header checkbox checks or unchecks every row
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                // The loop also reaches the header's own checkbox. It already holds the new state,
                // so setChecked does not fire this listener again.
                for (int i = 0; i < tableLayout.getChildCount(); i++) {
                    TableRow tr = (TableRow) tableLayout.getChildAt(i);
                    CheckBox chk = (CheckBox) tr.getChildAt(0);
                    chk.setChecked(check);
                }
            }
        });

        // Added last, after the table was cleared, so the header is always child 0.
        tableLayout.addView(tableRow);
    }

    /**
     * Builds one table row from a list item. A missing or mistyped key throws JSONException, which
     * ends the loop in loadApprovalList, so the rows after it are not added.
     */
    private void addRow(@NonNull final JSONObject item) throws JSONException {
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
        layoutParams.gravity = Gravity.CENTER;

        TableRow tableRow = new TableRow(context);
        tableRow.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
        tableRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_content_table));
        tableRow.setGravity(Gravity.CENTER);

        final int id = item.getInt("id");
        String cNip = item.getString("cNip");
        String vName = item.getString("vName");
        String dDate = item.getString("dDate");
        String nCuti = item.getString("nCuti");

        // The first column shows cNip and vName on two lines in one cell.
        String[] columnValues = new String[]{cNip + "\n" + vName, dDate, nCuti};

        TableRow.LayoutParams checkBoxParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
        CheckBox checkBox = new CheckBox(context);
        checkBox.setLayoutParams(layoutParams);
        checkBox.setLayoutParams(checkBoxParams);
        checkBox.setButtonTintMode(PorterDuff.Mode.DARKEN);
        // processSelected reads the server id back from this tag, so only items with a positive id
        // can be approved or rejected.
        checkBox.setTag(id);
        tableRow.addView(checkBox);

        for (int columns = 0; columns < columnValues.length; columns++) {
            String columnValue = columnValues[columns];
            float columnWeight = columnWeights[columns];

            TableRow.LayoutParams cellParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, columnWeight);
            TextView cellTextView = new TextView(context);
            cellTextView.setText(columnValue);
            cellTextView.setTextColor(Color.DKGRAY);
            cellTextView.setTextSize(12f);
            cellTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            cellTextView.setLayoutParams(layoutParams);
            cellTextView.setLayoutParams(cellParams);

            tableRow.addView(cellTextView);
        }

        // Tapping a row opens LeaveFormActivity with the current leave types, the raw item JSON
        // and need_appr set to true.
        tableRow.setClickable(true);
        tableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LeaveFormActivity.class);
                intent.putExtra("jenis_cuti", leaveTypes.toString());
                intent.putExtra("data_cuti", item.toString());
                intent.putExtra("title_cuti", getResources().getString(R.string.appr_leave));
                intent.putExtra("need_appr", true);

                startActivity(intent);
            }
        });

        tableLayout.addView(tableRow);
    }

    /**
     * Sends the current page, the checked flag and the search text. A swipe refresh shows the
     * refresh spinner and other callers show a progress dialog. The latest request's rows are
     * added below whatever the table holds; the reply to an earlier one is dropped.
     */
    private void loadApprovalList(boolean isRefresh) {
        // The checkbox is sent as 1 when checked and 0 otherwise.
        int isShowChecked = 0;
        if (searchCheckBox.isChecked()) {
            isShowChecked = 1;
        }
        String search = searchInput.getText().toString();
        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("checked", String.valueOf(isShowChecked));
        data.put("search", search);

        final ProgressDialog progress = loadingHelper.createProgressDialog("gpsmsg-cuti-list-approve");
        progress.setMessage(context.getString(R.string.load_data));
        if (isRefresh) {
            refreshLayout.setRefreshing(true);
        } else {
            progress.show();
        }
        // On page 1 the table is cleared before the request, so old rows disappear even if the
        // request then fails.
        if (page == 1) {
            addHeaderRow();
        }
        final int request = ++listRequests;

        apiClient.request(true, "gpsmsg-cuti-list-approve", data, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String result) {
                // Both indicators are cleared whichever one was shown.
                refreshLayout.setRefreshing(false);
                progress.hide();
                if (request != listRequests) {
                    return;
                }

                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");

                    // Code 0 means success; any other code shows the server's message and changes
                    // nothing.
                    if (code == 0) {
                        JSONObject jdata = json.getJSONObject("data");
                        JSONArray jcuti = jdata.getJSONArray("cuti");

                        for (int i = 0; i < jcuti.length(); i++) {
                            JSONObject jitem = jcuti.getJSONObject(i);
                            addRow(jitem);
                        }

                        // Read after the rows, so a parse failure in any row leaves leaveTypes and
                        // the paging state as they were.
                        leaveTypes = jdata.getJSONArray("jenis");
                        hasNextPage = jdata.getBoolean("next");

                        int buttonVisibility;
                        if (hasNextPage) {
                            buttonVisibility = View.VISIBLE;
                        } else {
                            buttonVisibility = View.INVISIBLE;
                        }

                        // For example, page 1 returns next=true, so page becomes 2 and "more" asks
                        // for page 2. When next=false, page stays put and the button is hidden.
                        if (hasNextPage) {
                            page++;
                        }

                        moreButton.setVisibility(buttonVisibility);
                    } else {
                        String message = json.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    // JSON parse failures go to apiClient's handler instead of being shown here.
                    apiClient.handleJsonError(ex);
                }
            }
        });
    }

    /**
     * id holds one or more comma-separated request ids and action holds 1 or 0, as built by
     * processSelected.
     */
    private void processApproval(int action, String id) {
        Map<String, String> data = new HashMap<>();
        data.put("id_cuti", id);
        data.put("appr", String.valueOf(action));

        final ProgressDialog progress = loadingHelper.createProgressDialog("gpsmsg-cuti-process-approve");
        progress.setMessage(context.getString(R.string.load_data));

        progress.show();

        apiClient.request(true, "gpsmsg-cuti-process-approve", data, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String result) {
                progress.hide();

                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");

                    if (code == 0) {
                        // On success the list reloads from page 1, which clears the table so the
                        // processed requests are dropped from view.
                        page = 1;
                        loadApprovalList(false);
                    }

                    // The server's message is shown for both success and failure, so the response
                    // must always include "message".
                    String msg = json.getString("message");
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException ex) {
                    apiClient.handleJsonError(ex);
                }
            }
        });
    }
}
