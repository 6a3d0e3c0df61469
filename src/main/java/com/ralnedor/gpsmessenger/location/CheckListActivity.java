/*
 * Shows a paged list of checklist entries for one header id taken from the starting intent,
 * filling the shared items list that backs the adapter from the "list_checklist" endpoint. Pages
 * load on start, on pull-to-refresh, when the list is scrolled to its footer while the server
 * reports more pages, and when a detail screen returns RESULT_OK. A menu button, shown only when
 * the intent's expired flag is true, reveals three buttons that post a status for the whole header
 * through updateStatus. StatusUpdateListener handles the reply to that post. resetFabMenu both
 * collapses that menu and puts page back to 1, so every reload that follows it starts again from
 * the first page.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.CheckListDetail;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.adapters.ChecklistAdapter2;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.model.ChecklistItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckListActivity extends AppCompatActivity {

    /**
     * Page number sent to the server. The scroll listener increments it and resetFabMenu puts it
     * back to 1. A successful reply for page 1 clears items before appending.
     */
    int page = 1;

    private ErrorHandler progressHelper;
    private SwipeRefreshLayout refreshLayout;
    Context context;
    ApiRequester apiClient;
    private ListView listView;
    private AppController appController;
    private LinearLayout parentLayout;
    private ChecklistAdapter2 adapter;
    /**
     * The adapter built in onCreate holds this same list, so it is changed in place and then
     * followed by notifyDataSetChanged rather than replaced.
     */
    public ArrayList<ChecklistItem> items = new ArrayList<>();
    public CheckListActivity self = null;
    /**
     * Set when onScroll starts a next-page request and cleared by its reply, unless that reply
     * fails to parse. While it is set, no further scroll-triggered load starts.
     */
    private boolean loadingMore = false;
    /**
     * Copied from the reply's data.more flag. It controls both the footer's visibility and whether
     * onScroll asks for the next page.
     */
    private boolean hasMore= false;
    private View loadMoreView;
    /**
     * Header id from the intent extra. It is sent as "id" by both the list request and the status
     * update.
     */
    String selectedId="";
    /**
     * When true, the menu button is shown and tapping a row opens the detail screen. When false,
     * the menu is hidden and a row tap only shows a toast.
     */
    boolean expired;
    /**
     * True while the three action buttons are collapsed, so the next tap on the menu button
     * expands them.
     */
    boolean menuOpen = true;
    String status ="";

    FloatingActionButton fabOne;
    FloatingActionButton fabTwo;
    FloatingActionButton fabThree;
    FloatingActionButton fabMenu;

    /**
     * Keys under which openDetail passes the tapped item's id, iChecklist and vKeterangan to
     * CheckListDetail.
     */
    public static String EXTRA_ID = "com.ralnedor.checklistactivity.post.id";
    public static String EXTRA_ICHECK = "com.ralnedor.checklistactivity.post.icheck";
    public static String EXTRA_VKET = "com.ralnedor.checklistactivity.post.vket";


    /**
     * pos comes straight from the row click and must be a valid index into items.
     */
    public void openDetail(int pos){
        ChecklistItem item = items.get(pos);
        Intent intent = new Intent(this, CheckListDetail.class);

        intent.putExtra(EXTRA_ID, item.getId());
        intent.putExtra(EXTRA_ICHECK, item.getIChecklist());
        intent.putExtra(EXTRA_VKET, item.getVKeterangan());

        // onActivityResult never checks the request code, so any RESULT_OK return triggers a
        // reload.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK resets page to 1 and reloads, which rebuilds the list from the first page;
        // any other result keeps the list and its page.
        if(resultCode == RESULT_OK){
            resetFabMenu();
            loadChecklist(true, page, selectedId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppController.setIndonesianLocale(this);
        setContentView(R.layout.activity_checklist);
        setTitle("List Preventive Maintenance");

        parentLayout = findViewById(R.id.linear_parent_checklist);
        refreshLayout = findViewById(R.id.swipe);
        listView = findViewById(R.id.listviewCheckList);
        fabOne =findViewById(R.id.fab1);
        fabTwo =findViewById(R.id.fab2);
        fabThree =findViewById(R.id.fab3);
        fabMenu = findViewById(R.id.fab4);

        appController = AppController.getInstance();

        context = appController.getApplicationContext();
        apiClient = new ApiRequester(context, this, parentLayout);
        progressHelper = new ErrorHandler(this);


        // Shows the pull-to-refresh spinner before the first request starts. The reply turns it
        // off.
        refreshLayout.setRefreshing(true);

        Intent i = getIntent();
        selectedId = i.getStringExtra("PreventiveMainActivitySelectedIDHeader");
        Bundle extra = i.getExtras();
        expired = extra.getBoolean("PreventiveMainDetailExpired");
        if (!expired){
            // The menu button starts hidden unless the expired extra is true.
            fabMenu.hide();
        } else {
            fabMenu.show();
        }


        loadChecklist(true, page, selectedId);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetFabMenu();
                loadChecklist(true, page, selectedId);
            }
        });


        Resources res = getResources();
        self = this;
        // The adapter is bound to the same items list that loadChecklist fills.
        adapter = new ChecklistAdapter2( self, items, res );
        listView.setAdapter( adapter );


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows open the detail screen only when expired is true. Otherwise the tap just
                // shows a toast.
                if (!expired){
                    Toast.makeText(getApplication(), "Sudah Expired", Toast.LENGTH_SHORT).show();
                } else {
                    openDetail(i);
                }

            }
        });

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // The footer stays hidden until a reply reports more pages. It counts in totalItemCount,
        // but because it carries no data, getItemAtPosition returns null for it.
        loadMoreView = inflater.inflate(R.layout.loadmore, null, false);
        loadMoreView.setVisibility(View.GONE);
        listView.addFooterView(loadMoreView, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position just past the last visible row. Example: 20 items plus the footer give
                // 21 in total; with rows 12 through 20 visible, 12 + 9 = 21, which equals
                // totalItemCount, so the footer is on screen.
                int lastItem = firstVisibleItem + visibleItemCount;

                Log.d("listassign ", String.valueOf(listView.getItemAtPosition(0)));

                // Asks for the next page only when the bottom is reached, the last reply said more
                // exist, and position 0 is a real item rather than the data-less footer. No page
                // load may already be pending. loadingMore is set at once so that repeated
                // onScroll calls during the request do nothing.
                if (lastItem == totalItemCount && hasMore && listView.getItemAtPosition(0) != null && !loadingMore && totalItemCount == lastItem) {
                    page++;
                    hasMore = true;
                    loadingMore = true;
                    loadChecklist(true, page, selectedId);
                }


                Log.i("Scroll", "isOnScroll = " +loadingMore   );
                Log.i("Scroll", "Last = " +lastItem   );
                Log.i("Scroll", "Count = " +totalItemCount   );
                Log.i("Scroll", "Item at 0 = " +(listView.getItemAtPosition(0) != null)   );
                Log.i("Scroll", "Load more = " +hasMore   );

                // Pull-to-refresh is enabled only while the first row is at the top, so scrolling
                // up in the middle of the list does not trigger a refresh.
                if(firstVisibleItem == 0){
                    refreshLayout.setEnabled(true);
                }else{
                    refreshLayout.setEnabled(false);
                }
            }
        });

        fabMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Expanding stacks the buttons above the menu button. Each one moves up by the sum
                // of the custom sizes of every button below it, so fabOne moves furthest.
                if (menuOpen) {
                    fabOne.show();
                    fabTwo.show();
                    fabThree.show();
                    fabOne.animate().translationY(-(fabTwo.getCustomSize() + fabThree.getCustomSize() + fabMenu.getCustomSize()));
                    fabTwo.animate().translationY(-(fabThree.getCustomSize() + fabMenu.getCustomSize()));
                    fabThree.animate().translationY(-(fabMenu.getCustomSize()));
                    fabMenu.setImageResource(R.drawable.ic_baseline_close_24);
                    menuOpen = false;
                } else {
                    // Collapsing reverses this: the translations go back to 0 and the close icon
                    // turns back into the add icon.
                    fabOne.hide();
                    fabTwo.hide();
                    fabThree.hide();
                    fabOne.animate().translationY(0);
                    fabTwo.animate().translationY(0);
                    fabThree.animate().translationY(0);
                    fabMenu.setImageResource(R.drawable.ic_baseline_add_24);
                    menuOpen = true;
                }
            }
        });

        // fabOne, fabTwo and fabThree post status 3, 2 and 1 respectively for the whole header
        // selectedId. The status field only records the last choice.
        fabOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status = "3";
                updateStatus("3", selectedId);

            }
        });
        fabTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status = "2";
                updateStatus("2", selectedId);
            }
        });
        fabThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status = "1";
                updateStatus("1", selectedId);
            }
        });
    }

    /**
     * Collapses the menu and also resets page to 1. Both onActivityResult and ConfirmClickListener
     * rely on this, so their next loadChecklist call fetches the first page and clears items.
     */
    final void resetFabMenu(){
        page =1;
        fabOne.hide();
        fabTwo.hide();
        fabThree.hide();
        fabOne.animate().translationY(0);
        fabTwo.animate().translationY(0);
        fabThree.animate().translationY(0);
        fabMenu.setImageResource(R.drawable.ic_baseline_add_24);
        menuOpen = true;
    }


    /**
     * A true showRefresh shows the swipe spinner and a false one shows the progress dialog. The
     * page parameter hides the field, so the callback uses the value passed at call time.
     */
    public void loadChecklist(boolean showRefresh, final int page, String idSelected){

        final Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("id", idSelected);

        final ProgressDialog dialog = progressHelper.createProgressDialog("list_checklist");
        dialog.setMessage(context.getString(R.string.load_data));

        if (showRefresh) {
            refreshLayout.setRefreshing(true);

        } else {
            dialog.show();
        }

        apiClient.request(true, "list_checklist", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {

                dialog.dismiss();
                try {
                    JSONObject result = new JSONObject( response );
                    int code = result.getInt("code");
                    if (code == 0) {
                        // A reply for page 1 replaces the list, while later pages are appended to
                        // it.
                        if(page == 1){
                            items.clear();
                        }

                        dialog.dismiss();
                        refreshLayout.setRefreshing(false);

                        JSONObject data = result.getJSONObject("data");
                        // Expects a reply shaped as {code, data: {isinya: [...], more}}. A missing
                        // key throws JSONException, which is passed to handleJsonError.
                        JSONArray isinya = data.getJSONArray("isinya");
                        hasMore = data.getBoolean("more");

                        // Each entry becomes a ChecklistItem built from its id, cItem, cStandard,
                        // iChecklist and vKeterangan strings.
                        for (int i = 0; i < isinya.length(); i++) {

                            items.add(new ChecklistItem(
                                    isinya.getJSONObject(i).getString("id"),
                                    isinya.getJSONObject(i).getString("cItem"),
                                    isinya.getJSONObject(i).getString("cStandard"),
                                    isinya.getJSONObject(i).getString("iChecklist"),
                                    isinya.getJSONObject(i).getString("vKeterangan")
                            ));
                        }

                        adapter.notifyDataSetChanged();

                        // The footer is shown only while more pages remain, which in turn gives
                        // onScroll a bottom row to reach.
                        if(hasMore){
                            loadMoreView.setVisibility(View.VISIBLE);
                        }else{
                            loadMoreView.setVisibility(View.GONE);
                        }

                        // Cleared only after the new rows are in place, which lets the next scroll
                        // load begin.
                        loadingMore = false;

                    } else {
                        // For a non-zero code, the server's message is shown and the items are left
                        // unchanged; page steps back so the next scroll asks for it again.
                        CheckListActivity.this.page = page - 1;
                        loadingMore = false;
                        dialog.dismiss();
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    adapter.notifyDataSetChanged();
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    /**
     * Posts the chosen status for the header id. The dialog is created but not shown here; it is
     * handed to StatusUpdateListener, which hides it when the reply arrives.
     */
    public void updateStatus(String status, String selectedId){
        final Map<String, String> params = new HashMap<>();
        params.put("id", selectedId);
        params.put("status", status);

        final ProgressDialog dialog = progressHelper.createProgressDialog("update_detail_checklist_all");
        dialog.setMessage(context.getString(R.string.load_data));

        apiClient.request(true, "update_detail_checklist_all", params, new StatusUpdateListener(this,dialog, selectedId));
    }
}
