/*
 * Shows the user's used leave entries as a paged table loaded from the "gpsmsg-cuti-view" request.
 * The table always starts with a header row, and each successful response adds one row per entry.
 * A swipe-to-refresh resets to page 1 and rebuilds the table, while the "more" button appends the
 * next page. The fields page, hasNext and leaveTypes carry state between responses. Tapping a row
 * opens LeaveFormActivity with that entry and the latest leave types.
 */
package com.ralnedor.gpsmessenger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveUsedActivity extends AppCompatActivity {
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout parentLayout;
    private TableLayout table;
    private Button moreButton;
    private AppController appController;
    private Context context;
    private ErrorHandler dialogHelper;
    private ApiRequester requestController;
    private int padding = 10;
    /**
     * Column weights in display order: date, quantity, type and description. Both row builders
     * index this array by column, so it needs at least as many entries as each row has cells.
     */
    private float[] weights = new float[]{1f, 0.5f, 0.5f, 2f};
    private boolean hasNext;
    /**
     * Page number sent with the next request. It starts at 1 and only grows after a successful
     * response reports that a further page exists.
     */
    private int page;
    /** Counts the list requests sent, so that only the reply to the latest one fills the table. */
    private int listRequests;
    /**
     * Leave types from the most recent successful response, sent to the edit form as a JSON
     * string.
     */
    private JSONArray leaveTypes;

    /**
     * Appends one data row. A missing "dDate", "nCuti", "jenis" or "ket" key throws JSONException,
     * which the response handler in loadLeaves catches.
     */
    private void addLeaveRow(final JSONObject leave) throws JSONException{
        TableRow.LayoutParams trParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        trParams.gravity = Gravity.CENTER;
        TableRow tr = new TableRow(this);
        tr.setPadding(padding, padding, padding, padding);
        tr.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_content_table));
        tr.setGravity(Gravity.CENTER);
        String date = leave.getString("dDate");
        String nCuti = leave.getString("nCuti");
        String jenis = leave.getString("jenis");
        String ket = leave.getString("ket");
        String[] values = new String[]{date, nCuti, jenis, ket};
        for(int i = 0; i < values.length; i++){
            String value = values[i];
            float weight = weights[i];
            TableRow.LayoutParams tdParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, weight);
            TextView tv = new TextView(this);
            tv.setPadding(padding, padding, padding, padding);
            tv.setText(value);
            tv.setTextColor(Color.DKGRAY);
            tv.setTextSize(12);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setLayoutParams(trParams);
            // Each call replaces the previous layout params, so the weighted params are the ones
            // kept. The weights total 4, so the description cell (weight 2) gets half of the spare
            // row width.
            tv.setLayoutParams(tdParams);
            tr.addView(tv);
        }
        tr.setClickable(true);
        // The listener keeps a reference to this row's leave object. It passes the entry and the
        // leave types as JSON text, with need_appr set to false.
        tr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LeaveUsedActivity.this, LeaveFormActivity.class);
                intent.putExtra("jenis_cuti", leaveTypes.toString());
                intent.putExtra("data_cuti", leave.toString());
                intent.putExtra("title_cuti", getResources().getString(R.string.edit_leave));
                intent.putExtra("need_appr", false);
                startActivity(intent);
            }
        });

        table.addView(tr);
    }

    /**
     * Clears every row before adding the header. This makes it the reset step for a full reload as
     * well as the first build.
     */
    private void addHeaderRow(){
        TableRow.LayoutParams trParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        trParams.gravity = Gravity.CENTER;
        table.removeAllViews();
        TableRow tr = new TableRow(this);
        tr.setPadding(padding, padding, padding, padding);
        tr.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_head_table));
        tr.setGravity(Gravity.CENTER);

        String[] values = new String[]{getResources().getString(R.string.date_txt),
                getResources().getString(R.string.qty_txt), getResources().getString(R.string.type_txt),
                getResources().getString(R.string.desc_txt)};
        for(int i = 0; i < values.length; i++){
            String value = values[i];
            float weight = weights[i];
            TableRow.LayoutParams tdParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, weight);
            TextView tv = new TextView(this);
            tv.setPadding(padding, padding, padding, padding);
            tv.setText(value);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(13);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setLayoutParams(trParams);
            tv.setLayoutParams(tdParams);
            tr.addView(tv);
        }

        table.addView(tr);
    }

    /**
     * With reload true, the table is cleared and the swipe spinner is shown. With reload false, a
     * progress dialog is shown and rows are appended. The caller must set page first, because it
     * is read here.
     */
    private void loadLeaves(boolean reload){
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        final ProgressDialog progress = dialogHelper.createProgressDialog("gpsmsg-cuti-view");
        progress.setMessage(context.getString(R.string.load_data));
        if(reload == true){
            swipeRefresh.setRefreshing(true);
            addHeaderRow();
        }
        else{
            progress.show();
        }
        final int request = ++listRequests;
        requestController.request(true, "gpsmsg-cuti-view", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String result) {
                // Both indicators are stopped whichever one was shown, so neither stays on after a
                // response.
                swipeRefresh.setRefreshing(false);
                if (!isDestroyed()) progress.dismiss();
                if (request != listRequests) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    // A code of 0 means success. Any other code shows the server's message as a
                    // toast and leaves page and the table unchanged.
                    if(code == 0){
                        JSONObject data = json.getJSONObject("data");
                        JSONArray leaves = data.getJSONArray("cuti");
                        for (int i = 0; i < leaves.length(); i++){
                            JSONObject leave = leaves.getJSONObject(i);
                            addLeaveRow(leave);
                        }
                        leaveTypes = data.getJSONArray("jenis");
                        hasNext = data.getBoolean("next");
                        // The more button is hidden once the server reports no next page.
                        int visibility = (hasNext == false) ? View.INVISIBLE : View.VISIBLE;
                        // For example, page 1 returns next=true, so page becomes 2 and the button
                        // shows. Page 2 returns next=false, so page stays 2 and the button hides.
                        page = (hasNext == true) ? (page + 1) : page;
                        moreButton.setVisibility(visibility);
                    }
                    else{
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Rows added before the parse failure stay in the table.
                    requestController.handleJsonError(e);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        System.gc();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_used);
        setTitle(getIntent().getStringExtra("title_cuti"));

        // Initialize global variables.
        hasNext = false;
        // page is reset here before the first load, which asks for page 1.
        page = 1;
        swipeRefresh = findViewById(R.id.swipe_used);
        parentLayout = findViewById(R.id.parent_used);
        table = findViewById(R.id.table_used);
        moreButton = findViewById(R.id.btn_used_more);
        appController = AppController.getInstance();
        // The application context is used for toasts, strings and the requester, rather than this
        // activity.
        context = appController.getApplicationContext();
        dialogHelper = new ErrorHandler(this);
        requestController = new ApiRequester(context, this, parentLayout);

        // Set onRefresh to swipeRefresh.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // page is reset before reloading so that the rebuilt table starts from the first
                // page again.
                page = 1;
                loadLeaves(true);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadLeaves(false);
            }
        });

        addHeaderRow();
        // hasNext is still false at this point, so the button stays hidden until the first
        // response says there is more.
        int visibility = (hasNext == false) ? View.INVISIBLE : View.VISIBLE;
        moreButton.setVisibility(visibility);
        loadLeaves(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen and reports the item as handled. Other items
        // go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            System.gc();
            this.finish();
        }
        else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
