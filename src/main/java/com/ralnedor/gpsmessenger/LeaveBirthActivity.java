/*
 * Shows a paged table of leave records from the "gpsmsg-cuti-lahir" endpoint. onCreate builds the
 * header row and asks for page 1. Each reply appends one row per record; when the server reports
 * more data, the reply raises page and shows the more button, which loads the next page below. A
 * swipe resets page to 1 and rebuilds the header before its request, so the table is filled again
 * from the top. The listeners and the reply callback share page, hasNext and listRequests.
 */
package com.ralnedor.gpsmessenger;

import android.app.ProgressDialog;
import android.content.Context;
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

public class LeaveBirthActivity extends AppCompatActivity {
    private AppController appController;
    private ApiRequester apiClient;
    private Context context;
    /**
     * Padding applied to all four sides of every header and data row; setPadding takes raw pixels,
     * not dp.
     */
    private int padding;
    private ErrorHandler progressHelper;
    /**
     * Next page to request, starting at 1. It goes up by one only when a reply says more rows
     * follow.
     */
    private int page;
    /** Counts the list requests sent, so that only the reply to the latest one fills the table. */
    private int listRequests;
    /**
     * Last "next" flag from the server. It is false until the first reply, so the more button
     * starts hidden.
     */
    private boolean hasNext;
    private LinearLayout parentLayout;
    private TableLayout leaveTable;
    private Button moreButton;
    private SwipeRefreshLayout refreshLayout;

    public LeaveBirthActivity(){
        this.padding = 15;
    }

