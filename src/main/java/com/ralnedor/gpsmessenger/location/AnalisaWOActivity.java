/*
 * Shows the current user's work orders, fetched page by page from the list_assign_wo_teknisi
 * request with a fixed status, in a list with pull-to-refresh and a load-more footer. onCreate
 * wires the views and requests page 1. A pull-down, or a RESULT_OK from the detail screen, resets
 * page to 1 and reloads. Scrolling onto the footer raises page and appends the next page. Every
 * path goes through loadData, whose reply handler owns the shared state: it fills items, sets
 * hasMore from the reply, shows or hides the footer and clears isLoading. Tapping a row opens
 * AnalisaWODetail with that row's id.
 */
package com.ralnedor.gpsmessenger.location;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnedor.gpsmessenger.AnalisaWODetail;
import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.adapters.AssignWoAdapter;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.model.AnalisaWO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalisaWOActivity extends AppCompatActivity {

    private LinearLayout parentLayout;
    private AppController appController;
    private Context context;
    private ApiRequester requestHelper;
    private ErrorHandler dialogHelper;
    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Intent extra key under which openDetail passes the chosen row's id to the detail screen.
     */
    public static String postExtraKey = "com.ralnedor.analisawoactivity.post";

    /**
     * Page of the most recent request: set back to 1 by resetPage and raised by one for each
     * scroll-triggered load.
     */
    int page = 1;
    /**
     * Sent unchanged as the status parameter on every request from this screen.
     */
    String status = "2";

    /**
     * Rows backing the adapter. A page-1 reply replaces them, later pages append, and a non-zero
     * reply code empties them.
     */
    public ArrayList<AnalisaWO> items = new ArrayList<AnalisaWO>();
    public AnalisaWOActivity hostActivity = null;
    private AssignWoAdapter adapter;
    private View loadMoreView;
    /**
     * Set when a scroll starts a next-page load, so that repeated scroll callbacks start no second
     * request until the reply arrives.
     */
    private boolean isLoading = false;
    /**
     * Copied from the reply's more flag. While it is false the footer is hidden and scrolling
     * loads nothing.
     */
    private boolean hasMore = false;

    String employeeId = "";


    private void resetPage() {
        this.page = 1;
    }
    /**
     * position comes from the list's click callback; the footer is not selectable, so it is
     * always a row of items.
     */
    public void openDetail(int position) {
        AnalisaWO post = items.get(position);
        Intent intent = new Intent(this, AnalisaWODetail.class);
        intent.putExtra(AnalisaWOActivity.postExtraKey, post.getId());
        // Request code 1 is not checked on return; onActivityResult reacts to a RESULT_OK from any
        // started activity.
        startActivityForResult(intent,1);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        Log.d("InboxFrag", "onActivityResult " + resultCode);

        // Only RESULT_OK reloads, replacing the list from page 1; any other result leaves the rows
        // and page untouched.
        if (resultCode == Activity.RESULT_OK) {
            resetPage();
            loadData(true, this.status, "", page, employeeId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setIndonesianLocale(this);
        setContentView(R.layout.activity_analisawo);
        setTitle("List Analisa WO");

        parentLayout = findViewById(R.id.linear_parent_analisa_wo);
        swipeRefresh = findViewById(R.id.swipe);
        listView = findViewById(R.id.listviewanalisaWO);

        appController = AppController.getInstance();
        // The application context, not this activity, is what the request helper, string lookup
        // and toasts use.
        context = appController.getApplicationContext();
        requestHelper = new ApiRequester(context, AnalisaWOActivity.this, parentLayout);
        dialogHelper = new ErrorHandler(AnalisaWOActivity.this);

        employeeId = appController.getUserId(context);

        // Page 1 loads show the swipe spinner rather than the modal progress dialog; the reply
        // handler turns it off.
        swipeRefresh.setRefreshing(true);
        loadData(true, status, "",page,employeeId);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 1, and its reply replaces items rather than
                // appending.
                resetPage();
                loadData(true, status, "", page, employeeId);
            }
        });

        Resources res = getResources();
        hostActivity = this;

        // Initialize ListView and its Adapter
        adapter = new AssignWoAdapter(hostActivity, items, res);
        listView.setAdapter(adapter);

        // Set click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                openDetail(i);
            }
        });

        //add load more
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Added as a non-selectable footer with null data, so it never reaches openDetail, and
        // getItemAtPosition returns null for it.
        loadMoreView = inflater.inflate(R.layout.loadmore, null, false);

        loadMoreView.setVisibility(View.GONE);
        listView.addFooterView(loadMoreView, null, false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                // last is one past the last visible position, and totalItemCount counts the
                // footer. With 10 rows plus the footer, the total is 11; with firstVisibleItem 5
                // and 6 visible, last is 11, so the next page is requested.
                int last = firstVisibleItem + visibleItemCount;
                Log.d("listassign ",String.valueOf(listView.getItemAtPosition(0)));
                // With no rows, position 0 is the footer, whose data is null. An empty list
                // therefore never pages, including after a non-zero reply code has cleared items.
                if ((last == totalItemCount)
                        && hasMore
                        && listView.getItemAtPosition(0)!=null){
                    if(!isLoading){
                        if(totalItemCount == last){
                            page++;
                            hasMore = true;
                            isLoading = true;
                            loadData(false, status, "", page, employeeId);
                        }
                    }
                }

                Log.i("Scroll","isOnScroll = " + isLoading);
                Log.i("Scroll","Last = " + last);
                Log.i("Scroll","Count = " + totalItemCount);
                Log.i("Scroll","Item at 0 = " + (listView.getItemAtPosition(0) != null));
                Log.i("Scroll","Load more = " + hasMore);
                // Pull-to-refresh is enabled only while position 0 is on screen; further down, a
                // downward drag scrolls the list instead.
                if(firstVisibleItem==0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);

            }
        });

        //end add load more

    }

    /**
     * Sends one page request. isFirstLoad picks the indicator, the swipe spinner when true or the
     * modal progress dialog when false. A pagenumber of 1 makes a successful reply replace items
     * instead of appending to them.
     */
    public void loadData(boolean isFirstLoad,String status,String tfinish,final int pagenumber,String nip){
        Map<String, String> params = new HashMap<String, String>();
        params.put("status", status);
        params.put("tfinish", tfinish);
        params.put("page", String.valueOf(pagenumber));
        params.put("nip", nip);

        // A new dialog is built on every call. It is shown only for later pages but dismissed at
        // the start of every reply.
        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("list_assign_wo_teknisi");
        progressDialog.setMessage(context.getString(R.string.load_data));

        if(isFirstLoad){
            swipeRefresh.setRefreshing(true);
        } else {
            progressDialog.show();
        }

        requestHelper.request(true, "list_assign_wo_teknisi", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String result) {
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int statusCode = jsonObject.getInt("code");

                    if (statusCode == 0) {
                        // Clearing only after a successful reply keeps the old rows on screen
                        // while page 1 is loading.
                        if(pagenumber==1)
                            items.clear();
                        progressDialog.dismiss();
                        swipeRefresh.setRefreshing(false);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray isinya = data.getJSONArray("isinya");
                        // hasMore is updated before any row is parsed, so it holds the new value
                        // even if a row below fails.
                        hasMore = data.getBoolean("more");
                        // Runs zero times for an empty array. getString throws JSONException on a
                        // missing key, so rows parsed before a bad entry stay in items and the
                        // catch below runs.
                        for (int x = 0; x <= isinya.length()-1; x++) {
                            items.add(new AnalisaWO(
                                    isinya.getJSONObject(x).getString("id"),
                                    isinya.getJSONObject(x).getString("team"),
                                    isinya.getJSONObject(x).getString("dRequest"),
                                    isinya.getJSONObject(x).getString("vKeterangan"),
                                    isinya.getJSONObject(x).getString("iStatus"),
                                    isinya.getJSONObject(x).getString("tFinishService"),
                                    isinya.getJSONObject(x).getString("tApprovedGA"),
                                    isinya.getJSONObject(x).getString("dAnalisa"),
                                    isinya.getJSONObject(x).getString("dFinal")
                            ));
                        }

                        adapter.notifyDataSetChanged();
                        if(hasMore){
                            loadMoreView.setVisibility(View.VISIBLE);
                        }else{
                            loadMoreView.setVisibility(View.GONE);
                        }

                        isLoading = false;
                    } else {
                        // A non-zero code empties the list and hides the footer but leaves page as
                        // it was. The empty list then blocks paging until a refresh or a RESULT_OK
                        // reloads page 1.
                        items.clear();
                        adapter.notifyDataSetChanged();
                        loadMoreView.setVisibility(View.GONE);
                        isLoading = false;
                        progressDialog.dismiss();
                        swipeRefresh.setRefreshing(false);
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Redraws whatever rows were added before the failure. isLoading is not reset
                    // here, so after a failed next-page load, scrolling starts no further loads
                    // until a later reply parses.
                    adapter.notifyDataSetChanged();
                    requestHelper.handleJsonError(e);
                }
            }
        });
    }

}
