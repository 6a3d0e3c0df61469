/*
 * Shows a paged list of service kendaraan items loaded from the list_service_kendaraan endpoint.
 * loadItems sends a page number, parses data.isinya into ServiceKendItem rows and either replaces
 * the list (page 1) or appends to it. Pull-to-refresh and a RESULT_OK from the detail screen both
 * reset to page 1, while the scroll listener requests the next page when the end is visible. The
 * fields page, hasMore and isLoading are shared between the scroll listener and the reply
 * callback, and items is shared with the adapter. Tapping a row opens ServiceKendDetail for a
 * result.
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
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.ServiceKendDetail;
import com.ralnedor.gpsmessenger.adapters.ServiceKendAdapter;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.model.ServiceKendItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceKendActivity extends AppCompatActivity {
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private ServiceKendAdapter adapter;
    private ApiRequester apiRequester;
    private AppController appController;
    private LinearLayout parentLayout;
    private ErrorHandler dialogHelper;
    /**
     * Page number sent to the server. It starts at 1, is reset to 1 by pull-to-refresh and by
     * RESULT_OK, and grows by one for each scroll-triggered load.
     */
    int page = 1;
    String keyword = "";
    /**
     * Shared with the adapter: loadItems edits this list in place and then calls
     * notifyDataSetChanged.
     */
    public ArrayList<ServiceKendItem> items = new ArrayList<>();
    public ServiceKendActivity activity = null;
    private Context context;
    private View loadMoreView;
    /**
     * Blocks a second next-page request while one is pending; it is set before a scroll load and
     * cleared when a reply with a code is handled.
     */
    private boolean isLoading = false;
    /**
     * Taken from data.more and false until the first reply, so scrolling cannot load page 2 before
     * page 1 has arrived.
     */
    private boolean hasMore = false;
    /**
     * Key under which openDetail passes the item id to ServiceKendDetail.
     */
    public static String EXTRA_POST =
            "com.ralnedor.servicekendactivity.post";


    private void resetPage(){
        this.page = 1;
    }

    /**
     * i is the list position from onItemClick; because the only footer comes after the rows and is
     * not selectable, i indexes items directly. The request code is 1, and onActivityResult looks
     * only at the result code.
     */
    public void openDetail(int i){
        ServiceKendItem item = this.items.get(i);
        Intent serviceKendIntent = new Intent(this, ServiceKendDetail.class);
        serviceKendIntent.putExtra(EXTRA_POST, item.getId());
        startActivityForResult(serviceKendIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("InboxFrag", "onActivityResult " + resultCode);
        // Only RESULT_OK resets the page and reloads from page 1; any other result keeps the list
        // and its page.
        if (resultCode == Activity.RESULT_OK) {
            this.resetPage();
            loadItems(true, this.keyword, "", this.page);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.getInstance().setIndonesianLocale(this);
        setContentView(R.layout.activity_servicekend);

        setTitle("List Service Kendaraan");
        parentLayout = findViewById(R.id.linear_parent_service_kend);
        swipeRefresh = findViewById(R.id.swipe);
        listView = findViewById(R.id.theListView);
        appController = AppController.getInstance();
        context = appController.getApplicationContext();

        apiRequester = new ApiRequester(context, this, parentLayout);
        dialogHelper = new ErrorHandler(this);

        // Page 1 is requested with the swipe spinner, so showRefresh is true and no progress
        // dialog appears.
        swipeRefresh.setRefreshing(true);
        loadItems(true, this.keyword,  "", this.page);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetPage();
                loadItems(true, keyword, "", page);
            }
        });

        final Resources res = this.getResources();
        activity = this;
        adapter = new ServiceKendAdapter(this, items, res);
        listView = findViewById(R.id.listviewServiceKend);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int i, long id) {
                openDetail(i);
            }
        });

        /** create a footer view to contain progress bar */
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and kept hidden until a reply says more pages exist.
        loadMoreView = inflater.inflate(R.layout.loadmore, null, false);
        loadMoreView.setVisibility(View.GONE);
        // Added as a non-selectable footer, so tapping it does not reach onItemClick.
        listView.addFooterView(loadMoreView, null, false);

        /** adding scroll listener to detect if user scrolling the view */
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with 20 rows plus the footer (totalItemCount 21), a
                // firstVisibleItem of 16 and a visibleItemCount of 5 give 21, so the end is on
                // screen.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                Log.d("listservicekendaraan ", String.valueOf(listView.getItemAtPosition(0)));
                // load the next page when the last row is visible and the server reported more data
                if (lastInScreen == totalItemCount
                        && hasMore
                        && listView.getItemAtPosition(0) != null
                        && isLoading == false
                        && totalItemCount == lastInScreen)
                {
                    // Reached only when no load is pending and position 0 holds a data row rather
                    // than only the data-less footer. The page is advanced before the request, so
                    // the reply is appended as the next page.
                    page++;
                    hasMore = true;
                    isLoading = true;
                    loadItems(false, keyword, "", page);
                }
                Log.i("Scroll","isOnScroll = " + isLoading);
                Log.i("Scroll","Last = " + lastInScreen);
                Log.i("Scroll","Count = " + totalItemCount);
                Log.i("Scroll","Item at 0 = " + (listView.getItemAtPosition(0) != null));
                Log.i("Scroll","Load more = " + hasMore);

                // Pull-to-refresh is allowed only while the first row is at the top, so a downward
                // drag in the middle of the list scrolls instead of reloading.
                if (firstVisibleItem == 0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);
            }
        });
    }

    /**
     * Only the page number is sent to the server. showRefresh picks the busy indicator: the swipe
     * spinner when true, the progress dialog when false.
     */
    public void loadItems(final boolean showRefresh, String keyword, String type, final int page) {
        final Map<String, String> params = new HashMap<>();
        params.put("page", page + "");

        final ProgressDialog dialog = dialogHelper.createProgressDialog("list_service_kendaraan");
        dialog.setMessage(context.getString(R.string.load_data));
        if (showRefresh)
            swipeRefresh.setRefreshing(true);
        else
            dialog.show();

        apiRequester.request(true, "list_service_kendaraan", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getInt("code") == 0)
                    {
                        // page here is the final argument captured for this request, not the
                        // field. A page-1 reply therefore clears the old rows before appending,
                        // and later pages add to the end.
                        if (page == 1)
                            items.clear();

                        dialog.dismiss();
                        swipeRefresh.setRefreshing(false);

                        JSONObject data = jsonObject.getJSONObject("data");
                        // Each element of isinya must have all five string fields; a missing one
                        // throws to the catch below, and the rows added before it stay in the
                        // list.
                        JSONArray listItems = data.getJSONArray("isinya");
                        hasMore = data.getBoolean("more");

                        for (int i = 0; i < listItems.length(); i++){
                            items.add(new ServiceKendItem(
                                    listItems.getJSONObject(i).getString("id"),
                                    listItems.getJSONObject(i).getString("dTglRequest"),
                                    listItems.getJSONObject(i).getString("cNoPolisi"),
                                    listItems.getJSONObject(i).getString("V_LOCATION_NAME"),
                                    listItems.getJSONObject(i).getString("vKeluhan")));
                        }

                        adapter.notifyDataSetChanged();

                        // The footer spinner is shown only while the server reports more pages.
                        if (hasMore)
                            loadMoreView.setVisibility(View.VISIBLE);
                        else
                            loadMoreView.setVisibility(View.GONE);

                        isLoading = false;
                    }else{
                        // A non-zero code empties the list and hides the footer, then shows the
                        // server's message.
                        items.clear();
                        adapter.notifyDataSetChanged();
                        loadMoreView.setVisibility(View.GONE);
                        isLoading = false;
                        dialog.dismiss();
                        swipeRefresh.setRefreshing(false);
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // On a parse failure, the list is redrawn with whatever rows were added, and
                    // the error goes to the requester.
                    adapter.notifyDataSetChanged();
                    apiRequester.handleJsonError(e);
                }
            }
        });
    }
}
