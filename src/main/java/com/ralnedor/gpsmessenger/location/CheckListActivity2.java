/*
 * Shows a paged checklist of items for one header id, lets the user set each loaded item's status,
 * and posts all those statuses back in one request. onCreate wires the views and starts the first
 * load. loadItems fetches a page through ApiRequester and either replaces (page 1) or appends to
 * the shared items list, which ChecklistAdapter renders. Scrolling to the footer asks for the next
 * page while hasMore is true and isLoading is false; pull-to-refresh and a RESULT_OK from the
 * detail screen go back to page 1. The per-row and check-all setters change items only in memory
 * until the ok button sends them through submitAllStatus.
 */
package com.ralnedor.gpsmessenger.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.CheckList2Detail;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.adapters.ChecklistAdapter;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.model.CheckItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckListActivity2 extends AppCompatActivity {
    /**
     * Intent keys used by openDetail to pass one item's fields and the expired flag to
     * CheckList2Detail.
     */
    public static String EXTRA_VKET="com.ralnedor.checklistactivity2.post.vket";
    public static String EXTRA_ID="com.ralnedor.checklistactivity2.post.id";
    public static String EXTRA_ITEM_PREV="com.ralnedor.checklistactivity2.post.item_prev";
    public static String EXTRA_STANDARD="com.ralnedor.checklistactivity2.post.standard";
    public static String EXTRA_EXPIRED="com.ralnedor.checklistactivity2.post.expired";

    private ApiRequester apiClient;
    private Context context;
    private AppController appController;
    private ErrorHandler loadingDialogs;
    private  LinearLayout parentLayout;
    private ListView listView;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Page sent with the next "list_checklist" request: onScroll increments it, resetPage sets it
     * back to 1, and an error reply sets it to the failed page minus one.
     */
    int currentPage = 1; //The first request is 1

    private ChecklistAdapter adapter;
    /**
     * The same list instance is handed to ChecklistAdapter in onCreate, so every change to it must
     * be followed by adapter.notifyDataSetChanged() before the rows show it.
     */
    public ArrayList<CheckItem> items = new ArrayList<>();
    private View footerView;

    public CheckListActivity2 activity = null;

    /**
     * Set when onScroll starts a next-page load and cleared when a success or error reply arrives,
     * so repeated scroll callbacks during a request do not fire it twice.
     */
    private boolean isLoading = false;
    /**
     * Read from the "more" field of each successful reply; it decides both footer visibility and
     * whether onScroll may request another page.
     */
    private boolean hasMore = false; //There is no more

    private Button cancelButton;
    private Button okButton;
    private Button checkAllOkButton;
    private Button checkAllNookButton;
    private Button checkAllNockButton;

    String headerId="";
    /**
     * Overwritten in onCreate from the launching intent; it decides whether okButton is shown and
     * is forwarded to the detail screen.
     */
    boolean expired=true;

    /**
     * Writes status "1" to the item at a list position and redraws; position must be within items
     * or get throws.
     */
    public void setStatusOk(int position) {
        items.get(position).setStatus("1");
        adapter.notifyDataSetChanged();
    }

    /**
     * Same as setStatusOk but writes status "2".
     */
    public void setStatusNook(int position) {
        items.get(position).setStatus("2");
        adapter.notifyDataSetChanged();
    }

    /**
     * Same as setStatusOk but writes status "3".
     */
    public void setStatusNock(int position) {
        items.get(position).setStatus("3");
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens CheckList2Detail for one row with that item's id, name, standard and remark plus this
     * screen's expired flag.
     */
    public void openDetail(int position) {
        CheckItem item = items.get(position);

        Intent i = new Intent(this, CheckList2Detail.class);
        i.putExtra(EXTRA_ID, item.getId());
        i.putExtra(EXTRA_ITEM_PREV, item.getItemName());
        i.putExtra(EXTRA_STANDARD, item.getStandard());
        i.putExtra(EXTRA_EXPIRED, expired);
        i.putExtra(EXTRA_VKET,item.getRemark());


        // onActivityResult ignores this request code; only the result code decides whether to
        // reload.
        startActivityForResult(i, Activity.RESULT_FIRST_USER);
    }
    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK resets the page and reloads page 1, which clears and replaces the whole
        // list rather than appending.
        if(resultCode == Activity.RESULT_OK){
            resetPage();
            loadItems(true, currentPage, headerId);
        }
    }//onActivityResult
    @Override
    public void onBackPressed() {
        // Every exit through here reports RESULT_CANCELED to the caller, including the cancel
        // button.
        setResult(RESULT_CANCELED);
        System.gc();
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.getInstance().setIndonesianLocale( this);
        setContentView(R.layout.activity_checklist2);
        setTitle("List Preventive Maintenance");

        parentLayout = findViewById(R.id.linear_parent_checklist);
        swipeRefresh  = findViewById(R.id.swipe);
        listView = findViewById(R.id.listviewCheckList);

        cancelButton =findViewById(R.id.prev_detail_cancel_Button);
        okButton = findViewById(R.id.prev_detail_ok_Button);

        checkAllOkButton = findViewById(R.id.prev_detail_cekall_ok);
        checkAllNookButton = findViewById(R.id.prev_detail_cekall_nook);
        checkAllNockButton = findViewById(R.id.prev_detail_cekall_nock);

        appController = AppController.getInstance();

        // Application context rather than this activity; used for string lookups and toasts inside
        // the request callbacks.
        context =  appController.getApplicationContext();
        apiClient = new ApiRequester(context, this, parentLayout);
        loadingDialogs = new ErrorHandler(this);



        swipeRefresh.setRefreshing(true);


        Intent intent = getIntent();
        headerId = intent.getStringExtra("PreventiveMainActivitySelectedIDHeader");
        // The launching intent must carry extras; a missing flag reads as false, which hides
        // okButton.
        expired = intent.getExtras().getBoolean("PreventiveMainDetailExpired");

        // okButton is shown only when expired is true.
        if(!expired){
            okButton.setVisibility(View.GONE);
        }
        else {
            okButton.setVisibility(View.VISIBLE);
        }

        loadItems(true,currentPage,headerId);

        // 設定下拉更新監聽
        swipeRefresh.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener(){

            // Refresh returns to page 1 so that a successful reply clears items before adding the
            // fresh rows.
            @Override
            public void onRefresh() {
                resetPage();
                loadItems(true,currentPage,headerId);
            }

        });

        Resources cResources = getResources();

        activity = this;
        adapter = new ChecklistAdapter(activity, items, cResources);
        listView.setAdapter( adapter );
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                openDetail(position);
            }
        });

        // 設定載入更多
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.loadmore, null, false);

        footerView.setVisibility(View.GONE);
        // The footer is added with null data and cannot be selected, so getItemAtPosition(0) is
        // null only while items is empty; onScroll uses that to skip paging on an empty list.
        listView.addFooterView(footerView, null, false);


        listView.setOnScrollListener( new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer. For example, with 10 items it is 11, and
                // when firstVisibleItem is 4 and 7 rows show, lastItem is 11 and the next page is
                // requested.
                final int lastItem = firstVisibleItem + visibleItemCount;
                Log.d("listassign ", String.valueOf(listView.getItemAtPosition(0)));
                // Load the next page once the last item is visible
                if(lastItem ==  totalItemCount
                        && hasMore
                        && listView.getItemAtPosition(0) != null
                        && !isLoading
                        && totalItemCount == lastItem) {

                    // The page is advanced before the request is sent; an error reply undoes this
                    // through page - 1 in loadItems.
                    currentPage++;
                    hasMore = true;
                    // Set before the request leaves, so scroll callbacks that arrive while it is
                    // in flight fail the !isLoading check.
                    isLoading=true;

                    loadItems(true,currentPage,headerId);
                }
                Log.i("Scroll", "isOnScroll = " + isLoading );
                Log.i("Scroll", "Last = "+lastItem);
                Log.i("Scroll", "Count = "+totalItemCount);
                Log.i("Scroll", "Item at 0 = "+(listView.getItemAtPosition(0) != null));
                Log.i("Scroll","Load more = "+hasMore);
                // Pull-to-refresh is enabled only when the first row is visible, so a downward
                // drag in the middle of the list scrolls instead of reloading.
                if( firstVisibleItem == 0 ){
                    swipeRefresh.setEnabled(true);
                }else{
                    swipeRefresh.setEnabled(false);
                }
            }
            });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });


        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Sends one {"id", "status"} object per loaded item, using getId() and getStatus(). Items on
                // pages not yet scrolled to are not included. For example, two loaded rows produce
                // a two-element array, sent as a string under "status".
                JSONArray arrayjson = new JSONArray();
                for (int i = 0; i < items.size(); i++) {
                    CheckItem item = items.get(i);
                   JSONObject json1 = new JSONObject();
                    // A failed put drops only that item from the array; the loop goes on with the
                    // rest.
                    try {
                        json1.put("id", item.getId());
                        json1.put("status", item.getStatus());
                        arrayjson.put(json1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("arrayjson ", arrayjson.toString() );
                submitAllStatus(headerId,arrayjson.toString());
            }

        });
        checkAllOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("listall", String.valueOf(items.size()));
                    // Overwrites the status of every loaded item with "1". Rows on pages not yet
                    // fetched are untouched, and a later page-1 reload replaces these edits with
                    // server values.
                    for (int u = 0; u < items.size(); u++) {
                        CheckItem item = items.get(u);
                        Log.d("Status sebelum ", item.getStatus());
                        item.setStatus("1");
                        Log.d("Status sesudah ", item.getStatus());
                        adapter.notifyDataSetChanged();
                    }

            }
        });

        // Same as the check-all above but writes status "2".
        checkAllNookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("listall", String.valueOf(items.size()));
                for (int i = 0; i < items.size(); i++) {
                    CheckItem item = items.get(i);
                    Log.d("Status sebelum ",item.getStatus());
                    item.setStatus("2");
                    Log.d("Status sesudah ",item.getStatus());
                    adapter.notifyDataSetChanged();
                }

            }
        });

        // Same as the check-all above but writes status "3".
        checkAllNockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("listall", String.valueOf(items.size()));
                for (int i = 0; i < items.size(); i++) {
                    CheckItem item = items.get(i);
                    Log.d("Status sebelum ",item.getStatus());
                    item.setStatus("3");
                    Log.d("Status sesudah ",item.getStatus());
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    private void  resetPage(){
        currentPage=1;
    }

    /**
     * Fetches one page of checklist rows for header id into items. showProgress picks the swipe
     * spinner (true) or a progress dialog (false), and every call in this class passes true.
     */
    public void loadItems(final boolean showProgress, final int page, String id){
        Map<String,String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("id", id);
        // A new dialog is created on every call but shown only when showProgress is false; the
        // dismiss in the callback covers both cases.
        final ProgressDialog dialog = loadingDialogs.createProgressDialog("list_checklist");
        dialog.setMessage(context.getString(R.string.load_data));

        if(showProgress)
            swipeRefresh.setRefreshing(true);
        else {
            dialog.show();
        }


        apiClient.request(true,"list_checklist", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String stringResult) {
                dialog.dismiss();
                try {
                    final JSONObject json = new JSONObject(stringResult);
                    // A code of 0 is success; any other code goes to the error branch, which reads
                    // "message".
                    if (json.getInt("code") == 0) {

                        // The list is cleared only inside the success branch, so a failed refresh
                        // leaves the old rows on screen.
                        if(page == 1){
                            items.clear();
                        }

                        dialog.dismiss();
                        swipeRefresh.setRefreshing(false);
                        JSONObject data = json.getJSONObject("data");
                        JSONArray isinya = data.getJSONArray("isinya");

                        hasMore = data.getBoolean("more");

                        for(int i=0;i<isinya.length();i++){
                            // Each row must carry string fields "id", "cItem", "cStandard",
                            // "iChecklist" and "vKeterangan"; a missing one throws JSONException
                            // and ends the loop, keeping the rows already added.
                            items.add(new CheckItem(isinya.getJSONObject(i).getString("id")
                                    ,
                                    isinya.getJSONObject(i).getString("cItem")
                                    ,
                                    isinya.getJSONObject(i).getString("cStandard")
                                    ,
                                    isinya.getJSONObject(i).getString("iChecklist")
                                    ,
                                    isinya.getJSONObject(i).getString("vKeterangan")
                                    ));


                        }




                        // Redraws before the footer is updated, so new rows and the footer state
                        // change in the same callback.
                        adapter.notifyDataSetChanged();
                        if(hasMore)
                            footerView.setVisibility(View.VISIBLE);
                        else
                            footerView.setVisibility(View.GONE);

                        isLoading = false;




                    } else { //Gagal tampilkan pesan Error
                        dialog.dismiss();
                        swipeRefresh.setRefreshing(false);
                        // Error responses stop the spinner, show the server's "message" and step
                        // currentPage back from where onScroll advanced it, so a later scroll asks
                        // for the refused page again.
                        currentPage = page - 1;
                        isLoading = false;
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();


                    }
                }catch (JSONException e){
                    // The catch path redraws any rows added before the parse failure and passes
                    // the exception to ApiRequester.handleJsonError.
                    adapter.notifyDataSetChanged();
                    apiClient.handleJsonError(e);
                }
            }
        });
    }

    /**
     * Posts the header id and the serialized status array to "update_detail_checklist_all". On
     * code 0 it shows a confirmation dialog; on any other code it toasts the server message and
     * the screen stays open.
     */
    public void submitAllStatus(String header, String jarr){


        Map<String,String> params = new HashMap<>();
        params.put("id",header);
        params.put("status",jarr);

        final ProgressDialog dialog = loadingDialogs.createProgressDialog("update_detail_checklist_all");
        dialog.setMessage(context.getString(R.string.load_data));

        apiClient.request(true,"update_detail_checklist_all", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String stringResult) {
                dialog.hide();
                try {
                    final JSONObject json = new JSONObject(stringResult);
                    if (json.getInt("code") == 0) {

                        JSONObject data = json.getJSONObject("data");

                        new android.app.AlertDialog.Builder(CheckListActivity2.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getResources().getString(R.string.msg_sent))
                                .setMessage(getResources().getString(R.string.thank_you) )
                                .setNeutralButton("OK", new DialogInterface.OnClickListener()
                                {
                                    // Closing goes through onBackPressed, so the caller receives
                                    // RESULT_CANCELED even after a successful submit.
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        onBackPressed();
                                    }
                                })
                                .show();





                    } else { //Gagal tampilkan pesan Error
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    apiClient.handleJsonError(e);
                }
            }
        });
    }




}
