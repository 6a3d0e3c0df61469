/*
 * Binds a list of Asset records to view_browse_asset rows showing master, name, inventory number,
 * brand and location. Views are found once per inflated row and kept in a BrowseAssetHolder stored
 * as the tag, so recycled rows only get their texts replaced. The list is held by reference and
 * read by position at bind time.
 */
package com.ralnedor.gpsmessenger.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.model.Asset;

import java.util.List;

public class BrowseAssetAdapter extends BaseAdapter implements View.OnClickListener {

    private AppController app;
    private List items;
    /**
     * Shared by all instances; each constructor call replaces it with an inflater from its own
     * activity.
     */
    private static LayoutInflater inflater;
    Asset current = null;

    public BrowseAssetAdapter(Activity activity, List items, Resources resLocal) {
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Stored as a field; getView does not read it.
        app = AppController.getInstance();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Hands back the position as an Integer rather than the Asset.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final BrowseAssetHolder holder;
        // A recycled row's tag is cast to the holder, so the row must have been inflated by this
        // adapter for the cast to succeed.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.view_browse_asset, null);
            holder = new BrowseAssetHolder();

            holder.masterView = vi.findViewById(R.id.imaster_TextView);
            holder.nameView = vi.findViewById(R.id.assetname_TextView);
            holder.numberView = vi.findViewById(R.id.noinv_TextView);
            holder.brandView = vi.findViewById(R.id.assetbrand_TextView);
            holder.locationView = vi.findViewById(R.id.assetloc_TextView);


            vi.setTag(holder);

        } else
            holder = (BrowseAssetHolder) vi.getTag();

        // Clears every text when the list has no items.
        if (items.size() <= 0) {
            holder.masterView.setText("");
            holder.nameView.setText("");
            holder.numberView.setText("");
            holder.brandView.setText("");
            holder.locationView.setText("");

        } else {
            current = null;
            current = (Asset) items.get(position);


            // Setting all values in listview
            holder.masterView.setText(current.getMaster());
            holder.nameView.setText(current.getName());
            holder.numberView.setText(current.getInventoryNo());
            holder.brandView.setText(current.getBrand());
            holder.locationView.setText(current.getLocation());

        }
        return vi;
    }

    /**
     * Caches the five text views of one row.
     */
    public static class BrowseAssetHolder {
        public TextView masterView;
        public TextView nameView;
        public TextView numberView;
        public TextView brandView;
        public TextView locationView;
    }

    /**
     * Only writes a debug log line; nothing is bound or changed.
     */
    @Override
    public void onClick(View v) {
        Log.d("InboxCustomAdapter", "=====Row button clicked=====");
    }
}
