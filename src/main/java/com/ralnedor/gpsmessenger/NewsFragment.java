/*
 * Shows a growing list of news items from the "gpsmsg-news-view" endpoint and opens a detail
 * screen for a tapped item. loadNews is the only fetch path. It asks for `limit` items, replaces
 * the contents of newsItems (the list the adapter shares) with the reply, and raises limit by
 * pageSize whenever the reply filled it. Swipe-to-refresh resets limit to one page. Scrolling to
 * the bottom reloads with the larger limit, so each further page refetches every item from the
 * start. hasMore and the footer view together decide whether another load may start.
 */
package com.ralnedor.gpsmessenger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.adapters.NewsAdapter;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;
import com.ralnedor.gpsmessenger.model.NewsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    private AppController appController;
    private Context context;
    private ErrorHandler dialogHelper;
    private ApiRequester apiClient;
    private SwipeRefreshLayout swipeRefresh;
    private View loadMoreView;
    private ListView newsListView;
    private NewsAdapter adapter;
    /**
     * Set only when the last reply filled the requested limit; the scroll listener clears it
     * before loading, so further bottom scrolls while a request is pending start no second load.
     */
    private boolean hasMore = false;
    /**
     * Number of items asked for in the next request; it starts at pageSize and grows by pageSize
     * after each full reply, e.g. 20, then 40, then 60.
     */
    private int limit;
    private int pageSize = 20;
    private LinearLayout parentLayout;
    /**
     * The same list object the adapter was built with, so it is cleared and refilled, never
     * reassigned.
     */
    private ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();

    /**
     * Requests the first `limit` news items and rebuilds the whole list from the reply, not only
     * the newest page.
     */
    private void loadNews() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", String.valueOf(limit));
        // The footer is taken off while loading and put back only if the reply shows that more
        // items may exist.
        newsListView.removeFooterView(loadMoreView);
        final ProgressDialog progressDialog = dialogHelper.createProgressDialog("gpsmsg-news-view");
        progressDialog.setMessage("Retrieving Data ...");
        // Spinner and progress dialog appear only for a first-page load (the initial load or a
        // swipe refresh); later pages load quietly.
        if (limit == pageSize) {
            swipeRefresh.setRefreshing(true);
            progressDialog.show();
        }
        apiClient.request(true, "gpsmsg-news-view", params, new ApiRequester.ResponseCallback() {
            @Override
            public void onResult(String response) {
                // Both are cleared before parsing, so they also go away on a nonzero code or a
                // malformed reply.
                swipeRefresh.setRefreshing(false);
                progressDialog.hide();
                try {
                    JSONObject resultJson = new JSONObject(response);
                    int responseCode = resultJson.getInt("code");
                    // Any other code leaves the list, limit and footer as they were; if the scroll
                    // listener had cleared hasMore, no further page loads until a refresh.
                    if (responseCode == 0) {
                        newsItems.clear();
                        JSONArray jsonArray = resultJson.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            int id = jsonObject.getInt("iNews");
                            String title = jsonObject.getString("vTitle");
                            String content = jsonObject.getString("tContent");
                            String date = jsonObject.getString("dPublish");
                            String nip = jsonObject.getString("cPublish");
                            String name = jsonObject.getString("vName");
                            NewsItem news = new NewsItem(id, title, content, date, nip, name);
                            newsItems.add(news);
                        }
                        // A full reply means more may exist: with limit 20 and 20 items back,
                        // limit becomes 40 and the footer shows; with 15 back the end is reached
                        // and the footer goes.
                        if (jsonArray.length() >= limit) {
                            limit += pageSize;
                            hasMore = true;
                            newsListView.addFooterView(loadMoreView, null, false);
                            loadMoreView.setVisibility(View.VISIBLE);
                        } else {
                            hasMore = false;
                            newsListView.removeFooterView(loadMoreView);
                            loadMoreView.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException ex) {
                    apiClient.handleJsonError(ex);
                }
            }
        });
    }

    public NewsFragment() {
    }

    /**
     * The fragment gets an empty argument Bundle.
     */
    public static Fragment newInstance() {
        Fragment fragment = new NewsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.fragment_news, container, false);
        // Each newly created view starts again at one page.
        limit = pageSize;
        newsListView = myFragmentView.findViewById(R.id.news_listview);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes newsItems directly; the footer is added as not selectable, so
                // taps on it do not reach this listener.
                NewsItem news = newsItems.get(position);
                if (news != null) {
                    // Each field of the tapped item goes into its own extra for
                    // DetailNewsActivity.
                    Intent i = new Intent(getActivity(), DetailNewsActivity.class);
                    i.putExtra("ID", news.getId());
                    i.putExtra("TITLE", news.getTitle());
                    i.putExtra("CONTENT", news.getContent());
                    i.putExtra("DATE", news.getDate());
                    i.putExtra("NIP", news.getNip());
                    i.putExtra("NAME", news.getName());
                    startActivity(i);
                }
            }
        });
        parentLayout = myFragmentView.findViewById(R.id.news_parent);
        appController = AppController.getInstance();
        context = appController.getApplicationContext();
        dialogHelper = new ErrorHandler(getActivity());
        apiClient = new ApiRequester(context, getActivity(), parentLayout);
        Resources resources = getResources();
        adapter = new NewsAdapter(this, newsItems, resources);
        loadMoreView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loadmore, null, false);
        swipeRefresh = myFragmentView.findViewById(R.id.news_swipe);
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue2, R.color.colorAccent2);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh drops back to one page before reloading.
                limit = pageSize;
                loadNews();
            }
        });
        loadMoreView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loadmore, null, false);
        // The footer is added before setAdapter, which older ListView versions require for
        // footers.
        newsListView.addFooterView(loadMoreView, null, false);
        newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible; hasMore is cleared until the reply, so each
                // page is loaded once.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (hasMore) {
                        // With no news rows, position 0 is the footer, whose data item is null, so
                        // nothing is loaded.
                        if (newsListView.getItemAtPosition(0) == null) return;
                        hasMore = false;
                        loadNews();
                    }
                }
            }
        });
        newsListView.setAdapter(adapter);
        // Initial load with limit equal to pageSize, so the progress dialog is shown.
        loadNews();
        return myFragmentView;
    }
}