    /**
     * Appends one data row after whatever rows leaveTable already holds, so the header stays on
     * top only if addHeaderRow ran first.
     */
    private void addRow(String date, String duration, String leaveType){
        // Width 0 with weight 1.0 makes each of the three cells take an equal third of the row,
        // whatever the text length.
        TableRow.LayoutParams tableParams = new TableRow.LayoutParams(
            0,
            TableRow.LayoutParams.WRAP_CONTENT,
            1.0f
        );

        TableRow tableRow = new TableRow(this);
        tableRow.setPadding(padding,padding,padding,padding);
        tableRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_content_table));

        //column date
        TextView columnDate = new TextView(this);
        columnDate.setText(date);
        columnDate.setTextColor(Color.DKGRAY);
        columnDate.setTextSize(12F);
        columnDate.setGravity(Gravity.CENTER_HORIZONTAL);
        columnDate.setLayoutParams(tableParams);
        tableRow.addView(columnDate);

        //column duration
        TextView columnDuration = new TextView(this);
        columnDuration.setText(duration);
        columnDuration.setTextColor(Color.DKGRAY);
        columnDuration.setTextSize(12F);
        columnDuration.setGravity(Gravity.CENTER_HORIZONTAL);
        columnDuration.setLayoutParams(tableParams);
        tableRow.addView(columnDuration);

        TextView columnLeaveType = new TextView(this);
        columnLeaveType.setText(leaveType);
        columnLeaveType.setTextColor(Color.DKGRAY);
        columnLeaveType.setTextSize(12F);
        columnLeaveType.setGravity(Gravity.CENTER_HORIZONTAL);
        columnLeaveType.setLayoutParams(tableParams);
        tableRow.addView(columnLeaveType);

        leaveTable.addView(tableRow);
    }

    private void addHeaderRow(){
        TableRow.LayoutParams tableParams = new TableRow.LayoutParams(
            0,
            TableRow.LayoutParams.WRAP_CONTENT,
            1.0f
        );
        // Clears the whole table, data rows included, so every call leaves an empty table holding
        // only this new header.
        leaveTable.removeAllViews();
        TableRow headerRow = new TableRow(this);
        headerRow.setPadding(padding,padding,padding,padding);
        headerRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_head_table));

        //header date
        TextView headerDate = new TextView(this);
        headerDate.setText(getResources().getString(R.string.date_txt));
        headerDate.setTextColor(Color.WHITE);
        headerDate.setTextSize(13F);
        headerDate.setTypeface(Typeface.DEFAULT_BOLD);
        headerDate.setGravity(Gravity.CENTER_HORIZONTAL);
        headerDate.setLayoutParams(tableParams);
        headerRow.addView(headerDate);

        //header duration
        TextView headerDuration = new TextView(this);
        headerDuration.setText(getResources().getString(R.string.qty_txt));
        headerDuration.setTextColor(Color.WHITE);
        headerDuration.setTextSize(13F);
        headerDuration.setTypeface(Typeface.DEFAULT_BOLD);
        headerDuration.setGravity(Gravity.CENTER_HORIZONTAL);
        headerDuration.setLayoutParams(tableParams);
        headerRow.addView(headerDuration);

        //header description
        TextView headerDesc = new TextView(this);
        headerDesc.setText(getResources().getString(R.string.desc_txt));
        headerDesc.setTextColor(Color.WHITE);
        headerDesc.setTextSize(13F);
        headerDesc.setTypeface(Typeface.DEFAULT_BOLD);
        headerDesc.setGravity(Gravity.CENTER_HORIZONTAL);
        headerDesc.setLayoutParams(tableParams);
        headerRow.addView(headerDesc);

        //insert header row
        leaveTable.addView(headerRow);
    }

    /**
     * Requests the current page and adds its rows. With isSwipe the swipe spinner shows and the
     * table is cleared first. Otherwise the blocking progress dialog shows and rows are added
     * below the existing ones.
     */
    private void loadLeaves(boolean isSwipe){
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));

        // The dialog is created in both modes but shown only for non-swipe loads. The reply
        // dismisses it either way.
        final ProgressDialog dialog = progressHelper.createProgressDialog("gpsmsg-cuti-lahir");
        dialog.setMessage(context.getString(R.string.load_data));
        if(isSwipe){
            refreshLayout.setRefreshing(true);
            addHeaderRow();
        }else{
            dialog.show();
        }
        // The counter is taken after the table is cleared. A reply to an older request, which may
        // carry rows of an earlier page, is then dropped rather than mixed into the refilled
        // table.
        final int request = ++listRequests;
        apiClient.request(true, "gpsmsg-cuti-lahir", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String result){
                // Spinner and dialog are reset before the staleness check, so even a dropped reply
                // ends the loading indicators.
                refreshLayout.setRefreshing(false);
                if (!isDestroyed()) dialog.dismiss();
                if (request != listRequests) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject(result);
                    // Code 0 means success. Any other code leaves the table, page and button as
                    // they were and shows the server's message.
                    if(response.getInt("code") == 0){
                        JSONObject leaves = response.getJSONObject("data");
                        JSONArray leaveRows = leaves.getJSONArray("cuti");
                        for(int i = 0;i < leaveRows.length();i++){
                            JSONObject leave = leaveRows.getJSONObject(i);
                            String date = leave.getString("dDate");
                            String dur = leave.getString("nCuti");
                            String leaveType = leave.getString("jenis");
                            addRow(date, dur, leaveType);
                        }
                        // Example: on page 1, a reply with next true sets page to 2 and shows the
                        // button, so the next tap asks for page 2. With next false, page stays 1
                        // and the button hides. INVISIBLE keeps the button's space in the layout.
                        hasNext = leaves.getBoolean("next");
                        int visible = hasNext ? View.VISIBLE : View.INVISIBLE;
                        page = hasNext ? page + 1 : page;
                        moreButton.setVisibility(visible);
                    }else{
                        String message = response.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key goes to the client's handler. Rows added
                    // before the failing record stay in the table.
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    @Override
    public void onBackPressed(){
        // Closes the activity with finish() after asking for a garbage collection, without calling
        // the superclass handler.
        System.gc();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_birth);
        hasNext = false;
        page = 1;
        parentLayout = findViewById(R.id.birth_parent);
        leaveTable = findViewById(R.id.table_leave_birth);
        moreButton = findViewById(R.id.btn_birth_more);
        refreshLayout = findViewById(R.id.swipe_leave_birth);

        appController = AppController.getInstance();
        context = appController.getApplicationContext();

        progressHelper = new ErrorHandler(this);
        apiClient = new ApiRequester(context, this, parentLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page is reset first so the refreshed table restarts at page 1 instead of
                // continuing from the last page loaded.
                page = 1;
                loadLeaves(true);
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the page the last reply already advanced, so each tap appends the following
                // page.
                loadLeaves(false);
            }
        });

        // Header first and button hidden, because hasNext is still false, before the first load
        // appends below it.
        addHeaderRow();
        int visible = hasNext ? View.VISIBLE : View.INVISIBLE;
        moreButton.setVisibility(visible);
        loadLeaves(false);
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

}
