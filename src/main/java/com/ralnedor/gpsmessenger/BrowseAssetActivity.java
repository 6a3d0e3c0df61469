/*
 * Lets the user pick an asset from a server list that is paged and filtered by the search text and
 * by the category passed in the intent. The tapped asset is returned to the caller as result
 * extras. loadAssets fetches one page: page 1 replaces the shared assets list, and later pages
 * append to it. The adapter draws that same list. The scroll listener asks for the next page when
 * the list end is reached and the server reported "more". Swipe refresh, the search button, the
 * keyboard search action and an OK activity result all restart from page 1.
 */
package com.ralnedor.gpsmessenger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.adapters.BrowseAssetAdapter;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.model.Asset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseAssetActivity extends AppCompatActivity {

    /**
     * Keys of the result extras written by returnSelectedAsset, read by the caller.
     */
    public static String EXTRA_LAST_SERVICE = "com.ralnedor.browseassetactivity.post.lastserv";
    public static String EXTRA_INTERVAL = "com.ralnedor.browseassetactivity.post.interval";
    public static String EXTRA_ID_HEADER = "com.ralnedor.browseassetactivity.post.id.header";
    public static String EXTRA_NAME = "com.ralnedor.browseassetactivity.post.name";
    public static String EXTRA_INV = "com.ralnedor.browseassetactivity.post.inv";
    public static String EXTRA_CATEGORY = "com.ralnedor.browseassetactivity.post.category";
    public static String EXTRA_TYPE = "com.ralnedor.browseassetactivity.post.type";
    public static String EXTRA_BRAND = "com.ralnedor.browseassetactivity.post.brand";
    public static String EXTRA_LOC = "com.ralnedor.browseassetactivity.post.loc";
    public static String EXTRA_GATEAM = "com.ralnedor.browseassetactivity.post.gateam";


    private AppController appController;

    /**
     * One-based page counter; each fresh load resets it to 1, and the scroll listener increments
     * it before fetching the next page.
     */
    int pageNumber = 1;
    /**
     * The adapter is given this same list, so changes here appear after notifyDataSetChanged.
     */
    public ArrayList<Asset> assets = new ArrayList<>();

    private BrowseAssetAdapter assetAdapter;
    public BrowseAssetActivity activity = null;
    private Context context;
    private LinearLayout parentLayout;
    private ApiRequester requestHelper;
    private SwipeRefreshLayout refreshLayout;
    private ErrorHandler dialogHelper;
    private ListView assetList;
    private ImageButton searchButton;
    private EditText searchEditText;

    private View loadMoreFooter;
    /**
     * Set when the scroll listener requests a page and cleared after a successful response. While
     * it is set, further scroll events request nothing.
     */
    private boolean loadingMore = false;

    /**
     * Copied from the response's "more" flag; it starts false, so no paging happens before the
     * first response.
     */
    private boolean hasMore = false;
    String category = "";

    private void resetPageNumber() {
        pageNumber = 1;
    }

    /**
     * The index is the list position. The footer is added as not selectable, so positions refer to
     * assets. The interval extra joins value and unit with a space, e.g. 6 and "W" give "6 W".
     */
    public void returnSelectedAsset(int index) {
        Asset asset = assets.get(index);

        Intent intent = new Intent();

        intent.putExtra(BrowseAssetActivity.EXTRA_ID_HEADER, asset.getId());
        intent.putExtra(BrowseAssetActivity.EXTRA_NAME, asset.getName());
        intent.putExtra(BrowseAssetActivity.EXTRA_INV, asset.getInventoryNo());
        intent.putExtra(BrowseAssetActivity.EXTRA_CATEGORY, asset.getCategory());
        intent.putExtra(BrowseAssetActivity.EXTRA_TYPE, asset.getType());
        intent.putExtra(BrowseAssetActivity.EXTRA_BRAND, asset.getBrand());
        intent.putExtra(BrowseAssetActivity.EXTRA_LOC, asset.getLocation());
        intent.putExtra(BrowseAssetActivity.EXTRA_GATEAM, asset.getGaTeam());
        intent.putExtra(BrowseAssetActivity.EXTRA_LAST_SERVICE, asset.getLastService());
        intent.putExtra(BrowseAssetActivity.EXTRA_INTERVAL, asset.getInterval() +" "+asset.getIntervalUnit());

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Any result resets the page counter, but only RESULT_OK reloads page 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resetPageNumber();
        if (resultCode == RESULT_OK) {
            loadAssets(true, pageNumber, category);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppController.getInstance();
        AppController.setIndonesianLocale(this);
        setContentView(R.layout.activity_browseasset);
        setTitle("Cari Asset");
        parentLayout = findViewById(R.id.linear_parent_browseasset);
        refreshLayout = findViewById(R.id.swipe);
        assetList = findViewById(R.id.listviewBrowseAsset);

        searchButton = findViewById(R.id.asset_lookup_search_ImageButton);
        searchEditText = findViewById(R.id.asset_lookup_search_EditText);

        appController = AppController.getInstance();
        context = appController.getApplicationContext();
        requestHelper = new ApiRequester(context, BrowseAssetActivity.this, parentLayout);
        dialogHelper = new ErrorHandler(BrowseAssetActivity.this);

        appController.getUserId(context);
        // The swipe spinner is shown before the first request; loadAssets clears it when the
        // response arrives.
        refreshLayout.setRefreshing(true);
        Intent i = getIntent();
        i.getStringExtra("PreventiveMainActivitySelectedIDHeader");
        // Sent as "kategori" with every page request, so all paging and searching stay inside this
        // category.
        category = i.getStringExtra("PreventiveMainDetailJenis");
        loadAssets(true, pageNumber, category);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetPageNumber();
                loadAssets(true, pageNumber, category);
            }
        });
        searchButton.setOnClickListener(new SearchClickListener());
        Resources res = getResources();
        activity = this;
        // The adapter wraps the assets list itself, not a copy.
        assetAdapter = new BrowseAssetAdapter(activity, assets, res);
        assetList.setAdapter(assetAdapter);
        assetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                returnSelectedAsset(position);
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. It hides the keyboard and reloads page 1
                // with the typed text; other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    resetPageNumber();
                    loadAssets(true, pageNumber, category);
                    return true;
                }
                return false;
            }
        });
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The footer stays hidden until a response reports more pages.
        loadMoreFooter = inflater.inflate(R.layout.loadmore, null, false);
        loadMoreFooter.setVisibility(View.GONE);

        // Null data and not selectable: taps on the footer do nothing, and getItemAtPosition
        // returns null for it.
        assetList.addFooterView(loadMoreFooter, null, false);

        assetList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {}

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position just past the last visible row, e.g. first 10 + visible 8 = 18. When
                // this equals the total of 18 rows, which counts the footer, the end is reached.
                final int lastItem = firstVisibleItem + visibleItemCount;
                Log.d("listassign ", String.valueOf(assetList.getItemAtPosition(0)));
                // Load the next page once the end of the list is reached
                if (lastItem == totalItemCount && hasMore && assetList.getItemAtPosition(0) != null) {
                    if(!loadingMore) {
                        if (totalItemCount == lastItem) {
                            // Incremented before the request, so loadAssets fetches the next page;
                            // the response then appends because the page is not 1.
                            pageNumber++;
                            hasMore = true;
                            loadingMore = true;
                            loadAssets(true, pageNumber, category);
                        }
                    }
                }
                Log.i("Scroll", "isOnScroll = " + loadingMore);
                Log.i("Scroll", "Last = " + lastItem);
                Log.i("Scroll", "Count = " + totalItemCount);
                Log.i("Scroll", "Item at 0 = " + (assetList.getItemAtPosition(0) != null));
                Log.i("Scroll", "Load more = " + hasMore);

                /*
                 * Check Swipe
                 */
                if(firstVisibleItem == 0)
                    refreshLayout.setEnabled(true);
                else
                    refreshLayout.setEnabled(false);
            }
        });
    }

    /**
     * Posts page, the current search text as "name", and category as "kategori". isClear true
     * shows the swipe spinner, false shows the progress dialog; every call in this class passes
     * true.
     */
    public void loadAssets(boolean isClear, int pageNumber, String category) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageNumber));
        params.put("name", searchEditText.getText().toString());
        params.put("kategori",category);
        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("list_browseasset");
        progressDialog.setMessage(context.getString(R.string.load_data));

        if (isClear) {
            refreshLayout.setRefreshing(true);
        } else {
            progressDialog.show();
        }

        requestHelper.request(true, "list_browseasset", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int code = jsonObj.getInt("code");
                    if (code == 0) {
                        // This is the method parameter captured by the callback, not the field.
                        // Page 1 replaces the list; page 2 adds its rows after page 1's.
                        if (pageNumber == 1) {
                            assets.clear();
                        }
                        progressDialog.dismiss();
                        refreshLayout.setRefreshing(false);
                        JSONObject data = jsonObj.getJSONObject("data");
                        JSONArray isinya = data.getJSONArray("isinya");
                        // This flag controls both the scroll paging and the footer's visibility.
                        hasMore = data.getBoolean("more");

                        for (int i = 0; i < isinya.length(); i++) {
                            // The constructor order maps id, name, inventory number, category,
                            // type, brand, location, team, last service, interval and "Paket",
                            // matching the getters used in returnSelectedAsset.
                            assets.add( new Asset(isinya.getJSONObject(i).getString("iMaster_asset_id"),
                                    isinya.getJSONObject(i).getString("assetname"),
                                    isinya.getJSONObject(i).getString("noinv"),
                                    isinya.getJSONObject(i).getString("assetcat"),
                                    isinya.getJSONObject(i).getString("assettype"),
                                    isinya.getJSONObject(i).getString("assetbrand"),
                                    isinya.getJSONObject(i).getString("assetloc"),
                                    isinya.getJSONObject(i).getString("gateam"),
                                    isinya.getJSONObject(i).getString("dLastService"),
                                    isinya.getJSONObject(i).getString("iInterval"),
                                    isinya.getJSONObject(i).getString("Paket")));
                        }
                        // Called after the whole page is appended, so the list redraws once per
                        // response.
                        assetAdapter.notifyDataSetChanged();
                        if (hasMore){
                            loadMoreFooter.setVisibility(View.VISIBLE);
                        }
                        else{
                            loadMoreFooter.setVisibility(View.GONE);
                        }
                        loadingMore = false;

                    } else {
                        // On a non-zero code the spinner stops and the server message is shown;
                        // the list is left as it was.
                        progressDialog.dismiss();
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(context, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    // A missing key or malformed body stops the spinner before the error is handed
                    // to the requester.
                    refreshLayout.setRefreshing(false);
                    requestHelper.handleJsonError(ex);
                }
            }
        });
    }

    /**
     * Does the same as the keyboard search action: page 1 with the current search text.
     */
    private class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            resetPageNumber();
            loadAssets(true, pageNumber, category);
        }
    }

}
