/*
 * Lists work orders for the current user from the list_approve_wo request, one page at a time,
 * with fixed status and tfinish values, pull-to-refresh and a load-more footer. onCreate requests
 * page 1 and attaches listeners. A pull-down, or a RESULT_OK from ApproveWODetail, restarts at
 * page 1. Reaching the footer while more pages exist requests the next one. All loads share page,
 * hasMore and isLoading with the single reply handler in loadData. If the server refuses a page,
 * the rows already shown stay on screen and page steps back by one.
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

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.ApproveWODetail;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.adapters.WorkOrderAdapter;
import com.ralnedor.gpsmessenger.model.ApproveWO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApproveWOActivity extends AppCompatActivity {
    private LinearLayout parentLayout;
    private AppController appController;
    private Context context;
    private ApiRequester requestHelper;
    private ErrorHandler dialogHelper;
    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Intent extra key carrying the tapped row's id to ApproveWODetail.
     */
    public static String postExtraKey = "com.ralnedor.approvewoactivity.post";

    /**
     * Page last requested: 1 after a reset, one higher per scroll load, one lower after a refused
     * reply.
     */
    int page = 1;
    /**
     * Both values are sent unchanged on every request, as status and as tfinish.
     */
    String status = "3";
    String finishFilter = "1";

    /**
     * Rows the WorkOrderAdapter draws. A successful page-1 reply replaces them, and later pages
     * append.
     */
    public ArrayList<ApproveWO> items = new ArrayList<ApproveWO>();
    public ApproveWOActivity hostActivity = null;
    private WorkOrderAdapter adapter;
    private View loadMoreView;
    private boolean isLoading = false;
    /**
     * Mirrors the reply's more flag and gates both footer visibility and scroll paging.
     */
    private boolean hasMore = false;

    /**
     * Sent as nip with each request, after onCreate reads it from AppController.
     */
    String employeeId = "";


    private void resetPage() {
        this.page = 1;
    }
    /**
     * The footer follows all rows and is not selectable, so the position is always inside items.
     */
    public void openDetail(int position) {
        ApproveWO post = items.get(position);
        Intent intent = new Intent(this, ApproveWODetail.class);
        intent.putExtra(ApproveWOActivity.postExtraKey, post.getId());
        // requestCode 1 is ignored by onActivityResult, which checks only resultCode.
        startActivityForResult(intent,1);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        Log.d("InboxFrag","onActivityResult "+resultCode);
        // Only RESULT_OK resets the page and reloads from page 1; any other result keeps the list
        // and its page.
        if(resultCode== Activity.RESULT_OK) {
            resetPage();
            loadData(true,this.status,this.finishFilter,page,employeeId);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setIndonesianLocale(this);
        setContentView(R.layout.activity_approvewo);
        setTitle("List Approve WO");

        parentLayout = findViewById(R.id.linear_parent_approve_wo);
        swipeRefresh = findViewById(R.id.swipe);
        listView = findViewById(R.id.listviewapproveWO);

        appController = AppController.getInstance();
        // Strings and toasts use the application context, as does the ApiRequester built below.
        context = appController.getApplicationContext();
        requestHelper = new ApiRequester(context, ApproveWOActivity.this, parentLayout);
        dialogHelper = new ErrorHandler(ApproveWOActivity.this);

        employeeId = appController.getUserId(context);

        // The first page uses the swipe spinner; only scroll-triggered pages show the progress
        // dialog.
        swipeRefresh.setRefreshing(true);
        loadData(true, status, finishFilter,page,employeeId);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down forgets the paging position, so its reply replaces items from page
                // 1.
                resetPage();
                loadData(true, status, finishFilter, page, employeeId);
            }
        });

        Resources res = getResources();
        hostActivity = this;

        // Initialize ListView and its Adapter
        adapter = new WorkOrderAdapter(hostActivity, items, res);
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
        // The footer's null data makes getItemAtPosition(0) return null while the list has no
        // rows, which blocks paging on an empty list.
        loadMoreView = inflater.inflate(R.layout.loadmore, null, false);

        loadMoreView.setVisibility(View.GONE);
        listView.addFooterView(loadMoreView, null, false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // One past the last visible position. For example, 20 rows plus the footer give a
                // totalItemCount of 21; with firstVisibleItem 15 and 6 visible, last is 21, and a
                // load of page + 1 starts.
                int last = firstVisibleItem + visibleItemCount;
                Log.d("listassign ",String.valueOf(listView.getItemAtPosition(0)));
                if ((last == totalItemCount)
                        && hasMore
                        && listView.getItemAtPosition(0)!=null){
                    if(!isLoading){
                        if(totalItemCount == last){
                            page++;
                            hasMore = true;
                            // isLoading is cleared by a successful reply, and by a non-zero code,
                            // which also steps the page back. A JSON error leaves it set, which
                            // stops any further paging until a refresh succeeds.
                            isLoading = true;
                            loadData(false, status, finishFilter, page, employeeId);
                        }
                    }
                }

                 Log.i("Scroll","isOnScroll = " + isLoading);
                 Log.i("Scroll","Last = " + last);
                 Log.i("Scroll","Count = " + totalItemCount);
                 Log.i("Scroll","Item at 0 = " + (listView.getItemAtPosition(0) != null));
                 Log.i("Scroll","Load more = " + hasMore);

                 // The swipe gesture is allowed only while position 0 is visible, so dragging down
                 // mid-list scrolls instead of refreshing.
                 if(firstVisibleItem==0)
                     swipeRefresh.setEnabled(true);
                 else
                     swipeRefresh.setEnabled(false);
            }
        });

        //end add load more

    }

    /**
     * Builds the request parameters and shows the indicator matching isFirstLoad. The reply is
     * routed through onResult, where a pagenumber of 1 decides whether items are replaced or
     * extended.
     */
    public void loadData(boolean isFirstLoad,String status,String tfinish,final int pagenumber,String nip){
        Map<String, String> params = new HashMap<String, String>();
        params.put("status", status);
        params.put("tfinish", tfinish);
        params.put("page", String.valueOf(pagenumber));
        params.put("nip", nip);

        // Created for each call. Only non-first loads show it, but every reply dismisses it first.
        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("list_approve_wo");
        progressDialog.setMessage(context.getString(R.string.load_data));

        if(isFirstLoad){
            swipeRefresh.setRefreshing(true);
        } else {
            progressDialog.show();
        }

        requestHelper.request(true, "list_approve_wo", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String result) {
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int statusCode = jsonObject.getInt("code");

                    if (statusCode == 0) {
                        // Clearing waits for a successful reply, so a refused or unparsable page 1
                        // leaves the old rows visible.
                        if(pagenumber==1)
                            items.clear();
                        progressDialog.dismiss();
                        swipeRefresh.setRefreshing(false);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray isinya = data.getJSONArray("isinya");
                        // Read before the rows. If a row below throws, hasMore is already updated
                        // while the footer keeps its old visibility.
                        hasMore = data.getBoolean("more");
                        // No iterations for an empty array. A missing key throws JSONException
                        // part-way, leaving earlier rows of this page in items.
                        for (int x = 0; x <= isinya.length()-1; x++) {
                            items.add(new ApproveWO(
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
                        // The refused page is asked for again by the next scroll.
                        page = pagenumber - 1;
                        // items, hasMore and the footer keep their values here. After a refused
                        // page 1, page becomes 0 with the old rows still shown. The next scroll
                        // then asks for page 1 as a next-page load, and its success replaces items
                        // because pagenumber is 1.
                        isLoading = false;
                        progressDialog.dismiss();
                        swipeRefresh.setRefreshing(false);
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Shows any rows appended before the failure. Neither page nor the swipe
                    // spinner is reset on this path.
                    adapter.notifyDataSetChanged();
                    requestHelper.handleJsonError(e);
                }
            }
        });
    }
}
