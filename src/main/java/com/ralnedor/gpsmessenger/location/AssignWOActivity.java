/*
 * Shows a paged, filterable list of assigned work orders from the "list_assign_wo" request, and
 * opens a detail screen when one is tapped. Every fetch goes through loadWorkOrders with the
 * current status, tfinish and page values. Page 1 replaces the workOrders list that backs the
 * adapter, and later pages append to it. Pull-to-refresh, the menu filters and a RESULT_OK from
 * the detail screen reset page to 1 and reload. Scrolling to the footer fetches the next page only
 * when the last response reported more data and no page load is pending.
 */
package com.ralnedor.gpsmessenger.location;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.AssignWODetail;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.adapters.TicketAdapter;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.model.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignWOActivity extends AppCompatActivity {

    private Context context;
    private LinearLayout parentLayout;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * 1-based page number sent with each request; only the scroll listener raises it, and
     * resetPage puts it back to 1 before every full reload.
     */
    int page = 1;
    /**
     * Set when the scroll listener starts a next-page load and cleared when a response with a
     * readable code arrives, so repeated scroll events at the bottom do not request the same page
     * twice.
     */
    private boolean isLoadingMore = false;
    /**
     * Footer row whose visibility follows hasMoreData after each response.
     */
    private View loadMoreView;

    private TicketAdapter adapter;
    private ApiRequester requestHelper;
    private ErrorHandler progressHelper;
    private AppController appController;


    /**
     * Intent extra key under which openDetail passes the tapped task's id to AssignWODetail.
     */
    public static String EXTRA_POST_KEY = "com.ralnedor.assignwoactivity.post";

    /**
     * Status filter sent with every request; the menu sets it to a value from "1" to "5", and
     * selectAll sets it to "" to drop the filter.
     */
    String status = "";
    /** tfinish filter ("", "0" or "1") kept with the status, so it is also reused. */
    String tfinish = "";

    /**
     * Copied from the response's "more" flag; it starts false, so no next page is requested until
     * a response says there is one.
     */
    private boolean hasMoreData = false;

    private void resetPage() {
        page = 1;
    }

    /**
     * Same list instance the adapter is built with, so clearing or appending here followed by
     * notifyDataSetChanged updates the rows.
     */
    public ArrayList<Task> workOrders = new ArrayList<Task>();
    public AssignWOActivity activity = null;

    /**
     * The position comes from the list click; the footer is not selectable, so it is always a task.
     */
    public void openDetail( int position){
        Task currentTask = workOrders.get(position);
        Intent intent = new Intent(this, AssignWODetail.class);
        intent.putExtra(EXTRA_POST_KEY, currentTask.getId());
        // Request code 1 is not checked in onActivityResult, which reacts to the result code
        // alone.
        startActivityForResult(intent, 1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("InboxFrag", "onActivityResult "+resultCode);
        // Only RESULT_OK resets the page and reloads from page 1; any other result keeps the list
        // and its page.
        if(resultCode == RESULT_OK){
            resetPage();
            loadWorkOrders(true,status,tfinish,page);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppController.setIndonesianLocale(this);
        setContentView(R.layout.activity_asignwo);
        setTitle("List Assign WO");

        parentLayout = findViewById(R.id.linear_parent_asign_wo);
        refreshLayout = findViewById(R.id.swipe);
        listView = findViewById(R.id.theListView);
        appController = AppController.getInstance();

        context = appController.getApplicationContext();
        requestHelper = new ApiRequester(context,AssignWOActivity.this,parentLayout);
        progressHelper = new ErrorHandler(AssignWOActivity.this);

        // The spinner is turned on before the first load so progress shows from the start; the
        // response handler turns it off.
        refreshLayout.setRefreshing(true);

        // The initial load uses the empty status and tfinish, so the first list is unfiltered page
        // 1.
        loadWorkOrders(true,status,tfinish,page);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetPage();
                loadWorkOrders(true,status,tfinish,page);
            }
        });

        Resources res = getResources();
        activity = this;
        adapter = new TicketAdapter(activity,workOrders,res);
        listView = findViewById( R.id.listviewassignWO );
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                openDetail(i);
            }
        });

        // add pagination manual
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        loadMoreView = inflater.inflate(R.layout.loadmore, null, false);
        loadMoreView.setVisibility(View.GONE);
        // Added with null data and not selectable, so a click on it never reaches openDetail and
        // getItemAtPosition returns null for it; with no tasks loaded, position 0 is this footer.
        listView.addFooterView(loadMoreView, null, false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItem equals totalItemCount once the last row, counting the footer, is on
                // screen; for example with 10 tasks plus the footer, totalItemCount is 11, and
                // rows 5 to 10 visible give 5 + 6 = 11.
                int lastItem = firstVisibleItem+visibleItemCount;
                Log.d("listassign ",  String.valueOf(listView.getItemAtPosition(0)) );
                // A next page is fetched only at the bottom, when the last response said more, at
                // least one task is listed (position 0 is not the footer) and no page load is
                // running.
                if (lastItem==totalItemCount && hasMoreData && listView.getItemAtPosition(0) != null && isLoadingMore==false && totalItemCount == lastItem){
                    page++;
                    hasMoreData = true;
                    isLoadingMore = true;
                    // Passing false shows the progress dialog instead of the swipe spinner, and a
                    // page of 2 or higher makes the handler append instead of clearing.
                    loadWorkOrders(false,status,tfinish,page);
                }

                Log.i("Scroll", "isOnScroll = " + isLoadingMore);
                Log.i("Scroll", "Last = " + lastItem);
                Log.i("Scroll", "Count = " + totalItemCount);
                Log.i("Scroll", "Item at 0 = " + (listView.getItemAtPosition(0) != null));
                Log.i("Scroll", "Load more = " + hasMoreData);

                // signal refresh layout
                if (firstVisibleItem == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_assign, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.needAcceptance) {
            status = "1";
            tfinish = "";

            resetPage();
            loadWorkOrders(true,status,tfinish,page);
            return true;
        }

        if (id == R.id.needAnalisa) {
            status = "2";
            tfinish = "";
            resetPage();
            loadWorkOrders(true,status,tfinish,page);
            return true;
        }

        if (id == R.id.needApproval) {
            status = "3";
            tfinish = "1";
            resetPage();
            loadWorkOrders(true,status,tfinish,page);
            return true;
        }
        if (id == R.id.needFollowUp) {
            status = "3";
            tfinish = "0";
            resetPage();
            loadWorkOrders(true,status,tfinish,page);
            return true;
        }
        if (id == R.id.needAUserSatisfaction) {
            status = "4";
            tfinish = "";
            resetPage();
            loadWorkOrders(true,status,tfinish,page);
            return true;
        }
        if (id == R.id.Finish) {
            status = "5";
            tfinish = "";
            resetPage();
            loadWorkOrders(true,status,tfinish,page);
            return true;
        }

        if (id == R.id.selectAll) {
            status = "";
            tfinish = "";
            resetPage();
            loadWorkOrders(true,status,tfinish,page);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends the filter and page as string parameters and rebuilds or extends the list from the
     * reply; the page parameter shadows the field, so the handler's page == 1 test uses the value
     * passed at call time.
     */
    public void loadWorkOrders(final boolean showloader, String status, String tfinish, final int page) {

        Map<String, String> params = new HashMap<>();

        params.put("status", status);
        params.put("tfinish", tfinish);
        params.put("page", String.valueOf(page));

        // A new dialog is made on each call but shown only for scroll-driven loads (showloader
        // false); full reloads use the swipe spinner instead, and the handler stops both.
        final ProgressDialog progress = progressHelper.createProgressDialog("list_assign_wo");
        progress.setMessage(context.getString(R.string.load_data));

        if (showloader)
            refreshLayout.setRefreshing(true);
        else
            progress.show();


        requestHelper.request(true,"list_assign_wo", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                progress.dismiss();

                JSONObject resp;
                try {
                    resp = new JSONObject(response);
                    // Code 0 means success.
                    int code = resp.getInt("code");
                    if (code == 0) {
                        // clear data if we load from scratch
                        if (page==1)
                        workOrders.clear();

                        progress.dismiss();
                        refreshLayout.setRefreshing(false);
                        JSONObject data = resp.getJSONObject("data");
                        JSONArray wo = data.getJSONArray("isinya");
                        // Read before the loop so the footer and the scroll gate use this
                        // response's flag.
                        hasMoreData = data.getBoolean("more");

                        for (int i = 0; i < wo.length(); i++){
                            // Each element must have all nine string fields; a missing one makes
                            // getString throw and sends control to the catch block.
                            Task task = new Task(
                                    wo.getJSONObject(i).getString("id"),
                                    wo.getJSONObject(i).getString("team"),
                                    wo.getJSONObject(i).getString("dRequest"),
                                    wo.getJSONObject(i).getString("vKeterangan"),
                                    wo.getJSONObject(i).getString("iStatus"),
                                    wo.getJSONObject(i).getString("tFinishService"),
                                    wo.getJSONObject(i).getString("tApprovedGA"),
                                    wo.getJSONObject(i).getString("dAnalisa"),
                                    wo.getJSONObject(i).getString("dFinal")
                            );
                            workOrders.add(task);
                        }


                        adapter.notifyDataSetChanged();
                        // Footer visibility tracks hasMoreData, so the footer is hidden once the
                        // last page has arrived.
                        if (hasMoreData)
                            loadMoreView.setVisibility(View.VISIBLE);
                        else
                            loadMoreView.setVisibility(View.GONE);

                        isLoadingMore=false;

                    } else {
                        // A non-zero code empties the list whatever page was requested, hides the
                        // footer, clears the load flag and shows the server's message.
                        workOrders.clear();
                        adapter.notifyDataSetChanged();
                        loadMoreView.setVisibility(View.GONE);
                        isLoadingMore=false;
                        progress.dismiss();
                        refreshLayout.setRefreshing(false);
                        String message = resp.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    // Tasks appended before the failing element stay in workOrders and are shown
                    // by this refresh.
                    adapter.notifyDataSetChanged();
                    requestHelper.handleJsonError(e);
                }
            }
        });


    }

}
