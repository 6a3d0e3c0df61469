/*
 * Lists preventive-maintenance items for one jenis code, received from the opening intent, and
 * loads them page by page from the "list_pm" endpoint. onCreate requests page 1. The scroll
 * listener raises page and appends the next page whenever the footer comes into view. Swipe
 * refresh, the filter dialog and a RESULT_OK from PreventiveMainDetail all reset page to 1, and
 * that response replaces the list. The items list is shared with the adapter, and the loading and
 * hasMore flags tie the scroll listener to the response callback.
 */
package com.ralnedor.gpsmessenger.location;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.PreventiveMainDetail;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.adapters.PreventiveAdapter;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.model.PreventiveItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreventiveMainActivity extends AppCompatActivity {
	/**
	 * These three extras go to PreventiveMainDetail: the item id, a form mode ("1" from the add
	 * menu, "2" when opening an existing row) and the current jenis.
	 */
	public static String postExtraKey = "com.ralnedor.preventivemainactivity.post";
	public static String formExtraKey = "com.ralnedor.preventivemainactivity.post.form";
	public static String jenisExtraKey = "com.ralnedor.preventivemainactivity.post.jenis";
	private LinearLayout parentLayout;
	private View loadMoreView;

	/**
	 * page is the 1-based number of the page last requested. A response for page 1 replaces items,
	 * and any higher page appends to them.
	 */
	int page = 1;

	/**
	 * jenis is filled from the intent in onCreate. It is sent as "kategori" on every load and
	 * forwarded to the detail screen.
	 */
	String jenis = "";
	private void resetPage() {
		page = 1;
	}
	public void openDetail(int position) {
		// position indexes items directly. The list has no header view, and the footer is added as
		// not selectable, so list position and items index line up.
		PreventiveItem item = this.items.get(position);
		Intent intent = new Intent(this, PreventiveMainDetail.class);
		intent.putExtra(postExtraKey, item.getId());
		intent.putExtra(formExtraKey, "2");
		intent.putExtra(jenisExtraKey, jenis);
		// Add and edit both use request code 1, and onActivityResult ignores requestCode, so both
		// trigger the same reload.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK resets the page and reloads, so the fresh result replaces the list; any
		// other result keeps the list and its page.
		if (resultCode == RESULT_OK) {
			resetPage();
			loadData(true, page, filter, jenis);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppController.setIndonesianLocale(this);

		setContentView(R.layout.activity_preventivemain);
		setTitle("List Preventive Maintenance");
		
		 parentLayout = findViewById(R.id.linear_parent_preventive_main);
		 swipeRefresh = findViewById(R.id.swipe);
		 listView = findViewById(R.id.listviewPreventiveMain);

        appController = AppController.getInstance();
        context = appController.getApplicationContext();
        apiClient = new ApiRequester(context,this,parentLayout);
        progressHelper = new ErrorHandler(this);
        Intent intent = getIntent();
		// This key is the one PreventiveActivity writes.
		jenis = intent.getStringExtra("com.ralnedor.generalaffairfragment.jenisMaintenance");
        swipeRefresh.setRefreshing(true);
        // The response callback uses adapter and loadMoreView, which are only assigned further
        // down in onCreate. The callback must therefore not run before onCreate finishes.
        loadData(true,page,filter,jenis);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	        @Override
	        public void onRefresh() {
		       resetPage();
		       loadData(true,page,filter,jenis);
	        }
        });
        
    	Resources res = getResources();
		self = this;
		// The adapter holds the same items list that loadData clears and appends to. loadData then
		// calls notifyDataSetChanged so the rows follow.
		adapter = new PreventiveAdapter( self, items, res );
		listView.setAdapter( adapter );

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

    	    @Override
    	    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
    	    	openDetail(position);
    	    	return;
    	    }
		});

		LayoutInflater inflater = (LayoutInflater) PreventiveMainActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);	    
		loadMoreView = inflater.inflate(R.layout.loadmore, null, false);
		
		loadMoreView.setVisibility(View.GONE);
		// The footer starts hidden and is passed null data. loadData shows it only while the
		// server reports more pages.
		listView.addFooterView(loadMoreView, null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
	
			}
	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 5 with 6 visible gives 11. With 10 items plus the
				// footer, totalItemCount is also 11, so the end of the list counts as reached.
				int lastVisible = firstVisibleItem+visibleItemCount;
				Log.d("listassign ", String.valueOf(listView.getItemAtPosition(0)));
				// Load the next page once the end of the list is reached
				if(lastVisible == totalItemCount && hasMore && listView.getItemAtPosition(0) != null && !loading) {
					if(totalItemCount == lastVisible) {
						page += 1;
						hasMore = true;
						loading = true;
	
						loadData(true,page, filter, jenis);
					}
				}
				Log.i("Scroll","isOnScroll = "+loading);
				Log.i("Scroll","Last = "+lastVisible);
				Log.i("Scroll","Count = "+totalItemCount);
				Log.i("Scroll","Item at 0 = "+(listView.getItemAtPosition(0)!=null));
				Log.i("Scroll","Load more = "+hasMore);
				// Pull-to-refresh is enabled only when the first row is at the top. A downward
				// drag in mid-list then scrolls instead of reloading.
				if(firstVisibleItem==0){
	        		swipeRefresh.setEnabled(true);
	        	}else{
	        		swipeRefresh.setEnabled(false);
	        	}
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_preventive_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch( item.getItemId() ) {
	    	case R.id.addNew:
	    		Log.d("PrevMain","Add New");
	    		// No item id is passed here, and form "1" marks a new entry.
	    		Intent intent = new Intent(this, PreventiveMainDetail.class);
	    		intent.putExtra(formExtraKey, "1");
	    		intent.putExtra(jenisExtraKey, jenis);
	    		startActivityForResult(intent, 1);
	    		return true;
	    	case R.id.filter:
				AlertDialog.Builder alert = new AlertDialog.Builder(this);

				alert.setTitle("Filter");
				alert.setMessage("Input Asset Name or Asset Number (Empty to clear the filter)");

				final EditText input = new EditText(this);
				alert.setView(input);
				
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The text is sent as the "name" parameter. An empty string clears the filter,
					// and the reload starts again from page 1.
					filter = input.getText().toString();
					resetPage();
					loadData(true, page, filter, jenis);
				}
				});

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
				
				alert.show();
	    		return true;
		}
		return super.onOptionsItemSelected(item);	
	}

	private ApiRequester apiClient;
	private AppController appController;
	private ErrorHandler progressHelper;
	private SwipeRefreshLayout swipeRefresh;
	private ListView listView;
	private PreventiveAdapter adapter;
	public ArrayList<PreventiveItem> items = new ArrayList<PreventiveItem>();
	private Context context;

	public PreventiveMainActivity self = null;
	private boolean loading = false;
	private boolean hasMore = false;
	String filter = "";
	/**
	 * This method builds the page, name and kategori parameters and calls "list_pm". background
	 * chooses the swipe spinner; otherwise a modal progress dialog is shown. The callback updates
	 * items, hasMore and loading, or reports the server message on a nonzero code.
	 */
	public void loadData(boolean background, final int page, String name, String kategori) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("page", String.valueOf(page));
		params.put("name", name);
		params.put("kategori", kategori);

		// A dialog is created on every call but shown only for non-background loads. Dismissing it
		// in the callback is harmless when it was never shown.
		final ProgressDialog progressDialog = progressHelper.createProgressDialog("list_pm");
		progressDialog.setMessage(this.context.getString(R.string.load_data));

		if (background) {
			swipeRefresh.setRefreshing(true);
		} else {
			progressDialog.show();
		}

		apiClient.request(true, "list_pm", params, new ApiRequester.ResponseCallback() {
			@Override
			public void onResult(String ret) {
				progressDialog.dismiss();
				try {
					JSONObject responseReader = new JSONObject(ret);
					int resultCode = responseReader.getInt("code");

					if (resultCode == 0) {
						// page is the final parameter captured for this request, not the field. A
						// refresh therefore clears the list even if the field has changed since
						// the request began.
						if (page == 1) {
							items.clear();
						}
						progressDialog.dismiss();
						
						swipeRefresh.setRefreshing(false);
						JSONObject results = responseReader.getJSONObject("data");
						
						JSONArray isinya = results.getJSONArray("isinya");

						// "more" feeds both the scroll listener's hasMore check and the footer's
						// visibility below.
						hasMore = results.getBoolean("more");
						
						for (int i = 0; i < isinya.length(); i++) {
							// The field order must match PreventiveItem's constructor. getString
							// throws JSONException when a key is missing, which falls into the
							// catch below.
							items.add(new PreventiveItem(
										isinya.getJSONObject(i).getString("id"),
										isinya.getJSONObject(i).getString("vNama_type"),
										isinya.getJSONObject(i).getString("vAsset_number"),
										isinya.getJSONObject(i).getString("dNextService"),
										isinya.getJSONObject(i).getString("vNama_asset")
									));
						}
						
						adapter.notifyDataSetChanged();
						if (hasMore) {
							loadMoreView.setVisibility(View.VISIBLE);
						} else {
							loadMoreView.setVisibility(View.GONE);
						}
						// Clearing loading lets the next end-of-list scroll request the following
						// page.
						loading = false;
					} else {
						// An error code steps the page back, so the next scroll asks for it again.
						PreventiveMainActivity.this.page = page - 1;
						loading = false;
						progressDialog.dismiss();
						swipeRefresh.setRefreshing(false);

						Toast.makeText(
								PreventiveMainActivity.this.context,
								responseReader.getString("message"),
								Toast.LENGTH_SHORT
						).show();
					}
				} catch (JSONException ex) {
					// The items already held are redrawn, and the parse exception is handed to
					// apiClient.handleJsonError.
					adapter.notifyDataSetChanged();
					apiClient.handleJsonError(ex);
				}
			}
		});
	}
}
