/*
 * Binds NewsItem objects to item_news rows that show a title, a date and a publisher-and-source
 * line. Each row is inflated once and its three text views are cached in a NewsHolder tag, then
 * refilled on each bind.
 */
package com.ralnedor.gpsmessenger.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.model.NewsItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewsAdapter extends BaseAdapter {

    /**
     * Kept by reference, so changes show only after notifyDataSetChanged.
     */
    private ArrayList<NewsItem> items;
    private static LayoutInflater inflater;
    NewsItem currentItem = null;

    public NewsAdapter(Fragment fragment, ArrayList<NewsItem> items, Resources resLocal) {
        this.items = items;

        inflater = (LayoutInflater) fragment.getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View localView = convertView;
        final NewsHolder holder;
        if (localView == null){
            localView = inflater.inflate(R.layout.item_news, null);
            holder = new NewsHolder();
            holder.titleText = localView.findViewById(R.id.news_title);
            holder.dateText = localView.findViewById(R.id.news_date);
            holder.publisherText = localView.findViewById(R.id.news_publisher);
            localView.setTag(holder);
        } else{
            holder = (NewsHolder) localView.getTag();
        }
        // Built on each call and used only by the empty-list branch. The pattern is day-month-year
        // followed by the 24-hour hour, the minutes and an AM/PM marker.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy HH:mm aa");
        // getCount is zero when the list is empty, so this runs only if the list empties before a
        // refresh. The publisher line keeps its old text.
        if(items.size() <= 0){

            holder.titleText.setText("No Data");
            Date now = new Date();
            holder.dateText.setText(sdfDate.format(now));
        } else{
            currentItem = null;
            currentItem = items.get(position);
            String title = currentItem.getTitle();
            String createdDate = currentItem.getDate();
            // The two parts are joined with " | ", so publisher "Daily" and source "Web" give
            // "Daily | Web". A null part prints as "null" through string concatenation.
            String sourceText = currentItem.getPublisher() + " | " + currentItem.getSource();
            holder.titleText.setText(title);
            holder.dateText.setText(createdDate);
            holder.publisherText.setText(sourceText);
        }
        return localView;
    }

    public static class NewsHolder {
        public TextView titleText;
        public TextView dateText;
        public TextView publisherText;
    }
}
