/*
 * Lists work orders in process for the logged-in user, whose id comes from AppController as nip,
 * and loads them page by page from "list_proses_wo_teknisi". The status and tFinish values sent
 * with each request are fixed. onCreate loads page 1. The scroll listener raises page and appends
 * the next page when the footer shows. Swipe refresh and a RESULT_OK from ProsesWODetail reset
 * page to 1, and that response replaces the list. The adapter shares the items list, and the
 * loading and hasMore flags coordinate the scroll listener with the response callback.
 */
package com.ralnedor.gpsmessenger.location;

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
import com.ralnedor.gpsmessenger.ProsesWODetail;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.adapters.AssignWoAdapter2;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.model.AssignWorkOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProsesWOActivity extends AppCompatActivity {
    /**
     * This extra carries the chosen work order's id to ProsesWODetail.
     */
    public static String postExtraKey = "com.ralnedor.proseswoactivity.post";
    private LinearLayout parentLayout;
    private View loadMoreView;

    int page = 1;
    /**
     * status is sent unchanged as the "status" parameter on every load. Nothing in this class
     * reassigns it.
     */
    String status = "3";
    private void resetPage(){
        page = 1;
    }
    public void openDetail(int position) {
        // position indexes items directly. With no header and a non-selectable footer, list
        // position equals the items index.
        AssignWorkOrder item = this.items.get(position);
        Intent intent = new Intent(this, ProsesWODetail.class);
        intent.putExtra(postExtraKey, item.getId());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("InboxFrag", "onActivityResult " + resultCode);
        // Only RESULT_OK resets the page and reloads, so the result replaces the list; any other
        // result keeps the list and its page.
        if (resultCode == RESULT_OK) {
            resetPage();
            loadData(true, status, tFinish, page, nip);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppController.setIndonesianLocale(this);

        setContentView(R.layout.activity_proseswo);
        setTitle("List Proses WO");

        parentLayout = findViewById(R.id.linear_parent_proses_wo);
        swipeRefresh = findViewById(R.id.swipe);
        listView = findViewById(R.id.listviewprosesWO);

        appController = AppController.getInstance();
        context = appController.getApplicationContext();
        apiClient = new ApiRequester(context, this, parentLayout);
        progressHelper = new ErrorHandler(this);
        // nip must be set before the first loadData below, because it is sent as the "nip"
        // parameter.
        nip = appController.getUserId(this.context);
        swipeRefresh.setRefreshing(true);
        // The response callback uses adapter and loadMoreView, which are assigned further down in
        // onCreate. It must therefore not run before onCreate returns.
        loadData(true, status, tFinish, page, nip);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetPage();
                loadData(true, status, tFinish, page, nip);
            }
        });
        Resources res = getResources();
        self = this;
        // The adapter holds the same items list that loadData clears and appends to. loadData then
        // calls notifyDataSetChanged so the rows follow.
        adapter = new AssignWoAdapter2( self, items, res );
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                openDetail(position);
                return;
            }
        });

        LayoutInflater inflater = (LayoutInflater) ProsesWOActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        loadMoreView = inflater.inflate(R.layout.loadmore, null, false);

        loadMoreView.setVisibility(View.GONE);
        // The footer is added hidden with null data. Its visibility is driven by the server's
        // "more" flag in loadData.
        listView.addFooterView(loadMoreView, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 3 with 8 visible gives 11. This equals totalItemCount
                // for 10 items plus the footer, so the next page is requested.
                int lastVisible = firstVisibleItem + visibleItemCount;
                Log.d("listassign ", String.valueOf(listView.getItemAtPosition(0)));
                // Load the next page once the end of the list is reached
                if (lastVisible == totalItemCount && hasMore && listView.getItemAtPosition(0) != null && !loading) {
                    if (totalItemCount == lastVisible) {
                        page += 1;
                        hasMore = true;
                        loading = true;

                        // Passing false here shows the modal progress dialog for follow-up pages
                        // instead of the swipe spinner.
                        loadData(false, status, tFinish, page, nip);
                    }
                }
                Log.i("Scroll", "isOnScroll = " + loading);
                Log.i("Scroll", "Last = " + lastVisible);
                Log.i("Scroll", "Count = " + totalItemCount);
                Log.i("Scroll", "Item at 0 = " + (listView.getItemAtPosition(0) != null));
                Log.i("Scroll", "Load more = " + hasMore);
                // Pull-to-refresh is active only when the first row is at the top. This keeps
                // downward drags in mid-list as scrolls.
                if (firstVisibleItem == 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });
    }

    private ApiRequester apiClient;
    private AppController appController;
    private ErrorHandler progressHelper;
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private AssignWoAdapter2 adapter;
    public ArrayList<AssignWorkOrder> items = new ArrayList<AssignWorkOrder>();
    private Context context;

    public ProsesWOActivity self = null;
    private boolean loading = false;
    private boolean hasMore = false;
    String nip = "";
    /**
     * tFinish is sent as "tfinish" on every request. It is never reassigned here.
     */
    String tFinish = "0";

    /**
     * This method builds the status, tfinish, page and nip parameters and calls
     * "list_proses_wo_teknisi". background chooses the swipe spinner over a modal dialog. The
     * callback then either fills items from "data.isinya" or empties the list and shows the
     * server's message.
     */
    public void loadData(boolean background, String status, final String tfinish, final int page, String nip) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("status", status);
        params.put("tfinish", tfinish);
        params.put("page", String.valueOf(page));
        params.put("nip", nip);

        // A dialog is created on each call but shown only when background is false. The callback's
        // dismiss is harmless otherwise.
        final ProgressDialog progressDialog = progressHelper.createProgressDialog("list_proses_wo_teknisi");
        progressDialog.setMessage(this.context.getString(R.string.load_data));

        if (background) {
            swipeRefresh.setRefreshing(true);
        } else {
            progressDialog.show();
        }

        apiClient.request(true, "list_proses_wo_teknisi", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String ret) {
                progressDialog.dismiss();
                try {
                    JSONObject responseReader = new JSONObject(ret);
                    int resultCode = responseReader.getInt("code");

                    if (resultCode == 0) {
                        // page is the captured parameter, so a page-1 response always starts from
                        // an empty list and later pages append.
                        if (page == 1) {
                            items.clear();
                        }
                        progressDialog.dismiss();

                        swipeRefresh.setRefreshing(false);
                        JSONObject results = responseReader.getJSONObject("data");

                        JSONArray isinya = results.getJSONArray("isinya");

                        // "more" controls both whether scrolling may request another page and
                        // whether the footer is visible.
                        hasMore = results.getBoolean("more");


                        for (int i = 0; i < isinya.length(); i++) {
                            // The arguments must follow AssignWorkOrder's constructor order. A
                            // missing key makes getString throw JSONException, which skips to the
                            // catch.
                            AssignWorkOrder workOrder = new AssignWorkOrder(isinya.getJSONObject(i).getString("id"),
                                    isinya.getJSONObject(i).getString("team"),
                                    isinya.getJSONObject(i).getString("dRequest"),
                                    isinya.getJSONObject(i).getString("vKeterangan"),
                                    isinya.getJSONObject(i).getString("iStatus"),
                                    isinya.getJSONObject(i).getString("tFinishService"),
                                    isinya.getJSONObject(i).getString("tApprovedGA"),
                                    isinya.getJSONObject(i).getString("dAnalisa"),
                                    isinya.getJSONObject(i).getString("dFinal"));
                            items.add(workOrder);

                        }
                        adapter.notifyDataSetChanged();
                        if (hasMore) {
                            loadMoreView.setVisibility(View.VISIBLE);
                        } else {
                            loadMoreView.setVisibility(View.GONE);
                        }
                        loading = false;


                    } else {
                        // A nonzero code clears the whole list and hides the footer, whatever page
                        // was requested. page and hasMore are left as they were.
                        items.clear();
                        adapter.notifyDataSetChanged();
                        loadMoreView.setVisibility(View.GONE);
                        loading = false;
                        progressDialog.dismiss();
                        swipeRefresh.setRefreshing(false);

                        Toast.makeText(
                                ProsesWOActivity.this.context,
                                responseReader.getString("message"),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                } catch (JSONException ex) {
                    // Rows already loaded are redrawn, and the parse exception is passed to
                    // apiClient.handleJsonError.
                    adapter.notifyDataSetChanged();
                    apiClient.handleJsonError(ex);
                }
            }
        });
    }
}
