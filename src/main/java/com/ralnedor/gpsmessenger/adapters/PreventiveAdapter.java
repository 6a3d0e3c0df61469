/*
 * Binds PreventiveItem objects to view_preventive_main rows, with one cached PreventiveHolder per
 * inflated row. getCount is the list size, and getView refills all five text views on each bind,
 * so a recycled row shows no leftover text.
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

import com.ralnedor.gpsmessenger.R;
import com.ralnedor.gpsmessenger.model.PreventiveItem;

import java.util.List;

/**
 * Adapter listing preventive entries with id, asset type, asset number, next service date and
 * asset name.
 */
public class PreventiveAdapter extends BaseAdapter implements View.OnClickListener {

    private List items;
    /**
     * Static, so each new adapter replaces the inflater shared by every instance.
     */
    private static LayoutInflater inflater;
    PreventiveItem currentItem = null;

    public PreventiveAdapter(Activity a, List items, Resources resLocal) {
        this.items = items;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        final PreventiveHolder holder;
        if (localView == null){
            localView = inflater.inflate(R.layout.view_preventive_main, null);
            holder = new PreventiveHolder();
            holder.idText = localView.findViewById(R.id.id_TextView);
            holder.noRegText = localView.findViewById(R.id.noReg_TextView);
            holder.teamText = localView.findViewById(R.id.team_TextView);
            holder.timeText = localView.findViewById(R.id.time_TextView);
            holder.messageText = localView.findViewById(R.id.message_TextView);

            localView.setTag(holder);
        } else{
            holder = (PreventiveHolder) localView.getTag();
        }

        // Blanks every field. getCount is zero for an empty list, so this runs only if the list
        // empties before the adapter is refreshed.
        if(items.size() <= 0){
            holder.idText.setText("");
            holder.noRegText.setText("");
            holder.teamText.setText("");
            holder.timeText.setText("");
            holder.messageText.setText("");
        } else{
            currentItem = null;
            currentItem = (PreventiveItem) items.get(position);
            // The holder names do not follow the data: noRegText shows the asset type, teamText
            // the asset number, timeText the next service date and messageText the asset name.
            holder.idText.setText(currentItem.getId());
            holder.noRegText.setText(currentItem.getAssetType());
            holder.teamText.setText(currentItem.getAssetNumber());
            holder.timeText.setText(currentItem.getNextService());
            holder.messageText.setText(currentItem.getAssetName());
        }
        return localView;
    }

    /**
     * Field names follow the layout's view ids, not the preventive data they carry.
     */
    public static class PreventiveHolder {
        public TextView idText;
        public TextView noRegText;
        public TextView teamText;
        public TextView timeText;
        public TextView messageText;
    }

    @Override
    public void onClick(View v) {
        Log.d("InboxCustomAdapter","=====Row button clicked=====");
    }
}
